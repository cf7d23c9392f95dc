/*
 * Turns a group push payload into a system notification by looking up the group locally, reading
 * the group and the named chat message from Firebase, and choosing a notification kind from the
 * message's flags and status. handleGroupData starts the flow, and fetchGroup and resolveSender
 * lead into fetchMessage, whose callback picks one of the show functions. Each show function
 * builds through buildBuilder and buildContentIntent. The group and groupName fields are shared
 * state: they are set from the local copy or the fetched group, and the show functions read them
 * for titles and member names.
 */
package com.oblenia.quickwallet.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.app.Notification
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getPrimaryColor
import com.oblenia.quickwallet.utils.getWhiteTextColor
import com.oblenia.quickwallet.utils.groupChatsRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.toBitmap
import io.realm.Realm
import org.json.JSONObject

class GroupNotifier(private val context: Context) {

    /**
     * Replaced by the fetched copy inside fetchGroup's callback, so which value a show function
     * sees depends on which Firebase callback has already run.
     */
    var group: GroupLocal? = null
    var groupName: String? = null

    /**
     * Each payload key is read with JSONObject.get and cast to String, so a missing key throws and
     * a non-string value fails the cast.
     */
    fun handleGroupData(jsonObject: JSONObject) {
        val groupID = jsonObject["groupID"] as String

        val groupLocal = Realm.getDefaultInstance().where(GroupLocal::class.java)
                .equalTo("groupID", groupID)
                .findFirst()

        // For a group not yet stored, sender resolution waits until the fetch callback has written
        // the group, so the notification has a name to show. For a known group, the local copy
        // fills the fields at once, and the refresh and the message fetch run side by side.
        if (groupLocal == null) {
            fetchGroup(jsonObject, groupID, true)
        } else {
            group = groupLocal
            groupName = groupLocal.groupName
            fetchGroup(jsonObject, groupID, false)
            resolveSender(jsonObject, groupID)
        }
    }

    /**
     * Status 0 gives the "deleted" wording, and any other status reaching here reads as "added".
     * Settle-up messages are handed to showSettleNotification instead.
     */
    private fun showTransactionNotification(message: GroupMessageLocal, senderName: String) {

        if (message.isSettle) {
            showSettleNotification(message, senderName)
        } else {
            Logger.i("Creating transaction notification")

            var content = senderName + " added a transaction"
            if (message.status == 0) {
                content = senderName + " deleted a transaction"
            }

            val style = NotificationCompat.InboxStyle()
                    .setBigContentTitle(groupName)
                    .addLine(content)
                    .addLine("Amount: " + message.amount.formatCurrency())

            if (message.description != null && message.description!!.isNotEmpty()) {
                style.addLine("Description: " + message.description)
            }

            val notification = buildBuilder(true, senderName)
                    .setTicker(groupName)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(groupName)
                    .setContentIntent(buildContentIntent(message, message.msgID.hashCode()))
                    .setStyle(style)
                    .setContentText(content + "\nAmount: " + message.amount.formatCurrency())
                    .build()

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Using the msgID hash as both the notification id and the PendingIntent request code
            // means a later notice about the same message replaces the earlier one instead of
            // stacking.
            val notificationID = if (message.msgID != null) message.msgID.hashCode() else 0
            notificationManager.notify(notificationID, notification)
        }
    }

    /**
     * Names only the first payer and the first splitter, matching each uid against the group's
     * members and preferring the local contact name over the member's own name.
     */
    private fun showSettleNotification(message: GroupMessageLocal, senderName: String) {
        Logger.i("Creating settle up notification")

        var payer: String? = ""
        var splitter: String? = ""

        // With no group loaded, or no member whose uid matches, payer and splitter stay empty
        // strings, giving text such as " paid 10 to ".
        group?.members?.forEach { member ->
            if (message.payers?.get(0)?.uid?.equals(member.uid) == true) {
                payer = LocalContact.getLocalContactNameFromNumber(member.number, member.uid) ?: member.name
            }
            if (message.splitters?.get(0)?.uid?.equals(member.uid) == true) {
                splitter = LocalContact.getLocalContactNameFromNumber(member.number, member.uid) ?: member.name
            }
        }

        var content = senderName + " settled up: "
        var details = "$payer paid ${message.amount.formatCurrency()} to $splitter"

        // A deletion reorders the sentence so it leads with the amount.
        if (message.status == 0) {
            content = "$senderName deleted a settle up transaction: "
            details = "${message.amount.formatCurrency()} paid by $payer to $splitter"
        }

        val style = NotificationCompat.InboxStyle()
                .setBigContentTitle(groupName)
                .addLine(content)
                .addLine(details)

        val notification = buildBuilder(true, senderName)
                .setTicker(groupName)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(groupName)
                .setContentIntent(buildContentIntent(message, message.msgID.hashCode()))
                .setStyle(style)
                .setContentText("$content$details")
                .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationID = message.msgID?.hashCode() ?: 0
        notificationManager.notify(notificationID, notification)
    }

