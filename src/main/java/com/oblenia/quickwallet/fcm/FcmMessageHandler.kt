/*
 * Turns an incoming push payload, a JSONObject whose fields are all strings, into a stored chat
 * message and a system notification. onMessageReceived looks the chat up in Realm. If the chat is
 * missing, it fetches it once from Firebase and stores it before parsing; otherwise it starts a
 * chat sync and parses at once. parseMessage picks a chat, transaction, edit or settle
 * notification and then saves the message through syncMessageFromServer. Every notification shares
 * createNotificationBuilder for styling and createContentIntent for the tap target. Ids come from
 * the msgId hash for transactions and the chatID hash for chat messages, so a later notice with
 * the same id replaces the earlier one.
 */
package com.oblenia.quickwallet.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.utils.addDayStamp
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getPrimaryColor
import com.oblenia.quickwallet.utils.getWhiteTextColor
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.recalculateBalance
import com.oblenia.quickwallet.utils.syncChatToLocal
import com.oblenia.quickwallet.utils.syncMessageFromServer
import com.oblenia.quickwallet.utils.toBitmap
import io.realm.Realm
import org.json.JSONObject

/**
 * appContext supplies the notification service, the resources and the pending intents for every
 * notification built here.
 */
class FcmMessageHandler(private val appContext : Context) {

    private class SaveMessageTransaction(private val realm: Realm, private val message: ChatMessageLocal) : Realm.Transaction {
        override fun execute(realm: Realm?) {
            this.realm.insertOrUpdate(message)
        }
    }

    /**
     * The payload must hold "chatID" as a String: JSONObject.get throws JSONException when the key
     * is missing, and the cast fails on any other type.
     */
    fun onMessageReceived(userInfo : JSONObject){
        val chatID : String = userInfo.get("chatID") as String

        // local copy is missing. Add chat details here and then parse the message.
        if(Realm.getDefaultInstance().where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst() == null){
            // fetchAndSaveChat is asynchronous and calls parseMessage from its callback, so
            // returning here keeps the message from being parsed twice or before its chat exists.
            fetchAndSaveChat(userInfo, chatID)
            return
        }
        // The chat sync is started but not awaited, so parseMessage runs straight away against the
        // current local chat.
        FirebaseDatabase.getInstance().syncChatToLocal(chatID)
        parseMessage(userInfo, chatID)
    }

