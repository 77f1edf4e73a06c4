/*
 * Collage whose constructor gives BaseCollage ID 200102, which is 200100 plus the 2 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base2 extends BaseCollage
{
	public base2(Context context)
	{
		super(context, 200102, "base2", 0, R.drawable.photoeditor_base2_btn);
	}
}
