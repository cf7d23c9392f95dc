/*
 * Chat message that is either plain text or a transaction, depending on which constructor builds
 * it.
 */
package com.oblenia.quickwallet.data.models

import com.oblenia.quickwallet.adapter.base.ChatViewTypes

class ChatMessage {

    var msg: String? = null
    var paidBy: String? = null
    var description: String? = null
    var chatID: String? = null
    var status: Int = 1
    var amount: Double = 0.0
    var sender: String? = null
    var isTransaction = false
    var msgId: String? = null
    var lastUpdate: Long = 0

    /**
     * Defaults to the text view type; none of the constructors change it.
     */
    var type: Int = ChatViewTypes.messageType.text()

    constructor() {
    }

    /**
     * Plain-text message: amount stays 0.0, isTransaction false, and paidBy and description stay
     * null.
     */
    constructor(msg: String, sender: String, msgId: String) {
        this.sender = sender
        this.msg = msg
        this.msgId = msgId
    }

    /**
     * The only constructor that sets isTransaction to true, marking the message as a payment
     * record.
     */
    constructor(msg: String, sender: String, amount: Double, description: String, paidBy: String, msgId: String) {
        this.msg = msg
        this.paidBy = paidBy
        this.description = description
        this.sender = sender
        this.amount = amount
        this.isTransaction = true
        this.msgId = msgId
    }

}
