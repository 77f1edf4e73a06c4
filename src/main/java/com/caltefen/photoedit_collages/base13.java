/*
 * Collage whose constructor gives BaseCollage ID 200113, which is 200100 plus the 13 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base13 extends BaseCollage
{
	public base13(Context context)
	{
		super(context, 200113, "base13", 0, R.drawable.photoeditor_base13_btn);
	}
}
