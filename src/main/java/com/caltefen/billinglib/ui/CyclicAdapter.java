/*
 * Wraps another adapter and reports a near-endless count, mapping each position back to the inner
 * adapter with the modulo of its size. View creation and recycling pass straight through.
 */
package com.caltefen.billinglib.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Repeats the items of another adapter without end, so the paywall's features carousel can be
 * scrolled both ways from the middle.
 */
public class CyclicAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView.Adapter<VH> adapter;

    public CyclicAdapter(RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        // A count of zero for an empty inner adapter also keeps the modulo below from ever
        // dividing by zero. For example, with 3 items, position 7 maps to 7 % 3 = 1.
        return adapter.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position % adapter.getItemCount());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        adapter.onBindViewHolder(holder, position % adapter.getItemCount());
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        adapter.onViewRecycled(holder);
    }
}
