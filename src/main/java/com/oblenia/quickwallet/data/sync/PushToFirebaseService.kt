/*
 * Uploads records that are kept locally in Realm and flagged as unsynced to Firebase Realtime
 * Database, once the client reports that it is connected. The work runs as one chain: users, then
 * chats, chat messages, notifications, groups, group messages and group notifications, with each
 * step calling the next when its own records are handled. The user and group steps wait on
 * asynchronous Firebase queries. They count answered callbacks against a total taken up front, and
 * the callback that reaches that total starts the next step. Every step uses the one Realm
 * instance opened in the connection listener and reads the online flag set there. The chain ends
 * in stopSelf, or, if the connection drops while groups are processed, in a rescheduled sync
 * followed by stopSelf.
 */
package com.oblenia.quickwallet.data.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.NotificationLocal
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.data.realmModels.UserLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupNotificationLocal
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.createTempUser
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.pushLocalMessage
import com.oblenia.quickwallet.utils.pushLocalNotification
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.syncGroupMembers
import com.oblenia.quickwallet.utils.uploadChat
import com.oblenia.quickwallet.utils.uploadMessage
import com.oblenia.quickwallet.utils.uploadNotification
import com.oblenia.quickwallet.utils.uploadUser
import io.realm.Realm
import io.realm.RealmList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Runs at most one sync pass per instance. syncStarted is set after the first online event and
 * nothing here clears it, so later reconnects only update online.
 */
class PushToFirebaseService : Service() {
    /**
     * Assigned in onCreate before the connection listener is registered. Every upload and query
     * below goes through it.
     */
    private lateinit var database: FirebaseDatabase

    /**
     * Written only by the connection listener. The user and group steps read it before each remote
     * call, so a drop during a pass changes which branch the remaining items take.
     */
    private var online: Boolean = false
    private lateinit var connectionReference: DatabaseReference
    private lateinit var connectionListener: ValueEventListener
    /**
     * Guards against starting the chain twice when the connection flips from online to offline and
     * back.
     */
    private var syncStarted = false

    /**
     * Its monitor serialises the setup in onCreate.
     */
    private val syncLock = Object()
    /**
     * Used only as a monitor by synchronized blocks. It serialises the user loop with the
     * user-lookup callbacks, which update the shared counter and flag.
     */
    private val syncMutex = ReentrantLock()

