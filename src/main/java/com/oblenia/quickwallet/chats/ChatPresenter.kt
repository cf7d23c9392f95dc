/*
 * Connects a chat screen to Firebase and the local Realm store. populateChat attaches a child
 * listener to the chat's message node and passes added and changed messages to onRemoteMessage,
 * which writes them into Realm. loadMessages then shows a Realm query and forwards its change sets
 * to the view. Sending, editing, deleting and settling branch on
 * QuickSplitApplication.isConnected(): online they write through Firebase, and offline they change
 * Realm instead, most of them also scheduling a sync. filterMessages swaps in a narrower query
 * through the same shownMessages slot, so only one result set feeds the view at a time.
 */
package com.oblenia.quickwallet.chats

import com.orhanobut.logger.Logger
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.utils.createChatMessage
import com.oblenia.quickwallet.utils.createMessage
import com.oblenia.quickwallet.utils.createNotification
import com.oblenia.quickwallet.utils.createSettlementMessage
import com.oblenia.quickwallet.utils.createTransactionMessage
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getMessagesRef
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.isNumeric
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.refreshLastSettle
import com.oblenia.quickwallet.utils.replaceMessage
import com.oblenia.quickwallet.utils.resetMessageStatus
import com.oblenia.quickwallet.utils.saveTransactionFromMessage
import com.oblenia.quickwallet.utils.sendMessage
import com.oblenia.quickwallet.utils.sendMessageNotification
import com.oblenia.quickwallet.utils.sendNotification
import com.oblenia.quickwallet.utils.syncMessageFromServer
import com.oblenia.quickwallet.utils.updateChatTime
import com.oblenia.quickwallet.utils.updateMessage
import com.oblenia.quickwallet.utils.updateMessageStatus
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults

/**
 * Keeps one child listener on the chat's message node; stopMessageSync must run before the presenter
 * is dropped or the listener stays attached.
 */
class ChatPresenter(private val realm: Realm) : BasePresenter<ChatView>() {
    /**
     * Both this and childListener are set by populateChat and read by stopMessageSync to detach
     * the listener.
     */
    private var databaseReference: DatabaseReference? = null
    private var childListener: ChildEventListener? = null
    /**
     * This is the Realm result currently driving the view. loadMessages and filterMessages each
     * clear its change listeners before replacing it, so the view never gets change sets from two
     * queries.
     */
    private var shownMessages: RealmResults<ChatMessageLocal>? = null

    /**
     * Builds a listener whose added and changed events both go through onRemoteMessage, attaches
     * it to this chat's node under the messages reference, then shows the local messages from
     * Realm.
     */
    fun populateChat(chat: ChatLocal) {
        childListener = object : ChildEventListener {
            // Moves and removals are not handled; only added and changed children reach Realm.
            override fun onChildMoved(dataSnapshot: DataSnapshot?, previousChildName: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
                logDatabaseError(databaseError)
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot?, previousChildName: String?) {
                val value = dataSnapshot?.value
                if (dataSnapshot != null && value != null) {
                    val chatMessage = dataSnapshot.getValue(ChatMessage::class.java)
                    if (chatMessage != null) {
                        onRemoteMessage(chatMessage, chat)
                    }
                }
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot?, previousChildName: String?) {
                // Firebase fires this once for each existing child when the listener is attached,
                // so the chat's history is replayed into onRemoteMessage. Snapshots without a
                // value, or that don't map to a ChatMessage, are skipped.
                val value = dataSnapshot?.value
                if (dataSnapshot != null && value != null) {
                    val chatMessage = dataSnapshot.getValue(ChatMessage::class.java)
                    if (chatMessage != null) {
                        onRemoteMessage(chatMessage, chat)
                    }
                }
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot?) {
            }
        }
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // Only the last reference and listener are kept, so calling populateChat twice leaves
        // the first listener attached.
        databaseReference = firebaseDatabase.getMessagesRef().child(chat.chatID)
        databaseReference?.addChildEventListener(childListener)
        loadMessages(chat)
    }

