/*
 * Realm extension functions that keep the local chat store up to date by creating users, chats,
 * messages, transactions and notifications, with new ids taken from Firebase push keys and the
 * current user's uid and name read from Hawk. Each message write then calls recalculateBalance,
 * which rebuilds a chat's lent and borrowed totals from the transactions at or after the chat's
 * lastSettle. Writes also call addDayStamp, which may insert a day-separator record. Because
 * recalculateBalance filters by lastSettle, updateLastSettle or refreshLastSettle must run before
 * it whenever a settle changes. getBalanceDetails then folds every chat into what the user owes
 * and is owed.
 */
package com.oblenia.quickwallet.utils

import android.util.Log

import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.realmModels.BalanceDetails
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.NotificationLocal
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.data.realmModels.UserLocal

import io.realm.Sort
import io.realm.Realm

import java.util.Calendar

fun Realm.saveUserChat(chatID: String, number: String?) {
    this.executeTransaction(Realm.Transaction {
        val userChat = UserChat(chatID, number)
        this.insertOrUpdate(userChat)
    })
}

/**
 * The uid is a fresh push key made on the device under the users reference, and isTempUser plus
 * isSynced false mark the contact as not yet on the server.
 */
fun Realm.createTempUser(phone: String, name: String): UserLocal {
    val user = UserLocal()
    this.executeTransaction(Realm.Transaction {
        user.name = name
        user.number = phone.formatPhoneNumber().trim()
        user.isTempUser = true
        user.isSynced = false
        //generate uid to add in realm
        val key = FirebaseDatabase.getInstance().getUsersRef().push().key
        user.uid = key
        it.insertOrUpdate(user)
    })
    return user
}

/**
 * Creator fields come from Hawk, and the opponent's uid and name must be non-null or the !! throws
 * inside the transaction.
 */
fun Realm.createChat(user: UserLocal): ChatLocal {
    val chat = ChatLocal()
    this.executeTransaction(Realm.Transaction {
        chat.creatorId = Hawk.get("uid")
        chat.creatorName = Hawk.get("UserName")
        chat.opponentId = user.uid!!
        chat.opponentName = user.name!!
        chat.opponentNumber = user.number
        chat.isSynced = false
        chat.lastUpdate = System.currentTimeMillis()
        val key = FirebaseDatabase.getInstance().getChatsRef().push().key
        chat.chatID = key
        it.insertOrUpdate(chat)
    })
    return chat
}

/**
 * A message already stored is overwritten only when the server copy is newer or its status
 * differs at no older time; the result tells the caller whether anything changed, and balance and settle work runs
 * only then.
 */
fun Realm.syncMessageFromServer(messageLocal: ChatMessageLocal): Boolean {
    // Set inside the transaction block so it can be returned after it.
    var result = false
    val res =
        this.where(ChatMessageLocal::class.java).equalTo("msgId", messageLocal.msgId).findFirst() as ChatMessageLocal?
    this.executeTransaction(Realm.Transaction{
        // The incoming object is marked synced before the comparison, but it is only written if
        // one of the branches below inserts it.
        messageLocal.isSynced = true
        if (res != null) {
            // Stored copy at time 100 with status 1: an incoming copy at 100 with status 2
            // overwrites it, one at 120 with status 1 overwrites it, and one at 90 with status 2
            // is ignored.
            if (res.lastUpdate < messageLocal.lastUpdate || (res.status != messageLocal.status && res.lastUpdate <= messageLocal.lastUpdate)) {
                result = true
                com.orhanobut.logger.Logger.i("Updating message from server: ${messageLocal.msg} with status ${messageLocal.status}")
                this.insertOrUpdate(messageLocal)
            }
        } else {
            result = true
            com.orhanobut.logger.Logger.i("Adding message from server: ${messageLocal.msg}")
            this.insertOrUpdate(messageLocal)
        }
    })
    //add daystamp to realm if the message is new to DB
    if (res == null) {
        addDayStamp(messageLocal)
    }
    if (messageLocal.isTransaction && result) {
        if (messageLocal.isSettleTransaction()) {
            // Status 0 marks a message that no longer counts, since recalculateBalance skips it,
            // so lastSettle is rebuilt from the remaining settles; otherwise this message's time
            // becomes the new lastSettle.
            if (messageLocal.status != 0) {
                updateLastSettle(messageLocal.chatID, messageLocal.lastUpdate)
            } else {
                refreshLastSettle(messageLocal.chatID)
            }
        }
        // Runs after the settle update because the balance query starts at lastSettle.
        recalculateBalance(messageLocal)
    }
    return result
}

fun Realm.createMessage(chatID: String, chatMessage: ChatMessageLocal): ChatMessageLocal {
    // The message id is a push key under this chat's node, and the passed object is changed in
    // place and returned.
    val messageId = FirebaseDatabase.getInstance().getChatsRef().child(chatID).push().key
    this.executeTransaction(Realm.Transaction {
        chatMessage.isSynced = false
        chatMessage.chatID = chatID
        chatMessage.msgId = messageId
        it.insertOrUpdate(chatMessage)
    })
    if (chatMessage.isTransaction) {
        recalculateBalance(chatMessage)
    }
    addDayStamp(chatMessage)
    return chatMessage
}

