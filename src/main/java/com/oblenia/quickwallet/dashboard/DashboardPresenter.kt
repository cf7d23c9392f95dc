/*
 * Drives the dashboard from the local Realm store and Firebase: it totals what the user has lent
 * and borrowed per contact, opens or creates the support chat, and records group settlements.
 * Results go to the view through getView(), which may be absent, so every view call is null-safe.
 * Chat creation and settlement both branch on QuickSplitApplication.isOnline, writing to Firebase
 * and then Realm when online, or working in Realm and calling scheduleSync when offline.
 */
package com.oblenia.quickwallet.dashboard

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.data.localModels.UserBalance
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.UserLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.utils.saveUserChat
import com.oblenia.quickwallet.utils.createChat
import com.oblenia.quickwallet.utils.createChatMessage
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getNetDebt
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.notifyGroupMembers
import com.oblenia.quickwallet.utils.pushGroupMessage
import com.oblenia.quickwallet.utils.pushGroupNotification
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.saveMessage
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.sendMessage
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.updateGroupTime
import io.realm.Sort
import io.realm.Realm

class DashboardPresenter(val realm: Realm) : BasePresenter<DashboardView>() {

    /**
     * Builds the lent, borrowed and net totals in two passes, first over direct chats and then
     * over group members not yet seen in a chat, so each user is counted once.
     */
    fun loadBalances() {
        getView()?.onShowProgress()
        val chats = realm.where(ChatLocal::class.java).findAllSorted("lastUpdate", Sort.ASCENDING)
        val lentBalances = ArrayList<UserBalance>()
        val borrowedBalances = ArrayList<UserBalance>()
        // Holds the user ids already counted, so a group member who also has a direct chat is not
        // added twice.
        val addedUsers = HashMap<String, Boolean>();
        var lentAmount = 0.0
        var borrowedAmount = 0.0
        if (chats != null) {
            getView()?.showChats(chats)
            for (chat in chats) {
                addedUsers[chat.userOpponentID()] = true
                // Group debt with the same opponent is added to the chat's own balance, so a chat
                // row shows the combined figure.
                var groupBalance = realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID())
                // Example: lent 50, borrowed 20 and group balance -10 give 20, so the chat goes to
                // the lent list and lentAmount grows by 20; a result of exactly 0 lands in neither
                // list.
                val balance = chat.lentAmount - chat.borrowedAmount + groupBalance
                if (balance > 0) {
                    lentBalances.add(UserBalance(chat, balance))
                    lentAmount += balance
                } else if (balance < 0) {
                    borrowedBalances.add(UserBalance(chat, balance))
                    borrowedAmount += balance * -1
                }
            }
        }
        //Add other users over which debts have not been encountered.
        val groups = realm.where(GroupLocal::class.java).findAllSorted("lastUpdate", Sort.DESCENDING)
        if (groups != null) {
            getView()?.showGroups(groups)
            for (group in groups) {
                for (member in group.members) {
                    // Members already counted, through a chat or an earlier group, are skipped, so
                    // the balance here is group debt alone.
                    if (!addedUsers.containsKey(member.uid)) {
                        addedUsers[member.uid] = true
                        val balance = realm.getNetDebt(Hawk.get<String>("uid"), member.uid)
                        val userBalance = UserBalance()
                        userBalance.balance = balance
                        userBalance.name = member.name
                        userBalance.uid = member.uid
                        if (balance < 0) {
                            borrowedAmount += -1 * balance
                            // Group-only users are inserted at index 0, ahead of chat users;
                            // because groups are visited newest first, the last group visited ends
                            // up at the top.
                            borrowedBalances.add(0, userBalance)
                        } else if (balance > 0) {
                            lentAmount += balance
                            lentBalances.add(0, userBalance)
                        }
                    }
                }
            }
        }
        getView()?.showBorrowedBalances(borrowedBalances, borrowedAmount)
        getView()?.showLentBalances(lentBalances, lentAmount)
        // Net is lent minus borrowed, for example 20 lent and 15 borrowed gives 5.
        getView()?.showNetBalance(lentAmount - borrowedAmount)
        getView()?.onHideProgress()
    }

    fun openSupportChat(context: Context) {
        val chat = realm.where(ChatLocal::class.java).equalTo("opponentId", "infoquicksplit").findFirst()
        if (chat != null) {
            val intent = ChatActivity.createIntentForChat(chat, chat.displayName(), "flowHome", context)
            context.startActivity(intent)
        } else {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            createSupportChat(firebaseDatabase, context)
        }
    }

    private fun createSupportChat(firebaseDatabase: FirebaseDatabase, context: Context) {
        getView()?.onShowProgress()
        val remoteUser = User().apply {
            uid = "infoquicksplit"
            name = "QuickSplit Support"
            number = "support.desk@mail.example"
        }
        if (QuickSplitApplication.isOnline) {
            // The !! assertion requires createChat to return a chat; a null result throws here.
            val chat = firebaseDatabase.createChat(remoteUser)!!
            // Chat numbers are saved for both sides: the support user gets the current user's
            // number and the current user gets the support number.
            firebaseDatabase.saveChatNumber(remoteUser.uid, chat.chatID, Hawk.get<String>("UserNumber"))
            firebaseDatabase.saveChatNumber(Hawk.get<String>("uid"), chat.chatID, remoteUser.number)
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val chatLocal = ChatLocal(chat).apply {
                        isSynced = true
                    }
                    this@DashboardPresenter.realm.insertOrUpdate(chatLocal)
                }
            })
            realm.saveUserChat(chat.chatID, remoteUser.number)
            sendSupportMessages(chat, firebaseDatabase, context)

        } else {
            // Offline, the chat is built in Realm instead of Firebase, after scheduleSync is
            // called with the context.
            scheduleSync(context)
            val chat = realm.createChat(UserLocal(remoteUser))
            realm.saveUserChat(chat.chatID, remoteUser.number)
            getView()?.onHideProgress()
            val intent = ChatActivity.createIntentForChat(chat, chat.displayName(), "flowHome", context)
            context.startActivity(intent)
        }
    }

    /**
     * Sends the welcome text held in remote config: supportMessageCount gives N, and keys
     * supportMessage1 through supportMessageN are read in order, so a count of 3 sends up to three
     * messages.
     */
    private fun sendSupportMessages(chat: Chat, firebaseDatabase: FirebaseDatabase, context: Context) {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val messageCount = firebaseRemoteConfig.getLong("supportMessageCount")
        var i = 1
        while (i <= messageCount) {
            val messageKey = "supportMessage" + i
            val chatMessageString = firebaseRemoteConfig.getString(messageKey)
            com.orhanobut.logger.Logger.i("$messageKey $chatMessageString")
            val chatMessage = createChatMessage(chatMessageString, "", "", false)
            // When createChatMessage returns null for a key, that key is skipped and the loop
            // moves on.
            if (chatMessage == null) {
                i++
                continue
            } else {
                chatMessage.sender = "infoquicksplit"
                firebaseDatabase.sendMessage(chat.chatID, chatMessage)
                firebaseDatabase.getChatsRef().child(chat.chatID).child("lastUpdate").setValue(System.currentTimeMillis())
                i++
            }
        }
        // With a count of 0 or less the loop never runs, yet progress is still hidden and the chat
        // still opens.
        getView()?.onHideProgress()
        val intent = ChatActivity.createIntentForChat(ChatLocal(chat), chat.displayName(), "flowHome", context)
        context.startActivity(intent)
    }

    /**
     * Marks the message as a settlement, then either pushes it to Firebase or saves it locally,
     * depending on connectivity.
     */
    fun settleGroup(groupMessage: GroupMessage) {
        groupMessage.isSettle = true
        if (QuickSplitApplication.isOnline) {
            logUserOnline()
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val serverMessage = firebaseDatabase.pushGroupMessage(groupMessage.groupID!!, groupMessage)
            // Online, the group's server lastUpdate takes the value from the message Firebase
            // returned, not the one passed in.
            firebaseDatabase.groupsRef().child(serverMessage.groupID).child("lastUpdate").setValue(serverMessage.lastUpdate)
            firebaseDatabase.pushGroupNotification(serverMessage)
            realm.syncMessage(GroupMessageLocal(serverMessage))
        } else {
            logUserOffline()
            // Offline, the message is stored in Realm, the group's local time is updated, and
            // members are notified from the saved copy before it is handed to syncMessage.
            scheduleSync(getView()?.contextOrThrow())
            val localMessage = GroupMessageLocal(groupMessage)
            val localSavedMessage = realm.saveMessage(groupMessage.groupID!!, localMessage)
            realm.updateGroupTime(groupMessage.groupID!!)
            val firebaseDatabase = FirebaseDatabase.getInstance()
            firebaseDatabase.groupsRef().child(groupMessage.groupID).child("lastUpdate").setValue(groupMessage.lastUpdate)
            realm.notifyGroupMembers(localSavedMessage)
            realm.syncMessage(localSavedMessage)
        }
    }
}
