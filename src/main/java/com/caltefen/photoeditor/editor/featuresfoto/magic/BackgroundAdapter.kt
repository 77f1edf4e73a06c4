/*
 * RecyclerView adapter for background choices. Position 0 is a plus tile that calls openGallery;
 * every other position shows a Glide-loaded bitmap and reports a click through itemSelected with a
 * premium flag. onCreateViewHolder sets width and height before constructing the holder, because
 * the holder's init copies them into its container.
 */
package com.caltefen.photoeditor.editor.featuresfoto.magic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.util.SystemUtil

class BackgroundAdapter(val context: Context) :
    RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder>() {

    /**
     * Cell size in pixels. onCreateViewHolder overwrites both values before each holder reads
     * them, so these starting values never reach a cell.
     */
    var width: Int = 220
    var height: Int = 250

    private var itemWidth: Float = 0.toFloat()
    var openGallery: (() -> Unit)? = null
    var itemSelected: ((bitmap: Bitmap, premium: Boolean, position : Int) -> Unit)? = null

    var items: List<Bitmap> = emptyList()
    /**
     * Number of saved items placed ahead of the bundled ones. Premium is marked where (position -
     * pushContentSize) is divisible by 3; for example, with 2 it marks positions 2, 5 and 8.
     */
    var pushContentSize: Int = 0


    override fun getItemCount(): Int = items.size

    fun setData(items: ArrayList<Bitmap>, pushContentSize: Int) {
        this.items = items
        this.pushContentSize = pushContentSize

        notifyDataSetChanged()
    }

    inner class BackgroundHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image = v.findViewById<ImageView>(R.id.imageView)
        val premium = v.findViewById<ImageView>(R.id.imgPremium)
        val container = v.findViewById<FrameLayout>(R.id.container)

        init {
            container.layoutParams.width = width
            container.layoutParams.height = height

            if (image != null) {
                image.setOnClickListener { _ ->

                    // Position 0 is the "add from gallery" tile
                    if (adapterPosition == 0) {
                        openGallery?.invoke()
                    } else {
                        // Uses the same rule as the badge in onBindViewHolder, so the flag that is
                        // passed matches what the cell shows.
                        val premium = (adapterPosition - pushContentSize)%3 == 0
                        itemSelected?.invoke(items[adapterPosition], premium, adapterPosition)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.backround_item, parent, false)

        // The side is one 5.5th of the screen width, so a 1080px wide screen gives 196px. That
        // size is kept unless the SystemUtil.dpToPx value for 105 is smaller.
        width = itemWidth(parent.context)
        height = itemWidth(parent.context)

        val newHeight = SystemUtil.dpToPx(parent.context, 105)

        if (newHeight < width) {
            width = newHeight
            height = newHeight
        }

        Log.d("dddd", "w = $width")
        Log.d("dddd", "h = $height")
        return BackgroundHolder(v)
    }


    override fun onBindViewHolder(holder: BackgroundHolder, position: Int) {
        if (position == 0) {
            // Clears any earlier Glide load on the reused view so it cannot overwrite the plus
            // icon.
            Glide.with(context).clear(holder.image)
            holder.image.setImageResource(R.drawable.ic_custom_plus )
            holder.premium.visibility = View.VISIBLE
        } else {
            val item = items[position]
            Glide.with(context)
                .load(item)
                .placeholder(ColorDrawable(ContextCompat.getColor(holder.container.context, R.color.test)))
                .apply(RequestOptions().override(width, height))
                .centerCrop()
                .into(holder.image)


            if ( (position - pushContentSize)%3 == 0) {
                holder.premium.visibility = View.VISIBLE
            } else {
                holder.premium.visibility = View.INVISIBLE
            }
        }
    }

    private fun itemWidth(context: Context): Int {
        var w = 158
        try {
            val displayMetrics = context.resources.displayMetrics
            // Falls back to 158 if reading the display metrics throws.
            w = (displayMetrics.widthPixels / 5.5f).toInt()
        } catch (ignore: Exception) {

        }
        return w
    }
}
