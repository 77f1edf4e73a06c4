/*
 * Lays out a grid in which chosen items span the full row and all others take one span. Each
 * constructor installs the same lookup, which reads the current span count on every call, so a
 * later setSpanCount is followed. setLookUpEnabled forwards (count, period) and clears cached span
 * indices only when a value changes.
 */
package com.caltefen.photoeditor.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public final class GalleryLookupLayoutManager extends GridLayoutManager {
    private final SpanSizeLookup mSpanSizeLookup;

    public GalleryLookupLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        mSpanSizeLookup = new SpanSizeLookup(this);
        this.init();
    }

    public GalleryLookupLayoutManager(Context context, int spanCount, int orientation,
                                      boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        mSpanSizeLookup = new SpanSizeLookup(this);
        this.init();
    }

    public GalleryLookupLayoutManager(Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSpanSizeLookup = new SpanSizeLookup(this);
        this.init();
    }

    private final void init() {
        this.setSpanSizeLookup(mSpanSizeLookup);
    }

    public final void setLookUpEnabled(int count, int period) {
        mSpanSizeLookup.setLookUpEnabled(count, period);
    }

    private static final class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private static final int DEFAULT_SPAN = 1;
        /**
         * A weak reference keeps the lookup from holding the manager alive; once it is cleared,
         * getSpanSize returns RecyclerView.NO_POSITION.
         */
        private final WeakReference<GalleryLookupLayoutManager> mGalleryLookupLayoutManager;
        private int mLookUpCount = 0;
        private int mLookUpPeriod = 0;

        SpanSizeLookup(GalleryLookupLayoutManager galleryLookupLayoutManager) {
            mGalleryLookupLayoutManager = new WeakReference<>(galleryLookupLayoutManager);
        }

        @Override
        public final int getSpanSize(int position) {
            GalleryLookupLayoutManager layoutManager = mGalleryLookupLayoutManager.get();
            if (layoutManager == null) {
                return RecyclerView.NO_POSITION;
            }

            int spanCount = layoutManager.getSpanCount();
            // With span count 3 and look-up period 2, period is 6. With look-up count 2, positions
            // 6 and 13 span 3 because position + 1 is divisible by 7 and position / 6 is at most
            // 2, but 20 does not because 20 / 6 = 3. mLookUpCount > 0 is tested first, so the
            // default zero state never divides by period.
            int period = spanCount * mLookUpPeriod;
            // Every (period + 1)-th item within the look-up range spans the full row
            if (mLookUpCount > 0 && position / period <= mLookUpCount
                    && (position + 1) % (period + 1) == 0) {
                return spanCount;
            }
            return DEFAULT_SPAN;
        }

        public final void setLookUpEnabled(int count, int period) {
            // Cached span indices are cleared only on a real change, because new values alter the
            // spans of positions already laid out.
            if (mLookUpCount != count || mLookUpPeriod != period) {
                mLookUpCount = count;
                mLookUpPeriod = period;
                invalidateSpanIndexCache();
            }
        }
    }
}
