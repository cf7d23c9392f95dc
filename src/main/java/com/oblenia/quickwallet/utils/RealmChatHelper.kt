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
import io.realm.aa

import java.util.Calendar

fun aa.saveUserChat(chatID: String, number: String) {
    this.a(aa.a {
        val userChat = UserChat(chatID, number)
        this.c(userChat)
    })
}

fun aa.createTempUser(phone: String, name: String): UserLocal {
    val user = UserLocal()
    this.a(aa.a {
        user.name = name
        user.number = phone.trim()
        user.tempUser = true
        user.synced = false
        //generate uid to add in realm
        val key = FirebaseDatabase.getInstance().users().push().key
        user.uid = key
        it.c(user)
    })
    return user
}

fun aa.createChat(user: UserLocal): ChatLocal {
    val chat = ChatLocal()
    this.a(aa.a {
        chat.creatorId = Hawk.get("uid")
        chat.creatorName = Hawk.get("UserName")
        chat.opponentId = user.uid
        chat.opponentName = user.name
        chat.opponentNumber = user.number
        chat.synced = false
        chat.lastUpdate = System.currentTimeMillis()
        val key = FirebaseDatabase.getInstance().chats().push().key
        chat.chatID = key
        it.c(chat)
    })
    return chat
}

/**
 * A message already stored is overwritten only when the server copy is newer or its status
 * differs; the result tells the caller whether anything changed, and balance and settle work runs
 * only then.
 */
fun aa.syncMessageFromServer(messageLocal: ChatMessageLocal): Boolean {
    var result = false
    val res =
        this.a(ChatMessageLocal::class.java).a("msgId", messageLocal.msgId).c() as ChatMessageLocal?
    this.a(aa.a{
        messageLocal.synced = true
        if (res != null) {
            if (res.lastUpdate < messageLocal.lastUpdate || res.status != messageLocal.status) {
                result = true
                com.c.b.f.c("Updating message from server: ${messageLocal.msg} with status ${messageLocal.status}")
                this.c(messageLocal)
            }
        } else {
            result = true
            com.c.b.f.c("Adding message from server: ${messageLocal.msg}")
            this.c(messageLocal)
        }
    })
    //add daystamp to realm if the message is new to DB
    if (res == null) {
        addDayStamp(messageLocal)
    }
    if (messageLocal.isTransaction && result) {
        if (messageLocal.isSettleTransaction) {
            // A settle transaction with a non-zero status moves the last settle time forward to
            // its own time; one reset to status 0 makes the chat look again for the newest settle
            // that still counts.
            if (messageLocal.status != 0) {
                updateLastSettle(messageLocal.chatID, messageLocal.lastUpdate)
            } else {
                refreshLastSettle(messageLocal.chatID)
            }
        }
        recalculateBalance(messageLocal)
    }
    return result
}

fun aa.createMessage(chatID: String, chatMessage: ChatMessageLocal): ChatMessageLocal {
    val messageId = FirebaseDatabase.getInstance().chats().child(chatID).push().key
    this.a(aa.a {
        chatMessage.synced = false
        chatMessage.chatID = chatID
        chatMessage.msgId = messageId
        it.c(chatMessage)
    })
    if (chatMessage.isTransaction) {
        recalculateBalance(chatMessage)
    }
    addDayStamp(chatMessage)
    return chatMessage
}

fun aa.replaceMessage(chatMessageLocal: ChatMessageLocal, previousMessageLocal: ChatMessageLocal): ChatMessageLocal {
    this.a(aa.a {
        chatMessageLocal.msgId = previousMessageLocal.msgId
        chatMessageLocal.chatID = previousMessageLocal.chatID
        chatMessageLocal.sender = previousMessageLocal.sender
        chatMessageLocal.synced = false
        // Bumping lastUpdate by one keeps the replacement newer than the stored copy, so the
        // server-side comparison in syncMessageFromServer treats it as an update.
        chatMessageLocal.lastUpdate = previousMessageLocal.lastUpdate + 1
        this.c(chatMessageLocal)
    })
    recalculateBalance(chatMessageLocal)
    return chatMessageLocal
}

