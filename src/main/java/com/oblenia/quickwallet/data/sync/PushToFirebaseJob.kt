/*
 * Pushes Realm records not yet marked synced up to the Firebase Realtime Database, starting once
 * the ".info/connected" listener reports the client online. The work runs as a chain: users,
 * chats, chat messages, notifications, groups, group messages and group notifications. Each step
 * queries its unsynced rows, uploads them, marks or deletes them locally, and then calls the next
 * step. The user and group steps wait on asynchronous Firebase queries, so their callbacks count
 * finished items in shared counters, and the one that reaches the total calls the next step. The
 * chain ends with jobFinished without a reschedule, while offline branches call rescheduleJob
 * instead. The job's online flag, syncState, syncLock, database and Realm instance are shared with
 * the nested callback classes.
 */
package com.oblenia.quickwallet.data.sync

import android.app.job.JobParameters
import android.app.job.JobService
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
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
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.utils.recalculateBalance
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.createTempUser
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.uploadChat
import com.oblenia.quickwallet.utils.uploadMessage
import com.oblenia.quickwallet.utils.uploadNotification
import com.oblenia.quickwallet.utils.uploadUser
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.pushLocalMessage
import com.oblenia.quickwallet.utils.pushLocalNotification
import com.oblenia.quickwallet.utils.syncGroupMembers

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref

/**
 * Runs as a JobService whose work outlives onStartJob: it continues inside Firebase listener
 * callbacks until one of them calls jobFinished.
 */
class PushToFirebaseJob : JobService() {

    /**
     * Assigned in onStartJob and reached by every sync step, and by the nested callbacks through
     * job.database.
     */
    private lateinit var database: FirebaseDatabase

    /**
     * Written only by the connection listener; each step reads it before sending queries, and the
     * callbacks read it as job.online.
     */
    private var online: Boolean = false

    private lateinit var connectionReference: DatabaseReference
    private lateinit var connectionListener: ValueEventListener
    /**
     * Kept so that jobFinished can be called later from whichever callback ends the run.
     */
    private var jobParameters: JobParameters? = null

    /**
     * Stops later connection events in the same run from starting the chain a second time once it
     * has begun.
     */
    private var syncInProgress = false

    /**
     * Held by syncUsers while it queues the user searches, and by each UserSearchCallback while it
     * handles a result, so the shared counters and syncState are changed under one lock.
     */
    private val syncLock = ReentrantLock()

    /**
     * Returns true so the system keeps the job alive while the asynchronous sync runs.
     */
    override fun onStartJob(p0: JobParameters?): Boolean {
        Logger.d("Starting sync job")

        // Reset on every start, so a new run can begin the chain even if an earlier run on this
        // instance left the flag set.
        syncInProgress = false

        jobParameters = p0

        database = FirebaseDatabase.getInstance()
        // ".info/connected" is Firebase's built-in location for the client's connection state; its
        // listener fires with the current boolean and then again on each change.
        connectionReference = FirebaseDatabase.getInstance().getReference(".info/connected")

        connectionListener = object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot?) {
                p0?.let {
                    // A null or non-boolean value counts as offline, because only exactly true
                    // passes.
                    online = it.getValue(Boolean::class.java) == true
                    Logger.i("Sync Online: $online")

                    if (online && !syncInProgress) {
                        // This one default Realm instance is passed through the whole chain and
                        // into every callback.
                        val realm = Realm.getDefaultInstance()


                        syncUsers(realm)

                        // The flag is set only after syncUsers returns. With no unsynced users,
                        // that call has already run the whole chain synchronously, up to
                        // jobFinished.
                        syncInProgress = true
                    }
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                logDatabaseError(p0)
            }
        }

        connectionReference.addValueEventListener(connectionListener)

