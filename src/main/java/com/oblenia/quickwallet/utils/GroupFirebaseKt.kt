/*
 * Extension functions on FirebaseDatabase that write group data to three top-level nodes: group
 * records, per-group chat messages and message notifications. createGroup is the main flow: it
 * looks up each contact by phone number and collects members. Once every lookup has answered, it
 * pushes the group, flags each member's userGroups entry through syncGroupMembers, stores a
 * GroupLocal in Realm and hands it to the callback. The message and notification helpers key their
 * writes by groupID and msgID, so a message and its notification share one id. The current user's
 * uid, name, number and device id are read from Hawk.
 */
package com.oblenia.quickwallet.utils

import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.GroupResultCallback
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMember
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.GroupNotification
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupNotificationLocal
import io.realm.Realm

/**
 * Group records live under "groups/<groupID>"; createGroup and the update helpers below write
 * there.
 */
fun FirebaseDatabase.groupsRef(): DatabaseReference {
    return this.getReference("groups")
}

/**
 * Messages are stored as "group_chats/<groupID>/<msgID>".
 */
fun FirebaseDatabase.groupChatsRef(): DatabaseReference {
    return this.getReference("group_chats")
}

/**
 * Notifications are keyed by message id alone, as "group_notifications/<msgID>", so a second
 * notification for the same message replaces the first.
 */
fun FirebaseDatabase.groupNotificationsRef(): DatabaseReference {
    return this.getReference("group_notifications")
}

/**
 * Builds the group with the current user as its first member, then adds one member per contact as
 * each asynchronous lookup answers. Member order therefore follows answer order, not contact
 * order. With an empty contacts list the loop never runs and the callback is never called.
 */
fun FirebaseDatabase.createGroup(contacts: ArrayList<Contact>, name: String, callback: GroupResultCallback<in GroupLocal?>?) {
    val group = Group()
    group.creatorID = Hawk.get("uid")
    group.groupName = name
    group.lastUpdate = System.currentTimeMillis()
    val member = GroupMember()
    member.uid = Hawk.get("uid")
    member.number = Hawk.get("UserNumber")
    member.name = Hawk.get("UserName")
    member.deviceId = Hawk.get("UserDeviceID")
    group.members.add(member)

    // Counts answered lookups, not matches. It is bumped in onDataChange only, so a cancelled
    // lookup or an offline contact keeps it below contacts.size and the group is saved locally.
    var syncedCount = 0
    // Saves the group on this phone only, when the last contact's lookup has answered without all the others.
    fun createLocalGroup() {
        Logger.v("Creating local group")
        callback?.onResult(Realm.getDefaultInstance().createGroup(contacts, name))
    }
    for ((index,contact) in contacts.withIndex()){
        // Connectivity is checked per contact, so a connection drop partway through skips only the
        // later contacts.
        if (QuickSplitApplication.ConnectivityChecker.isConnected()){
            // startAt and endAt on the same formatted first phone number restrict the query to
            // users whose number equals it exactly.
            getUsersRef()
                .orderByChild("number")
                .startAt(contact.phoneNumber?.get(0)?.formatPhoneNumber()?.trim())
                .endAt(contact.phoneNumber?.get(0)?.formatPhoneNumber()?.trim())
                .addListenerForSingleValueEvent(object : ValueEventListener {

                    override fun onDataChange(snapshot: DataSnapshot?) {
                        syncedCount++
                        if (snapshot!=null && snapshot.exists()){
                            //Existing user, only the first match is used
                            for(userSnap in snapshot.children){
                                // A match that cannot be read as User leaves this contact without
                                // a member, though syncedCount has already been bumped.
                                val user: User = userSnap.getValue(User::class.java) ?: break
                                Logger.i("User found ${user.name}")
                                val member = GroupMember()
                                member.name = user.name
                                member.deviceId = user.deviceId
                                member.number = user.number
                                member.uid = user.uid
                                group.members.add(member)
                                break
                            }
                        }else{
                            // For an unknown number, createTempUser builds a user from the
                            // contact's first number and name; the !! throws a
                            // NullPointerException if either is null.
                            Logger.i("Creating user")
                            //Create
                            val user = createTempUser(contact.phoneNumber?.get(0)!!, contact.name!!)
                            val member = GroupMember()
                            member.name = user.name
                            member.deviceId = user.deviceId
                            member.number = user.number
                            member.uid = user.uid
                            group.members.add(member)
                        }

                        //Check for all users synced
                        if (syncedCount == contacts.size){
                            Logger.v("All users synced. Creating group")

                            //Sync group to firebase
                            val groupRef = groupsRef().push()
                            // push() only generates a new unique child key on the client; nothing
                            // is written until the setValue on the next line.
                            val groupID = groupRef.key
                            group.groupID = groupID
                            // Writes the whole group, members included, under its new key.
                            groupsRef().child(group.groupID).setValue(group)
                            // Every member, the creator included, gets userGroups/<groupID> set to
                            // true on their user record.
                            syncGroupMembers(group)

                            //Save group to realm locally
                            val realm = Realm.getDefaultInstance()
                            // The stored copy and the one passed to the callback are separate
                            // GroupLocal objects built from the same group.
                            realm.executeTransaction { r ->
                                r.copyToRealm(GroupLocal(group))
                            }
                            callback?.onResult(GroupLocal(group))
                        }

                        else if (index == contacts.size - 1){
                            createLocalGroup()
                        }
                    }

                    override fun onCancelled(p0: DatabaseError?) {
                        logDatabaseError(p0)
                        // A cancelled lookup of the last contact saves the local group, as a skipped one does.
                        if (index == contacts.size - 1) createLocalGroup()
                    }

                })
        }else{
            Logger.v("Error syncing user ${contact.name}")
            // No lookup answers for a skipped last contact, so the local group is saved here.
            if (index == contacts.size - 1) createLocalGroup()
        }
    }

}

