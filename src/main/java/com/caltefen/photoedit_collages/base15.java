/*
 * Collage whose constructor gives BaseCollage ID 200115, which is 200100 plus the 15 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base15 extends BaseCollage
{
	public base15(Context context)
	{
		super(context, 200115, "base15", 0, R.drawable.photoeditor_base15_btn);
	}
}
