/*
 * Shows a fixed row of five text-editing icons in a RecyclerView, each icon drawable set as the
 * background of one item's icon view. The list is built in getListTextFunctions and bound by
 * position; the adapter has no click handling and never changes the list after construction.
 */
package com.caltefen.photoeditor.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class AddTextAdapter extends RecyclerView.Adapter<AddTextAdapter.ViewHolder> {

    /**
     * Holds one icon drawable per item; its place in the list is its display position.
     */
    static class TextFunction {
        Drawable drawable;

        public TextFunction(Drawable drawable) {
            this.drawable = drawable;
        }
    }


    private LayoutInflater inflater;
    private List<TextFunction> textFunctions;

    AddTextAdapter(Context context, List<TextFunction> textFunctions) {
        this.inflater = LayoutInflater.from(context);
        this.textFunctions = textFunctions;
    }

    /**
     * Builds the default five-icon list from the context's resources.
     */
    public AddTextAdapter(Context context) {
        this(context, getListTextFunctions(context));
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bottom_toolbar_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The drawable is set as the view's background, so it is drawn to the view's bounds.
        holder.item.setBackground(textFunctions.get(position).drawable);
    }

    @Override
    public int getItemCount() {
        return textFunctions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.bottomItemIcon);
        }
    }

    /**
     * Order is keyboard, text, color, edit, confirm; each call builds a new list.
     */
    public static List<TextFunction> getListTextFunctions(Context context) {
        List<TextFunction> list = new ArrayList<>();
        list.add(new TextFunction(context.getResources().getDrawable(R.drawable.img_keyboard)));
        list.add(new TextFunction(context.getResources().getDrawable(R.drawable.img_text)));
        list.add(new TextFunction(context.getResources().getDrawable(R.drawable.img_color)));
        list.add(new TextFunction(context.getResources().getDrawable(R.drawable.img_edit)));
        list.add(new TextFunction(context.getResources().getDrawable(R.drawable.img_confirm)));

        return list;
    }
}
