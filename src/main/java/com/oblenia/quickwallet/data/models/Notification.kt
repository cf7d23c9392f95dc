/*
 * Notification entry filled from a NotificationLocal.
 */
package com.oblenia.quickwallet.data.models

import com.oblenia.quickwallet.data.realmModels.NotificationLocal

class Notification() {

    var senderName: String? = null
    var chatID: String? = null
    /**
     * Reading this on an instance built by the empty constructor throws until it is assigned.
     */
    lateinit var opponentID: String
    var lastUpdate: Long = 0
    var msgId: String? = null

    /**
     * Copies every field except lastUpdate, which stays 0.
     */
    constructor(notificationLocal: NotificationLocal) : this() {
        this.opponentID = notificationLocal.opponentID
        this.senderName = notificationLocal.senderName
        this.msgId = notificationLocal.msgId
        this.chatID = notificationLocal.chatID
    }

}
