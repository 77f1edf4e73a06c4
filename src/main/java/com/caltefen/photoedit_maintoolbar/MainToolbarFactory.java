/*
 * Builds the editor's main toolbar. It inflates a fragment layout and fills its container with one
 * image button per name in the given array. Each button gets an icon, a shared background
 * drawable, the caller's click listener and an integer tag identifying the tool. Names are trimmed
 * and then looked up in two switches that cover the same nine names, one for the icon and one for
 * the tag. The caller must tell buttons apart by that tag, since all of them share one listener.
 */
package com.caltefen.photoedit_maintoolbar;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltefen.photoeditor_core.IMainToolbarFactory;
import com.caltefen.photoeditor_filters.R;

public class MainToolbarFactory implements IMainToolbarFactory {

    @Override
    public boolean showPreviewGallery() {
        return false;
    }

    @Override
    public View getMainToolBarLayout(LayoutInflater inflater, ViewGroup mainLayout, View.OnClickListener listener, String[] toolbarArray) {
        // Passing false returns the view unattached: mainLayout only supplies layout parameters,
        // and the caller must add the result itself.
        View mainToolbarFragment = inflater.inflate(R.layout.photoeditor_maintoolbar_fragment, mainLayout, false);
        LinearLayout containerMainToolbar = (LinearLayout)mainToolbarFragment.findViewById(R.id.containerMainToolbar);

        // All buttons share this one LayoutParams instance, with 4-pixel margins on the left and
        // right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 0, 4, 0);

        for(int i = 0; i < toolbarArray.length; i++) {
            ImageView btn = new ImageView(mainToolbarFragment.getContext());
            // Trimming lets a name with surrounding spaces, such as " Crop", still match a case. A
            // name that matches no case gets resource 0.
            btn.setImageResource(getImageResource(toolbarArray[i].trim()));

            Resources resources = mainToolbarFragment.getContext().getResources();
            btn.setBackground(resources.getDrawable(R.drawable.photoeditor_maintb_color));

            btn.setOnClickListener(listener);

            // The tag is boxed to an Integer, and the listener reads it to identify the tool.
            // Unknown names get tag 0.
            btn.setTag(getTag(toolbarArray[i].trim()));
            btn.setLayoutParams(layoutParams);
            containerMainToolbar.addView(btn);
        }
        return mainToolbarFragment;
    }

    // tool IDs used as button tags
    private int getTag(String s) {
        // Matching is exact and case-sensitive, so "crop" falls through and returns 0.
        int ret = 0;
        switch (s) {
            case "Collage":
                ret = 1010;
                break;
            case "Enhance":
                ret = 1006;
                break;
            case "Effects":
                ret = 1003;
                break;
            case "Text":
                ret = 1007;
                break;
            case "Frames":
                ret = 1004;
                break;
            case "Stickers":
                ret = 1008;
                break;
            case "Crop":
                ret = 1002;
                break;
            case "Orient":
                ret = 1001;
                break;
            case "Grid":
                ret = 1011;
                break;
        }
        return ret;
    }

    private int getImageResource(String s) {
        // This must cover the same names as getTag. A new toolbar entry needs a case in both
        // switches, or it gets icon 0 or tag 0.
        int ret = 0;
        switch (s) {
            case "Collage":
                ret = R.drawable.photoeditor_maintb_collages_btn;
                break;
            case "Enhance":
                ret = R.drawable.photoeditor_maintb_enhances_btn;
                break;
            case "Effects":
                ret = R.drawable.photoeditor_maintb_filters_btn;
                break;
            case "Text":
                ret = R.drawable.photoeditor_maintb_notes_btn;
                break;
            case "Frames":
                ret = R.drawable.photoeditor_maintb_frames_btn;
                break;
            case "Stickers":
                ret = R.drawable.photoeditor_maintb_stickers_btn;
                break;
            case "Crop":
                ret = R.drawable.photoeditor_maintb_crop_btn;
                break;
            case "Orient":
                ret = R.drawable.photoeditor_mainttb_orient_btn;
                break;
            case "Grid":
                ret = R.drawable.photoeditor_maintb_grids_btn;
                break;
        }
        return ret;
    }
}