    /**
     * Shows the new amount and description, plus the prior values when they differ. The prior
     * values come from the stored copy, which fetchMessage reads before syncMessage overwrites it.
     */
    private fun showEditNotification(message: GroupMessageLocal, previous: GroupMessageLocal, senderName: String) {
        val content = senderName + " edited a transaction"

        val style = NotificationCompat.InboxStyle()
                .setBigContentTitle(groupName)
                .addLine(content)
                .addLine("Amount: " + message.amount.formatCurrency())

        if (message.description != null && message.description!!.isNotEmpty()) {
            style.addLine("Description: " + message.description)
        }

        // The description only counts as changed when the new one is non-null. An amount that
        // stays the same with a description going from "a" to "b" adds the previous block, but "a"
        // to null does not.
        if (message.amount != previous.amount || (message.description != null && message.description != previous.description)) {
            style.addLine("Previous Transaction:")
                    .addLine("Amount: " + previous.amount.formatCurrency())

            if (previous.description != null && previous.description!!.isNotEmpty()) {
                style.addLine("Description: " + previous.description)
            }
        }

        val notification = buildBuilder(true, senderName)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(groupName)
                .setContentIntent(buildContentIntent(message, message.msgID.hashCode()))
                .setStyle(style)
                .setContentText(content + "\nAmount: " + message.amount.formatCurrency())
                .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationID = message.msgID?.hashCode() ?: 0
        notificationManager.notify(notificationID, notification)
    }

