/*
 * Prepares local data after login, then hands over to the main screen. It copies device contacts
 * into Realm. Once Firebase reports a live connection, it subscribes to the user's chat and group
 * lists and pulls each chat, each group and its message history into Realm. Two gates must both be
 * open before any subscription starts: contactsFetched, set by loadContacts after the permission
 * is granted, and connected, kept up to date by the .info/connected listener; whichever opens last
 * starts the work. Navigation to MainActivity is a single posted runnable that each arriving chat
 * or group pushes back, so the screen stays up while data keeps arriving.
 */
package com.oblenia.quickwallet.user.login

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.database.Cursor
import android.databinding.DataBindingUtil
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import com.orhanobut.logger.Logger
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.ActivitySplashBinding
import com.oblenia.quickwallet.databinding.PartialRequestPermissionBinding
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.transaction.AddTransactionActivity
import com.oblenia.quickwallet.utils.PermissionHelper
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getConnectionRef
import com.oblenia.quickwallet.utils.getMessagesRef
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.groupChatsRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.saveUserChat
import com.oblenia.quickwallet.utils.syncGroup
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.syncMessageFromServer
import com.oblenia.quickwallet.utils.updateGroupTime
import io.realm.Realm

class  SplashActivity :BaseActivity(){

    private var binding:ActivitySplashBinding?=null
    /**
     * Opened when the activity is constructed and closed in onDestroy; saveChat and
     * linkContactToChat check isClosed because Firebase callbacks can still arrive after that.
     */
    private  val realm = Realm.getDefaultInstance()

    /**
     * Stays null until subscribeToGroups attaches its listener, so it acts as the only-once flag
     * and is also the handle that onDestroy detaches.
     */
    private var userGroupsRef:DatabaseReference?=null
    private var groupsListener:ChildEventListener?=null

    private var chatsRef:DatabaseReference?=null
    private var chatsListener:ChildEventListener?=null

    /**
     * Mirrors the latest .info/connected value and stays false until Firebase first reports a
     * connection.
     */
    private var connected :Boolean=false
    private var connectionRef: DatabaseReference?=null
    private var connectionListener: ValueEventListener?=null

    /**
     * Set only after the contact import finishes; together with connected it gates the chat and
     * group subscriptions.
     */
    private var contactsFetched =false
    /**
     * Set only on permanent denial, so onResume retries the import when the user comes back from
     * settings with the permission granted.
     */
    private var permissionRequested=false

    private val firebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * Created on the main thread, so navigateToMain runs on the UI thread.
     */
    private val handler = Handler()

    /**
     * Every path posts this same object, so removeCallbacks followed by postDelayed replaces the
     * pending navigation instead of queueing a second one.
     */
    private val navigateToMain=object:Runnable{
        override fun run() {
            // Marks the initial sync as done before leaving the splash screen.
            Hawk.put("isSynced",true)
            startActivity(Intent(applicationContext, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_splash)
        attachDatabaseLogger()

        // .info/connected is the Firebase client's own path for whether it is connected; the
        // listener fires on every change, including each reconnect.
        connectionRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        connectionListener = object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError?) {
            }
            override fun onDataChange(p0: DataSnapshot?) {
                if(p0!=null){
                    // A missing value compares unequal to true, so it counts as offline.
                    connected = p0.getValue(Boolean::class.java) == true
                    Logger.i("SPLASH ONLINE "  + connected)
                    if(connected) {
                        if(contactsFetched) {
                            showSettingUpMessage()
                            subscribeToChats()
                            subscribeToGroups()
                            // The connection callback and loadContacts can both reach this point,
                            // and again on each reconnect: the subscribe functions add their
                            // listeners once, and the navigation post is replaced, not added twice.
                            handler.removeCallbacks(navigateToMain)
                            handler.postDelayed(navigateToMain, 2000)
                        }
                    }
                    else{
                        // Going offline only changes the prompt; listeners and any posted
                        // navigation stay in place, and the next true value resumes the flow.
                        showConnectPrompt()
                    }
                }
            }
        }
        connectionRef?.addValueEventListener(connectionListener)



        // Runs in parallel with the connection listener; on first launch it triggers the
        // READ_CONTACTS request, and the subscriptions wait until the import completes.
        loadContacts()


    }

