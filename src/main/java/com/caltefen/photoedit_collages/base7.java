/*
 * Collage whose constructor gives BaseCollage ID 200107, which is 200100 plus the 7 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base7 extends BaseCollage
{
	public base7(Context context)
	{
		super(context, 200107, "base7", 0, R.drawable.photoeditor_base7_btn);
	}
}
