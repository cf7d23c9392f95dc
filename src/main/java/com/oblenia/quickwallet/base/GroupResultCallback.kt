/*
 * Single-method callback that hands back one result of type T.
 */
package com.oblenia.quickwallet.base

interface GroupResultCallback<T> {
    fun onResult(response: T)
}
