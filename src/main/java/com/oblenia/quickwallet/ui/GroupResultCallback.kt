package com.oblenia.quickwallet.ui

interface GroupResultCallback<T> {
    /**
     * Delivers one result of type T. This interface has no separate error callback.
     */
    fun onResult(response: T)
}
