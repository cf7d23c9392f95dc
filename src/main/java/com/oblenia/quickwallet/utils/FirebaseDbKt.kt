/*
 * Extension functions on FirebaseDatabase that build chat, user, message and notification objects
 * and write them under the top-level "chats", "users", "messages" and "notifications" nodes,
 * returning the object passed to setValue. New records take a client-generated push() key, while
 * the upload functions rewrite a record from its local Realm copy under its existing key. The
 * current user's id, name and device id are read from Hawk under "uid", "UserName" and
 * "UserDeviceID", so those must be stored before calling functions that use them. syncChatToLocal
 * is the only function here that reads from the database, copying one chat into Realm.
 */
package com.oblenia.quickwallet.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.Notification
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.NotificationLocal
import com.oblenia.quickwallet.data.realmModels.UserLocal
import io.realm.Realm

/**
 * Stores the value under users/<userID>/chats/<chatID>, so a user's chats node maps chat ids to
 * these strings; createTempUser can write such a map in one go.
 */
fun FirebaseDatabase.saveChatNumber(userID : String, chatID : String, number : String) {
    getUsersRef().child(userID).child("chats").child(chatID).setValue(number)
}

fun FirebaseDatabase.getChatsRef(): DatabaseReference {
    return this.getReference("chats")
}

fun FirebaseDatabase.getUsersRef(): DatabaseReference {
    return this.getReference("users")
}

fun FirebaseDatabase.getMessagesRef(): DatabaseReference {
    return this.getReference("messages")
}

fun FirebaseDatabase.getNotificationsRef(): DatabaseReference {
    return this.getReference("notifications")
}

fun FirebaseDatabase.getConnectionRef(): DatabaseReference {
    return this.getReference("connection")
}

/**
 * The current user from Hawk becomes the creator and the given user the opponent. The push() key
 * is set as chatID before the write, so the stored record holds its own id.
 */
fun FirebaseDatabase.createChat(user: User): Chat {
    val chat = Chat()
    chat.creatorId = Hawk.get("uid")
    chat.creatorName = Hawk.get("UserName")

    chat.opponentId = user.uid
    chat.opponentName = user.name

    chat.lastUpdate = System.currentTimeMillis()

    val key: String
    key = getChatsRef().push().key
    chat.chatID = key
    getChatsRef().child(key).setValue(chat)
    return chat
}

/**
 * Only the shared chat fields are sent, under the chat's existing id; balance and settlement
 * fields stay local, which is why syncChatToLocal carries them over from the existing Realm row.
 */
fun FirebaseDatabase.uploadChat(chatLocal: ChatLocal): Chat? {
    val chat = Chat()
    chat.creatorId = chatLocal.creatorId
    chat.creatorName = chatLocal.creatorName
    chat.opponentId = chatLocal.opponentId
    chat.opponentName = chatLocal.opponentName
    chat.lastUpdate = chatLocal.lastUpdate
    chat.chatID = chatLocal.chatID
    getChatsRef().child(chatLocal.chatID).setValue(chat)
    return chat
}

/**
 * Reads the chat once, then upserts a ChatLocal built from it inside a Realm transaction on the
 * default instance. A missing or unparsable snapshot gives a null chat and leaves Realm untouched.
 */
fun FirebaseDatabase.syncChatToLocal(chatID: String) {
    getChatsRef().child(chatID).addListenerForSingleValueEvent(object: ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot?) {
            val chat: Chat? = snapshot?.getValue(Chat::class.java)
            chat?.let { remoteChat ->
                Realm.getDefaultInstance().use { it.executeTransaction(Realm.Transaction { realm ->
                    with(ChatLocal(remoteChat)) {

                        // this is the new ChatLocal built from the remote chat, so the lookup
                        // finds any existing row with the same id.
                        val localChat = realm.where(ChatLocal::class.java).equalTo("chatID", this.chatID).findFirst() as ChatLocal?

                        // Only store the remote chat when it is new or newer than the local copy
                        if(localChat == null || localChat.lastUpdate < lastUpdate) {
                            com.orhanobut.logger.Logger.i("Adding chat: $chatID")
                            // Example: local lastUpdate 1000, remote 2000, so the remote chat
                            // wins, but these five values are taken from the local row so the
                            // upsert keeps them rather than those built from the remote chat.
                            localChat?.let {
                                balance = it.balance
                                lentAmount = it.lentAmount
                                borrowedAmount = it.borrowedAmount
                                lastSettle = it.lastSettle
                                upiAddress = it.upiAddress
                            }
                            // Marks the stored row as matching the remote copy.
                            isSynced = true
                            realm.insertOrUpdate(this)
                        }
                    }
                }) }
            }

        }

        // A failed read is only logged; nothing is written to Realm.
        override fun onCancelled(error: DatabaseError?) {
            logDatabaseError(error)
        }
    })
}




/**
 * Creates a placeholder user with isTempUser true. Without userID a new push key is used; with
 * one, the write replaces whatever is stored at that id. The phone is passed through
 * formatPhoneNumber and then trimmed.
 */
fun FirebaseDatabase.createTempUser(phone: String, name: String, userID: String? = null, map : HashMap<String, String>? = null): User {
    val user = User()

    user.chats = map

    user.name = name
    user.number = phone.formatPhoneNumber().trim()
    user.isTempUser = true

    if(userID == null){
        user.uid = getUsersRef().push().key
    }
    else {
        user.uid = userID
    }
    getUsersRef().child(user.uid).setValue(user)
    return user
}

/**
 * name, number and uid must be non-null, or the !! throws NullPointerException before anything is
 * written; isTempUser is always set to true here.
 */
