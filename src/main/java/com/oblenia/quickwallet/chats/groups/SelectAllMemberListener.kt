/*
 * Updates the selection dialog as members are checked or amounts change, using the total from
 * totalRef. In equal-split mode it shows each person's share and flips the select button's label.
 * Otherwise it shows the remaining amount.
 */
package com.oblenia.quickwallet.chats.groups

import android.view.View
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import kotlin.jvm.internal.Ref

class SelectAllMemberListener internal constructor(private val equalSplit: Boolean,
                              private val binding: GroupMemberSelectionDialogBinding,
                              private val totalRef: Ref.DoubleRef,
                              private val adapter: MemberSelectAdapter) : MemberSelectAdapter.MemberSelectionListener {

    override fun onAmountChanged(newTotal: Double) {
        if (!equalSplit)
            // The newTotal argument is ignored; the remainder is totalRef minus the adapter's
            // current sum.
            binding.tvFooter.text = (totalRef.element - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalRef.element.formatCurrencyWithSign() + " left"
    }

    override fun onMemberChecked(memberAmountLocal: MemberAmountLocal) {
        if (equalSplit) {
            if (adapter.getSelectedCount() == 0) {
                binding.tvFooter.visibility = View.GONE
                binding.tvSelect.text = "SELECT ALL"
            } else {
                // Example: a total of 90 over 3 selected members shows a split of 30, formatted
                // with formatCurrencyWithSign.
                binding.tvFooter.text = "Each person's split is " + (totalRef.element / adapter.getSelectedCount()).formatCurrencyWithSign()
                binding.tvFooter.visibility = View.VISIBLE
                binding.tvSelect.text = "CLEAR"
            }
        }
    }

}
