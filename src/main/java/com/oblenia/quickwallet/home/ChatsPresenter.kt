/*
 * Keeps the home chat list in step between Firebase and Realm, and drives the ChatsView.
 * observeChats attaches a child listener to the user's chat index. For each new entry it links a
 * contact, then adds a value listener that stores every server update through ChatSyncTransaction
 * and fetches that chat's messages once, emitting a signal that refreshes the view. The show*
 * methods replace the single Realm query and change listener that feed the list, so only one
 * filter is live at a time. release must come after observeChats, because it detaches the lateinit
 * listener and then closes the realm given to the constructor.
 */
package com.oblenia.quickwallet.home

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.utils.*
import com.oblenia.quickwallet.utils.getNetDebt
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getMessagesRef
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.logDestroyView
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.pushGroupMessage
import com.oblenia.quickwallet.utils.pushGroupNotification
import com.oblenia.quickwallet.utils.scheduleSync
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * The list queries run on the realm passed in here, and release closes it.
 */
class ChatsPresenter(private val realm: Realm): BasePresenter<ChatsView>() {

    /**
     * Holds the query behind the current filter. Each show* method replaces it, and it stays
     * uninitialised until the first of them runs.
     */
    private lateinit var chatsLocal: RealmResults<ChatLocal>
    /**
     * Registered on chatsLocal. It must be removed before either field is reassigned, or the old
     * query would keep pushing changes to the view.
     */
    private lateinit var realmListener: OrderedRealmCollectionChangeListener<RealmResults<ChatLocal>>
    private var chatsRef: DatabaseReference? = null
    private var childListener: ChildEventListener? = null
    /**
     * Holds every per-chat Firebase reference together with its value listener, so release can
     * detach them all.
     */
    private val chatListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    /**
     * Meant to run once, because chatsRef and childListener hold only the latest registration, and
     * that is the one release detaches.
     */
    fun observeChats() {
        // The subscribe block runs on the io scheduler, and each onNext from syncChatMessages
        // reaches the view on the main thread. The emitter is never completed.
        Observable.create(ObservableOnSubscribe<Any> {
            childListener = object: ChildEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    logDatabaseError(databaseError)
                }

                override fun onChildMoved(p0: DataSnapshot, p1: String?) {}

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}

                // Fires for each chat already under the user's chats node when the listener is
                // attached, then for each chat added later. The key is the chat ID and the value
                // is a phone number.
                override fun onChildAdded(child: DataSnapshot?, p1: String?) {
                    if (child != null) {
                        val chatID = child.key
                        // The cast throws ClassCastException if the stored value is not a string.
                        val number = child.value as String
                        linkContactToChat(chatID, number, Realm.getDefaultInstance())

                        val chatRef = FirebaseDatabase.getInstance().getChatsRef()

                        // This listener stays attached, so every server change to the chat is
                        // saved locally again, until release removes it.
                        chatListeners += chatRef.child(child.key) to chatRef.child(child.key).addValueEventListener(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                logDatabaseError(databaseError)
                            }

                            override fun onDataChange(chatSnap: DataSnapshot?) {
                                if (chatSnap != null) {
                                    val chat = chatSnap.getValue(Chat::class.java)
                                    if (chat != null) {
                                        // Each save runs in its own async transaction, which keeps
                                        // the local row unless the server copy has a newer
                                        // lastUpdate.
                                        saveChatLocally(chat, Realm.getDefaultInstance())
                                        // messages of this chat have not been synced yet
                                        if (Hawk.get(chat.chatID, true)) {
                                            // The flag defaults to true, so a chat with no stored
                                            // flag has its messages fetched. syncChatMessages sets
                                            // the flag to false after storing them, so later value
                                            // events for that chat skip this step.
                                            syncChatMessages(chat, Realm.getDefaultInstance(), it)
                                        }
                                    }
                                }
                            }
                        })
                    }
                }

                override fun onChildRemoved(p0: DataSnapshot) {}
            }

            // The path is users/<uid>/chats, with the uid read from Hawk. It is attached inside
            // the Observable, so registration happens on subscription.
            chatsRef = FirebaseDatabase.getInstance().getUsersRef().child(Hawk.get<String>("uid")).child("chats")
            chatsRef?.addChildEventListener(childListener)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    view?.onDataChanged()
                }

        // The stored hideSettled preference picks the first filter. It is applied synchronously,
        // while the Firebase sync goes on in the background.
        if (Hawk.get("hideSettled", false))
            showUnsettled()
        else{
            showAllChats()
        }
    }

    /**
     * When the realm is already closed, the write is skipped rather than failing.
     */
    fun saveChatLocally(chat: Chat, realm: Realm) {
        if (!realm.isClosed) {
            realm.executeTransactionAsync(ChatSyncTransaction(chat, realm))
        }
    }

    /**
     * Records the chat-to-number mapping, then links the matching local contact, if there is one,
     * to the chat.
     */
    fun linkContactToChat(chatID: String, number: String, realm: Realm) {
        if (!realm.isClosed) {
            realm.saveUserChat(chatID, number)
            // Contacts are matched on the trimmed, formatted form of the number, so a raw number
            // with surrounding spaces can still match a stored formatted contact.
            val contact = realm.where(LocalContact::class.java).equalTo(LocalContact.COLUMN_PHONE, number.trim().formatPhoneNumber().trim()).findFirst()
            if (contact != null) {
                realm.executeTransactionAsync(ContactLinkTransaction(contact, chatID, realm))
            }
        }
    }

    //hides settled transactions
    fun showUnsettled() {
        // The guard is needed because, on the first call, neither chatsLocal nor realmListener has
        // been assigned yet.
        if (::chatsLocal.isInitialized) chatsLocal.removeChangeListener(realmListener)
        // Keeps a chat if either amount is non-zero, newest first. For example, lent 0.0 with
        // borrowed 0.0 is hidden, while lent 0.0 with borrowed 150.0 stays.
        chatsLocal = realm.where(ChatLocal::class.java)
                .notEqualTo("lentAmount", 0.0)
                .or()
                .notEqualTo("borrowedAmount", 0.0)
                .findAllSortedAsync("lastUpdate", Sort.DESCENDING)

        // Passes on the live results and their change set, so the view can update individual rows.
        realmListener = OrderedRealmCollectionChangeListener {
            results, changeSet -> view?.showChangedChats(results, changeSet)
        }

        chatsLocal.addChangeListener(realmListener)
        view?.showChats(chatsLocal)
        view?.showFilterMessage("Settled up transactions are hidden. SHOW ALL")
        view?.setFilterActive(true)
    }

    //hides transactions where user owes amount
    fun showLentChats() {
        view?.showLoading()
        // Rebuilt list of chats where the user is owed money on net. The listener captures it and
        // clears it on each Realm change.
        val lent = ArrayList<ChatLocal>()
        if (::chatsLocal.isInitialized) chatsLocal.removeChangeListener(realmListener)
        chatsLocal = realm.where(ChatLocal::class.java).findAllSortedAsync("lastUpdate", Sort.DESCENDING)

        realmListener = OrderedRealmCollectionChangeListener {
            results, _ ->
            lent.clear()
            for (chat in results) {
                // The net position is lentAmount minus borrowedAmount plus getNetDebt for the
                // current user and opponent. For example, lent 500, borrowed 200 and a net debt of
                // -100 give 200, so the chat counts as lent. A total of exactly 0 is in neither
                // list.
                if (chat.lentAmount-chat.borrowedAmount+realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID()) > 0) {
                    lent.add(chat)
                }
            }
            // The change set is null because the list is rebuilt rather than diffed against the
            // query.
            view?.showChangedChats(lent, null)
        }

        // Fills the list once for the first showChats call; later updates come through the
        // listener.
        for (chat in chatsLocal) {
            if (chat.lentAmount-chat.borrowedAmount+realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID()) > 0) {
                lent.add(chat)
            }
        }
        chatsLocal.addChangeListener(realmListener)
        view?.showChats(lent)
        view?.showFilterMessage("Displaying lent transactions only. SHOW ALL")
        view?.setFilterActive(true)
        view?.hideLoading()
    }

    //hide transactions where user needs to collect amount
    fun showBorrowedChats() {
        view?.showLoading()
        val borrowed = ArrayList<ChatLocal>()
        if (::chatsLocal.isInitialized) chatsLocal.removeChangeListener(realmListener)
        chatsLocal = realm.where(ChatLocal::class.java).findAllSortedAsync("lastUpdate", Sort.DESCENDING)

        realmListener = OrderedRealmCollectionChangeListener {
            results, _ ->
            borrowed.clear()
            for (chat in results) {
                // Uses the same net position as showLentChats but keeps only negative totals. For
                // example, lent 100, borrowed 300 and a net debt of 0 give -200.
                if (chat.lentAmount-chat.borrowedAmount+realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID()) < 0) {
                    borrowed.add(chat)
                }
            }
            view?.showChangedChats(borrowed, null)
        }

        chatsLocal.addChangeListener(realmListener)

        for (chat in chatsLocal) {
            if (chat.lentAmount-chat.borrowedAmount+realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID()) < 0) {
                borrowed.add(chat)
            }
        }

        view?.showChats(borrowed)
        view?.showFilterMessage("Displaying borrowed transactions only. SHOW ALL")
        view?.setFilterActive(true)
        view?.hideLoading()
    }

    //show all cases
    fun showAllChats() {
        if (::chatsLocal.isInitialized) chatsLocal.removeChangeListener(realmListener)
        chatsLocal = realm.where(ChatLocal::class.java).findAllSortedAsync("lastUpdate", Sort.DESCENDING)
        // load blocks until the async query finishes, so showChats receives loaded results.
        chatsLocal.load()

        realmListener = OrderedRealmCollectionChangeListener {
            results, changeSet -> view?.showChangedChats(results, changeSet)
        }

        chatsLocal.addChangeListener(realmListener)
        view?.showChats(chatsLocal)
        view?.showFilterMessage("")
        view?.setFilterActive(false)
    }

    /**
     * Reads the chat's messages once from the messages node and stores each one locally. The
     * emitter carries the refresh signal back to observeChats.
     */
    fun syncChatMessages(chat: Chat, realm: Realm, emitter: ObservableEmitter<Any>) {
        FirebaseDatabase.getInstance().getMessagesRef().child(chat.chatID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                logDatabaseError(databaseError)
            }

            override fun onDataChange(chatSnap: DataSnapshot?) {
                // When the chat has no messages, the flag stays true and nothing is emitted, so
                // the next value event for that chat tries again.
                if ((chatSnap != null) && chatSnap.value != null) {
                    for (data in chatSnap.children) {
                            val chatMessage = data.getValue(ChatMessage::class.java)
                            // Children that do not map to ChatMessage are skipped.
                            if (chatMessage != null) {
                                saveChatMessage(chatMessage, realm)
                            }
                    }
                    // Set only after the loop, so the chat is marked synced once every message has
                    // been passed to saveChatMessage.
                    Hawk.put(chat.chatID, false)
                    // The value is ignored; the subscriber only calls onDataChanged.
                    emitter.onNext(0)
                }
            }
        })
    }

    fun saveChatMessage(message: ChatMessage, realm: Realm) {
        // Converts the message to its Realm model and leaves the write to syncMessageFromServer.
        realm.syncMessageFromServer(ChatMessageLocal(message))
    }

    /**
     * Marks the message as a settlement. When online it records the message on the server; when
     * offline it saves it locally and schedules a sync. groupID must be non-null, since both
     * branches dereference it with !!.
     */
    fun settleGroup(groupMessage: GroupMessage) {
        groupMessage.isSettle = true
        if (QuickSplitApplication.isConnected()) {
            logUserOnline()
            val firebaseDatabase = FirebaseDatabase.getInstance()

            //write group message to db if connected
            val updatedGroupMessage = firebaseDatabase.pushGroupMessage(groupMessage.groupID!!, groupMessage)

            //set group update time
            firebaseDatabase.groupsRef().child(updatedGroupMessage.groupID).child("lastUpdate")
                    .setValue(updatedGroupMessage.lastUpdate)

            //notify group members of transaction
            firebaseDatabase.pushGroupNotification(updatedGroupMessage)

            //save message and re-sync
            realm.syncMessage(GroupMessageLocal(updatedGroupMessage))

        } else {

            logUserOffline()
            // When no view is attached, null is passed here.
            scheduleSync(view?.contextOrThrow())

            //create local message if not connected
            val groupMessageLocal = GroupMessageLocal(groupMessage)
            val insertedGroupMessage = realm.saveMessage(groupMessage.groupID!!, groupMessageLocal)

            //change time of group for local access
            realm.updateGroupTime(groupMessage.groupID!!)

            //set group's last update for server
            FirebaseDatabase.getInstance().groupsRef().child(groupMessage.groupID).child("lastUpdate")
                    .setValue(groupMessage.lastUpdate)

            //notify group members of transaction to sync messages
            realm.notifyGroupMembers(insertedGroupMessage)

            //sync messages
            realm.syncMessage(insertedGroupMessage)
        }
    }

    /**
     * Requires observeChats to have run first; otherwise reading the lateinit chatsLocal throws
     * UninitializedPropertyAccessException.
     */
    fun release() {
        // The Realm listener is removed before the realm is closed below.
        chatsLocal.removeChangeListener(realmListener)
        chatsRef?.removeEventListener(childListener)
        // Detaching every per-chat listener stops onDataChange from writing chats after teardown.
        chatListeners.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        realm.close()
        logDestroyView()
    }
}