fun aa.resetMessageStatus(messageLocal: ChatMessageLocal, refreshSettle: Boolean) {
    this.a(aa.a {
        messageLocal.status = 0
        messageLocal.lastUpdate = System.currentTimeMillis()
        messageLocal.synced = false
        this.c(messageLocal)
    })
    if (refreshSettle) {
        refreshLastSettle(messageLocal.chatID)
    }
    if (messageLocal.isTransaction) {
        recalculateBalance(messageLocal)
    }
}

fun aa.createTransactionMessage(chat: ChatLocal, description: String,
                                synced: Boolean = false, lastUpdate: Long = System.currentTimeMillis()): ChatMessageLocal {
    val messageId = FirebaseDatabase.getInstance().chats().child(chat.chatID).push().key
    val message = ChatMessageLocal()
    this.a(aa.a {
        // The new message records the current net amount as a positive figure; paidBy says which
        // side owes. For example, lent 50 and borrowed 80 give balance -30, msg "30" and paidBy
        // the current user.
        val balance = chat.lentAmount - chat.borrowedAmount
        if (balance > 0) {
            message.paidBy = chat.userOpponentID()
        } else {
            message.paidBy = Hawk.get("uid")
        }
        message.isTransaction = true
        message.chatID = chat.chatID
        message.sender = Hawk.get("uid")
        message.synced = synced
        message.msg = Math.abs(balance).toString()
        message.lastUpdate = lastUpdate
        message.msgId = messageId
        message.description = description
        this.c(message)
    })
    recalculateBalance(message)
    addDayStamp(message)
    return message
}

fun aa.saveTransactionFromMessage(message: ChatMessage) {
    val chatMessage = ChatMessageLocal()
    this.a(aa.a {
        chatMessage.isTransaction = true
        chatMessage.chatID = message.chatID
        chatMessage.sender = message.sender
        chatMessage.synced = true
        chatMessage.lastUpdate = message.lastUpdate
        chatMessage.msgId = message.msgId
        chatMessage.msg = message.msg
        chatMessage.paidBy = message.paidBy
        chatMessage.description = message.description
        this.c(chatMessage)
    })
    recalculateBalance(chatMessage)
    addDayStamp(chatMessage)
}

fun aa.addDayStamp(messageLocal: ChatMessageLocal) {
    // Day stamps are the rows with an empty msg that are not transactions, and the newest of them
    // marks the last day that already has one.
    if (messageLocal.status != 0) {
        val messages = this.a(ChatMessageLocal::class.java).a("chatID", messageLocal.chatID)
                .a("msg", "")
                .a("isTransaction", false).a("lastUpdate", Sort.DESCENDING)
        val lastMessage = messages.firstOrNull()
        //if today's stamp already exists, don't add another one
        val lastCal = Calendar.getInstance()
        // With no stamp yet, the time 0 is always earlier than the message, so the first message
        // in a chat gets a stamp.
        lastCal.timeInMillis = lastMessage?.lastUpdate ?: 0
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = messageLocal.lastUpdate
        if (lastCal.timeInMillis < currentCal.timeInMillis) {
            val isSameDay = isSameDay(currentCal, lastCal)
            if (!isSameDay) {
                this.a(aa.a {
                    // The stamp is set to midnight of the message's day so that it sorts before
                    // every message from that day.
                    currentCal.set(currentCal.get(Calendar.YEAR),
                            currentCal.get(Calendar.MONTH),
                            currentCal.get(Calendar.DATE), 0, 0, 0)
                    val dayStamp = ChatMessageLocal()
                    dayStamp.msg = ""
                    dayStamp.isTransaction = false
                    dayStamp.synced = true
                    dayStamp.lastUpdate = currentCal.timeInMillis
                    // Deriving the stamp id from the message id gives one fixed id per triggering
                    // message.
                    dayStamp.msgId = "stamp" + messageLocal.msgId
                    dayStamp.chatID = messageLocal.chatID
                    dayStamp.sender = Hawk.get("uid")
                    this.c(dayStamp)
                })
            }
        }
    }
}

