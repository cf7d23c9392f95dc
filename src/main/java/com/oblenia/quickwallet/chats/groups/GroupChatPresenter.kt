/*
 * Presents one group's chat. It copies the group's Firebase chat node into Realm and shows the
 * stored messages through a live Realm query. New, edited and deleted messages go straight to
 * Firebase when connected, and otherwise to Realm with a queued sync. listenToGroup must run
 * first: its child listener passes each incoming message through saveIncomingMessage into Realm,
 * and the Realm change listener then forwards the change to the view. stopListening removes both
 * listeners, while filterMessages runs a one-off query whose result does not update.
 */
package com.oblenia.quickwallet.chats.groups

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.adapter.base.ViewTypes
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.utils.addDateStamp
import com.oblenia.quickwallet.utils.createGroupMessage
import com.oblenia.quickwallet.utils.groupChatsRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.isNumeric
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.markMessageDeleted
import com.oblenia.quickwallet.utils.notifyGroupMembers
import com.oblenia.quickwallet.utils.pushGroupMessage
import com.oblenia.quickwallet.utils.pushGroupNotification
import com.oblenia.quickwallet.utils.pushLocalMessageNotification
import com.oblenia.quickwallet.utils.resetMessageStatus
import com.oblenia.quickwallet.utils.saveMessage
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.settleTransactions
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.updateGroupTime
import com.oblenia.quickwallet.utils.updateMessage
import com.oblenia.quickwallet.utils.updateMessageFromLocal
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import java.util.ArrayList

/**
 * Every local query and write in this presenter goes through the Realm instance passed in here.
 */
class GroupChatPresenter(private val realm : Realm) : BasePresenter<GroupChatView>() {

    /**
     * Chat node set by listenToGroup and used by stopListening to detach messageListener.
     */
    private var firebaseRef: DatabaseReference? = null
    private var messageListener : ChildEventListener? = null
    /**
     * Kept so stopListening can remove the change listener, and so the live results stay
     * referenced while their listener should keep firing.
     */
    private var shownMessages: RealmResults<GroupMessageLocal>? = null

/**
 * The listener is stored before it is attached so the same object can later be removed. A second
 * call overwrites messageListener and firebaseRef, so stopListening only detaches the latest pair.
 */
fun listenToGroup(group: GroupLocal) {

    messageListener = object : ChildEventListener {
            // Errors are only logged and the listener is not attached again.
            override fun onCancelled(error: DatabaseError) {
                logDatabaseError(error)
            }

            // Moved and removed children change nothing locally, so a message removed on the
            // server stays in Realm.
            override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
            }

            // Changed and added children are handled alike, and a snapshot whose value cannot be
            // read as GroupMessage is skipped.
            override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
                if (snapshot != null && snapshot.key != null) {
                    val message = snapshot.getValue(GroupMessage::class.java)
                    message?.let { saveIncomingMessage(it, group) }
                }
            }

