/*
 * Collage whose constructor gives BaseCollage ID 200117, which is 200100 plus the 17 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base17 extends BaseCollage
{
	public base17(Context context)
	{
		super(context, 200117, "base17", 0, R.drawable.photoeditor_base17_btn);
	}
}
