/*
 * Gives each member checked in the adapter the fixed amount passed at construction, marks it
 * checked and writes it back; amount changes are ignored.
 */
package com.oblenia.quickwallet.chats.groups

import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal

class SelectMemberAmountListener internal constructor( private val amount: Double,  private val adapter: MemberSelectAdapter) : MemberSelectAdapter.MemberSelectionListener {
    override fun onAmountChanged(newTotal: Double) {
        // no-op
    }

    override fun onMemberChecked( memberAmountLocal: MemberAmountLocal) {
        memberAmountLocal.isChecked = true
        memberAmountLocal.amount = amount
        adapter.updateMember(memberAmountLocal)
    }
}
