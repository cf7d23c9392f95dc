/*
 * Pairs a member uid with an amount; the uid-only constructor leaves amount at 0.0.
 */
package com.oblenia.quickwallet.data.models.groups

import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal

class MemberAmount {
    var uid: String? = null
    var amount = 0.0

    constructor(uid: String) : this() {
        this.uid = uid
    }

    constructor() {}

    constructor(memberAmountLocal: MemberAmountLocal) : this() {
        this.uid = memberAmountLocal.uid
        this.amount = memberAmountLocal.amount
    }
}
