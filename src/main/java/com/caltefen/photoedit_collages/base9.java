/*
 * Collage whose constructor gives BaseCollage ID 200109, which is 200100 plus the 9 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base9 extends BaseCollage
{
	public base9(Context context)
	{
		super(context, 200109, "base9", 0, R.drawable.photoeditor_base9_btn);
	}
}
