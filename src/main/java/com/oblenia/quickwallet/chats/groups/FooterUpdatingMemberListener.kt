/*
 * Keeps the selection dialog's footer and member amounts in step with the adapter, reading the
 * total from totalRef.
 */
package com.oblenia.quickwallet.chats.groups

import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import kotlin.jvm.internal.Ref

class FooterUpdatingMemberListener internal constructor(private val equalSplit: Boolean,
                                   private val totalRef: Ref.DoubleRef,
                                   private val binding: GroupMemberSelectionDialogBinding,
                                   private val adapter: MemberSelectAdapter) : MemberSelectAdapter.MemberSelectionListener {
    override fun onAmountChanged(newTotal: Double) {
        // The newTotal argument is ignored and the remainder is recomputed from the adapter; this
        // is skipped in equal-split mode or while the total is zero.
        if (!equalSplit && totalRef.element != 0.0) {
            binding.tvFooter.text = (totalRef.element - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalRef.element.formatCurrencyWithSign() + " left"
        }
    }

    override fun onMemberChecked(memberAmountLocal: MemberAmountLocal) {
        // In equal-split mode a checked member is marked and given the entire current total, then
        // written back through the adapter.
        if (equalSplit) {
            memberAmountLocal.isChecked = true
            memberAmountLocal.amount = totalRef.element
            adapter.updateMember(memberAmountLocal)
        }
    }
}