fun FirebaseDatabase.uploadUser(userLocal: UserLocal): User? {
    val user = User()
    user.name = userLocal.name!!
    user.number = userLocal.number!!
    user.isTempUser = true
    user.uid = userLocal.uid!!
    getUsersRef().child(userLocal.uid).setValue(user)
    return user
}

/**
 * The phone is only trimmed, not formatted as in createTempUser. The given userID is kept as
 * firebaseId while uid is a new push key, so the two ids differ.
 */
fun FirebaseDatabase.createUser(phone: String, name: String, userID: String, countryCode: String): User? {
    val user = User()
    user.name = name
    user.number = phone.trim()
    user.isTempUser = false
    user.countryCode = countryCode
    val key = getUsersRef().push().key
    user.firebaseId = userID
    user.uid = key
    user.deviceId = Hawk.get("UserDeviceID")
    getUsersRef().child(key).setValue(user)
    return user
}

/**
 * Fills msgId and chatID on the passed object itself, writes it to messages/<chatID>/<msgId> and
 * returns that same object.
 */
fun FirebaseDatabase.sendMessage(chatID: String, chatMessage: ChatMessage): ChatMessage {
    val key = getChatsRef().child(chatID).push().key
    chatMessage.msgId = key
    chatMessage.chatID = chatID

    getMessagesRef().child(chatID).child(key).setValue(chatMessage)
    return chatMessage
}

/**
 * Rewrites a local message at its existing msgId. amount, description and paidBy are copied only
 * for transactions, so plain messages keep ChatMessage's own values for them.
 */
fun FirebaseDatabase.uploadMessage(message: ChatMessageLocal): ChatMessage? {
    val chatMessage = ChatMessage()
    chatMessage.isTransaction = message.isTransaction

    if (message.isTransaction) {
        chatMessage.amount = message.amount
        chatMessage.description = message.description
        chatMessage.paidBy = message.paidBy
    }

    chatMessage.sender = message.sender
    chatMessage.msg = message.msg
    chatMessage.chatID = message.chatID
    chatMessage.lastUpdate = message.lastUpdate
    chatMessage.msgId = message.msgId
    chatMessage.status = message.status
    getMessagesRef().child(message.chatID).child(message.msgId).setValue(chatMessage)
    return chatMessage
}

fun FirebaseDatabase.updateMessage(messageLocal: ChatMessageLocal, message: ChatMessage): ChatMessage? {
    message.msgId = messageLocal.msgId
    message.chatID = messageLocal.chatID
    message.sender = messageLocal.sender
    // Example: a local lastUpdate of 1000 is written as 1001, so the stored record is strictly
    // newer than the copy it was based on.
    message.lastUpdate = messageLocal.lastUpdate + 1
    getMessagesRef().child(message.chatID).child(message.msgId).setValue(message)
    return message
}

/**
 * Writes status and lastUpdate as two separate child values, so the message's other remote fields
 * stay as they are.
 */
fun FirebaseDatabase.updateMessageStatus(messageLocal: ChatMessageLocal, recieverOffline: Boolean) {
    getMessagesRef().child(messageLocal.chatID).child(messageLocal.msgId).child("status").setValue(0)
    getMessagesRef().child(messageLocal.chatID).child(messageLocal.msgId).child("lastUpdate").setValue(System.currentTimeMillis())
}

/**
 * Records a settlement as a transaction message for the chat's balance.
 */
fun FirebaseDatabase.createSettlementMessage(chat: ChatLocal, description: String): ChatMessage? {
    val key = getChatsRef().child(chat.chatID).push().key
    val message = ChatMessage()

    // Example: lent 500, borrowed 200 gives 300, so the opponent is paidBy; lent 100, borrowed 400
    // gives -300, so the current user is paidBy. A balance of zero also picks the current user.
    val balance = chat.lentAmount - chat.borrowedAmount

    if (balance > 0) {
        message.paidBy = chat.userOpponentID()
    } else {
        message.paidBy = Hawk.get("uid")
    }
    message.isTransaction = true
    message.chatID = chat.chatID
    message.sender = Hawk.get("uid")
    // The message text carries the absolute amount, 300 in both examples above, with direction
    // held in paidBy.
    message.msg = Math.abs(balance).toString() + ""
    message.msgId = key
    message.description = description
    message.lastUpdate = System.currentTimeMillis()

    getMessagesRef().child(chat.chatID).child(key).setValue(message)
    return message
}

/**
 * Notifications are keyed by msgId, so there is one per message and a second call for the same
 * message replaces the first.
 */
fun FirebaseDatabase.sendNotification(message: ChatMessage, opponentID: String): Notification {
    val notification = Notification()
    notification.senderName = Hawk.get("UserName")
    notification.chatID = message.chatID
    notification.opponentID = opponentID
    notification.msgId = message.msgId
    notification.lastUpdate = System.currentTimeMillis()

    getNotificationsRef().child(notification.msgId).setValue(notification)

    return notification
}

/**
 * Same as sendNotification but takes its ids from a local message.
 */
fun FirebaseDatabase.sendMessageNotification(messageLocal: ChatMessageLocal, opponentID: String): Notification {
    val notification = Notification()
    notification.senderName = Hawk.get("UserName")
    notification.chatID = messageLocal.chatID
    notification.opponentID = opponentID
    notification.msgId = messageLocal.msgId
    notification.lastUpdate = System.currentTimeMillis()

    getNotificationsRef().child(notification.msgId).setValue(notification)

    return notification
}

/**
 * lastUpdate is set to the upload time instead of keeping the local value, and the record is
 * written under the local msgId.
 */
fun FirebaseDatabase.uploadNotification(notificationLocal: NotificationLocal): Notification {
    val notification = Notification(notificationLocal)
    notification.lastUpdate = System.currentTimeMillis()
    getNotificationsRef().child(notificationLocal.msgId).setValue(notification)
    return notification
}
