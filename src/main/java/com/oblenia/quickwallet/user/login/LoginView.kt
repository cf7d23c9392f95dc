package com.oblenia.quickwallet.user.login

import com.oblenia.quickwallet.base.BaseView

/**
 * The login screen as LoginPresenter sees it. Attaching the view sets up its form, and the loading
 * calls of BaseView go to the screen's own loading hooks.
 */
interface LoginView : BaseView {

    fun setupViews()

    fun onLoadingStarted()

    fun onLoadingStopped()

    fun isInternetRequired(): Boolean

    /**
     * Implementers get these three BaseView members through the form and loading hooks, and need
     * not write them again.
     */
    override fun onViewAttached() = setupViews()

    override fun showLoading() = onLoadingStarted()

    override fun hideLoading() = onLoadingStopped()
}
