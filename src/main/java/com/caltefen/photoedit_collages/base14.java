/*
 * Collage whose constructor gives BaseCollage ID 200114, which is 200100 plus the 14 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base14 extends BaseCollage
{
	public base14(Context context)
	{
		super(context, 200114, "base14", 0, R.drawable.photoeditor_base14_btn);
	}
}
