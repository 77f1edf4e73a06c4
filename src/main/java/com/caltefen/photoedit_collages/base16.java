/*
 * Collage whose constructor gives BaseCollage ID 200116, which is 200100 plus the 16 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base16 extends BaseCollage
{
	public base16(Context context)
	{
		super(context, 200116, "base16", 0, R.drawable.photoeditor_base16_btn);
	}
}
