/*
 * Carries one group chat message as a plain model: either text, or a transaction with an amount, a
 * description and per-member splitter and payer shares. The GroupMessageLocal constructor copies
 * the common fields first and reads the transaction fields only when isTransaction is set.
 */
package com.oblenia.quickwallet.data.models.groups

import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal

class GroupMessage {
    var isTransaction = false
    var lastUpdate: Long = 0
    var groupID: String? = null
    var msgID: String? = null
    var sender: String? = null

    var amount = 0.0
    var description: String? = null
    var splitters: ArrayList<MemberAmount>? = null
    var payers: ArrayList<MemberAmount>? = null

    var msg: String? = null

    var isSettle = false

    var status: Int = 1
    var type = ChatViewTypes.defaultType()

    constructor(messageLocal: GroupMessageLocal) : this() {
        this.isTransaction = messageLocal.isTransaction
        this.lastUpdate = messageLocal.lastUpdate
        this.groupID = messageLocal.groupID
        this.msgID = messageLocal.msgID
        this.sender = messageLocal.sender
        this.status = messageLocal.status
        // For a non-transaction message, splitters and payers stay null and amount stays 0.0. For
        // a transaction they always become lists, which are empty when the stored list is null.
        if (isTransaction) {
            this.amount = messageLocal.amount
            this.description = messageLocal.description

            splitters = ArrayList<MemberAmount>()
            messageLocal.splitters?.forEach {
                splitters?.add(MemberAmount(it))
            }

            payers = ArrayList<MemberAmount>()
            messageLocal.payers?.forEach {
                payers?.add(MemberAmount(it))
            }
        }
        this.msg = messageLocal.msg
        this.isSettle = messageLocal.isSettle
        this.type = messageLocal.type
    }

    constructor(){}
}
