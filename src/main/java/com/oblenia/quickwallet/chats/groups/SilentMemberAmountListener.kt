/*
 * Member selection listener whose two callbacks both do nothing, so the adapter's events have no
 * effect.
 */
package com.oblenia.quickwallet.chats.groups

import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal

class SilentMemberAmountListener internal constructor() : MemberSelectAdapter.MemberSelectionListener {
    override fun onAmountChanged(newTotal: Double) {
        // do nothing
    }

    override fun onMemberChecked(memberAmountLocal: MemberAmountLocal) {
        // do nothing
    }
}
