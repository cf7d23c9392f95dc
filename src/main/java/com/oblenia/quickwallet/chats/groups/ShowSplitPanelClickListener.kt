/*
 * On click, hides one layout, shows another and expands the bottom sheet; each of the three may be
 * null, and a null one is simply skipped.
 */
package com.oblenia.quickwallet.chats.groups

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.RelativeLayout

internal class ShowSplitPanelClickListener(private val hideLayout: RelativeLayout?, private val showLayout: RelativeLayout?, private val sheetBehavior: BottomSheetBehavior<*>?) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (hideLayout != null)
            hideLayout.visibility = View.GONE
        if (showLayout != null)
            showLayout.visibility = View.VISIBLE
        sheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
