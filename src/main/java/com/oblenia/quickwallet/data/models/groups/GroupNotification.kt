package com.oblenia.quickwallet.data.models.groups

/**
 * The server copy of a group message notification, kept under the message's ID.
 */
class GroupNotification {
    /**
     * Vars with defaults give a no-argument constructor, so the object can be filled field by
     * field.
     */
    var groupID: String? = null
    var msgID: String? = null
    var senderName: String? = null
    var senderContact: String? = null
    var lastUpdate: Long = 0
}
