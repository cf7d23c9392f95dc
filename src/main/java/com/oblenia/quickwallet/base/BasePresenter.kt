/*
 * Holds one nullable view from attachView until detachView, and tells the view onViewAttached
 * right after storing it.
 */
package com.oblenia.quickwallet.base

abstract class BasePresenter<T: BaseView> {
    @JvmField protected var view: T? = null

    protected fun getView(): T? {
        return view
    }

    fun attachView(view: T) {
        this.view = view
        this.view?.onViewAttached()
    }

    fun detachView() {
        view = null
    }

}
