/*
 * Click handler for the settle sheet's other-payment row: hides the UPI fields, shows the
 * other-payment fields and expands the bottom sheet, doing nothing for any view that is null.
 */
package com.oblenia.quickwallet.home

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.RelativeLayout

internal class ShowOtherPaymentListener(private val upiOptions: RelativeLayout?, private val otherOptions: RelativeLayout?, private val behavior: BottomSheetBehavior<View>?) : View.OnClickListener {
    override fun onClick(v: View?) {
        upiOptions?.visibility = View.GONE
        otherOptions?.visibility = View.VISIBLE
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