    override fun onResume() {
        super.onResume()
        // The reload happens only after a permanent denial; if contacts are already fetched,
        // loadContacts just re-posts navigation when connected, because the subscriptions return
        // early.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED){
            if(permissionRequested)
                loadContacts()
        }
    }


    private fun subscribeToChats(){
        // Firebase keeps a listener across reconnects, so the chats are subscribed only once.
        if(chatsRef!=null)
            return

        // ShortcutManager exists only from API 25 (N_MR1).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            createShortcuts()
        }



        chatsListener = object :ChildEventListener{
            override fun onChildRemoved(p0: DataSnapshot?) {

            }

            override fun onChildMoved(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildAdded(p0: DataSnapshot?, p1: String?) {
                if(p0!=null){
                    Logger.i("Splash got new chat")
                    // Each new chat pushes navigation 4 s further out; with chats arriving at 0, 1
                    // and 2 s, MainActivity opens at 6 s.
                    handler.removeCallbacks(navigateToMain)
                    handler.postDelayed(navigateToMain, 4000)
                    val key = p0.key
                    // Each child of the user's chats node has a chat ID as its key and a phone
                    // number as its value.
                    val number = p0.value as String
                    linkContactToChat(key,number)
                    // Registered as a value listener, so it fires once with the current chat and
                    // again on every later change to that chat node, rewriting it through
                    // saveChat.
                    val queryChatListener = object :ValueEventListener{
                        override fun onCancelled(p0: DatabaseError?) {
                            logDatabaseError(p0)
                        }

                        override fun onDataChange(p0: DataSnapshot?) {
                            if(p0!=null){
                                val chat = p0.getValue(Chat::class.java)
                                if(chat!=null){
                                    saveChat(chat)
                                    // The Hawk flag for each chat ID defaults to true, so messages
                                    // are pulled the first time a chat is seen; syncChatMessages
                                    // clears the flag after a read that returned data.
                                    if(Hawk.get(chat.chatID, true))
                                        syncChatMessages(chat)
                                }
                            }
                        }
                    }
                    firebaseDatabase.getChatsRef().child(p0.key).addValueEventListener(queryChatListener)
                }
            }

            override fun onCancelled(p0: DatabaseError?) {
                logDatabaseError(p0)
            }
        }

        // Expects the uid stored in Hawk at login.
        val userRef = firebaseDatabase.getUsersRef().child(Hawk.get<String>("uid"))
        chatsRef = userRef.child("chats")
        chatsRef?.addChildEventListener(chatsListener)
    }

    private fun subscribeToGroups(){
        if(userGroupsRef!=null)
            return
        groupsListener= object :ChildEventListener{
            override fun onChildRemoved(p0: DataSnapshot?) {

            }

            override fun onChildMoved(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildAdded(p0: DataSnapshot?, p1: String?) {
                if(p0!=null){
                    Logger.i("Splash got new group")
                    // Groups push back navigation the same way chats do, sharing the same
                    // runnable.
                    handler.removeCallbacks(navigateToMain)
                    handler.postDelayed(navigateToMain, 4000)
                    val queryGroupListener = object :ValueEventListener{

                        override fun onCancelled(p0: DatabaseError?) {
                            logDatabaseError(p0)
                        }

                        override fun onDataChange(p0: DataSnapshot?) {
                            if(p0!=null){
                                val group = p0.getValue(Group::class.java)
                                if(group!=null){
                                    Logger.d("Adding group")
                                    // syncGroup runs on a separately obtained default instance,
                                    // not on the activity's realm.
                                    val groupRealm = Realm.getDefaultInstance()
                                    groupRealm.syncGroup(group)
                                    // Same first-time rule as for chats: the group ID flag
                                    // defaults to true and is cleared by syncGroupMessages.
                                    if(Hawk.get(group.groupID, true))
                                    syncGroupMessages(group)
                                }
                            }
                        }
                    }
                    FirebaseDatabase.getInstance().groupsRef().child(p0.key).addValueEventListener(queryGroupListener)

                }
            }

            override fun onCancelled(p0: DatabaseError?) {
                logDatabaseError(p0)
            }
        }

        val userRef = FirebaseDatabase.getInstance().getUsersRef().child(Hawk.get<String>("uid"))
        userGroupsRef = userRef.child("userGroups")
        userGroupsRef?.addChildEventListener(groupsListener)
    }

    /**
     * Writes a server chat into Realm, marked as synced. A chat not yet stored is inserted as is.
     * An existing chat is overwritten only when the server's lastUpdate is newer, and even then
     * the stored lent and borrowed amounts, balance, lastSettle and upiAddress are kept. Example:
     * stored lastUpdate 100, server 200 gives server fields with local amounts; server 100 or
     * lower leaves the row untouched.
     */
    fun saveChat(chat: Chat){
        if(realm.isClosed())
            return
        realm.executeTransaction(
                object :Realm.Transaction{
                    override fun execute(r: Realm?) {
                        val chatLocal = ChatLocal(chat)
                        chatLocal.isSynced = true
                        val existingChat =realm.where(ChatLocal::class.java).equalTo(ChatLocal:: chatID.name,chatLocal.chatID).findFirst() as ChatLocal?
                        if(existingChat!=null) {
                            //todo improve this logic to check if amounts are changed greater than
                            //last updated
                            if(existingChat.lastUpdate< chatLocal.lastUpdate) {
                                chatLocal.lentAmount=existingChat.lentAmount
                                chatLocal.borrowedAmount=existingChat.borrowedAmount
                                chatLocal.balance=existingChat.balance
                                chatLocal.lastSettle=existingChat.lastSettle
                                chatLocal.upiAddress=existingChat.upiAddress
                                Logger.i("Updating chat from server: " + chatLocal.chatID)
                                realm.insertOrUpdate(chatLocal)
                            }
                        }
                        else{
                            Logger.i("Adding chat from server: " + chatLocal.chatID)
                            realm.insertOrUpdate(chatLocal)
                        }

                    }
                }
        )
    }

    /**
     * Records the chat-to-number pair through saveUserChat, then attaches the chat ID to the
     * contact with that number. The number is passed through formatPhoneNumber, the same form used
     * when contacts are imported, so the equalTo match on COLUMN_PHONE can find it.
     */
    fun linkContactToChat(chatID: String,number: String){
        if(realm.isClosed())
            return
        realm.saveUserChat(chatID,number)

        val localContact = realm.where(LocalContact:: class.java).equalTo(LocalContact.COLUMN_PHONE,number.trim().formatPhoneNumber().trim()).findFirst()as LocalContact?
        if(localContact!=null){
            realm.executeTransaction(object :Realm.Transaction{
                override fun execute(r: Realm?) {
                    localContact.chatID = chatID
                    realm.insertOrUpdate(localContact)
                }
            })
        }
    }



    /**
     * Wraps the server message in its Realm model and leaves the merge to syncMessageFromServer.
     */
    fun saveChatMessage(message: ChatMessage){
       val messageLocal = ChatMessageLocal(message)
        realm.syncMessageFromServer(messageLocal)
    }

    /**
     * Reads every message under the chat ID once. The flag is cleared only when the node holds
     * data, so an empty node or a cancelled read leaves it true and the next launch tries again.
     */
    fun syncChatMessages(chat: Chat) {
        val messagesRef = FirebaseDatabase.getInstance().getMessagesRef().child(chat.chatID)
        messagesRef.addListenerForSingleValueEvent(object :ValueEventListener{

            override fun onCancelled(error: DatabaseError?) {
                logDatabaseError(error)
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                if(snapshot!=null&&snapshot.value!=null){
                    snapshot.children.forEach {
                        val message = it.getValue(ChatMessage::class.java)
                        if(message!=null)
                            saveChatMessage(message)
                    }
                    Hawk.put(chat.chatID, false)
                }

            }
        })
    }


    /**
     * Does the same one-time read for a group's messages, saving each one through saveGroupMessage
     * and clearing the group's flag only when the node held data.
     */
    fun syncGroupMessages(group: Group) {
        val messagesRef = FirebaseDatabase.getInstance().groupChatsRef().child(group.groupID)
        messagesRef.addListenerForSingleValueEvent(object :ValueEventListener{

            override fun onCancelled(error: DatabaseError?) {
                logDatabaseError(error)
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                if(snapshot!=null&&snapshot.value!=null){
                    snapshot.children.forEach {
                        val message = it.getValue(GroupMessage::class.java)
                        if(message!=null)
                            saveGroupMessage(message,group)
                    }
                    Hawk.put(group.groupID, false)
                }
            }
        })
    }

    fun saveGroupMessage(message: GroupMessage,group: Group){
        val messageLocal = GroupMessageLocal(message)
        // Moves the group's time forward to the message time when the message is as new or newer.
        // With group 100 and message 150 the group becomes 150; a message at 80 leaves it
        // unchanged; an equal time still triggers the write.
        if(group.lastUpdate <= message.lastUpdate)
            realm.updateGroupTime(group.groupID,message.lastUpdate)
        realm.syncMessage(messageLocal)
    }



    /**
     * Imports contacts at most once per activity, behind the READ_CONTACTS callback from
     * PermissionHelper. Later calls skip the import and either start the subscriptions with a 2 s
     * navigation or show the offline prompt.
     */
    private fun loadContacts() {
        if(!contactsFetched) {
            Logger.i("Fetching contacts")
            PermissionHelper.requestPermissionWithCallback(this, Manifest.permission.READ_CONTACTS, object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    showSettingUpMessage()

                    val cur: Cursor? =
                            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    null,
                                    null, null)
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            val localContact = LocalContact()
                            // For phone rows, column data1 holds the number; dashes and spaces are
                            // stripped, so "98-765 43210" becomes "9876543210", and rows left
                            // empty are skipped.
                            val phoneNo = cur.getString(cur.getColumnIndex("data1")).replace("[- ]".toRegex(), "")
                            if (phoneNo.isEmpty())
                                continue
                            // Each contact row is written in its own transaction.
                            realm.executeTransaction(object : Realm.Transaction {
                                override fun execute(r: Realm?) {
                                    localContact.name=cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                                    localContact.phoneNo=phoneNo.formatPhoneNumber().trim()
                                    realm.insertOrUpdate(localContact)
                                }
                            })

                        }
                    }
                    cur?.close()
                    // Set once the cursor is closed; the same two-gate check as in the connection
                    // listener follows.
                    contactsFetched=true
                    if(connected) {
                        subscribeToChats()
                        subscribeToGroups()

                        handler.removeCallbacks(navigateToMain)
                        handler.postDelayed(navigateToMain, 2000)
                    }
                    else{
                        showConnectPrompt()
                    }
                }

                override fun onDenied() {
                    // On a plain denial, a bottom sheet offers a retry; its button calls
                    // loadContacts again, which requests the permission again because
                    // contactsFetched is still false.
                    val dialog = BottomSheetDialog(this@SplashActivity)
                    val sheetBinding = DataBindingUtil.inflate<PartialRequestPermissionBinding>(LayoutInflater.from(applicationContext), R.layout.partial_request_permission, null, false)
                    sheetBinding.btnNext.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            loadContacts()
                            dialog.dismiss()
                        }
                    })
                    dialog.setContentView(sheetBinding.root)
                    dialog.show()
                    showPermissionPrompt()
                }

                override fun onPermanentlyDenied() {
                    PermissionHelper.showPermissionDeniedDialog(this@SplashActivity, Manifest.permission.READ_CONTACTS)
                    // Lets onResume pick up a permission granted later from system settings.
                    permissionRequested = true
                    showPermissionPrompt()
                }
            })
        }

            else if(connected) {
                subscribeToChats()
                subscribeToGroups()
            showSettingUpMessage()
            handler.removeCallbacks(navigateToMain)
            handler.postDelayed(navigateToMain, 2000)
        }
            else{
                showConnectPrompt()
            }


    }

    private fun attachDatabaseLogger(){
        // A new DataLogger is attached on each call and only logs what it receives.
        FirebaseDatabase.getInstance().getConnectionRef().addValueEventListener(DataLogger())
    }

    /**
     * Logs each value seen at the connection ref; a cancellation is ignored.
     */
    class DataLogger : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot?) {
            Logger.i("${snapshot?.value}")
        }

        override fun onCancelled(error: DatabaseError?) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are detached before the realm is closed, so callbacks that are already queued
        // meet the realm guards instead of an open instance. Posted navigation is removed too.
        handler.removeCallbacks(navigateToMain)
        chatsRef?.removeEventListener(chatsListener)
        userGroupsRef?.removeEventListener(groupsListener)
        connectionRef?.removeEventListener(connectionListener)
        realm.close()
    }

    fun showSettingUpMessage(){
        binding?.tvStatus?.setText("Setting up your data\nPlease Wait..")
        // Only this status shows the spinner; the two prompts below hide it with INVISIBLE, which
        // keeps its layout space.
        binding?.loadingIndicator?.setVisibility(View.VISIBLE)
    }

    fun showConnectPrompt(){
        binding?.tvStatus?.setText("Please connect to the internet")
        binding?.loadingIndicator?.setVisibility(View.INVISIBLE)
    }

    fun showPermissionPrompt(){
        binding?.tvStatus?.setText("Please grant Read Contacts permission")
        binding?.loadingIndicator?.setVisibility(View.INVISIBLE)
    }

    /**
     * Replaces the app's whole set of dynamic shortcuts with three entries: add transaction,
     * create chat and create group. The IDs are fixed, so repeated calls rewrite the same three
     * shortcuts.
     */
    private fun createShortcuts() {
        val shortcutManager = applicationContext.getSystemService(ShortcutManager::class.java)
        val addTransactionIntent = Intent(applicationContext, AddTransactionActivity::class.java)
        // A shortcut intent must carry an action, otherwise building the ShortcutInfo fails.
        addTransactionIntent.action = Intent.ACTION_VIEW

        val addTransactionShortcut = ShortcutInfo.Builder(applicationContext, "addTransaction")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.ic_transaction_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Add Transaction")
                .setIntent(addTransactionIntent)
                .build()

        // The chat and group shortcuts open the same SelectContactActivity and differ only in the
        // first argument passed to createIntent.
        val createChatIntent = SelectContactActivity.createIntent("flowChat", null, applicationContext)
        createChatIntent.action = Intent.ACTION_VIEW

        val createChatShortcut = ShortcutInfo.Builder(applicationContext, "createChat")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.friend_add_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Create Chat")
                .setIntent(createChatIntent)
                .build()

        val createGroupIntent = SelectContactActivity.createIntent("flowGroup", null, applicationContext)
        createGroupIntent.action = Intent.ACTION_VIEW

        val createGroupShortcut = ShortcutInfo.Builder(applicationContext, "createGroup")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.group_add_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Create Group")
                .setIntent(createGroupIntent)
                .build()


        val shortcuts = ArrayList<ShortcutInfo>()
        shortcuts.add(addTransactionShortcut)
        shortcuts.add(createChatShortcut)
        shortcuts.add(createGroupShortcut)
        shortcutManager.setDynamicShortcuts(shortcuts)
    }

}
