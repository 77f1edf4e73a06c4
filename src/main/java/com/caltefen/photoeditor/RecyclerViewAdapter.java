/*
 * A generic RecyclerView adapter that also acts as loader callbacks for an array of T.
 * bindRecyclerView finds the RecyclerView inside a fragment or dialog, attaches this adapter and
 * starts a loader keyed by that view id. Results land in mItems, which feed getItemCount and
 * binding. Each item root caches its listed child views as tags, so subclasses get them in
 * onBindChildView without repeated lookups. Subclasses provide the item binding and the loader.
 */
package com.caltefen.photoeditor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> implements
        LoaderManager.LoaderCallbacks<T[]> {

    public interface OnLoaderListener {

        void onLoadStarted();

        void onLoadFinished();

    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder(View v) {
            super(v);
        }

    }

    private final int mLayoutId;
    private final int[] mChildIds;
    private final Bundle mArguments;

    private final OnLoaderListener mLoaderListener;

    private RecyclerView mRecyclerView = null;
    private Context mContext = null;
    private Loader<T[]> mLoader = null;
    private T[] mItems = null;

    public RecyclerViewAdapter(@LayoutRes final int layout_id, @Nullable final OnLoaderListener loader_listener, @Nullable final Bundle arguments, final int... child_ids) {
        mLayoutId = layout_id;
        // A null varargs array becomes empty, so the child-id loops in onCreateViewHolder and
        // onBindViewHolder never need a null check.
        mChildIds = null == child_ids ? new int[0] : child_ids;
        mArguments = arguments;
        mLoaderListener = loader_listener;
    }

    public final void bindRecyclerView(@NonNull final Fragment fragment, @IdRes final int id) {
        // A second bind is ignored while already bound. If the dialog or root view is not created
        // yet, it returns without binding, so the call can be repeated later.
        if (null != mRecyclerView) return;
        final View view;
        if (fragment instanceof DialogFragment) {
            final Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (null == dialog) return;
            view = dialog.findViewById(id);
        } else {
            final View root = fragment.getView();
            if (null == root) return;
            view = root.findViewById(id);
        }
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setAdapter(this);
        mContext = fragment.getContext();
        // The loader id is the RecyclerView's id. mLoader is kept so callbacks from any other
        // loader are ignored below.
        mLoader = fragment.getLoaderManager().initLoader(id, mArguments, this);
    }

    @Override
    public final int getItemCount() {
        return null != mItems ? mItems.length : 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerViewAdapter.ViewHolder holder, final int position) {
        final T item = mItems[position];
        // The bound item is stored as a tag on the root view under R.id.item_data, so a click
        // listener can read it back from the view.
        holder.itemView.setTag(R.id.item_data, item);
        onBindItemView(holder.itemView, item);
        // The child views come from the tags set in onCreateViewHolder for the same ids.
        for (final int id : mChildIds) onBindChildView(id, (View) holder.itemView.getTag(id), item);
    }

    @NonNull
    @Override
    public final Loader<T[]> onCreateLoader(final int id, final Bundle args) {
        if (null != mLoaderListener) mLoaderListener.onLoadStarted();
        // The args parameter is ignored. The arguments given at construction, also passed to
        // initLoader, are used instead.
        return onCreateLoader(mContext, mArguments);
    }

    @NonNull
    @Override
    public final RecyclerViewAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        for (final int id : mChildIds) {
            v.setTag(id, v.findViewById(id));
        }
        return new ViewHolder(v);
    }

    @Override
    public final void onLoadFinished(@NonNull final Loader<T[]> loader, final T[] data) {
        // Results from a loader other than the one started in bindRecyclerView are dropped.
        if (mLoader != loader) return;
        mItems = data;
        notifyDataSetChanged();
        // The list is made visible on the first delivery, whether or not it holds any items.
        if (null != mRecyclerView) mRecyclerView.setVisibility(View.VISIBLE);
        if (null != mLoaderListener) mLoaderListener.onLoadFinished();
    }

    @Override
    public final void onLoaderReset(@NonNull final Loader<T[]> loader) {
        if (mLoader != loader) return;
        // Clearing mItems makes getItemCount return 0 until new data arrives.
        mItems = null;
        notifyDataSetChanged();
    }

    protected void onBindChildView(@IdRes final int id, @NonNull final View v, final T item) {

    }

    protected abstract void onBindItemView(final View v, final T item);

    protected abstract Loader<T[]> onCreateLoader(final Context context, final Bundle args);

    /**
     * Only detaches the view; the loader started by bindRecyclerView is left running and may still
     * deliver into mItems.
     */
    public final void unbindRecyclerView() {
        if (null == mRecyclerView) return;
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
    }

}
