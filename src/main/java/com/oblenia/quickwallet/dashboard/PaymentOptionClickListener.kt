/*
 * Handles taps on the payment sheet's other option: it hides the UPI options, shows the other
 * options and fully expands the sheet, skipping any null argument.
 */
package com.oblenia.quickwallet.dashboard

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.RelativeLayout

internal class PaymentOptionClickListener(
        private val upiOptionsLayout: RelativeLayout?,
        private val otherOptionsLayout: RelativeLayout?,
        private val behavior: BottomSheetBehavior<*>?) : View.OnClickListener {
    override fun onClick(v: View) {
        upiOptionsLayout?.visibility = View.GONE
        otherOptionsLayout?.visibility = View.VISIBLE

        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
