/*
 * Lists the installed apps that accept an ACTION_SEND of image/gif, each as a TextView with its
 * icon above its label and one shared click listener. ShareAppsLoader queries the PackageManager
 * off the main thread and orders the matches so that packages in SHARE_APPS_LIST come first, in
 * that list's order, and all others after. It scales each icon and wraps the result in ShareApp
 * objects holding package name, activity class name, label and icon. The base adapter binds the
 * loader to the list and hands each ShareApp to onBindItemView.
 */
package com.caltefen.photoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShareAppsAdapter extends RecyclerViewAdapter<ShareAppsAdapter.ShareApp> {

    public static final String SHARE_APP_FACEBOOK = "com.facebook.katana";
    public static final String SHARE_APP_INSTAGRAM = "com.instagram.android";
    public static final String SHARE_APP_MESSENGER = "com.facebook.orca";
    public static final String SHARE_APP_SKYPE = "com.skype.raider";
    public static final String SHARE_APP_TELEGRAM = "org.telegram.messenger";
    public static final String SHARE_APP_VIBER = "com.viber.voip";
    public static final String SHARE_APP_VKONTAKTE = "com.vkontakte.android";
    public static final String SHARE_APP_WECHAT = "com.tencent.mm";
    public static final String SHARE_APP_WHATSAPP = "com.whatsapp";

    /**
     * Sorts ascending by position in the reversed priority list, where unknown packages give -1.
     * With Instagram at 8, WhatsApp at 5 and an unknown app at -1, the order is unknown, WhatsApp,
     * Instagram. loadInBackground then reverses it to Instagram, WhatsApp, unknown.
     * Collections.sort is stable, so unknown apps keep their query order before that reversal.
     */
    private static final class AppsComparator implements Comparator<ResolveInfo> {

        private final ArrayList<String> mPredefinedOrder = new ArrayList<>(SHARE_APPS_LIST);

        AppsComparator() {
            Collections.reverse(mPredefinedOrder);
        }

        @Override
        public final int compare(final ResolveInfo info_x, final ResolveInfo info_y) {
            final Integer index_x = mPredefinedOrder.indexOf(info_x.activityInfo.packageName);
            final Integer index_y = mPredefinedOrder.indexOf(info_y.activityInfo.packageName);
            return index_x.compareTo(index_y);
        }

        /**
         * Position in the unreversed list, or -1 when the package is not listed.
         */
        final int getIndexByName(@NonNull final String app_name) {
            return SHARE_APPS_LIST.indexOf(app_name);
        }

    }

    private static final class ShareAppsLoader extends AsyncTaskLoader<ShareApp[]> {

        private ShareApp[] mData = null;

        ShareAppsLoader(final Context context) {
            super(context);
        }

        private void releaseResources(final ShareApp[] data) {

        }

        @Override
        public final void deliverResult(final ShareApp[] data) {
            // After a reset the result is discarded instead of cached. Otherwise it is cached and
            // passed on only while the loader is started.
            if (isReset()) {
                releaseResources(data);
                return;
            }
            final ShareApp[] old_data = mData;
            mData = data;
            if (isStarted()) super.deliverResult(mData);
            if (null != old_data && old_data != mData) releaseResources(old_data);
        }

        /**
         * The target density is chosen so the bitmap draws at the given dimension's width.
         * Example: a 52dp dimension of 156 px and a 192 px wide bitmap of density 480 give 156 ×
         * 480 / 192 = 390, which draws at 192 × 390 / 480 = 156 px. Non-bitmap drawables come back
         * unscaled.
         */
        private static Drawable scaleDrawable(@NonNull final Resources r, @NonNull final Drawable d, @DimenRes final int dimen_id) {
            if (!(d instanceof BitmapDrawable)) return d;
            final BitmapDrawable bd = (BitmapDrawable) d;
            final Bitmap b = bd.getBitmap();
            if (null != b) {
                final int density = Math.round(r.getDimension(dimen_id) * b.getDensity() / b.getWidth());
                // This sets the target density on the drawable returned by loadIcon and returns
                // that same object.
                bd.setTargetDensity(density);
                return bd;
            }
            return d;
        }

        @Override
        public final ShareApp[] loadInBackground() {
            final PackageManager pm = getContext().getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/gif");
            // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which is
            // what a plain startActivity would reach.
            final List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            Collections.sort(list, new AppsComparator());
            Collections.reverse(list);
            final int size = list.size();
            final ShareApp[] apps = new ShareApp[size];
            for (int i = 0; i < size; ++i) {
                final ResolveInfo info = list.get(i);
                final Drawable icon = scaleDrawable(getContext().getResources(), info.loadIcon(pm), R.dimen.size_share_appicon_52dp);
                apps[i] = new ShareApp(info.activityInfo.packageName, info.activityInfo.name, String.valueOf(info.loadLabel(pm)), icon);
            }
            return apps;
        }

        @Override
        public final void onCanceled(ShareApp[] data) {
            super.onCanceled(data);
            releaseResources(data);
        }

        @Override
        protected final void onReset() {
            // Stops any running load and drops the cache, so the next start queries the
            // PackageManager again.
            super.onReset();
            onStopLoading();
            if (null != mData) {
                releaseResources(mData);
                mData = null;
            }
        }

        @Override
        protected final void onStartLoading() {
            super.onStartLoading();
            // Cached data is handed over at once. A fresh query runs only when the content changed
            // or nothing is cached yet.
            if (null != mData) deliverResult(mData);
            if (takeContentChanged() || null == mData) forceLoad();
        }

        @Override
        protected final void onStopLoading() {
            super.onStopLoading();
            cancelLoad();
        }

    }

    public static final class ShareApp {

        private final String mId;
        private final String mName;
        private final String mTitle;
        private final Drawable mIcon;

        ShareApp(final String id, final String name, final String title, final Drawable icon) {
            mId = id;
            mName = name;
            mTitle = title;
            mIcon = icon;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof ShareApp)) return false;
            final ShareApp rhs = (ShareApp) o;
            // Icons are compared by identity, so two ShareApps with equal text but separately
            // loaded icons are not equal.
            return mIcon == rhs.mIcon && TextUtils.equals(mTitle, rhs.mTitle) && TextUtils.equals(mId, rhs.mId) && TextUtils.equals(mName, rhs.mName);
        }

        @NonNull
        public final String getId() {
            return mId;
        }

        @NonNull
        public final String getName() {
            return mName;
        }

        @Override
        public final int hashCode() {
            // Hashing only mId is consistent with equals, because equal objects always share mId.
            return mId.hashCode();
        }

        @Override
        public final String toString() {
            return "ShareApp{mId='" + mId + "'mName='" + mName + "'mTitle='" + mTitle + "', mIcon=" + mIcon + "}";
        }

    }

    /**
     * This order is the priority order on screen; AppsComparator reverses a copy of it.
     */
    public static final List<String> SHARE_APPS_LIST = Collections.unmodifiableList(
            Arrays.asList(
                    SHARE_APP_INSTAGRAM,
                    SHARE_APP_FACEBOOK,
                    SHARE_APP_MESSENGER,
                    SHARE_APP_WHATSAPP,
                    SHARE_APP_VIBER,
                    SHARE_APP_TELEGRAM,
                    SHARE_APP_SKYPE,
                    SHARE_APP_WECHAT,
                    SHARE_APP_VKONTAKTE
            )
    );

    private final View.OnClickListener mClickListener;

    public ShareAppsAdapter(final OnLoaderListener loader_listener, final View.OnClickListener click_listener) {
        // There are no loader arguments and no child ids, so every item is bound through
        // onBindItemView alone.
        super(R.layout.item_share, loader_listener, null);
        mClickListener = click_listener;
    }

    @Override
    protected final void onBindItemView(final View v, final ShareApp item) {
        // The root of R.layout.item_share is cast to TextView here. The icon is drawn above the
        // label at its scaled intrinsic size.
        final TextView tv = (TextView) v;
        tv.setText(item.mTitle);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, item.mIcon, null, null);
        tv.setOnClickListener(mClickListener);
    }

    @NonNull
    @Override
    public final Loader<ShareApp[]> onCreateLoader(final Context context, final Bundle args) {
        return new ShareAppsLoader(context);
    }

}