    /**
     * START_STICKY asks the system to recreate the service after killing it. The new instance runs
     * onCreate again with syncStarted false, so the whole chain can start once more.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_STICKY
    }
    /**
     * Returning null means the service cannot be bound; it is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        synchronized(syncLock){
            database = FirebaseDatabase.getInstance()

            // ".info/connected" is Firebase's special location that reports the client's own
            // connection state as a boolean. The listener receives the current value when it is
            // registered and again on every change.
            connectionReference = FirebaseDatabase.getInstance().getReference(".info/connected")
            connectionListener = object : ValueEventListener{
                override fun onDataChange(p0: DataSnapshot?) {
                    if(p0 != null){
                        // A missing value is treated as offline.
                        val connected = p0.getValue(Boolean::class.java) ?: false
                        online = connected
                        Logger.i("Sync Online: $online")
                        if(online && !syncStarted){
                            // The Realm instance is opened on the thread that delivers Firebase
                            // callbacks, which is the main thread on Android. Every later step and
                            // transaction in the chain uses this same instance.
                            val realm = Realm.getDefaultInstance()
                            syncUsers(realm)
                            // The flag is set after syncUsers returns. syncUsers only registers
                            // queries, and they are answered later.
                            syncStarted = true
                        }
                    }
                }

                // Only logs the error; no sync starts from a cancelled listener.
                override fun onCancelled(p0: DatabaseError) {
                    logDatabaseError(p0)
                }

            }
            connectionReference.addValueEventListener(connectionListener)
        }

    }


    /**
     * For each unsynced user, asks Firebase for a remote user with the same number. On a match,
     * the local record is replaced by the remote one and the related chat and messages are moved
     * to the remote uid. Without a match, the local user is uploaded as it is. Every handled
     * lookup advances ctr, and the lookup that brings ctr up to userTotal starts syncChats.
     */
    private fun syncUsers(realm: Realm): Int{
        // ctr counts the lookups that have been handled. For example, with 3 unsynced users, the
        // third handled callback raises ctr to 3 and calls syncChats.
        var success = 1
        var ctr = 0
        val unsyncedUserList = realm.where(UserLocal::class.java).equalTo("isSynced", false).findAll()
        // The callbacks compare their count with this size, taken before any user is marked synced.
        val userTotal = unsyncedUserList.size

        // With no unsynced users no callback will ever fire, so the chain is continued here
        // directly and the loop below does nothing.
        if(unsyncedUserList.size == 0){
            syncChats(realm)
        }

        // The loop holds the monitor while it registers queries. The lookup callbacks enter the
        // same monitor, so ctr and success are never updated by two callbacks at once.
        synchronized(syncMutex) {
            for (userLocal in unsyncedUserList) {
                // When offline, the user gets no query and keeps its unsynced flag.
                if (online) {
                    // The number is normalised, then trimmed both before and after formatting.
                    // This makes the query compare the same shape of string that is stored
                    // remotely.
                    val number = userLocal.number!!.trim().formatPhoneNumber().trim()
                    // The range starts and ends on the number, so the query matches it exactly
                    database.getUsersRef().orderByChild("number")
                        .startAt(number)
                        .endAt(number)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            // A lookup has three outcomes: a matching remote user, a snapshot that
                            // does not exist, or a null snapshot. The last two both upload the
                            // local user.
                            override fun onDataChange(p0: DataSnapshot?) {
                                synchronized(syncMutex) {
                                    if (p0 != null) {
                                        if (p0.exists()) {

                                            // Only the first matching child is used; the break at
                                            // the end of the loop skips any further
                                            // matches.
                                            for (snap in p0.children) {
                                                Logger.d(snap.key)
                                                val user = snap.getValue(User::class.java)
                                                if (user != null) {
                                                    Logger.i("Found user " + user.name)
                                                    // First looks for an unsynced chat whose opponent is
                                                    // still the local uid, meaning it was created before
                                                    // the remote user was known. If there is none, it
                                                    // looks for one that already points at the remote
                                                    // uid.
                                                    var chatRef: ChatLocal? = realm.where(ChatLocal::class.java).equalTo("isSynced", false).equalTo(
                                                        "opponentId",
                                                        userLocal.uid
                                                    ).findFirst()
                                                    if (chatRef == null) {
                                                        chatRef = realm.where(ChatLocal::class.java).equalTo(
                                                            "isSynced",
                                                            false
                                                        ).equalTo("opponentId", user.uid).findFirst()
                                                    }
                                                    // The stored value under "UserNumber" is the device
                                                    // owner's number.
                                                    val phoneNumber =
                                                        Hawk.get<String>("UserNumber").trim()
                                                    // This holds the device owner's
                                                    // own number. It is used to find a chat already
                                                    // keyed by that number under the remote user's
                                                    // chats.
                                                    val ownNumber = phoneNumber.formatPhoneNumber().trim()
                                                    // The connection is checked again because it can
                                                    // drop between the two queries.
                                                    if (online) {
                                                        database.getUsersRef().child(user.uid)
                                                            .child("chats").orderByKey()
                                                            .startAt(ownNumber)
                                                            .endAt("$ownNumber\uf8ff")
                                                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                                                override fun onDataChange(p0: DataSnapshot?) {
                                                                    // No chat under the remote user is keyed by the
                                                                    // owner's number. The local chat keeps its id and is
                                                                    // only re-pointed at the remote user.
                                                                    if (p0 == null || p0.value == null) {
                                                                        Logger.v("chat not found online")
                                                                        realm.executeTransaction(object : Realm.Transaction{
                                                                            override fun execute(transactionRealm: Realm?) {
                                                                                // The record built from the remote user is flagged
                                                                                // as synced and replaces the local one in the same
                                                                                // transaction, so the deletion and the insert are
                                                                                // applied together.
                                                                                val newUser = UserLocal(user)
                                                                                newUser.isSynced = true
                                                                                userLocal.deleteFromRealm()
                                                                                realm.insertOrUpdate(newUser)
                                                                                if (chatRef != null) {
                                                                                    chatRef!!.opponentId = user.uid
                                                                                    chatRef!!.opponentName = user.name
                                                                                    // The chat is marked unsynced so that syncChats
                                                                                    // uploads it later in the chain with the new
                                                                                    // opponent.
                                                                                    chatRef!!.isSynced = false
                                                                                    realm.insertOrUpdate(chatRef!!)

                                                                                    for (msg in realm.where(ChatMessageLocal::class.java).equalTo("chatID", chatRef?.chatID).findAll()) {
                                                                                        var paidBy = msg.paidBy
                                                                                        // Payments made by the device owner are kept, and
                                                                                        // any other payer, or a missing one, becomes the
                                                                                        // remote uid. For example, a paidBy equal to the
                                                                                        // stored "uid" is unchanged, while a paidBy holding
                                                                                        // the old local uid is rewritten to user.uid and
                                                                                        // flagged for upload.
                                                                                        if (paidBy == null || paidBy != Hawk.get<String>("uid")){
                                                                                            msg.paidBy = user.uid
                                                                                            msg.isSynced = false
                                                                                        }
                                                                                        realm.insertOrUpdate(msg)
                                                                                    }
                                                                                }
                                                                            }

                                                                        })
                                                                        if (success != 1)
                                                                            success = 0

                                                                        // Each handled lookup advances ctr once, and
                                                                        // whichever callback reaches userTotal continues the
                                                                        // chain.
                                                                        ctr++
                                                                        if (ctr == userTotal)
                                                                            syncChats(realm)
                                                                    } else {
                                                                        // A chat between the two parties already exists
                                                                        // remotely. The local chat, its UserChat and its
                                                                        // messages are moved onto that chat's id.
                                                                        Logger.v("chat found online")
                                                                        realm.executeTransaction(object : Realm.Transaction {
                                                                            override fun execute(transactionRealm: Realm?) {
                                                                                Logger.i("snap key: ${p0.children.elementAt(0).key} " +
                                                                                        " value: ${p0.value}")
                                                                                // The key of the first matching entry is taken as
                                                                                // the shared chat id.
                                                                                val chatID =
                                                                                    p0.children.elementAt(0).key as String
                                                                                // The UserChat stored for the old local chat id is
                                                                                // replaced by one that pairs the remote chat id with
                                                                                // the remote user's number.
                                                                                val chat = realm.where(
                                                                                    UserChat::class.java).equalTo("chatID", chatRef?.chatID).findFirst()
                                                                                val newChat = UserChat(
                                                                                    chatID,
                                                                                    user.number
                                                                                )
                                                                                if(chat != null)
                                                                                    chat.deleteFromRealm()
                                                                                realm.insertOrUpdate(newChat)

                                                                                if (chatRef != null) {
                                                                                    for (msg in realm.where(
                                                                                        ChatMessageLocal::class.java
                                                                                    ).equalTo("chatID", chatRef!!.chatID).findAll()) {
                                                                                        // Each message moves to the remote chat id. paidBy
                                                                                        // is rewritten by the same rule as in the branch
                                                                                        // above.
                                                                                        msg.chatID = chatID
                                                                                        val paidBy = msg.paidBy
                                                                                        if (paidBy == null || paidBy != Hawk.get<String>("uid"))
                                                                                            msg.paidBy = user.uid
                                                                                        realm.insertOrUpdate(msg)
                                                                                    }
                                                                                }

                                                                                // The copy is taken from chatRef before chatRef is
                                                                                // deleted below, because a deleted Realm object can
                                                                                // no longer be read. Without a local chat, a fresh
                                                                                // one is created with the device owner, from the
                                                                                // stored "uid" and "UserName", as its creator.
                                                                                var newLocalChat: ChatLocal
                                                                                if (chatRef != null)
                                                                                    newLocalChat =
                                                                                        ChatLocal(
                                                                                            chatRef!!
                                                                                        )
                                                                                else
                                                                                    newLocalChat =
                                                                                        ChatLocal()
                                                                                            .apply { creatorId = Hawk.get("uid"); creatorName = Hawk.get("UserName") }

                                                                                newLocalChat.chatID = chatID
                                                                                newLocalChat.opponentId = user.uid
                                                                                newLocalChat.opponentName = user.name
                                                                                // The chat is left unsynced so that syncChats
                                                                                // uploads it under the remote id.
                                                                                newLocalChat.isSynced = false

                                                                                // Removing the old record and inserting the copy
                                                                                // leaves the local chat for this opponent under the
                                                                                // remote chat id.
                                                                                chatRef?.deleteFromRealm()
                                                                                realm.insertOrUpdate(newLocalChat)

                                                                                val newUser =
                                                                                    UserLocal(user)
                                                                                newUser.isSynced = true

                                                                                // Same replacement of the local user by the synced
                                                                                // remote record as in the not-found branch.
                                                                                userLocal?.deleteFromRealm()
                                                                                realm.insertOrUpdate(
                                                                                    newUser
                                                                                )

                                                                            }
                                                                        })
                                                                        if (success != 1)
                                                                            success = 0

                                                                        ctr++
                                                                        if (ctr == userTotal)
                                                                            syncChats(realm)
                                                                    }
                                                                }

                                                                override fun onCancelled(p0: DatabaseError) {
                                                                    logDatabaseError(p0)
                                                                }

                                                            })
                                                    } else {
                                                        // Offline between the two queries: the remote chat
                                                        // query is not made for this user.
                                                        success = 1
                                                    }
                                                }
                                                // Only the first matching remote user is used.
                                                break
                                            }

                                        } else {
                                            // No remote user has this number, so the local user is
                                            // uploaded with its own data and marked synced.
                                            Logger.i("Creating user: empty results")
                                            database.uploadUser(userLocal)
                                            realm.executeTransaction(object : Realm.Transaction{
                                                override fun execute(realm: Realm) {
                                                    userLocal.isSynced = true
                                                    realm.insertOrUpdate(userLocal)
                                                }
                                            })
                                            ctr++
                                            if (ctr == userTotal) {
                                                syncChats(realm)
                                            }
                                            success = 0
                                        }
                                    } else {
                                        // A null snapshot is handled exactly like an empty one.
                                        Logger.i("Creating user: null results")
                                        database.uploadUser(userLocal)
                                        realm.executeTransaction(object : Realm.Transaction{
                                            override fun execute(realm: Realm) {
                                                userLocal.isSynced = true
                                                realm.insertOrUpdate(userLocal)
                                            }
                                        })
                                        ctr++
                                        if (ctr == userTotal) {
                                            syncChats(realm)
                                        }
                                        success = 0
                                    }
                                }
                            }

                            // Only logs the error; this lookup does not advance ctr.
                            override fun onCancelled(p0: DatabaseError) {
                                logDatabaseError(p0)
                            }

                        })
                } else {
                    success = 1
                }
            }
        }

        // The queries registered above are answered asynchronously, so the value returned comes
        // from the loop itself. The onCreate listener ignores it.
        synchronized(syncMutex) {
            Logger.i("Returning from user sync with result: $success")
            return success
        }
    }

    /**
     * Uploads every unsynced chat. For chats created by the device owner, saveChatNumber is called
     * for both sides: the owner's uid with the opponent's number, or an empty string when there is
     * none, and the opponent's uid with the owner's number. Returns whatever syncMessages returns,
     * which is 0.
     */
    private fun syncChats(realm: Realm): Int{
        Logger.i("Syncing chats")
        val unsyncedChatList = realm.where(ChatLocal::class.java).equalTo("isSynced", false).findAll()
        for(chat in unsyncedChatList){
            database.uploadChat(chat)
            if(chat.creatorId.equals(Hawk.get<String>("uid"))){
                database.saveChatNumber(Hawk.get("uid"), chat.chatID, chat.opponentNumber ?: "")
                database.saveChatNumber(chat.opponentId, chat.chatID, Hawk.get<String>("UserNumber"))
            }
            // Each chat is marked synced in its own transaction, right after its upload call.
            realm.executeTransaction(object : Realm.Transaction{
                override fun execute(realm: Realm) {
                    chat.isSynced = true
                    realm.insertOrUpdate(chat)
                }

            })
        }

        return syncMessages(realm)
    }

    /**
     * Uploads every unsynced chat message, flags it as synced, then moves on to notifications.
     */
    private fun syncMessages(realm: Realm): Int{
        Logger.i("Syncing messages")
        val unsyncedMessageList = realm.where(ChatMessageLocal::class.java).equalTo("isSynced", false).findAll()
        for(msg in unsyncedMessageList){
            database.uploadMessage(msg)

            realm.executeTransaction(object : Realm.Transaction{
                override fun execute(transactionRealm: Realm?) {
                    msg.isSynced = true
                    realm.insertOrUpdate(msg)
                }

            })
        }

        syncNotifications(realm)

        // The result is a constant; the outcome of the uploads is not reflected in it.
        return 0
    }

    /**
     * Uploaded notifications are deleted locally rather than flagged, so a notification is
     * uploaded from this device at most once.
     */
    private fun syncNotifications(realm: Realm){
        val unsyncedNotifications = realm.where(NotificationLocal::class.java).equalTo("isSynced", false).findAll()
        for(notif in unsyncedNotifications){
            database.uploadNotification(notif)
            realm.executeTransaction(object : Realm.Transaction{
                override fun execute(realm: Realm?) {
                    // Finds the notification's current position in the live result list and
                    // deletes that row.
                    unsyncedNotifications.deleteFromRealm(unsyncedNotifications.indexOf(notif))
                }

            })
        }
        syncGroups(realm)
    }

    /**
     * Resolves each member of each unsynced group to a remote user, creating a temporary one when
     * none matches. It then writes the group and its members to Firebase and rewrites the group's
     * transaction messages to use the resolved uids. When the last group finishes, the chain
     * continues.
     */
    private fun syncGroups(realm: Realm){
        var groupSyncCount = 0
        var total = 0
        val unsyncedGroups = realm.where(GroupLocal::class.java).equalTo("isSynced", false).findAll()
        // The total is captured before any group is marked synced, so later changes to the live
        // results do not move the target.
        val groupTotal = unsyncedGroups.size
        // With no unsynced groups, no callback would continue the chain, so the next step is
        // called directly.
        if(unsyncedGroups.size == 0)
            syncGroupMessages(realm)
        else {
            Logger.d("Syncing groups: size: ${unsyncedGroups.size}")
            for (group in unsyncedGroups) {

                // Each group gets its own map from a member's local uid to the resolved remote
                // uid, its own list of replacement members and its own count of answered lookups.
                // That group's callbacks capture these values.
                val hashMap = HashMap<String, String>()
                val memberList = RealmList<GroupMemberLocal>()
                var memberSyncCount = 0
                total++

                if (online) {
                    // Each member is looked up by exact number, with start and end both set to it.
                    // Unlike syncUsers, the number is not formatted or trimmed before the query.
                    for ((index, memberLocal) in group.members.withIndex()) {

                        if (online) {
                            database.getUsersRef().orderByChild("number").startAt(memberLocal.number)
                                .endAt(memberLocal.number)
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(p0: DataSnapshot?) {
                                        // The count is raised before the found check, so both
                                        // found and not-found answers advance it.
                                        memberSyncCount++
                                        if (p0 != null && p0.exists()) {
                                            // Only the first matching user becomes the member.
                                            for (userSnap in p0.children) {
                                                val user = userSnap.getValue(User::class.java)
                                                if (user != null) {
                                                    Logger.i("Group member found " + user.name)
                                                    val member = GroupMemberLocal()
                                                    member.name = user.name
                                                    member.deviceId = user.deviceId
                                                    member.number = user.number
                                                    member.uid = user.uid
                                                    memberList.add(member)
                                                    hashMap[memberLocal.uid] = member.uid

                                                }
                                                break
                                            }
                                        } else {
                                            // createTempUser receives the trimmed number, the name
                                            // and the local uid. The user it returns fills the new
                                            // member, and the local uid is mapped to that user's
                                            // uid.
                                            Logger.i("Group member not found. Creating user")
                                            val user = database.createTempUser(
                                                memberLocal.number.trim(),
                                                memberLocal.name,
                                                memberLocal.uid
                                            )

                                            val member = GroupMemberLocal()
                                            member.name = user.name
                                            member.deviceId = user.deviceId
                                            member.number = user.number
                                            member.uid = user.uid
                                            memberList.add(member)
                                            hashMap[memberLocal.uid] = member.uid
                                        }

                                        // Runs once per group, on the answer that completes its
                                        // members. For example, with 3 members, the third callback
                                        // writes the group.
                                        if (memberSyncCount == group.members.size) {
                                            Logger.v("All users synced. Creating group")
                                            realm.executeTransaction(object :
                                                Realm.Transaction {
                                                override fun execute(transactionRealm: Realm?) {
                                                    // The old member rows are deleted and the list is
                                                    // refilled with the resolved members in one
                                                    // transaction.
                                                    group.members.deleteAllFromRealm()
                                                    group.members.addAll(memberList)
                                                    realm.insertOrUpdate(group)
                                                }

                                            })
                                            // The group is written whole at its id under the
                                            // groups reference, then its members are synced.
                                            val newGroup = Group(group)
                                            Logger.d("Creating group with id $" + newGroup.groupID + " and members " + newGroup.members.size)
                                            database.groupsRef().child(group.groupID).setValue(newGroup)
                                            database.syncGroupMembers(newGroup)

                                            // Each transaction message in this group is copied and
                                            // its payer and splitter uids are rewritten through
                                            // the map.
                                            for (transaction in realm.where(
                                                GroupMessageLocal::class.java
                                            ).equalTo("groupID", group.groupID).equalTo(
                                                "isTransaction",
                                                true
                                            ).findAll()) {
                                                val newTranscation =
                                                    GroupMessageLocal(transaction)
                                                newTranscation.payers?.let {
                                                    for (payer in it) {
                                                        // A uid missing from the map becomes null, because
                                                        // HashMap returns null for an absent key. For
                                                        // example, with the map {a → b}, payer "a" becomes
                                                        // "b" and payer "c" becomes null.
                                                        payer.uid = hashMap[payer.uid]
                                                    }
                                                }
                                                newTranscation.splitters?.let {
                                                    for (splitter in it) {
                                                        Logger.i("Changing uid from " + (splitter.uid to hashMap[splitter.uid]))
                                                        splitter.uid = hashMap[splitter.uid]
                                                    }
                                                }

                                                // The update counter is raised by one so the
                                                // rewritten transaction supersedes the copy already
                                                // stored.
                                                newTranscation.lastUpdate =
                                                    newTranscation.lastUpdate + 1


                                                // After the push, the copy is marked unsynced and
                                                // stored, so syncGroupMessages pushes it again later
                                                // in the chain.
                                                realm.syncMessage(newTranscation)
                                                realm.executeTransaction(object :
                                                    Realm.Transaction {
                                                    override fun execute(transactionRealm: Realm?) {
                                                        newTranscation.isSynced = false
                                                        realm.insertOrUpdate(newTranscation)
                                                    }
                                                })
                                            }

                                            // groupSyncCount is shared by the callbacks of every
                                            // group. For example, with 2 groups, the second group
                                            // to finish calls syncGroupMessages.
                                            groupSyncCount++
                                            realm.executeTransaction(object : Realm.Transaction {
                                                override fun execute(transactionRealm: Realm?) {
                                                    group.isSynced = true
                                                    realm.insertOrUpdate(group)
                                                }
                                            })
                                            // The last group done goes on with the chain.
                                            if (groupSyncCount == groupTotal)
                                                syncGroupMessages(realm)

                                        }

                                    }

                                    override fun onCancelled(p0: DatabaseError) {
                                        logDatabaseError(p0)
                                    }

                                })
                        } else {
                            // Going offline during the member loop hands the work over to a
                            // rescheduled sync and stops the service.
                            Logger.v("Error syncing user " + memberLocal.name)
                            finishSync()
                        }
                    }
                } else {
                    // Offline before the group's members are looked up: the sync is rescheduled
                    // and the service stops.
                    finishSync()
                }
            }
        }

    }

    /**
     * Pushes every unsynced group message, flags it as synced, then moves on to group
     * notifications.
     */
    private fun syncGroupMessages(realm: Realm){
        val unsyncedMessages = realm.where(GroupMessageLocal::class.java).equalTo("isSynced", false).findAll()
        Logger.i("Syncing Group messages with size ${unsyncedMessages.size}")
        for(msg in unsyncedMessages){
            database.pushLocalMessage(msg)

            realm.executeTransaction(object : Realm.Transaction{
                override fun execute(transactionRealm: Realm?) {
                    msg.isSynced = true
                    realm.insertOrUpdate(msg)
                }

            })
        }

        syncGroupNotifications(realm)
    }

    /**
     * Pushes group notifications and deletes them locally, the same way syncNotifications handles
     * chat notifications. This is the last step of the chain.
     */
    private fun syncGroupNotifications(realm: Realm){
        val unsyncedNotifications = realm.where(GroupNotificationLocal::class.java).equalTo("isSynced", false).findAll()
        Logger.i("Syncing group notifications with size ${unsyncedNotifications.size}")
        for(notif in unsyncedNotifications){
            database.pushLocalNotification(notif)
            realm.executeTransaction(object : Realm.Transaction{
                override fun execute(realm: Realm?) {
                   unsyncedNotifications.deleteFromRealm(unsyncedNotifications.indexOf(notif))
                }

            })
        }

        // Stops the service once the whole chain has finished.
        stopSelf()
    }

    /**
     * Asks scheduleSync to arrange a later sync, then stops the service.
     */
    private fun finishSync(){
        scheduleSync(this)
        stopSelf()
    }
}
