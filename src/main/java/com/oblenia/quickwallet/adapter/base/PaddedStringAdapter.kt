/*
 * Shows a list of strings in a RecyclerView, one padded text row each, all drawn in the text color
 * given at construction; setItems swaps the whole list and redraws.
 */
package com.oblenia.quickwallet.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.utils.inflate

class PaddedStringAdapter(private var items: ArrayList<String>, private val textColor: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layoutId: Int = R.layout.item_string_padded

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as TextViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemHolder(parent, viewType)

    /**
     * The safe calls skip styling and text when the row layout has no tvText view.
     */
    fun bindItem(holder: TextViewHolder, position: Int) {
        holder.textView?.setTextColor(textColor)
        holder.textView?.text = items[position]
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int) = TextViewHolder(parent.inflate(layoutId))

    override fun getItemCount() = items.size

    /**
     * Keeps the caller's list reference rather than copying it, then refreshes every row.
     */
    fun setItems(items: ArrayList<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    class TextViewHolder(view: View?) : RecyclerView.ViewHolder(view) {
        var textView: TextView? = view?.findViewById(R.id.tvText)
            private set
    }
}