    /**
     * Chooses the wording from status: 0 reads as a deletion and any other value as an addition.
     */
    private fun showTransactionNotification(message : ChatMessageLocal, senderName : String, status : Int){
        Logger.i("Creating transaction notification")

        // An amount of exactly 0.0 marks a settlement, which gets its own wording instead.
        if(message.amount == 0.0){
            showSettleNotification(message, senderName, status)
            return
        }

        val title : String =
                if(status == 0) senderName + " deleted a transaction"
                else senderName + " added a transaction"
        val inboxStyle = NotificationCompat.InboxStyle()

        // Shows "You" when the user id stored in Hawk matches the payer, and the sender's name
        // otherwise.
        val paidByStr = if(Hawk.get<String?>("uid").equals(message.paidBy)) "You" else senderName

        inboxStyle.setBigContentTitle(title)
        // The same amount and payer text is reused below as the collapsed content text.
        inboxStyle.addLine("Amount: ${message.amount.formatCurrency()}          \nPaid By: $paidByStr")

        // The description line is added only when it is non-null and non-empty.
        if(message.description != null && message.description!!.length > 0){
            inboxStyle.addLine( "Description: ${message.description}")
        }

        val notification = createNotificationBuilder(true, senderName)     //Sender Name
                .setTicker(title) // ticker text
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)   //title
                .setContentIntent(createContentIntent(message, senderName,message.msgId.hashCode()))
                .setStyle(inboxStyle)
                .setContentText("Amount: ${message.amount.formatCurrency()}          \nPaid By: $paidByStr")
                .build()
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The msgId hash is also the pending-intent request code, so a later notice for the same
        // transaction replaces this one.
        manager.notify(message.msgId.hashCode(), notification)

    }

    /**
     * Lists the new amount, payer and description, then the previous ones. Unlike the other
     * builders, it sets no big content title on the inbox style.
     */
    private fun showEditedTransactionNotification(message: ChatMessageLocal, previousMessage: ChatMessageLocal, senderName: String) {
        val inboxStyle = NotificationCompat.InboxStyle()

        val paidByStr = if(Hawk.get<String?>("uid").equals(message.paidBy)) "You" else senderName

        inboxStyle.addLine("Amount: ${message.amount.formatCurrency()}          \nPaid By: $paidByStr")

        if(message.description != null && message.description!!.length > 0){
            inboxStyle.addLine( "Description: ${message.description}")
        }

        inboxStyle.addLine("Previous Transaction:")

        // A previous payer other than the current user is labelled with the current sender's name.
        val oldPaidByStr: String = if(Hawk.get<String?>("uid").equals(previousMessage.paidBy)) "You" else senderName
        inboxStyle.addLine("Amount: ${previousMessage.amount.formatCurrency()}          \nPaid By: $oldPaidByStr")

        if(previousMessage.description != null && previousMessage.description!!.length > 0){
            inboxStyle.addLine( "Description: ${previousMessage.description}")
        }

        val title = senderName + " edited a transaction"

        val notification = createNotificationBuilder(true, senderName)     //Sender Name
                .setTicker(title) // ticker text
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)   //title
                .setContentIntent(createContentIntent(message, senderName,message.msgId.hashCode()))
                .setStyle(inboxStyle)
                .setContentText("Amount: ${message.amount.formatCurrency()}          \nPaid By: $paidByStr")
                .build()
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(message.msgId.hashCode(), notification)
    }

    /**
     * Status 0 means the settlement was removed, and any other status means it was made.
     */
    private fun showSettleNotification(message : ChatMessageLocal, senderName : String, status : Int){
        var title : String = senderName + " settled up."
        var text =  "Any pending balance between you and $senderName is now clear"

        if(status == 0){
            title = senderName + " removed settle transaction."
            text = "You may now have pending balance with $senderName"
        }

        val inboxStyle = NotificationCompat.InboxStyle()

        inboxStyle.setBigContentTitle(title)
        inboxStyle.addLine(text)

        val notification = createNotificationBuilder(true,senderName)     //Sender Name
                .setTicker(title) // ticker text
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)   //title
                .setContentIntent(createContentIntent(message, senderName, message.msgId.hashCode()))
                .setContentText(text)
                .setStyle(inboxStyle)
                .build()
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(message.msgId.hashCode(), notification)

    }

    /**
     * Has no app-icon large image. It uses a letter tile and is keyed by the chatID hash, so new
     * messages in one chat replace that chat's single notification.
     */
    private fun showChatNotification(message : ChatMessageLocal, senderName : String){
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.setBigContentTitle(senderName)
        inboxStyle.addLine(message.msg)

        val notification = createNotificationBuilder(false, senderName)     //Sender Name
                .setTicker(senderName) // ticker text
                .setWhen(System.currentTimeMillis())
                .setContentTitle(senderName)   //title
                .setContentIntent(createContentIntent(message, senderName,message.chatID.hashCode()))
                .setContentText(message.msg)
                .setStyle(inboxStyle)
                .build()
        // no notification while the same chat is open
        val openChatId = QuickSplitApplication.ConnectivityChecker.getOpenChatId()
        // The notification is built in every case but posted only when no chat is open or a
        // different chat is open.
        if(openChatId == null || !openChatId.equals(message.chatID)) {
            val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(message.chatID.hashCode(), notification)
        }
    }

    /**
     * Opens the default Realm, hands the message to syncMessageFromServer and closes the instance
     * afterwards.
     */
    private fun saveMessage(m : ChatMessageLocal){
        val realm : Realm = Realm.getDefaultInstance()
        realm.syncMessageFromServer(m)
        realm.close()
    }

    private fun createContentIntent(message: ChatMessageLocal, senderName: String, notificationID : Int): PendingIntent {
        // The non-null assertion throws NullPointerException if the message has no chatID, which
        // parseMessage always sets before any notification.
        val intent = ChatActivity.createIntentForChatId(message.chatID!!, senderName, "flowNotification", appContext)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val stackBuilder = TaskStackBuilder.create(appContext)
        // Builds a back stack from the parents declared for ChatActivity, so Back from the opened
        // chat goes up the app hierarchy.
        stackBuilder.addParentStack(ChatActivity::class.java)

        stackBuilder.addNextIntent(intent)
        // FLAG_CANCEL_CURRENT discards any pending intent with the same request code, so the
        // newest extras are the ones delivered.
        return stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun createNotificationBuilder(needImage: Boolean, senderName: String): NotificationCompat.Builder {
        // Every notification uses the "chat_quicksplit" channel, auto-cancels on tap and is posted
        // at low priority.
        val builder = NotificationCompat.Builder(appContext, "chat_quicksplit")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_transaction_white)
                .setColor(appContext.getPrimaryColor())
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_LOW)

        if(needImage){
            builder.setLargeIcon(BitmapFactory.decodeResource(appContext.resources, R.mipmap.ic_launcher))
        }else{
            // Takes the sender's first character, so an empty senderName throws
            // StringIndexOutOfBoundsException.
            val chatFirstName : String = senderName[0] + ""
            // Draws a 192 by 192 tile with that character in white text on the primary colour.
            val drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(192).height(192).textColor(appContext.getWhiteTextColor()).endConfig().buildRect(chatFirstName,appContext.getPrimaryColor())
            builder.setLargeIcon(drawable.toBitmap())
        }


        // The message category is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE)
        }

        return builder
    }

    /**
     * Reads the chat once from Firebase. If the read is cancelled, only the error is logged, and
     * the message is neither parsed nor saved.
     */
    private fun fetchAndSaveChat(userInfo: JSONObject, chatID: String){
        val database = FirebaseDatabase.getInstance()
        database.getChatsRef().child(chatID).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError?) {
                logDatabaseError(error)
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                val chat: Chat? = snapshot?.getValue(Chat::class.java)
                // A snapshot that does not decode to a Chat drops the message silently.
                if (chat != null) {
                    Realm.getDefaultInstance().executeTransaction(object : Realm.Transaction {

                        override fun execute(realm: Realm) {
                            val localM = ChatLocal(chat)

                            val previous = realm.where(ChatLocal::class.java).equalTo("chatID",localM.chatID).findFirst()

                            // Writes only a chat that is new or has a newer lastUpdate. For
                            // example, a stored lastUpdate of 100 against a server value of 150 is
                            // replaced, while a server value of 90 leaves the stored row
                            // untouched.
                            if (previous == null || previous.lastUpdate < localM.lastUpdate) {
                                Logger.i("Adding chat: ${chatID}")

                                // Carries the stored balance, lent, borrowed, last-settle and UPI
                                // fields into the server copy, so the overwrite does not reset
                                // them.
                                if(previous != null){
                                    localM.balance = previous.balance
                                    localM.lentAmount = previous.lentAmount
                                    localM.borrowedAmount = previous.borrowedAmount
                                    localM.lastSettle = previous.lastSettle
                                    localM.upiAddress = previous.upiAddress
                                }

                                localM.isSynced = true
                                realm.insertOrUpdate(localM)
                            }
                        }
                    })
                    // Runs whenever the chat decoded, whether or not the row above was written.
                    parseMessage(userInfo,chatID)
                }
            }
        })
    }

    private fun parseMessage(userInfo: JSONObject, chatID: String){
        // Every field arrives as a string. A missing key throws from get, and the numeric
        // conversions below throw NumberFormatException on malformed text.
        val msg : String = userInfo.get("msg") as String
        val uid : String = userInfo.get("sender") as String
        val msgId : String = userInfo.get("msgId") as String
        // toBoolean is true only for "true" in any letter case, so "TRUE" counts as a transaction
        // and "1" does not.
        val isTransaction : Boolean = (userInfo.get("isTransaction") as String).toBoolean()
        val senderName : String = userInfo.get("senderName") as String
        val lastUpdate : Long = (userInfo.get("lastUpdate") as String).toLong()
        val status : Int = (userInfo.get("status") as String).toInt()

        val messageL: ChatMessageLocal
        if(!isTransaction){
            messageL =  ChatMessageLocal(msg, uid, msgId)
            messageL.chatID = chatID
            showChatNotification(messageL, messageL.getSenderName(senderName))
        }else{
            // An amount of "0" becomes 0.0, which later routes to the settle notification.
            var amount = (userInfo.get("amount") as String).toDouble()
            var paidBy = userInfo.get("paidBy") as String
            var desc = userInfo.get("description") as String?

            if(desc.equals("undefined", true)) desc = null

            messageL = ChatMessageLocal(msg, uid, amount, desc, paidBy, msgId)
            messageL.chatID = chatID

            // A stored message with the same msgId marks this payload as an update to a known
            // transaction, not a new one.
            val previous = Realm.getDefaultInstance().where(ChatMessageLocal::class.java).equalTo("msgId", msgId).findFirst()
            Logger.i("previous: ${previous?.lastUpdate}    new : ${lastUpdate}")

            // For a known transaction, status 2 shows the edit notice and 0 or 1 the delete or add
            // notice. Any other status posts nothing but is still saved.
            if(previous != null){
                // status 2 marks an edit, 0 a deletion
                if(status == 2){
                    showEditedTransactionNotification(messageL, previous, messageL.getSenderName(senderName))
                }else if(status == 0 || status == 1){
                    showTransactionNotification(messageL, messageL.getSenderName(senderName), status)
                }
            } else{
                // A transaction seen for the first time always notifies, with status 0 worded as a
                // deletion.
                showTransactionNotification(messageL, messageL.getSenderName(senderName), status)
            }
        }
        // Status, timestamp and the synced flag are set after the notification and before saving,
        // so the stored row carries the server's values.
        messageL.status = status
        messageL.lastUpdate = lastUpdate
        messageL.isSynced = true
        saveMessage(messageL)
    }
}
