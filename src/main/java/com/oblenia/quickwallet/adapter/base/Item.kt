package com.oblenia.quickwallet.adapter.base

/**
 * Common interface for all items that are bound by a [BaseViewHolder].
 */
interface Item {
    fun getItemViewType(): Int
}