fun Realm.replaceMessage(chatMessageLocal: ChatMessageLocal, previousMessageLocal: ChatMessageLocal): ChatMessageLocal {
    this.executeTransaction(Realm.Transaction {
        // Copying msgId, chat and sender makes the write target the message being replaced.
        chatMessageLocal.msgId = previousMessageLocal.msgId
        chatMessageLocal.chatID = previousMessageLocal.chatID
        chatMessageLocal.sender = previousMessageLocal.sender
        chatMessageLocal.isSynced = false
        // Setting lastUpdate to one more than the old value (1000 becomes 1001) makes the
        // replacement strictly newer, which is what syncMessageFromServer compares.
        chatMessageLocal.lastUpdate = previousMessageLocal.lastUpdate + 1
        this.insertOrUpdate(chatMessageLocal)
    })
    recalculateBalance(chatMessageLocal)
    return chatMessageLocal
}

fun Realm.resetMessageStatus(messageLocal: ChatMessageLocal, refreshSettle: Boolean) {
    this.executeTransaction(Realm.Transaction {
        // Status 0 drops the message from the balance and settle queries, and the new lastUpdate
        // makes the reset the newer copy.
        messageLocal.status = 0
        messageLocal.lastUpdate = System.currentTimeMillis()
        messageLocal.isSynced = false
        this.insertOrUpdate(messageLocal)
    })
    if (refreshSettle) {
        refreshLastSettle(messageLocal.chatID)
    }
    if (messageLocal.isTransaction) {
        recalculateBalance(messageLocal)
    }
}

fun Realm.createTransactionMessage(chat: ChatLocal, description: String,
                                synced: Boolean = false, lastUpdate: Long = System.currentTimeMillis()): ChatMessageLocal {
    val messageId = FirebaseDatabase.getInstance().getChatsRef().child(chat.chatID).push().key
    val message = ChatMessageLocal()
    this.executeTransaction(Realm.Transaction {
        // Lent 50 and borrowed 80 give balance -30, so paidBy is the current user and msg becomes
        // "30.0"; a positive balance makes the opponent the payer.
        val balance = chat.lentAmount - chat.borrowedAmount
        if (balance > 0) {
            message.paidBy = chat.userOpponentID()
        } else {
            message.paidBy = Hawk.get("uid")
        }
        message.isTransaction = true
        message.chatID = chat.chatID
        message.sender = Hawk.get("uid")
        message.isSynced = synced
        message.msg = Math.abs(balance).toString()
        message.lastUpdate = lastUpdate
        message.msgId = messageId
        message.description = description
        this.insertOrUpdate(message)
    })
    recalculateBalance(message)
    addDayStamp(message)
    return message
}

/**
 * Copies a server message into a local transaction that is already marked synced.
 */
fun Realm.saveTransactionFromMessage(message: ChatMessage) {
    val chatMessage = ChatMessageLocal()
    this.executeTransaction(Realm.Transaction {
        chatMessage.isTransaction = true
        chatMessage.chatID = message.chatID
        chatMessage.sender = message.sender
        chatMessage.isSynced = true
        chatMessage.lastUpdate = message.lastUpdate
        chatMessage.msgId = message.msgId
        chatMessage.msg = message.msg
        chatMessage.paidBy = message.paidBy
        chatMessage.description = message.description
        this.insertOrUpdate(chatMessage)
    })
    recalculateBalance(chatMessage)
    addDayStamp(chatMessage)
}

fun Realm.addDayStamp(messageLocal: ChatMessageLocal) {
    if (messageLocal.status != 0) {
        // Day stamps are the chat's non-transaction records with an empty msg, and the newest one
        // decides whether another is needed.
        val messages = this.where(ChatMessageLocal::class.java).equalTo("chatID", messageLocal.chatID)
                .equalTo("msg", "")
                .equalTo("isTransaction", false).findAllSorted("lastUpdate", Sort.DESCENDING)
        val lastMessage = messages.firstOrNull()
        //if today's stamp already exists, don't add another one
        val lastCal = Calendar.getInstance()
        // With no stamp yet the reference time is 0, so the first dated message always gets one.
        lastCal.timeInMillis = lastMessage?.lastUpdate ?: 0
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = messageLocal.lastUpdate
        // A stamp is added only if the message is later than the newest stamp and on a different
        // calendar day; a message later the same day adds nothing.
        if (lastCal.timeInMillis < currentCal.timeInMillis) {
            val isSameDay = currentCal.isSameDay(lastCal)
            if (!isSameDay) {
                this.executeTransaction(Realm.Transaction {
                    // Moves the time to 00:00:00 of the message's day; this six-argument set
                    // leaves the millisecond field unchanged.
                    currentCal.set(currentCal.get(Calendar.YEAR),
                            currentCal.get(Calendar.MONTH),
                            currentCal.get(Calendar.DATE), 0, 0, 0)
                    val dayStamp = ChatMessageLocal()
                    dayStamp.msg = ""
                    dayStamp.isTransaction = false
                    dayStamp.isSynced = true
                    dayStamp.lastUpdate = currentCal.timeInMillis
                    // Deriving the id from the message id gives one stamp id per message.
                    dayStamp.msgId = "stamp" + messageLocal.msgId
                    dayStamp.chatID = messageLocal.chatID
                    dayStamp.sender = Hawk.get("uid")
                    this.insertOrUpdate(dayStamp)
                })
            }
        }
    }
}

