/*
 * Toggles member selection from one button: with nothing selected it selects everyone and shows
 * the equal share, otherwise it clears the selection and hides the footer.
 */
package com.oblenia.quickwallet.chats.groups

import android.view.View
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import kotlin.jvm.internal.Ref

internal class SelectAllToggleClickListener(private val adapter: MemberSelectAdapter,
                                            private val binding: GroupMemberSelectionDialogBinding,
                                            private val totalRef: Ref.DoubleRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.getSelectedCount() == 0) {
            adapter.selectAll()
            // The count is read after selectAll, so a total of 100 over 4 members shows 25 each.
            binding.tvFooter.text = "Each person's split is " + (totalRef.element / adapter.getSelectedCount()).formatCurrencyWithSign()
            binding.tvFooter.visibility = View.VISIBLE
            binding.tvSelect.text = "CLEAR"
        } else {
            adapter.clearSelection()
            binding.tvFooter.visibility = View.GONE
            binding.tvSelect.text = "SELECT ALL"
        }
    }
}