        return true
    }

    /**
     * Returning true asks the scheduler to run the job again when the system stops it early.
     */
    override fun onStopJob(p0: JobParameters?): Boolean {
        Logger.w("Stopping push to firebase job")
        return true
    }

    /**
     * Holds STATE_INIT while a sync is under way and STATE_PENDING once a user could not be
     * searched because the client was offline. The callbacks reset it to INIT only when it is not
     * PENDING, so PENDING stays for the rest of the run.
     */
    private var syncState = STATE_COMPLETED

    /**
     * Finds the unsynced users. With none it goes straight to syncChats; otherwise it queues one
     * Firebase search by phone number per user, and the UserSearchCallback handlers carry the
     * chain on to syncChats.
     */
    private fun syncUsers(realm: Realm) {

        syncState = STATE_INIT

        // Ref.IntRef boxes the counters so that this method and every callback change the same
        // integer.
        val pendingCount = Ref.IntRef()
        pendingCount.element = 0

        val userCount = Ref.IntRef()
        userCount.element = 0

        val users = realm.where(UserLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        // Counted before the loop: the live results shrink as each user is marked synced.
        val userTotal = users.size

        // An empty result skips the asynchronous part entirely and continues the chain in the same
        // call.
        if (users.size == 0) {
            syncChats(realm)
        } else {

            // synchronized is inline here, so the return inside the block returns from syncUsers
            // itself.
            synchronized(syncLock, {
                for (local: UserLocal in users) {
                    // Counts the users visited in this loop; the offline branch uses it to spot
                    // the last user.
                    userCount.element++
                    /**
                     * Check if the current number is registered online
                     * by searching the users with this number.
                     * */

                    if (online) {
                        // Ordering by "number" and then using startAt and endAt with the same
                        // value selects only the user records whose number equals it exactly.
                        var userView = database.getUsersRef().orderByChild("number")

                        // The number must be non-null. It is trimmed both before and after
                        // formatPhoneNumber, so the query compares it in formatted form.
                        val number = local.number!!.trim().formatPhoneNumber().trim()

                        userView = userView.startAt(number).endAt(number)

                        // Each callback gets the fixed total and the shared counters, so it can
                        // tell when it finishes the last user.
                        userView.addListenerForSingleValueEvent(UserSearchCallback(local, this, userTotal, pendingCount, realm, userCount))
                    } else {
                        // Offline at this user: mark the run pending, and once the loop reaches
                        // the last user, reschedule and leave syncUsers.
                        syncState = STATE_PENDING

                        if (userCount.element == users.size) {
                            rescheduleJob()
                            return
                        }
                    }

                }
                // The callbacks count the users done from zero.
                userCount.element = 0
            })

        }
    }

    /**
     * Uploads each unsynced chat. For chats the current user created, it also stores the chat
     * number on both sides: under the own uid with the opponent's number, and under the opponent's
     * uid with the own "UserNumber". It then marks the chat synced and moves on to messages.
     */
    private fun syncChats(realm: Realm) {
        Logger.i("Syncing chats")

        val chats = realm.where(ChatLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        for (local: ChatLocal in chats) {
            database.uploadChat(local)
            if (local.creatorId == Hawk.get<String>("uid")) {
                // A missing opponent number is stored as an empty string.
                database.saveChatNumber(Hawk.get<String>("uid"), local.chatID, local.opponentNumber ?: "")

                database.saveChatNumber(local.opponentId, local.chatID, Hawk.get<String>("UserNumber"))
            }

            // The transaction marks the chat synced only after the upload calls above have been
            // made.
            realm.executeTransaction(ChatSyncTransaction(local))
        }

        syncMessages(realm)
    }

    /**
     * Uploads each unsynced chat message and marks it synced, then moves on to notifications.
     */
    private fun syncMessages(realm: Realm) {

        Logger.i("Syncing messages")

        val messages: RealmResults<ChatMessageLocal> = realm.where(ChatMessageLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        for (local: ChatMessageLocal in messages) {
            database.uploadMessage(local)

            realm.executeTransaction(ChatMessageSyncTransaction(local, realm))

            if (local.isTransaction)
                // Transaction messages trigger a balance recalculation after the synced flag has
                // been committed, outside that transaction.
                realm.recalculateBalance(local)

        }

        syncNotifications(realm)
    }

    /**
     * Uploads each unsynced notification and then deletes it locally instead of flagging it, so a
     * pushed notification is not kept.
     */
    private fun syncNotifications(realm: Realm) {
        val notifications: RealmResults<NotificationLocal> = realm.where(NotificationLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        for (local: NotificationLocal in notifications) {
            database.uploadNotification(local)

            // The transaction gets the results list so it can delete the row by its index in that
            // list.
            realm.executeTransaction(NotificationDeleteTransaction(notifications, local))
        }

        syncGroups(realm)
    }

    /**
     * For each unsynced group, looks up every member by phone number. A found member is replaced
     * by the online user's data; a missing one gets a temporary user created online. When all
     * lookups for a group have answered, the group is rewritten, uploaded, its transaction
     * messages are remapped to the new uids, and it is marked synced. The group that brings
     * syncedGroups up to groupTotal calls syncGroupMessages.
     */
    private fun syncGroups(realm: Realm) {
        var syncedGroups = 0
        var processedGroups = 0

        val groups: RealmResults<GroupLocal> = realm.where(GroupLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        // Taken before the loop, because marking groups synced shrinks the live results.
        val groupTotal = groups.size

        if (groups.size == 0) {
            syncGroupMessages(realm)
        } else {
            Logger.d("Syncing groups: size: ${groups.size}")
            for (local: GroupLocal in groups) {
                // Both are per group: uidMap maps each local member uid to its online uid, and
                // newMembers collects the replacement member objects.
                val uidMap = HashMap<String, String>()
                val newMembers = RealmList<GroupMemberLocal>()

                processedGroups++

                if (online) {


                    // Counts how many member lookups for this group have answered, whichever order
                    // the answers arrive in.
                    val count = Ref.IntRef()
                    count.element = 0

                    for ((index, user: GroupMemberLocal) in local.members.withIndex()) {

                        if (online) {
                            database.getUsersRef()
                                    .orderByChild("number")
                                    .startAt(user.number)
                                    .endAt(user.number)
                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(snapshot: DataSnapshot?) {

                                            count.element++

                                            if (snapshot != null && snapshot.exists()) {
                                                for (userSnapshot: DataSnapshot in snapshot.children) {
                                                    val snapUser = userSnapshot.getValue(User::class.java)
                                                    snapUser?.let {

                                                        Logger.i("Group member found ${it.name}")

                                                        val newUser = GroupMemberLocal()
                                                        newUser.name = it.name
                                                        newUser.deviceId = it.deviceId
                                                        newUser.number = it.number
                                                        newUser.uid = it.uid

                                                        newMembers.add(newUser)

                                                        // The mapping is keyed by the uid the member had
                                                        // locally, so message uids can be rewritten later.
                                                        uidMap[user.uid] = newUser.uid
                                                    }

                                                    // Only the first match of the search is used
                                                    // as the member.
                                                    break
                                                }
                                            } else {
                                                Logger.i("Group member not found. Creating user")
                                                // The temporary user is created with the local uid
                                                // as userID, and its returned fields build the
                                                // member; the mapping is recorded even when the uid
                                                // comes back the same.
                                                val newUser = database.createTempUser(
                                                        phone = user.number.trim(),
                                                        name = user.name,
                                                        userID = user.uid)

                                                val newMember = GroupMemberLocal()
                                                newMember.name = newUser.name
                                                newMember.deviceId = newUser.deviceId
                                                newMember.number = newUser.number
                                                newMember.uid = newUser.uid

                                                newMembers.add(newMember)

                                                uidMap[user.uid] = newMember.uid
                                            }

                                            // The group is finished only by the last answer; for
                                            // example, with 3 members, the third callback to run
                                            // sees count 3 and goes on.
                                            if (count.element == local.members.size) {

                                                Logger.v("All users synced. Creating group")

                                                realm.executeTransaction(object : Realm.Transaction {
                                                    override fun execute(db: Realm?) {
                                                        // The old member objects are deleted from Realm,
                                                        // then the list is refilled with the new unmanaged
                                                        // members and the group is written back with them.
                                                        local.members.deleteAllFromRealm()
                                                        local.members.addAll(newMembers)

                                                        realm.insertOrUpdate(local)
                                                    }
                                                })

                                                // Built from the updated local group, so the
                                                // uploaded members carry the online uids.
                                                val newGroup = Group(local)

                                                Logger.d("Creating group with id $${newGroup.groupID} and members ${newGroup.members.size}")

                                                database.groupsRef()
                                                        .child(local.groupID)
                                                        .setValue(newGroup)

                                                // syncGroupMembers is handed the same Group object
                                                // that was just set under this group's key.
                                                database.syncGroupMembers(newGroup)

                                                /**
                                                 * Sync group messages
                                                 *
                                                 * Group members uid map to new uid
                                                 *
                                                 * */

                                                val messages: RealmResults<GroupMessageLocal> = realm.where(GroupMessageLocal::class.java)
                                                        .equalTo("groupID", local.groupID)
                                                        .equalTo("isTransaction", true)
                                                        .findAll()

                                                // Each transaction message of this group is copied,
                                                // and its payers' and splitters' uids are rewritten
                                                // through uidMap; a uid with no entry in the map
                                                // becomes null.
                                                for (mess: GroupMessageLocal in messages) {
                                                    val newMessage = GroupMessageLocal(mess)

                                                    newMessage.payers?.let {
                                                        for (pay: MemberAmountLocal in it) {
                                                            pay.uid = uidMap[pay.uid]
                                                        }
                                                    }

                                                    newMessage.splitters?.let {
                                                        for (pay: MemberAmountLocal in it) {
                                                            Logger.i("Changing uid from " + (pay.uid to uidMap[pay.uid]))
                                                            pay.uid = uidMap[pay.uid]
                                                        }
                                                    }

                                                    // The copy's lastUpdate ends up one higher than the
                                                    // stored message's value.
                                                    newMessage.lastUpdate = newMessage.lastUpdate + 1

                                                    // After syncMessage, the copy is saved with isSynced
                                                    // false, so syncGroupMessages picks it up later in
                                                    // this same chain.
                                                    realm.syncMessage(newMessage)

                                                    realm.executeTransaction(object : Realm.Transaction{
                                                        override fun execute(db: Realm) {
                                                            newMessage.isSynced = false
                                                            realm.insertOrUpdate(newMessage)
                                                        }

                                                    })
                                                }

                                                syncedGroups++

                                                realm.executeTransaction(object : Realm.Transaction {
                                                    override fun execute(db: Realm?) {
                                                        local.isSynced = true

                                                        realm.insertOrUpdate(local)
                                                    }
                                                })

                                                // The last group done goes on with the chain.
                                                if (syncedGroups == groupTotal)
                                                    // groupTotal counts every unsynced group, so this
                                                    // call happens only once all of them have finished
                                                    // their member lookups.
                                                    syncGroupMessages(realm)
                                            } else if (index == local.members.size) {
                                                rescheduleJob()
                                            }
                                        }

                                        override fun onCancelled(p0: DatabaseError) {
                                            logDatabaseError(p0)
                                        }
                                    })
                        } else {
                            // Going offline between member lookups reschedules the job for this
                            // member; lookups already sent still answer later.
                            Logger.v("Error syncing user ${user.name}")
                            rescheduleJob()
                        }
                    }
                } else {
                    // A group reached while offline is left unsynced and the job is rescheduled.
                    rescheduleJob()
                }
            }
        }
    }

    /**
     * Pushes every unsynced group message, including the remapped copies saved by syncGroups, and
     * marks each one synced.
     */
    private fun syncGroupMessages(realm: Realm) {
        val messages: RealmResults<GroupMessageLocal> = realm.where(GroupMessageLocal::class.java)
                .equalTo("isSynced", false)
                .findAll()

        Logger.i("Syncing Group messages with size ${messages.size}")
        for (message: GroupMessageLocal in messages) {
            database.pushLocalMessage(message)

            realm.executeTransaction(GroupMessageSyncTransaction(message, realm))
        }

        syncGroupNotifications(realm)
    }

    /**
     * Pushes each unsynced group notification and deletes it locally, then ends the run.
     */
    private fun syncGroupNotifications(realm: Realm) {
        var query = realm.where(GroupNotificationLocal::class.java)
                .equalTo("isSynced", false)

        val notifications = query.findAll()

        Logger.i("Syncing group notifications with size ${notifications.size}")

        for (local: GroupNotificationLocal in notifications) {
            database.pushLocalNotification(local)

            realm.executeTransaction(GroupNotificationDeleteTransaction(notifications, local))
        }

        // Passing false ends this run with no retry, because every step of the chain has
        // completed.
        jobFinished(jobParameters, false)
    }

    /**
     * Passing true tells the scheduler the work is incomplete and asks it to run the job again
     * later.
     */
    private fun rescheduleJob() {
        Logger.d("Finishing job. Rescheduling")
        jobFinished(jobParameters, true)
    }

    companion object {
        const val STATE_INIT = 0
        const val STATE_PENDING = 1
        const val STATE_COMPLETED = 2
    }


    /**
     * Marks a group message synced through the captured realm rather than the db parameter. In
     * this job both are the same default instance that runs the transaction.
     */
    private class GroupMessageSyncTransaction(private val local: GroupMessageLocal, private val realm: Realm) : Realm.Transaction {
        override fun execute(db: Realm?) {
            local.isSynced = true

            realm.insertOrUpdate(local)
        }
    }

    /**
     * Finds the notification's index in the results list and deletes the row at that position.
     */
    private class GroupNotificationDeleteTransaction(private val list: RealmResults<GroupNotificationLocal>, private val local: GroupNotificationLocal) : Realm.Transaction {
        override fun execute(db: Realm?) {
            list.deleteFromRealm(list.indexOf(local))
        }
    }

    private class NotificationDeleteTransaction(private val list: RealmResults<NotificationLocal>, private val local: NotificationLocal) : Realm.Transaction {
        override fun execute(db: Realm?) {
            list.deleteFromRealm(list.indexOf(local))
        }
    }

    private class ChatMessageSyncTransaction(private val local: ChatMessageLocal, private val realm: Realm) : Realm.Transaction {
        override fun execute(db: Realm?) {
            local.isSynced = true

            realm.insertOrUpdate(local)
        }
    }

    /**
     * Unlike the other transactions, this one writes through the db parameter that Realm passes
     * in.
     */
    private class ChatSyncTransaction(private val local: ChatLocal) : Realm.Transaction {
        override fun execute(db: Realm?) {
            local.isSynced = true
            db!!.insertOrUpdate(local)
        }
    }

    /**
     * Handles the phone-number search for one local user. On a match, it finds a matching unsynced
     * local chat and searches the online user's chats for keys that start with the own formatted
     * number; ChatSearchCallback then merges the data. With no match, it uploads the local user as
     * a new user and counts it as done.
     */
    private class UserSearchCallback(val local: UserLocal,
                                     val job: PushToFirebaseJob,
                                     val userTotal: Int,
                                     val pendingCount: Ref.IntRef,
                                     val realm: Realm,
                                     val userCount: Ref.IntRef) : ValueEventListener {

        override fun onCancelled(p0: DatabaseError) {
            logDatabaseError(p0)
        }

        override fun onDataChange(snapshot: DataSnapshot?) {

            // Takes the job's lock, so results arriving together cannot interleave their counter
            // updates.
            synchronized(job.syncLock, {
                if (snapshot != null && snapshot.exists()) {
                    for (snap: DataSnapshot in snapshot.children) {
                        Logger.d(snap.key)
                        val onlineUser = snap.getValue(User::class.java)

                        onlineUser?.let {
                            Logger.i("Found user ${onlineUser.name}")

                            // The unsynced chat is looked up first by the local user's uid and
                            // then by the online uid, in case the chat already refers to the
                            // online account.
                            var chat: ChatLocal? = realm.where(ChatLocal::class.java)
                                    .equalTo("isSynced", false)
                                    .equalTo("opponentId", local.uid)
                                    .findFirst() as ChatLocal?

                            if (chat == null) {
                                chat = realm.where(ChatLocal::class.java)
                                        .equalTo("isSynced", false)
                                        .equalTo("opponentId", onlineUser.uid)
                                        .findFirst() as ChatLocal?
                            }

                            val number = Hawk.get<String>("UserNumber")
                            // The own number, trimmed and formatted like the searched numbers, is
                            // used as the key prefix for the chat search.
                            val newChatId = number!!.trim().formatPhoneNumber().trim()

                            if (job.online) {
                                val chatsQuery = job.database.getUsersRef()
                                        .child(onlineUser.uid)
                                        .child("chats")
                                        .orderByKey()
                                        .startAt(newChatId)
                                        .endAt(newChatId + "\uf8ff")

                                // The chat is wrapped in an ObjectRef so the nested callback can
                                // read or clear it, and this callback is passed as parent so the
                                // nested one can reach its realm, counters and job.
                                chatsQuery.addListenerForSingleValueEvent(ChatSearchCallback(Ref.ObjectRef<ChatLocal?>().also { it.element = chat }, onlineUser, this, snapshot))
                            } else {
                                // Offline at this point: the user stays unsynced and the run is
                                // marked pending.
                                job.syncState = STATE_PENDING

                                if (pendingCount.element == userTotal) {
                                    job.rescheduleJob()
                                    return@let
                                }
                            }
                        }

                        // Only the first child of the search result is used.
                        break
                    }
                } else {
                    Logger.i(if (snapshot == null) "Creating user: null results" else "Creating user: empty results")
                    // No online account has this number, so the local user record is uploaded as
                    // it is.
                    job.database.uploadUser(local)

                    realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm?) {
                            local.isSynced = true

                            realm!!.insertOrUpdate(local)
                        }

                    })

                    // PENDING is kept if any user already hit the offline branch.
                    if (job.syncState != STATE_PENDING)
                        job.syncState = STATE_INIT

                    // For example, with userTotal 2, the callback that raises the count to 2
                    // starts syncChats.
                    userCount.element++

                    if (userCount.element == userTotal) {
                        job.syncChats(realm)
                        return
                    } else if (pendingCount.element == userTotal) {
                        job.rescheduleJob()
                        return
                    }
                }


            })
        }

        /**
         * Answers the search of an online user's chats. With a match, it adopts the online chat:
         * the local chat, its UserChat and its messages move to the online chat key. With no
         * match, it keeps the local chat but points it at the online user. Both branches replace
         * the local user with the online one and advance the same counters as UserSearchCallback.
         */
        private class ChatSearchCallback(val chatRef: Ref.ObjectRef<ChatLocal?>,
                                         val user: User,
                                         val parent: UserSearchCallback,
                                         val userSnapshot: DataSnapshot) : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                logDatabaseError(p0)
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                // A non-null value means at least one chat key under the online user starts with
                // the own number.
                if (snapshot != null && snapshot.value != null) {
                    Logger.v("chat found online")
                    parent.realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm?) {
                            // The first matching child is taken; its key becomes both opponentId
                            // and the new chatID.
                            val snap = snapshot.children.elementAt(0)

                            Logger.i("snap key: ${snap.key}  value: ${snapshot.value}")

                            val opponentId = snap.key as String

                            /**
                             * Replace the local chat with the chat found online.
                             */
                            val oldChat: UserChat? = parent.realm.where(UserChat::class.java)
                                    .equalTo("chatID", chatRef.element?.chatID).findFirst() as UserChat?

                            val newUserChat = UserChat(opponentId, user.number)
                            oldChat?.let {
                                /**
                                 * Delete the previous user chat; it is stored again
                                 * with the online chat ID.
                                 * */

                                it.deleteFromRealm()
                            }

                            parent.realm.insertOrUpdate(newUserChat)

                            chatRef.element?.let { chatLocal ->
                                /**
                                 * We add previous local chat messages to our newly added online
                                 * chat session
                                 */
                                for (mes: ChatMessageLocal in parent.realm.where(ChatMessageLocal::class.java)
                                        .equalTo("chatID", chatLocal.chatID)
                                        .findAll()) {
                                    // Messages are moved to the online chat id, and any not paid
                                    // by the current uid are credited to the online user's uid.
                                    mes.chatID = opponentId

                                    if (mes.paidBy == null || mes.paidBy != Hawk.get<String>("uid"))
                                        mes.paidBy = user.uid

                                    parent.realm.insertOrUpdate(mes)
                                }
                            }

                            // The local chat is copied if there is one; otherwise a new chat is
                            // made with the creator id and name taken from Hawk.
                            val newChat = if (chatRef.element != null)
                                ChatLocal(chatRef.element!!)
                            else
                                ChatLocal()
                                    .apply { creatorId = Hawk.get("uid"); creatorName = Hawk.get("UserName") }

                            newChat.chatID = opponentId
                            newChat.opponentId = user.uid
                            newChat.opponentName = user.name
                            // Left unsynced so that syncChats uploads the merged chat.
                            newChat.isSynced = false

                            // The old local chat is deleted before the new one is inserted under
                            // the online id.
                            chatRef.element?.deleteFromRealm()
                            parent.realm.insertOrUpdate(newChat)

                            /**
                             * Remove user from local db and store the fetched user.
                             * Mark this user as sync.
                             */
                            val newUser = UserLocal(user)
                            newUser.isSynced = true

                            // The local user record is replaced by one built from the online User
                            // and marked synced, so it is not searched again.
                            parent.local?.deleteFromRealm()

                            parent.realm.insertOrUpdate(newUser)
                        }
                    })

                    // The counting after the transaction matches UserSearchCallback: the callback
                    // that reaches userTotal calls syncChats.
                    if (parent.job.syncState != STATE_PENDING)
                        parent.job.syncState = STATE_INIT

                    parent.userCount.element++

                    if (parent.userCount.element == parent.userTotal)
                        parent.job.syncChats(parent.realm)
                    else if (parent.pendingCount.element == parent.userTotal) {
                        parent.job.rescheduleJob()
                    }
                } else {
                    Logger.v("chat not found online")
                    // No online chat: the local user is still replaced, and the local chat keeps
                    // its id but gets the online user as opponent.
                    parent.realm.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm?) {
                            /**
                             * Remove local and save new entry as online User
                             */
                            val newUser = UserLocal(user)
                            newUser.isSynced = true

                            parent.local.deleteFromRealm()
                            parent.realm.insertOrUpdate(newUser)

                            chatRef.element?.let { chatLocal ->
                                chatLocal.opponentId = user.uid
                                chatLocal.opponentName = user.name
                                chatLocal.isSynced = false

                                parent.realm.insertOrUpdate(chatLocal)

                                for (mes: ChatMessageLocal in parent.realm.where(ChatMessageLocal::class.java)
                                        .equalTo("chatID", chatLocal.chatID)
                                        .findAll()) {
                                    // Messages not paid by the current uid are credited to the
                                    // online user and marked unsynced, so syncMessages uploads
                                    // them again.
                                    if (mes.paidBy == null || mes.paidBy != Hawk.get<String>("uid")) {
                                        mes.paidBy = user.uid
                                        mes.isSynced = false
                                    }

                                    parent.realm.insertOrUpdate(mes)
                                }
                            }
                        }
                    })

                    if (parent.job.syncState != STATE_PENDING)
                        parent.job.syncState = STATE_INIT

                    parent.userCount.element++

                    if (parent.userCount.element == parent.userTotal)
                        parent.job.syncChats(parent.realm)
                    else if (parent.pendingCount.element == parent.userTotal) {
                        parent.job.rescheduleJob()
                    }
                }
            }
        }
    }
}