    /**
     * Reads the opponent's tempUser flag once; a missing node counts as a temporary user.
     */
    fun populateTempUser(chat: ChatLocal) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        firebaseDatabase.getUsersRef().child(chat.userOpponentID()).child("tempUser").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                logDatabaseError(databaseError)
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                if (snapshot != null && snapshot.value != null) {
                    // The stored value must be a Boolean, otherwise the cast throws.
                    view?.setTempUser(snapshot.value as Boolean)
                    Logger.i("Temp chat: " + snapshot.value)
                } else {
                    view?.setTempUser(true)
                }
            }
        })
    }

    /**
     * Validates the input, builds the message with createChatMessage and sends it to Firebase, or
     * to Realm when offline. skipNotification suppresses the opponent's notification on both
     * paths.
     */
    fun sendMessage(msg: String?, amount: String?, paidBy: String?,
                       isEqualSplit: Boolean, chat: ChatLocal, skipNotification: Boolean) {
        // An empty or null amount passes this check, and a non-empty one must pass isNumeric. For
        // example, "" makes the first test false, so the whole condition is false and the message
        // is built.
        if (!amount.isNullOrEmpty() && !(amount != null && amount.isNotEmpty() && isNumeric(amount))) {
            view?.showError("Please enter a valid amount")
        } else {
            val chatMessage = createChatMessage(msg, amount, paidBy, isEqualSplit)
            // A null result from createChatMessage means the inputs made no valid message.
            if (chatMessage != null) {
                if (QuickSplitApplication.isConnected()) {
                    logUserOnline()
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    val chatID = chat.chatID
                    // On this path nothing is written to Realm and refreshMessages is not called.
                    val finalRef = firebaseDatabase.sendMessage(chatID, chatMessage)
                    firebaseDatabase.getChatsRef().child(chatID).child("lastUpdate").setValue(System.currentTimeMillis())
                    if (!skipNotification) {
                        firebaseDatabase.sendNotification(finalRef!!, chat.userOpponentID())
                    }
                } else {
                    logUserOffline()
                    scheduleSync(view?.contextOrThrow())
                    val localMessage = ChatMessageLocal(chatMessage)
                    val chatMsg = realm.createMessage(chat.chatID, localMessage)
                    realm.updateChatTime(chat.chatID)
                    if (!skipNotification) {
                        realm.createNotification(chatMsg, chat.userOpponentID())
                    }
                    view?.refreshMessages()
                }
                // Called after both the online and the offline path, once the message is valid.
                view?.onItemInserted()
            } else {
                view?.showError("Please enter a valid transaction")
            }
        }
    }

    /**
     * Edits an existing message: the new version gets status 2 and goes to Firebase when
     * connected, or replaces the local copy in Realm otherwise.
     */
    fun updateMessage(chatMessageLocal: ChatMessageLocal, msg: String?, amount: String?, paidBy: String?,
                        isEqualSplit: Boolean, chat: ChatLocal, skipNotification: Boolean) {
        // Unlike sendMessage, an amount is required here and zero is rejected; for example, "0"
        // parses to 0.0 and shows the transaction error.
        if (amount.isNullOrEmpty() || !isNumeric(amount) || amount.toDouble() == 0.0) {
            view?.showError("Please enter a valid transaction")
        } else if ((msg != null && msg == chatMessageLocal.msg && amount.toDouble().equals(chatMessageLocal.amount) && paidBy != null && paidBy == chatMessageLocal.paidBy && !isEqualSplit)) {
            view?.showError("Please edit a field")
        } else {
            val chatMessage = createChatMessage(msg, amount, paidBy, isEqualSplit)?.apply {
                status = 2
            }
            if (chatMessage != null) {
                if (QuickSplitApplication.isConnected()) {
                    logUserOnline()
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    val finalRef = firebaseDatabase.updateMessage(chatMessageLocal, chatMessage)
                    firebaseDatabase.getChatsRef().child(chat.chatID).child("lastUpdate").setValue(System.currentTimeMillis())
                    if (!skipNotification) {
                        firebaseDatabase.sendNotification(finalRef!!, chat.userOpponentID())
                    }
                } else {
                    logUserOffline()
                    scheduleSync(view?.contextOrThrow())
                    val localMessage = ChatMessageLocal(chatMessage)
                    // replaceMessage receives the new local copy and the original; the
                    // notification below is built from the original chatMessageLocal.
                    realm.replaceMessage(localMessage, chatMessageLocal)
                    realm.updateChatTime(chat.chatID)
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    firebaseDatabase.getChatsRef().child(chat.chatID).child("lastUpdate").setValue(System.currentTimeMillis())
                    if (!skipNotification) {
                        realm.createNotification(chatMessageLocal, chat.userOpponentID())
                    }
                    view?.refreshMessages()
                }
            } else {
                view?.showError("Please enter a valid transaction")
            }
        }
    }

    /**
     * Passes the message and its isSettleTransaction flag to updateMessageStatus when online, or
     * to resetMessageStatus when offline, and notifies the opponent either way.
     */
    fun deleteMessage(chatMessageLocal: ChatMessageLocal, chat: ChatLocal) {
        val isSettle = chatMessageLocal.isSettleTransaction()
        if (QuickSplitApplication.isConnected()) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            firebaseDatabase.updateMessageStatus(chatMessageLocal, isSettle)
            firebaseDatabase.sendMessageNotification(chatMessageLocal, chat.userOpponentID())
        } else {
            realm.resetMessageStatus(chatMessageLocal, isSettle)
            realm.createNotification(chatMessageLocal, chat.userOpponentID())
            view?.refreshMessages()
        }
    }

    /**
     * Records a settlement. Online it creates the message in Firebase and mirrors the transaction,
     * last settle and chat time into Realm; offline it creates the transaction message locally and
     * queues its notification.
     */
    fun settlePayment(chat: ChatLocal, description: String) {
        if (QuickSplitApplication.isConnected()) {
            logUserOnline()
            val database = FirebaseDatabase.getInstance()
            val ref = database.createSettlementMessage(chat, description)!!
            database.getChatsRef().child(chat.chatID).child("lastUpdate").setValue(System.currentTimeMillis())
            database.sendNotification(ref, chat.userOpponentID())
            // These steps use Realm.getDefaultInstance() rather than the presenter's realm field.
            Realm.getDefaultInstance().saveTransactionFromMessage(ref)
            Realm.getDefaultInstance().refreshLastSettle(chat.chatID)
            Realm.getDefaultInstance().updateChatTime(chat.chatID, System.currentTimeMillis())
        } else {
            logUserOffline()
            scheduleSync(view?.contextOrThrow())
            val chatMessageLocal = Realm.getDefaultInstance().createTransactionMessage(chat, description)
            Realm.getDefaultInstance().refreshLastSettle(chat.chatID)
            Realm.getDefaultInstance().updateChatTime(chat.chatID)
            Realm.getDefaultInstance().createNotification(chatMessageLocal, chat.userOpponentID())
        }
        // Runs for both branches, unlike sendMessage, which calls refreshMessages only when
        // offline.
        view?.refreshMessages()
    }

    /**
     * Mirrors one Firebase message into Realm and advances the chat's time. A refresh is requested
     * only for transaction messages that syncMessageFromServer reports as synced.
     */
    fun onRemoteMessage(message: ChatMessage, chat: ChatLocal) {
        val localMessage = ChatMessageLocal(message)
        // Uses <=, so an equal timestamp still updates. For example, a chat at 1000 and a message
        // at 1000 writes 1000, while a message at 900 leaves the chat time alone.
        if (chat.lastUpdate <= message.lastUpdate) {
            realm.updateChatTime(chat.chatID, message.lastUpdate)
        }
        val synced = realm.syncMessageFromServer(localMessage)
        if (localMessage.isTransaction && synced) {
            view?.refreshMessages()
        }
    }

    fun stopMessageSync() {
        // Detaches just the child listener; the Realm change listeners added in loadMessages and
        // filterMessages are not removed here.
        databaseReference?.removeEventListener(childListener)
    }

    /**
     * Loads the chat's messages in ascending lastUpdate order, excluding status 0, and shows them
     * at once; later Realm changes to this result reach the view as change sets.
     */
    private fun loadMessages(chat: ChatLocal) {
        val data = realm.where(ChatMessageLocal::class.java)
                .equalTo("chatID", chat.chatID)
                .notEqualTo("status", 0)
                .findAllSorted("lastUpdate")
        shownMessages?.removeAllChangeListeners()
        shownMessages = data
        // The listener passes the whole updated result along with the change set, which
        // ChatAdapter.updateMessages turns into range notifications.
        data.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<ChatMessageLocal>> { t, changeSet ->
            val result = t.subList(0, t.size)
            view?.showChanges(result, changeSet)
        })
        val result = data.subList(0, data.size)
        view?.showMessages(result)
    }

    /**
     * Works like loadMessages but within an inclusive lastUpdate range: startTime 100 and endTime
     * 200 keep messages stamped 100 through 200. The result can be narrowed further to
     * transactions and to one payer.
     */
    fun filterMessages(startTime: Long, endTime: Long, paidBy: String?, isTransaction: Boolean, chatId: String) {
        val data = realm.where(ChatMessageLocal::class.java)
                .equalTo("chatID", chatId)
                .notEqualTo("status", 0)
                .greaterThanOrEqualTo("lastUpdate", startTime)
                .lessThanOrEqualTo("lastUpdate", endTime)
        // The query is extended in place, so each optional filter is ANDed onto the base
        // conditions.
        if (isTransaction) {
            data.equalTo("isTransaction", true)
        }
        // A null paidBy means no payer filter, and isTransaction false keeps transactions and
        // other messages alike.
        if (paidBy != null) {
            data.equalTo("paidBy", paidBy)
        }
        val results = data.findAllSorted("lastUpdate")
        shownMessages?.removeAllChangeListeners()
        shownMessages = results
        results.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<ChatMessageLocal>> { t, changeSet ->
            val result = t.subList(0, t.size)
            view?.showChanges(result, changeSet)
        })
        val result = results.subList(0, results.size)
        view?.showMessages(result)
    }
}
