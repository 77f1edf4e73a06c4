/*
 * Supplies the editor's tool strip: each item shows a tool name and icon, and a tap reports that
 * tool's ToolType to the OnItemSelected listener. One constructor builds the single-photo tool
 * set, which a comma-separated order string can rearrange. The other builds the collage tool set
 * in a fixed order. Each item's container width comes from a screen-width fraction computed in the
 * constructor, so about five and a half items fit across.
 */
package com.caltefen.photoeditor.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {
    /**
     * Item width in pixels, fixed at construction and applied to each new view holder.
     */
    private float itemWidth;

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    /**
     * One tool entry: its label text, drawable resource id and the type sent on a tap.
     */
    class ToolModel {

        private String mToolName;
        private int mToolIcon;
        private ToolType mToolType;

        ToolModel(String toolName, int toolIcon, ToolType toolType) {
            mToolName = toolName;
            mToolIcon = toolIcon;
            mToolType = toolType;
        }
    }

    private List<ToolModel> mToolList = new ArrayList<>();
    private OnItemSelected mOnItemSelected;
    private List<ToolModel> orderToolList = new ArrayList<>();

    /**
     * Single-photo set of fourteen tools, added first in their default order.
     */
    public EditingToolsAdapter(OnItemSelected onItemSelected, Context context, String toolOrder) {
        mOnItemSelected = onItemSelected;
        mToolList.add(new ToolModel(context.getString(R.string.body), R.drawable.ic_body, ToolType.BEAUTY));
        mToolList.add(new ToolModel(context.getString(R.string.selfie), R.drawable.ic_selfie, ToolType.SELFIE));
        mToolList.add(new ToolModel(context.getString(R.string.magic), R.drawable.ic_magic, ToolType.MAGIC));
        mToolList.add(new ToolModel(context.getString(R.string.filter), R.drawable.ic_filter_two, ToolType.FILTER));
        mToolList.add(new ToolModel(context.getString(R.string.sticker), R.drawable.ic_sticker_two, ToolType.STICKER));
        mToolList.add(new ToolModel(context.getString(R.string.text), R.drawable.ic_text_two, ToolType.TEXT));
        mToolList.add(new ToolModel(context.getString(R.string.crop), R.drawable.ic_crop_two, ToolType.CROP));
        mToolList.add(new ToolModel(context.getString(R.string.adjust), R.drawable.ic_adjust_two, ToolType.ADJUST));
        mToolList.add(new ToolModel(context.getString(R.string.overlay), R.drawable.ic_overlay_two, ToolType.OVERLAY));
        mToolList.add(new ToolModel(context.getString(R.string.square), R.drawable.ic_insta_two, ToolType.INSTA));
        mToolList.add(new ToolModel(context.getString(R.string.splash), R.drawable.ic_splash_two, ToolType.SPLASH));
        mToolList.add(new ToolModel(context.getString(R.string.blur), R.drawable.ic_blur_two, ToolType.BLUR));
        mToolList.add(new ToolModel(context.getString(R.string.label_brush), R.drawable.ic_paint_two, ToolType.BRUSH));
        mToolList.add(new ToolModel(context.getString(R.string.mosaic), R.drawable.mosaic, ToolType.MOSAIC));
        itemWidth = itemWidth(context);

        // reorder tools by the comma-separated list of lower-case tool type names
        if (toolOrder != null && toolOrder.length() > 1) {
            String[] items = getItems(toolOrder);
            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < mToolList.size(); j++) {
                    if (items[i].equals(mToolList.get(j).mToolType.name().toLowerCase())) {
                        Collections.swap(mToolList, i, j);
                        break;
                    }
                }

            }
        }
    }


    /**
     * Collage set of seven tools in a fixed order, with no reordering.
     */
    public EditingToolsAdapter(OnItemSelected onItemSelected, boolean collageImages, Context context) {
        mOnItemSelected = onItemSelected;
        mToolList.add(new ToolModel(context.getString(R.string.layout), R.drawable.ic_collage,
            ToolType.LAYOUT));
        mToolList.add(new ToolModel(context.getString(R.string.border), R.drawable.ic_border,
            ToolType.BORDER));
        mToolList.add(new ToolModel(context.getString(R.string.ratio), R.drawable.ic_ratio, ToolType.RATIO));
        mToolList.add(new ToolModel(context.getString(R.string.filter), R.drawable.ic_filter_two, ToolType.FILTER));
        mToolList.add(new ToolModel(context.getString(R.string.sticker), R.drawable.ic_sticker_two,
                ToolType.STICKER));
        mToolList.add(new ToolModel(context.getString(R.string.text), R.drawable.ic_text_two, ToolType.TEXT));
        mToolList.add(new ToolModel(context.getString(R.string.label_background), R.drawable.background_icon, ToolType.BACKGROUND));
        itemWidth = itemWidth(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binds by adapter position, so the displayed order is the list order after any
        // reordering.
        holder.txtTool.setText(mToolList.get(position).mToolName);
        holder.imgToolIcon.setImageResource(mToolList.get(position).mToolIcon);
    }

    @Override
    public int getItemCount() {
        return mToolList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgToolIcon;
        TextView txtTool;
        ConstraintLayout wrapTool;

        ViewHolder(View itemView) {
            super(itemView);
            imgToolIcon = itemView.findViewById(R.id.imgToolIcon);
            txtTool = itemView.findViewById(R.id.txtTool);
            wrapTool = itemView.findViewById(R.id.wrapTool);
            Log.d("dddd", "width = " + wrapTool.getLayoutParams().width);
            // Replaces the row layout's width with the computed item width before the view is laid
            // out.
            wrapTool.getLayoutParams().width = (int) itemWidth;
            Log.d("dddd", "width = " + wrapTool.getLayoutParams().width);

            // Maps the tap through the holder's layout position to the current tool list entry.
            wrapTool.setOnClickListener(view ->
                    mOnItemSelected.onToolSelected(mToolList.get(getLayoutPosition()).mToolType));
        }
    }

    private float itemWidth(Context context) {
        float defWidth = 158;
        try {
            int dWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Screen width divided by 5.5; for example, 1080 px gives about 196.4, truncated to
            // 196 when applied.
            return dWidth / 5.5f;
        } catch (Exception e) {
            // Falls back to 158 px when the display metrics cannot be read.
            return defWidth;
        }
    }

    private String[] getItems(String order) {
        // Splits on commas only; trailing empty entries are dropped, and empty entries between
        // commas match no tool.
        String[] items = order.split(",");
        Log.d("json", "" + order);
        Log.d("json", "" + items.length);
        return items;
    }

}
