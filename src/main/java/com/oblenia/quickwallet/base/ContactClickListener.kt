/*
 * Callback for a tapped row, given the view and a possibly-null item.
 */
package com.oblenia.quickwallet.base

import android.view.View

interface ContactClickListener {
    fun onItemClick(view: View, item: Any?)
}