            override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
                if (snapshot != null && snapshot.key != null) {
                    val message = snapshot.getValue(GroupMessage::class.java)
                    message?.let { saveIncomingMessage(it, group) }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot?) {
            }
        }


        val database = FirebaseDatabase.getInstance()
        firebaseRef = database.groupChatsRef().child(group.groupID)
        // Firebase first delivers every existing child through onChildAdded, so the whole chat is
        // stored again before live updates arrive.
        firebaseRef?.addChildEventListener(messageListener)
        loadMessages(group)
    }

    private fun loadMessages(group: GroupLocal) {
        // Messages of the group with a non-zero status, or of the always visible type
        val messagesLocal = realm.where(GroupMessageLocal::class.java)
                .equalTo("groupID", group.groupID)
                .notEqualTo("status", 0)
                .or()
                .equalTo("groupID", group.groupID)
                .equalTo("type", ViewTypes.alwaysVisibleType)
                .findAllSorted("lastUpdate")
            // Stored before the listener is added so stopListening can reach it.
            shownMessages = messagesLocal
            // Fires after Realm writes that affect the matching messages, including those made by
            // saveIncomingMessage, with the change set describing the new positions.
            messagesLocal.addChangeListener { updatedMessages, changeSet ->
                view?.showMessageChanges(updatedMessages, changeSet)
            }
        // The view gets the full sorted list once, and later changes come only through the
        // listener above.
        view?.showMessages(messagesLocal)
    }

    /**
     * An empty or null amount sends a plain text message. Otherwise isNumeric must accept it, so
     * an amount such as "abc" leaves message null and both errors below are shown. isSettle
     * defaults to false.
     */
    fun sendMessage(msg  : String?, amount : String?, paidBy: ArrayList<MemberAmount>, splitters: ArrayList<MemberAmount>, group: GroupLocal, isSettle : Boolean = false) {
        var message: GroupMessage? = null
        if(amount.isNullOrEmpty() || amount != null && amount.isNotEmpty() && isNumeric(amount)) {
            message = createGroupMessage(msg, amount, paidBy, splitters)
        } else view?.showError("Please enter a valid amount")

        if(message == null) view?.showError("Please enter a valid transaction")
        else {
            message.isSettle = isSettle
            // When online, nothing is written to Realm here, and the stored copy arrives later
            // through the child listener. The group's lastUpdate is taken from the pushed message.
            if (QuickSplitApplication.isConnected()) {
                logUserOnline()
                val database = FirebaseDatabase.getInstance()
                val pushedMessage = database.pushGroupMessage(group.groupID, message)
                database.groupsRef().child(group.groupID).child("lastUpdate").setValue(pushedMessage.lastUpdate)
                database.pushGroupNotification(pushedMessage)
            } else {
                logUserOffline()
                scheduleSync(view?.contextOrThrow())
                val msgLocal = GroupMessageLocal(message)
                val savedMessage = realm.saveMessage(group.groupID, msgLocal)
                realm.notifyGroupMembers(savedMessage)
                realm.updateGroupTime(group.groupID)
                val database = FirebaseDatabase.getInstance()
                database.groupsRef().child(group.groupID).child("lastUpdate").setValue(message.lastUpdate)
                realm.syncMessage(savedMessage)
                view?.onListChanged()
            }
            // Reached on both the online and offline paths, but never after a validation error.
            view?.onSendComplete()
        }
    }

    /**
     * Stricter than sendMessage: the amount must be present, numeric and non-zero. An empty
     * amount, "abc" or "0" are all rejected, so a text-only edit cannot pass here.
     */
    fun editMessage(messageLocal : GroupMessageLocal, msg: String?, amount: String?, paidBy: java.util.ArrayList<MemberAmount>, splitters: java.util.ArrayList<MemberAmount>, group: GroupLocal) {
        if(amount.isNullOrEmpty() || !isNumeric(amount ?: "") || amount!=null && amount.toDouble() == 0.0) {
            view?.showError("Please enter a valid transaction")
        }
        else {
            val message = createGroupMessage(msg, amount, paidBy, splitters)
            if(message == null) view?.showError("Please enter a valid transaction")
            else {
                if (QuickSplitApplication.isConnected()) {
                    logUserOnline()
                    val database = FirebaseDatabase.getInstance()
                    // The group's lastUpdate and the notification use the message returned by
                    // updateMessageFromLocal, not the newly built one.
                    val updatedMessage = database.updateMessageFromLocal(messageLocal, message)
                    database.groupsRef().child(group.groupID).child("lastUpdate").setValue(updatedMessage.lastUpdate)
                    database.pushGroupNotification(updatedMessage)
                } else {
                    logUserOffline()
                    scheduleSync(view?.contextOrThrow())
                    val newMessageLocal = GroupMessageLocal(message)
                    // The new values are applied onto the existing local message, and the result
                    // is what gets synced.
                    val updatedLocal = realm.updateMessage(newMessageLocal, messageLocal)
                    realm.syncMessage(updatedLocal)
                    view?.onListChanged()
                }
            }
        }
    }

    /**
     * Online, the message status is reset on Firebase and members are notified. Offline, the
     * message is marked deleted locally, members are notified and a sync is queued.
     */
    fun deleteMessage(messageLocal: GroupMessageLocal, group: GroupLocal) {
        if (QuickSplitApplication.isConnected()) {
            FirebaseDatabase.getInstance().resetMessageStatus(messageLocal)
            FirebaseDatabase.getInstance().pushLocalMessageNotification(messageLocal)
        } else {
            // Offline, the change is made only in Realm, and the queued sync carries it to the
            // server later.
            realm.markMessageDeleted(messageLocal)
            realm.notifyGroupMembers(messageLocal)
            scheduleSync(view?.contextOrThrow())
            view?.onListChanged()
        }

    }

    /**
     * Called for each message the child listener delivers, whether added or changed.
     */
    fun saveIncomingMessage(message: GroupMessage, group: GroupLocal) {
        // Forcing status 1 lets always-visible messages pass the status-not-zero condition in
        // loadMessages and filterMessages.
        if(message.type == ViewTypes.alwaysVisibleType) message.status = 1
        val messageLocal = GroupMessageLocal(message)

        // The group time only moves forward or stays equal: with group lastUpdate 100, a message
        // at 90 leaves it unchanged, while one at 100 or later is written.
        if(group.lastUpdate <= message.lastUpdate) {
            realm.updateGroupTime(group.groupID, message.lastUpdate)
        }
        realm.syncMessage(messageLocal)

        // The list-changed callback fires only for transactions, though every message is still
        // stored.
        if(messageLocal.isTransaction) view?.onListChanged()
    }

    /**
     * Before listenToGroup both references are null, so neither call runs.
     */
    fun stopListening() {
        firebaseRef?.removeEventListener(messageListener)
        shownMessages?.removeAllChangeListeners()
    }

    /**
     * Returns one entry per group member, in group order. Selected entries are matched by uid and
     * mark that member checked with the selected amount; selections with no matching member are
     * dropped. For example, group A, B and C with B selected at 5 gives A unchecked, B checked
     * with 5, and C unchecked.
     */
    fun getMemberAmountLocals(selectedMembers : ArrayList<MemberAmount>, group: GroupLocal) : ArrayList<MemberAmountLocal> {
        val members: java.util.ArrayList<MemberAmountLocal> = java.util.ArrayList()
        for (member in group.members) {
            members.add(MemberAmountLocal(member))
        }
        com.orhanobut.logger.Logger.i("Group members size ${group.members.size}")
        if(selectedMembers.size != 0) {
            members.forEach { m ->
                selectedMembers.firstOrNull { m.uid == it.uid }?.let { m.isChecked = true; m.amount = it.amount}
            }
        }
        return members
    }

    /**
     * Same merge as getMemberAmountLocals, but the selection is already given as
     * MemberAmountLocal.
     */
    fun getSelectableMembers(selectedMembers : ArrayList<MemberAmountLocal>, group: GroupLocal) : ArrayList<MemberAmountLocal> {
        val members: java.util.ArrayList<MemberAmountLocal> = java.util.ArrayList()
        for (member in group.members) {
            members.add(MemberAmountLocal(member))
        }
        if(selectedMembers.size != 0) {
            members.forEach { m ->
                selectedMembers.firstOrNull { m.uid == it.uid }?.let { m.isChecked = true; m.amount = it.amount}
            }
        }
        return members
    }

    /**
     * A price takes precedence, and the message text is then optional. Without a price, a
     * non-empty message is enough.
     */
    fun validateTransaction(msg : String?, price: String?, fromUser : ArrayList<MemberAmount>?, onUsers: ArrayList<MemberAmount>?) : Boolean {
        if(!price.isNullOrEmpty()) return validateSplit(price, fromUser, onUsers)
        if(!msg.isNullOrEmpty()) return true
        else {
            view?.showError("Please enter a message")
            return false
        }
    }

    /**
     * Checks that the payer amounts and the split amounts each add up exactly to the price. For
     * example, with price 30, payers 10+20 and splitters 15+15, the check passes. The sums are
     * compared as doubles within 0.0001, so an equal split's rounding remainder still passes.
     */
    fun validateSplit(price: String?, fromUser : ArrayList<MemberAmount>?, onUsers: ArrayList<MemberAmount>?) : Boolean {
        // An empty price passes as plain text. A null price skips the sum checks and ends in the
        // payers error below.
        if(price != null && price.isEmpty()) return true
        var amount = 0.0
        var payers = 0.0
        if(price != null) {
            try {
                price.toDouble()
            } catch (e: NumberFormatException) {
                view?.showError("Please enter a valid amount")
                return false
            }
        }
        // Null lists add nothing, so a price of "0" with no members passes. With price "30" and
        // fromUser 10+25, the difference of 5 leads to the payers error.
        fromUser?.forEach { amount += it.amount }
        if (price != null && Math.abs(amount - price.toDouble()) < 0.0001) {
            // The onUsers sum is compared with the fromUser sum, which at this point already
            // matches the price.
            onUsers?.forEach { payers += it.amount }
            if(Math.abs(payers - amount) < 0.0001) return true
            else {
                view?.showError("Please check your split. Your split amount sum does not equal the total amount")
                return false
            }
        }
        else {
            view?.showError("Please check your split. Your payers sum does not equal the total amount ")
            return false
        }
    }

    /**
     * The time bounds are repeated on both sides of or(), like the groupID check. The
     * transactionsOnly condition is added to each side of or() as well.
     */
    fun filterMessages(fromTime : Long, toTime: Long, onPayer: ArrayList<MemberAmountLocal>?, onSplit: ArrayList<MemberAmountLocal>?, transactionsOnly : Boolean, group : GroupLocal) {
        val query = realm.where(GroupMessageLocal::class.java)
                .equalTo("groupID", group.groupID)
                .notEqualTo("status", 0)
                .greaterThanOrEqualTo("lastUpdate", fromTime)
                .lessThanOrEqualTo("lastUpdate", toTime)
                .apply { if(transactionsOnly) equalTo("isTransaction", true) }
                .or()
                .equalTo("groupID", group.groupID)
                .equalTo("type", ViewTypes.alwaysVisibleType)
                .greaterThanOrEqualTo("lastUpdate", fromTime)
                .lessThanOrEqualTo("lastUpdate", toTime)

        // This repeat puts the condition on the always-visible side of the or() as well.
        if(transactionsOnly) query.equalTo("isTransaction", true)
        val results = query.findAllSorted("lastUpdate")


        // The results are copied into a plain list so retainAll can run the member filters in
        // memory. The view therefore gets a fixed snapshot.
        val newResults = ArrayList<GroupMessageLocal>(results)
        // Keeps messages whose payers include every selected member. A null or empty selection
        // keeps every message.
        if(onPayer != null) newResults.retainAll { allMembersIncluded(onPayer, it.payers) }
        if(onSplit != null) newResults.retainAll { allMembersIncluded(onSplit, it.splitters) }
        com.orhanobut.logger.Logger.d("Filtered size : ${newResults.size}")
        view?.showFilteredMessages(newResults)
    }

    /**
     * Returns true only if every selected uid appears in members. A selected entry with a null
     * uid, or null members with any selection, gives false. For example, selected A and B against
     * members A and C fails on B.
     */
    private fun allMembersIncluded(selected: ArrayList<MemberAmountLocal>?, members: RealmList<MemberAmountLocal>?) : Boolean {
        var found = false
        if(selected != null) {
            selected.forEach { member ->
                found = false
                members?.forEach { xMember ->
                    member.uid?.let{ if (it == xMember.uid) found = true }
                }
                if(!found) return false
            }
            return true
        }
        return true
    }

    /**
     * A null list gives an empty result, and the order of the entries is kept.
     */
    fun toMemberAmounts(payers : RealmList<MemberAmountLocal>?) : ArrayList<MemberAmount> {
        val fromUsers = ArrayList<MemberAmount>()
        payers?.forEach { fromUsers.add(MemberAmount(it)) }
        return fromUsers
    }

}
