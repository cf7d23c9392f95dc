/*
 * Provides a RecyclerView holder whose root view comes from an optional data binding; the
 * extra-string and map bind variants just call bind unless overridden.
 */
package com.oblenia.quickwallet.adapter.base

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView

abstract class BaseViewHolder(binding: ViewDataBinding?) : RecyclerView.ViewHolder(binding?.root) {
    open fun bindWithExtra(item: Item, extraString: String) {
        bind(item)
    }

    open fun bindWithMap(item: Item, map: HashMap<String, String>?) {
        bind(item)
    }

    abstract fun bind(item: Item)
}
