package com.oblenia.quickwallet.chats.groups

import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal

/**
 * Gives every checked member the same fixed amount given at construction; total changes are
 * ignored.
 */
class SelectMemberAmountListener internal constructor( private val amount: Double,  private val adapter: MemberSelectAdapter) : MemberSelectAdapter.MemberSelectionListener {
    override fun onTotalChanged(newTotal: Double) {
        // no-op
    }

    override fun onMemberChecked( memberAmountLocal: MemberAmountLocal) {
        memberAmountLocal.setChecked(true)
        memberAmountLocal.setAmount(amount)
        // Member is updated before the adapter is notified, so the adapter sees the new amount.
        adapter.notifyMemberChecked(memberAmountLocal)
    }
}
