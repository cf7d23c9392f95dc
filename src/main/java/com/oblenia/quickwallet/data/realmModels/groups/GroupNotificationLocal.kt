/*
 * Realm record keyed by message ID that links a group notification to its group, sender and sync
 * state.
 */
package com.oblenia.quickwallet.data.realmModels.groups

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupNotificationLocal() : RealmObject() {
    @PrimaryKey
    var msgID: String? = null
    var groupID: String? = null
    var isSynced = false
    var senderName:String?=null
    var senderContact:String?=null
}
