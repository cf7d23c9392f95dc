/*
 * Realm-stored record of one payment: payer, payee, amount and group, plus chat and message ids
 * that the four-argument constructor leaves null.
 */
package com.oblenia.quickwallet.data.realmModels.groups

import io.realm.RealmObject

open class Transaction() : RealmObject() {

    var payerID: String? = null

    var paidTo: String? = null

    var amount: Double = 0.0

    var groupID: String? = null

    var chatID: String? = null

    var msgID: String? = null

    // Constructor
    constructor(payerID: String?, paidTo: String?, amount: Double, groupID: String?) : this() {
        this.payerID = payerID
        this.paidTo = paidTo
        this.amount = amount
        this.groupID = groupID
    }


}