    /**
     * The id and request code come from the groupID hash, so each new chat message in a group
     * replaces that group's single chat notification.
     */
    private fun showGroupNotification(message: GroupMessageLocal, senderName: String) {
        val notification = buildBuilder(false, senderName)
                .setTicker(groupName)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(groupName)
                .setContentIntent(buildContentIntent(message, message.groupID.hashCode()))
                .setContentText("$senderName: ${message.msg}")
                .build()

        // No chat notification while this group's chat is the one currently open
        val groupId = QuickSplitApplication.ConnectivityChecker.getOpenGroupChatId()
        // The notification is still built when suppressed; it is only not posted.
        if (groupId == null || groupId != message.groupID) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationID = message.groupID?.hashCode() ?: 0
            notificationManager.notify(notificationID, notification)
        }
    }

    /**
     * The parent stack of GroupChatActivity is pushed first, so pressing back from the opened chat
     * follows its declared parents. FLAG_CANCEL_CURRENT drops any pending intent with the same
     * request code, so the newest message's intent is the one delivered.
     */
    private fun buildContentIntent(message: GroupMessageLocal, requestCode: Int): PendingIntent {
        val intent = GroupChatActivity.createIntentForGroupId(message.groupID!!, "flowNotification", context)
        // SINGLE_TOP with CLEAR_TOP reuses a chat instance already on the stack instead of
        // stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        return TaskStackBuilder.create(context).run {
            addParentStack(GroupChatActivity::class.java)
            addNextIntent(intent)
            getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }

    /**
     * Makes a single read of the group node. A snapshot with no group writes nothing, and for a
     * new group no notification follows.
     */
    private fun fetchGroup(jsonObject: JSONObject, groupID: String, isNewGroup: Boolean) {
        FirebaseDatabase.getInstance().groupsRef()
                .child(groupID)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot?) {
                        val groupFirebase = dataSnapshot?.getValue(Group::class.java)
                        if (groupFirebase != null) {
                            Realm.getDefaultInstance().executeTransaction(Realm.Transaction { realm ->
                                group = GroupLocal(groupFirebase)
                                // The stored copy is read inside the same transaction, before the
                                // write, so the lastUpdate comparison sees the old state.
                                val oldLocalGroup = Realm.getDefaultInstance().where(GroupLocal::class.java)
                                        .equalTo("groupID", groupID)
                                        .findFirst()

                                // The name is taken from the fetched group even when that group
                                // ends up not being stored.
                                groupName = group?.groupName
                                // Store the fetched group only when it is newer than the local copy
                                if (oldLocalGroup == null || oldLocalGroup.lastUpdate < group?.lastUpdate ?: 0L) {
                                    Logger.i("Adding group: $groupID")
                                    if (oldLocalGroup != null) {
                                        // Carries over the stored balance, so the overwrite keeps
                                        // it rather than the fetched value.
                                        group?.balance = oldLocalGroup.balance
                                    }
                                    realm.insertOrUpdate(group)
                                }
                            })
                            // Runs only after the transaction has finished, so a new group is in
                            // Realm and groupName is set before the message is fetched.
                            if (isNewGroup) resolveSender(jsonObject, groupID)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError?) {
                        // On failure the error is only logged, and for a new group no notification
                        // is shown.
                        logDatabaseError(databaseError)
                    }
                })
    }

    /**
     * Read errors are ignored here, so a failed read shows nothing and stores nothing.
     */
    private fun fetchMessage(groupID: String, msgID: String, senderName: String) {
        FirebaseDatabase.getInstance().groupChatsRef()
                .child(groupID)
                .child(msgID)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError?) {}

                    override fun onDataChange(dataSnapshot: DataSnapshot?) {
                        val message = dataSnapshot?.getValue(GroupMessage::class.java)
                        if (message != null) {
                            val messageLocal = GroupMessageLocal(message)
                            // Any message without the transaction flag is treated as plain chat.
                            if (!messageLocal.isTransaction) {
                                showGroupNotification(messageLocal, senderName)
                            } else {
                                // This lookup must happen before syncMessage below, because
                                // afterwards it would return the new version and edits could not
                                // show previous values.
                                val previous = Realm.getDefaultInstance().where(GroupMessageLocal::class.java)
                                        .equalTo("msgID", msgID)
                                        .findFirst()

                                Logger.i("previous: ${previous?.lastUpdate}    new : ${messageLocal.lastUpdate}")
                                if (previous != null) {
                                    // For a message already stored, status 2 means an edit and
                                    // statuses 0 and 1 give the add or delete notice. Any other
                                    // status shows nothing but is still synced. A message not yet
                                    // stored always gets the transaction notice, whatever its
                                    // status.
                                    if (messageLocal.status == 2) {
                                        showEditNotification(messageLocal, previous, senderName)
                                    } else if (messageLocal.status == 0 || messageLocal.status == 1) {
                                        showTransactionNotification(messageLocal, senderName)
                                    }
                                } else {
                                    showTransactionNotification(messageLocal, senderName)
                                }
                            }

                            // Runs after the notification is chosen, whether or not one was
                            // posted.
                            Realm.getDefaultInstance().syncMessage(messageLocal)
                        }
                    }
                })
    }

    /**
     * Starts from the payload's senderName and switches to the local contact's name when
     * senderContact, trimmed and formatted, matches a stored phone number and that contact has a
     * non-empty name.
     */
    private fun resolveSender(jsonObject: JSONObject, groupID: String) {
        val msgID = jsonObject["msgId"] as String
        var senderName = jsonObject["senderName"] as String
        val senderContact = jsonObject["senderContact"] as String

        if (senderContact.isNotEmpty()) {
            val contact = Realm.getDefaultInstance()
                    .where(LocalContact::class.java)
                    .equalTo(LocalContact.COLUMN_PHONE, senderContact.trim().formatPhoneNumber().trim())
                    .findFirst()
            if (contact?.name != null && contact.name!!.isNotEmpty()) {
                senderName = contact.name!!
            }
        }

        fetchMessage(groupID, msgID, senderName)
    }

    /**
     * Every notification here uses the "groups_quicksplit" channel with low priority and
     * auto-cancel. Transaction notices pass true to get the launcher icon, and chat notices get a
     * 192 by 192 tile showing the sender name's first character.
     */
    private fun buildBuilder(useAppIcon: Boolean, senderName: String): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, "groups_quicksplit")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_transaction_white)
                .setColor(context.getPrimaryColor())
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_LOW)

        if (useAppIcon) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        } else {
            // Round avatar with the sender's initial
            builder.setLargeIcon(com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .width(192)
                    .height(192)
                    .textColor(context.getWhiteTextColor())
                    .endConfig()
                    .buildRect("" + senderName[0], context.getPrimaryColor()).toBitmap())
        }

        // The category is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE)
        }

        return builder
    }
}