fun aa.updateChatTime(chatID: String, time: Long = 0L) {
    this.a(aa.a {
        val chat = this.a(ChatLocal::class.java).a("chatID", chatID).c() as ChatLocal
        com.c.b.f.c("Updating chat: $chatID with time $time from ${chat.lastUpdate}")
        // A time of 0 means "now".
        if (time == 0L)
            chat.lastUpdate = System.currentTimeMillis()
        else
            chat.lastUpdate = time
        it.c(chat)
    })
}

fun aa.updateLastSettle(chatID: String, time: Long) {
    this.a(aa.a {
        val chat = this.a(ChatLocal::class.java).a("chatID", chatID).c() as ChatLocal
        com.c.b.f.c("Updating last settle time for chat")
        chat.lastSettle = time
        it.c(chat)
    })
}

fun aa.refreshLastSettle(chatID: String) {
    this.a(aa.a { t ->
        val maxLastUpdate = this.a(ChatMessageLocal::class.java).a("chatID", chatID)
                .a("isTransaction", true)
                .a("amount", 0.0) // get settle transactions
                .b("status", 0).b("lastUpdate")
        val chat = this.a(ChatLocal::class.java).a("chatID", chatID).c() as ChatLocal
        com.c.b.f.d("Refreshing chat $chatID last settle from ${chat.lastSettle} to $maxLastUpdate")
        chat.lastSettle = maxLastUpdate?.toLong() ?: 0
        this.c(chat)
    })
}

fun aa.recalculateBalance(chatMessage: ChatMessageLocal) {
    val chat = this.a(ChatLocal::class.java).a("chatID", chatMessage.chatID).c() as ChatLocal
    // Only transactions with a non-zero status from the last settle time onward are counted, so
    // older debts drop out of the balance.
    val messages = this.a(ChatMessageLocal::class.java).a("chatID", chatMessage.chatID)
            .a("isTransaction", true)
            .b("status", 0).a("lastUpdate", chat.lastSettle).b()
    var lent = 0.0
    var borrowed = 0.0
    for (m in messages) {
        //reset lent and borrowed if settle transaction is encountered
        if (m.amount == 0.0) {
            lent = 0.0
            borrowed = 0.0
        }
        // Amounts the current user paid count as lent and everything else counts as borrowed;
        // balance is lent minus borrowed.
        if (m.paidBy.equals(Hawk.get<String>("uid"))) {
            lent = lent + m.amount
        } else {
            borrowed += m.amount
        }
    }
    this.a(aa.a{
        chat.lentAmount = lent
        chat.borrowedAmount = borrowed
        chat.balance = lent - borrowed
        Log.i("|||||----|||||", "Updating chat balance for charID ${chatMessage.chatID}")
        this.c(chat)
    })
}

fun aa.createNotification(message: ChatMessageLocal, opponentID: String): NotificationLocal {
    val notification = NotificationLocal()
    this.a(aa.a{
        notification.senderName = Hawk.get("UserName")
        notification.chatID = message.chatID
        notification.opponentID = opponentID
        notification.msgId = message.msgId
        this.c(notification)
    })
    return notification
}

fun aa.getBalanceDetails(): BalanceDetails {
    var youOwe = 0.0
    var youGet = 0.0
    val chats = this.a(ChatLocal::class.java).b()
    for (chat in chats) {
        // Each chat's balance is adjusted by the group debt between the same two users, and the
        // adjusted figure goes to youGet or youOwe depending on its sign. A balance of exactly 0
        // adds nothing to either.
        var balance = chat.lentAmount - chat.borrowedAmount
        // adjust chat balance with the group debt left between two users
        balance += getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID())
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