/**
 * Writes one userGroups flag per member; members already flagged are simply set to true again.
 */
fun FirebaseDatabase.syncGroupMembers(group: Group) {
    for (member in group.members){
        addUserToGroup(member.uid, group.groupID)
    }
}

/**
 * The name and the timestamp are two separate writes, not one atomic update.
 */
fun FirebaseDatabase.updateGroupInfo(groupName: String, groupID: String){
    groupsRef().child(groupID).child("groupName").setValue(groupName)
    groupsRef().child(groupID).child("lastUpdate").setValue(System.currentTimeMillis())
}

fun FirebaseDatabase.updateGroupMembers(members: ArrayList<GroupMember>, groupID: String){
    // Replaces the whole members list but leaves users' userGroups flags untouched, so a newly
    // added member also needs addUserToGroup.
    groupsRef().child(groupID).child("members").setValue(members)
}

/**
 * Membership is recorded on the user side, under the user's node from getUsersRef.
 */
fun FirebaseDatabase.addUserToGroup(userID: String, groupID: String){
    getUsersRef().child(userID)
        .child("userGroups")
        .child(groupID).setValue(true)
}

fun FirebaseDatabase.pushGroupMessage(groupID: String, groupMessage: GroupMessage) : GroupMessage{
    // The id is generated under the group's node, but the message itself is written to
    // group_chats; push() writes nothing by itself.
    val msgRef = groupsRef().child(groupID).push()
    val msgID = msgRef.key
    groupMessage.msgID = msgID
    groupMessage.groupID = groupID
    groupChatsRef().child(groupID).child(msgID).setValue(groupMessage)
    // The same object comes back with msgID and groupID filled in, ready for
    // pushGroupNotification.
    return groupMessage
}

/**
 * Re-sends a locally stored message under its existing ids, overwriting any remote copy at that
 * path.
 */
fun FirebaseDatabase.pushLocalMessage(messageLocal: GroupMessageLocal) {
    val groupMessage = GroupMessage(messageLocal)
    groupChatsRef().child(groupMessage.groupID).child(groupMessage.msgID).setValue(groupMessage)
}

fun FirebaseDatabase.updateMessageFromLocal(messageLocal: GroupMessageLocal, message: GroupMessage) : GroupMessage{
    message.msgID = messageLocal.msgID
    message.groupID = messageLocal.groupID
    message.sender = messageLocal.sender
    // One millisecond past the local value, e.g. 1000 becomes 1001, so the written copy carries a
    // later timestamp than the local one.
    message.lastUpdate = messageLocal.lastUpdate + 1L
    message.status = 2
    // Overwrites the whole message node, now with status 2.
    groupChatsRef().child(message.groupID).child(message.msgID).setValue(message)
    return message
}

fun FirebaseDatabase.resetMessageStatus(messageLocal: GroupMessageLocal){
    // Only status and lastUpdate change, by two separate writes; the rest of the message stays as
    // it is.
    groupChatsRef().child(messageLocal.groupID).child(messageLocal.msgID).child("status").setValue(0)
    groupChatsRef().child(messageLocal.groupID).child(messageLocal.msgID).child("lastUpdate").setValue(System.currentTimeMillis())
}


/**
 * Sender name and number are the current user's, read from Hawk.
 */
fun FirebaseDatabase.pushGroupNotification(message: GroupMessage) {
    val notification = GroupNotification()
    notification.groupID = message.groupID
    notification.msgID = message.msgID
    notification.senderName = Hawk.get("UserName")
    notification.lastUpdate = System.currentTimeMillis()
    notification.senderContact = Hawk.get("UserNumber")

    groupNotificationsRef().child(notification.msgID).setValue(notification)
}

fun FirebaseDatabase.pushLocalMessageNotification(message: GroupMessageLocal) {
    val notification = GroupNotification()
    notification.groupID = message.groupID
    notification.msgID = message.msgID
    notification.senderName = Hawk.get("UserName")
    notification.lastUpdate = System.currentTimeMillis()
    notification.senderContact = Hawk.get("UserNumber")

    groupNotificationsRef().child(notification.msgID).setValue(notification)
}

/**
 * Unlike the other two, the sender number comes from the stored notification, while the sender
 * name is still the current user's.
 */
fun FirebaseDatabase.pushLocalNotification(notificationLocal: GroupNotificationLocal){
    val notification = GroupNotification()
    notification.groupID = notificationLocal.groupID
    notification.msgID = notificationLocal.msgID
    notification.senderName = Hawk.get("UserName")
    notification.lastUpdate = System.currentTimeMillis()
    notification.senderContact = notificationLocal.senderContact

    groupNotificationsRef().child(notification.msgID).setValue(notification)

}
