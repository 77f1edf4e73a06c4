/*
 * Collage whose constructor gives BaseCollage ID 200112, which is 200100 plus the 12 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base12 extends BaseCollage
{
	public base12(Context context)
	{
		super(context, 200112, "base12", 0, R.drawable.photoeditor_base12_btn);
	}
}
