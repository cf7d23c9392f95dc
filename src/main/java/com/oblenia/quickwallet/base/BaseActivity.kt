package com.oblenia.quickwallet.base

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.oblenia.quickwallet.R

/**
 * Base for screens with an optional full-screen overlay that blocks touches and back presses while
 * it is visible.
 */
open class BaseActivity : AppCompatActivity() {

    private var overlay: FrameLayout? = null
    private var backInterceptor: BackPressInterceptor? = null

    protected fun setOverlay(overlayContainer: FrameLayout?) {
        this.overlay = overlayContainer
    }

    /** A screen's own toolbar becomes its action bar; a plain toolbar layout stays as it is drawn. */
    fun setupToolbar(toolbar: View) {
        if (toolbar is Toolbar) setSupportActionBar(toolbar)
    }

    fun setBackInterceptor(backInterceptor: BackPressInterceptor?) {
        this.backInterceptor = backInterceptor
    }

    fun showToast(context: Context, message: CharSequence, timeLength: Int, isPositive: Boolean) {
        val inflater = layoutInflater
        // A toast view has no parent, so it is inflated with a null root.
        val layout = inflater.inflate(R.layout.custom_toast, null)
        val tvTitle = layout.findViewById<TextView>(R.id.tvToastText)
        tvTitle.text = message

        val container = layout.findViewById<LinearLayout>(R.id.llToastBackground)
        if (isPositive) {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary))
        }

        val toast = Toast(context)
        toast.view = layout
        toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
        toast.duration = timeLength
        toast.show()
    }

    fun showOverlay() {
        overlay?.apply {
            isClickable = true
            // A click listener makes the overlay take the taps, so views beneath it get none while
            // it is shown.
            setOnClickListener(NoOpClickListener)
            visibility = View.VISIBLE
        }
    }

    fun hideOverlay() {
        overlay?.apply {
            isClickable = false
            // GONE rather than INVISIBLE matters: onBackPressed forwards back presses only when
            // visibility is exactly GONE.
            visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        val overlay = overlay
        // Without an overlay, the interceptor is never asked, and back always goes to the default
        // handling.
        if (overlay != null) {
            // If overlay is visible don't pass on the back press
            if (overlay.visibility == View.GONE) {
                // No interceptor set counts as not consumed.
                val consumed = backInterceptor?.consumeBackPress() ?: false
                if (!consumed) {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hide the keyboard.
     * @param view
     */
    fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Objects of this type are intercept back press events. If [consumeBackPress] returns `true`,
     * the event is quietly ignored.
     */
    interface BackPressInterceptor {
        /**
         * If true is returned, the event is consumed and does not go on to call [Activity.onBackPressed].
         *
         * @return Whether the event should be treated as consumed.
         */
        fun consumeBackPress(): Boolean
    }

    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

}
