/*
 * Contract a presenter's view meets: loading state, messages, and a non-null context.
 */
package com.oblenia.quickwallet.base

import android.content.Context

interface BaseView {

    fun onViewAttached()

    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)

    fun contextOrThrow(): Context
}
