/*
 * Stores a group chat entry in Realm and serves as an adapter Item. An entry is either a text
 * message or a transaction whose payers and splitters lists hold member amounts. Both constructors
 * build new MemberAmountLocal entries for those lists instead of reusing the source elements.
 */
package com.oblenia.quickwallet.data.realmModels.groups

import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupMessageLocal() : RealmObject(), Item {
    @PrimaryKey
    var msgID: String? = null
    var isSettle = false
    var msg: String? = null
    var description: String? = null
    var payers: RealmList<MemberAmountLocal>? = null
    var splitters: RealmList<MemberAmountLocal>? = null
    var amount = 0.0
    var groupID: String? = null
    var sender: String? = null
    var isTransaction = false
    var isSynced = false
    var lastUpdate: Long = 0
    var status = 1
    var type = ChatViewTypes.TEXT_MESSAGE

    /**
     * Both lists start empty and are then filled, so a null list on the model leaves an empty list
     * here. isSynced keeps its false default.
     */
    constructor(groupMessage: GroupMessage) : this() {
        this.amount = groupMessage.amount
        this.description = groupMessage.description
        this.isTransaction = groupMessage.isTransaction
        this.msgID = groupMessage.msgID
        this.msg = groupMessage.msg
        this.sender = groupMessage.sender
        this.payers = RealmList()
        this.splitters = RealmList()
        groupMessage.payers?.forEach {
            payers?.add(MemberAmountLocal(it))
        }
        groupMessage.splitters?.forEach {
            splitters?.add(MemberAmountLocal(it))
        }
        this.groupID = groupMessage.groupID
        this.lastUpdate = groupMessage.lastUpdate
        this.isSettle = groupMessage.isSettle
        this.status = groupMessage.status
        this.type = groupMessage.type
    }

    /**
     * Amount, description and both lists are copied only for transactions. Otherwise they keep
     * their defaults of 0.0, null and null. Unlike the model constructor, this one copies
     * isSynced.
     */
    constructor(groupMessage: GroupMessageLocal) : this() {
        this.msgID = groupMessage.msgID
        this.msg = groupMessage.msg
        this.sender = groupMessage.sender
        this.isTransaction = groupMessage.isTransaction
        if (isTransaction) {
            this.amount = groupMessage.amount
            this.description = groupMessage.description
            this.payers = RealmList()
            this.splitters = RealmList()
            groupMessage.payers?.forEach {
                payers?.add(MemberAmountLocal(it))
            }
            groupMessage.splitters?.forEach {
                splitters?.add(MemberAmountLocal(it))
            }
        }
        this.groupID = groupMessage.groupID
        this.lastUpdate = groupMessage.lastUpdate
        this.status = groupMessage.status
        this.isSettle = groupMessage.isSettle
        this.isSynced = groupMessage.isSynced
        this.type = groupMessage.type
    }

    /**
     * For a transaction, this compares every splitter's amount against the first one. Splits of
     * 10, 10 and 10 give true, and 10 and 5 give false. An empty or null splitters list also gives
     * true, and a non-transaction gives false.
     */
    fun splitEqually(): Boolean {
        if (isTransaction) {
            val amount = splitters?.firstOrNull()?.amount
            return splitters?.all { it.amount == amount } ?: true
        } else
            return false
    }

    /**
     * Transactions map to SETTLEMENT or TRANSACTION. An empty or null msg maps to EMPTY_MESSAGE
     * whatever type holds, so INFO_MESSAGE is chosen only when text is present.
     */
    override fun getItemViewType(): Int {
        return if (isTransaction) {
            if (isSettle)
                ChatViewTypes.SETTLEMENT
            else
                ChatViewTypes.TRANSACTION
        } else {
            if (msg.isNullOrEmpty())
                ChatViewTypes.EMPTY_MESSAGE
            else
                if (type == ChatViewTypes.INFO_MESSAGE) {
                    ChatViewTypes.INFO_MESSAGE
                } else {
                    ChatViewTypes.TEXT_MESSAGE
                }
        }
    }

}
