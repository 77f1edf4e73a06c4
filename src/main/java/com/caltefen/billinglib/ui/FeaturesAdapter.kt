/*
 * RecyclerView adapter that shows feature bitmaps with titles from two parallel sources handed
 * over through setData. Each bitmap is loaded into its cell with Glide, downscaled to 250 by 250,
 * and the Glide request is cleared when the cell is recycled.
 */
package com.caltefen.billinglib.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.caltefen.billinglib.R

class FeaturesAdapter(val context: Context, val glide: RequestManager) :
    RecyclerView.Adapter<FeaturesAdapter.FeatureHolder>() {

    /**
     * The item count comes from this list, but binding also indexes titles at the same position,
     * so titles needs at least as many entries.
     */
    var items: List<Bitmap> = emptyList()
    var titles: Array<String> = emptyArray()

    override fun getItemCount(): Int = items.size

    fun setData(items: ArrayList<Bitmap>, featureTitle: Array<String> ) {
        this.items = items
        this.titles = featureTitle
        notifyDataSetChanged()
    }

    class FeatureHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image = v.findViewById<ImageView>(R.id.imageView)
        val title = v.findViewById<TextView>(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.feature_item,
            parent, false)

        return FeatureHolder(v)
    }


    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        val item = items[position]
        val itemTitle = titles[position]

        // Exceptions thrown while starting the load are swallowed, and the title is still set.
        try {
            glide.load(item)
                .apply(RequestOptions().override(250, 250))
                .into(holder.image)
        } catch (ignore : Exception) {

        }

        holder.title.text = itemTitle
    }

    override fun onViewRecycled(holder: FeatureHolder) {
        // Cancels any pending load so that a late bitmap cannot land in a reused cell.
        glide.clear(holder.image)
        super.onViewRecycled(holder)
    }
}
