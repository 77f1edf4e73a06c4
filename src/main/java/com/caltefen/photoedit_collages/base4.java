/*
 * Collage whose constructor gives BaseCollage ID 200104, which is 200100 plus the 4 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base4 extends BaseCollage
{
	public base4(Context context)
	{
		super(context, 200104, "base4", 0, R.drawable.photoeditor_base4_btn);
	}
}