fun Realm.updateChatTime(chatID: String, time: Long = 0L) {
    this.executeTransaction(Realm.Transaction {
        // The cast throws if no chat with this id exists.
        val chat = this.where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst() as ChatLocal
        com.orhanobut.logger.Logger.i("Updating chat: $chatID with time $time from ${chat.lastUpdate}")
        // A time of 0 means use the current clock.
        if (time == 0L)
            chat.lastUpdate = System.currentTimeMillis()
        else
            chat.lastUpdate = time
        it.insertOrUpdate(chat)
    })
}

fun Realm.updateLastSettle(chatID: String?, time: Long) {
    this.executeTransaction(Realm.Transaction {
        val chat = this.where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst() as ChatLocal
        com.orhanobut.logger.Logger.i("Updating last settle time for chat")
        chat.lastSettle = time
        it.insertOrUpdate(chat)
    })
}

fun Realm.refreshLastSettle(chatID: String?) {
    // Finds the latest settle, meaning a transaction with amount 0 and nonzero status; with none,
    // lastSettle becomes 0 and every transaction counts again.
    this.executeTransaction(Realm.Transaction { t ->
        val maxLastUpdate = this.where(ChatMessageLocal::class.java).equalTo("chatID", chatID)
                .equalTo("isTransaction", true)
                .equalTo("amount", 0.0) // get settle transactions
                .notEqualTo("status", 0).max("lastUpdate")
        val chat = this.where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst() as ChatLocal
        com.orhanobut.logger.Logger.v("Refreshing chat $chatID last settle from ${chat.lastSettle} to $maxLastUpdate")
        chat.lastSettle = maxLastUpdate?.toLong() ?: 0
        this.insertOrUpdate(chat)
    })
}

fun Realm.recalculateBalance(chatMessage: ChatMessageLocal) {
    // Reads the chat's lastSettle outside the write transaction, then totals only active
    // transactions from that time on, oldest first.
    val chat = this.where(ChatLocal::class.java).equalTo("chatID", chatMessage.chatID).findFirst() as ChatLocal
    val messages = this.where(ChatMessageLocal::class.java).equalTo("chatID", chatMessage.chatID)
            .equalTo("isTransaction", true)
            .notEqualTo("status", 0).greaterThanOrEqualTo("lastUpdate", chat.lastSettle).findAllSorted("lastUpdate")
    var lent = 0.0
    var borrowed = 0.0
    for (m in messages) {
        //reset lent and borrowed if settle transaction is encountered
        if (m.amount == 0.0) {
            lent = 0.0
            borrowed = 0.0
        }
        // Money the current user paid counts as lent, and anything else counts as borrowed.
        if (m.paidBy.equals(Hawk.get<String>("uid"))) {
            lent = lent + m.amount
        } else {
            borrowed += m.amount
        }
    }
    this.executeTransaction(Realm.Transaction{
        chat.lentAmount = lent
        chat.borrowedAmount = borrowed
        chat.balance = lent - borrowed
        Log.i("|||||----|||||", "Updating chat balance for charID ${chatMessage.chatID}")
        this.insertOrUpdate(chat)
    })
}

fun Realm.createNotification(message: ChatMessageLocal, opponentID: String): NotificationLocal {
    val notification = NotificationLocal()
    this.executeTransaction(Realm.Transaction{
        // The sender name is the current user's name from Hawk.
        notification.senderName = Hawk.get("UserName")
        notification.chatID = message.chatID
        notification.opponentID = opponentID
        notification.msgId = message.msgId
        this.insertOrUpdate(notification)
    })
    return notification
}

fun Realm.getBalanceDetails(): BalanceDetails {
    var youOwe = 0.0
    var youGet = 0.0
    val chats = this.where(ChatLocal::class.java).findAll()
    for (chat in chats) {
        // Each chat nets lent minus borrowed plus the group debt between the two users.
        var balance = chat.lentAmount - chat.borrowedAmount
        // adjust chat balance with the group debt left between two users
        balance += getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID())
        // Chats at -20 and +50 give youOwe 20, youGet 50 and a total of 30, and a zero balance
        // adds nothing to either.
        if (balance < 0) {
            //you owe
            youOwe += Math.abs(balance)
        } else {
            youGet += balance
        }
    }
    val totalBalance = youGet - youOwe
    return BalanceDetails(totalBalance, youGet, youOwe)
}
