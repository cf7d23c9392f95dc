package com.oblenia.quickwallet.adapter.base

/** Group message types. */
object ViewTypes {
    /** System lines, shown whatever the filter. */
    const val alwaysVisibleType = ChatViewTypes.INFO_MESSAGE
}
