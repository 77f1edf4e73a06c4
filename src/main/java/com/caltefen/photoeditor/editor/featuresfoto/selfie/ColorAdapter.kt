/*
 * Shows a list of color strings as swatches in a RecyclerView, marks the one at selectedPos with a
 * check view, and reports taps to a ColorSelectListener. setData replaces the list and moves the
 * mark back to the first entry. A tap stores the new position and calls the listener but does not
 * rebind any rows, so the visible mark moves only when the adapter is next notified.
 */
package com.caltefen.photoeditor.editor.featuresfoto.selfie

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.caltefen.photoeditor.R

class ColorAdapter(val listener: ColorSelectListener) :
    RecyclerView.Adapter<ColorAdapter.ColorHolder>() {

    /**
     * Replace through setData so that the adapter is notified of the change.
     */
    internal var colors = arrayOf<String>()
    internal var selectedPos = 0
    private lateinit var contex: Context

    inner class ColorHolder(v: View) : RecyclerView.ViewHolder(v) {

        val color: View = v.findViewById(R.id.color)
        val selected: ImageView = v.findViewById(R.id.selected)

        init {
            color.setOnClickListener {
                selectedPos = adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION)
                    listener.colorSelected(colors[adapterPosition])
            }
        }
    }

    interface ColorSelectListener {
        fun colorSelected(color: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorAdapter.ColorHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.color_item_pick, parent, false)
        contex = view.context
        return ColorHolder(view)
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        val clr = colors[position]

        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so every entry
        // must be a color string such as "#FF0000".
        holder.color!!.setBackgroundColor(Color.parseColor(clr))

        if (position == selectedPos)
            holder.selected!!.visibility = View.VISIBLE
        else
            holder.selected!!.visibility = View.INVISIBLE
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    /**
     * Position 0 is marked even when the new array is empty; no row then matches it.
     */
    fun setData(colors: Array<String>) {
        this.colors = colors
        selectedPos = 0
        notifyDataSetChanged()
    }
}
