/*
 * Binds MediaStore image rows from a cursor to square grid thumbnails, and opens the photo editor
 * when one is tapped. Each bind reads the row id from column 0 and builds a content Uri, which
 * Glide loads with a placeholder, center crop, no disk cache and the preview size. Holders size
 * their ImageView once, in their constructor, so setImageSize must be called before the
 * RecyclerView creates holders. An optional period setting shifts adapter positions back to cursor
 * rows before the cursor is moved.
 */
package com.caltefen.photoeditor.ui.gallery;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.R;

/**
 * An {@link RecyclerView.Adapter} that displays image thumbnails from a MediaStore cursor.
 */
class GalleryAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private Fragment mFragment;
    private int mPreviewSize;
    /**
     * These fields keep the raw look-up values, but binding reads only their product,
     * mCountOfPeriod, and a product of zero turns the remapping off.
     */
    private int mLookUpPeriod = 0;
    private int mSpanCount = 0;
    private int mCountOfPeriod = 0;

    public GalleryAdapter(Cursor cursor, Fragment fragment,
                          LayoutInflater layoutInflater) {
        super(cursor);
        mFragment = fragment;
        this.mLayoutInflater = layoutInflater;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        int actualpos = position;
        // For example, setLookUpEnabled(2, 3) gives mCountOfPeriod 6, so adapter position 13 binds
        // cursor row 13 - 13 / 6 = 11.
        if (mCountOfPeriod > 0) {
            actualpos -= actualpos / mCountOfPeriod;
        }
        // A position the cursor cannot reach throws IllegalStateException rather than binding
        // whatever row the cursor is on.
        if (!cursor.moveToPosition(actualpos)) {
            throw new IllegalStateException("couldn't move cursor to position " + actualpos);
        }
        GalleryViewHolder imageHolder = (GalleryViewHolder) holder;
        imageHolder.picturePath = ContentUris
                .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        Log.d("TAG", "onBindViewHolderCursor: " + imageHolder.picturePath);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.empty_photo)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // A single-argument override requests a mPreviewSize by mPreviewSize bitmap. With disk
        // caching off, any load not held in Glide's memory cache decodes the source again.
        requestOptions.override(mPreviewSize);
        Glide.with(mFragment)
                .asBitmap()
                .load(imageHolder.picturePath)
                .apply(requestOptions)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(imageHolder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false));
    }

    public void setImageSize(int size) {
        this.mPreviewSize = size;
    }

    /**
     * The argument order here is (period, count); only their product affects binding.
     */
    public final void setLookUpEnabled(int period, int count) {
        mLookUpPeriod = period;
        mSpanCount = count;
        mCountOfPeriod = period * count;
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        Uri picturePath;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            // The size is read once per holder, so a later setImageSize call does not resize
            // holders that already exist.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPreviewSize, mPreviewSize);
            image = (ImageView) itemView.findViewById(R.id.gallery_item_image);
            image.setLayoutParams(layoutParams);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This assumes the host is MainActivity; picturePath is the Uri from this holder's
            // most recent bind.
            MainActivity activity = ((MainActivity) mFragment.getActivity());
            activity.startPhotoeditior(picturePath);
        }

    }
}
