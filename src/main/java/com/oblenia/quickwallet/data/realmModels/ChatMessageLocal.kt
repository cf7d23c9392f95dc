/*
 * Stores one chat message in Realm and also serves it to a list adapter as an Item. It can be
 * built from a ChatMessage, from plain text, or from transaction details. getItemViewType derives
 * the row layout from isTransaction, amount, msg and type. getSenderName resolves a display name
 * by comparing sender with the "uid" value stored in Hawk, and otherwise by looking up a
 * LocalContact through this message's chatID.
 */
package com.oblenia.quickwallet.data.realmModels

import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.models.ChatMessage
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("ConvertSecondaryConstructorToPrimary")
open class ChatMessageLocal() : RealmObject(), Item {

    /**
     * Realm primary key, so it must be unique across stored messages; every constructor except the
     * no-arg one sets it.
     */
    @PrimaryKey @JvmField var msgId: String? = null
    @JvmField var chatID: String? = null
    @JvmField var sender: String? = null
    @JvmField var msg: String? = null
    @JvmField var amount: Double = 0.0
    @JvmField var description: String? = null
    @JvmField var paidBy: String? = null
    @JvmField var lastUpdate: Long = 0L
    @JvmField var isTransaction: Boolean = false

    //Local store specific field
    @JvmField var isSynced = false
    /**
     * Defaults to 1; only the ChatMessage constructor overwrites it.
     */
    @JvmField var status = 1

    /**
     * Starts as the text type; only the ChatMessage constructor copies another value in.
     */
    @JvmField var type: Int = ChatViewTypes.messageType.text

    /**
     * Copies every persisted field from the model except isSynced, which stays false.
     */
    constructor(message: ChatMessage) : this() {
        chatID = message.chatID
        msg = message.msg
        paidBy = message.paidBy
        description = message.description
        sender = message.sender
        amount = message.amount
        lastUpdate = message.lastUpdate
        isTransaction = message.isTransaction
        msgId = message.msgId
        status = message.status
        type = message.type
    }

    /**
     * Builds a plain text message: isTransaction stays false, amount stays 0.0 and type stays
     * text.
     */
    constructor(msg: String, sender: String, msgId: String) : this() {
        this.sender = sender
        this.msg = msg
        this.msgId = msgId
    }

    /**
     * Always marks the message as a transaction, so passing amount 0.0 makes it a settlement in
     * getItemViewType.
     */
    constructor(msg: String, sender: String, amount: Double, description: String?, paidBy: String, msgId: String) : this() {
        this.msg = msg
        this.paidBy = paidBy
        this.description = description
        this.sender = sender
        this.amount = amount
        this.isTransaction = true
        this.msgId = msgId
    }

    fun getAmount(): Double {
        return amount
    }

    fun setAmount(amount: Double) {
        this.amount = amount
    }

    fun getDescription(): String? {
        return description
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun isTransaction(): Boolean {
        return isTransaction
    }

    fun setTransaction(transaction: Boolean) {
        isTransaction = transaction
    }

    fun getMsg(): String? {
        return msg
    }

    fun setMsg(msg: String?) {
        this.msg = msg
    }

    fun getMsgId(): String? {
        return msgId
    }

    fun setMsgId(msgId: String?) {
        this.msgId = msgId
    }

    fun getPaidBy(): String? {
        return paidBy
    }

    fun setPaidBy(paidBy: String?) {
        this.paidBy = paidBy
    }

    fun getSender(): String? {
        return sender
    }

    fun setSender(sender: String?) {
        this.sender = sender
    }

    fun getChatID(): String? {
        return chatID
    }

    fun setChatID(chatID: String?) {
        this.chatID = chatID
    }

    fun isSynced(): Boolean {
        return isSynced
    }

    fun setSynced(synced: Boolean) {
        isSynced = synced
    }

    fun getLastUpdate(): Long {
        return lastUpdate
    }

    fun setLastUpdate(lastUpdate: Long) {
        this.lastUpdate = lastUpdate
    }

    fun getStatus(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * The checks run in order, so a transaction is classified before msg or type is looked at. For
     * example, a transaction with amount 0.0 is a settlement and one with 25.0 is a transaction,
     * even when msg is empty. A non-transaction with null or "" msg is empty even if its type is
     * system.
     */
    override fun getItemViewType(): Int {
        return when {
            this.isTransaction -> {
                if (this.amount == 0.0) {
                    ChatViewTypes.messageType.settlement
                } else {
                    ChatViewTypes.messageType.transaction
                }
            }
            this.msg.isNullOrEmpty() -> ChatViewTypes.messageType.empty
            this.type == ChatViewTypes.messageType.system -> ChatViewTypes.messageType.system
            else -> ChatViewTypes.messageType.text
        }
    }

    /**
     * Uses the same zero-amount rule as the settlement branch of getItemViewType.
     */
    fun isSettleTransaction(): Boolean {
        return isTransaction && this.amount == 0.0
    }

    fun getSenderName(senderName: String): String {
        return when {
            // Exact string comparison against the uid saved in Hawk; a match means the current
            // user sent the message.
            this.sender.equals(Hawk.get("uid")) -> {
                "You"
            }
            else -> {
                // Matches a contact by this message's chatID, not by sender, and takes the first
                // result.
                val contact = Realm.getDefaultInstance().where(LocalContact::class.java).equalTo(LocalContact.COLUMN_CHAT_ID, this.chatID).findFirst() as LocalContact?

                if (contact != null && contact.getName().isNullOrEmpty().not()) {
                    contact.getName()!!
                } else {
                    // Used when no contact matches or the contact's name is null or empty.
                    senderName
                }
            }
        }
    }
}
