/*
 * Exercises the messaging service by starting it with MESSAGING_EVENT intents whose extras carry
 * string data. It covers chat texts, transactions, a settle that arrives ahead of an older entry,
 * group messages, and the token-refresh service. push() builds the Bundle and idles. chatPush()
 * supplies a full set of chat defaults that each test overrides with trailing pairs. setUp stores
 * a logged-in user "me" in Hawk. tearDown clears the database and resets the static
 * currentlyViewedChat, because the chat screen opened in one test would otherwise still count as
 * viewed in the next.
 */
package com.oblenia.quickwallet.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.utils.getChatsRef
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseDatabase.getInstance()
    private val realm = Realm.getDefaultInstance()

    @Before
    fun setUp() {
        // The same user keys that the other tests seed: uid, name, number, currency symbol and
        // country code.
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "9876543210", "currency" to "$", "CC" to "IN")
                .forEach { (k, v) -> Hawk.put(k, v) }
        Hawk.put("isLoggedIn", true)
    }

    @After
    fun tearDown() {
        db.getReference().removeValue()
        QuickSplitApplication.currentlyViewedChat = null
    }

    /** Delivers a data message as the messaging system does. */
    private fun push(vararg data: Pair<String, String>) {
        // putString replaces an existing key, so a pair given later wins. For example,
        // chatPush("t1", "msg" to "Lunch") sends "Lunch" in place of the default "hello".
        val extras = Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras))
                .create().startCommand(0, 1)
        idle()
    }

    /**
     * By default this is a plain text "hello" in chat c1 from sender "op", named Bob, with
     * lastUpdate 5.
     */
    private fun chatPush(msgId: String, vararg more: Pair<String, String>) = push("isGroup" to "false", "chatID" to "c1", "msg" to "hello",
            "sender" to "op", "msgId" to msgId, "isTransaction" to "false", "senderName" to "Bob", "lastUpdate" to "5", "status" to "1", *more)

    /**
     * The shadow NotificationManager returns every notification posted so far in this test, not
     * just the latest one.
     */
    private fun posted(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun chatMessageNotifiesAndItsTapOpensTheChatWhichThenSilencesIt() {
        // Here the chat exists only in the database, not in Realm, before the push arrives.
        db.getChatsRef().child("c1").setValue(Chat().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" })
        chatPush("m1")
        // single() fails if the push posted no notification or more than one.
        val note = posted().single()
        assertEquals("chat_quicksplit", note.channelId)
        assertEquals("Bob", note.title())
        assertEquals("hello", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The last saved intent is the one the notification's PendingIntent would fire when
        // tapped.
        val tap = shadowOf(note.contentIntent).savedIntents.last()
        assertEquals(ChatActivity::class.java.name, tap.component!!.className)
        assertEquals("c1", tap.getStringExtra("chatID"))
        val chat = Robolectric.buildActivity(ChatActivity::class.java, tap).setup().get()
        idle()
        assertEquals("Bob", chat.supportActionBar!!.title)

        // This second push arrives while the chat screen from the tap is open, so no new
        // notification titled Bob may appear.
        chatPush("m2", "msg" to "still there?")
        assertTrue(posted().none { it.title() == "Bob" })
    }

    @Test
    fun transactionIsAnnouncedSavedAndCountedUnlessNotificationsAreOff() {
        realm.executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; opponentId = "op"; opponentName = "Bob" }) }
        // Sender "op" paid 120. Here the chat exists only in Realm.
        chatPush("t1", "isTransaction" to "true", "amount" to "120", "paidBy" to "op", "description" to "Lunch", "msg" to "Lunch")
        assertEquals("Bob added a transaction", posted().single().title())
        assertEquals(120.0, realm.where(ChatMessageLocal::class.java).equalTo("msgId", "t1").findFirst()!!.amount, 0.0)
        // Because Bob paid 120, the stored balance is -120, meaning Ann owes that amount.
        assertEquals(-120.0, realm.where(ChatLocal::class.java).equalTo("chatID", "c1").findFirst()!!.balance, 0.0)

        Hawk.put("showNotification", false)
        // With showNotification false, this second transaction must post nothing, so the count
        // stays at 1, and it is not stored in Realm either.
        chatPush("t2", "isTransaction" to "true", "amount" to "80", "paidBy" to "me", "description" to "undefined")
        assertEquals(1, posted().size)
        assertNull(realm.where(ChatMessageLocal::class.java).equalTo("msgId", "t2").findFirst())
    }

    @Test
    fun aPushedSettleLeavesOutEntriesFromBeforeItThatArriveLaterAndTheDayGetsItsStamp() {
        realm.executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; opponentId = "op"; opponentName = "Bob" }) }
        // The settle has amount 0 and carries the settled 120.0 in msg. Its lastUpdate is later
        // than that of the entry pushed next.
        chatPush("s1", "isTransaction" to "true", "amount" to "0", "paidBy" to "op", "description" to "Paid in Cash", "msg" to "120.0", "lastUpdate" to "1700000000000")
        // This entry is 1,000,000 ms older than the settle but arrives after it. A balance of 0
        // below shows it is left out of the balance.
        chatPush("t1", "isTransaction" to "true", "amount" to "120", "paidBy" to "op", "description" to "Lunch", "msg" to "Lunch", "lastUpdate" to "1699999000000")
        assertEquals(0.0, realm.where(ChatLocal::class.java).equalTo("chatID", "c1").findFirst()!!.balance, 0.0)
        // The test counts rows in chat c1 with an empty msg as day stamps, and exactly one is
        // expected after both pushes.
        assertEquals(1, realm.where(ChatMessageLocal::class.java).equalTo("chatID", "c1").equalTo("msg", "").findAll().size)
    }

    @Test
    fun groupMessageIsReadFromTheDatabaseNotifiedAndStored() {
        // The push below carries only IDs, so the group and the message text must be read from
        // these database entries.
        db.getReference("groups/g1").setValue(Group().apply { groupID = "g1"; groupName = "Trip"; creatorID = "op"; lastUpdate = 10 })
        db.getReference("group_chats/g1/gm1").setValue(GroupMessage().apply {
            msg = "tickets booked"; groupID = "g1"; msgID = "gm1"; sender = "op"; lastUpdate = 11
        })
        push("isGroup" to "true", "groupID" to "g1", "msgId" to "gm1", "senderName" to "Bob", "senderContact" to "")
        val note = posted().single()
        assertEquals("groups_quicksplit", note.channelId)
        assertEquals("Trip", note.title())
        // The body joins the push's senderName and the stored message text as "name: text".
        assertEquals("Bob: tickets booked", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("tickets booked", realm.where(GroupMessageLocal::class.java).equalTo("msgID", "gm1").findFirst()!!.msg)
    }

    @Test
    fun refreshedTokenIsKeptAndWrittenToTheUserOnlyWhenLoggedIn() {
        // Starts the instance-ID service, reads users/me once, idles so the listener has fired,
        // and checks that Hawk's UserDeviceID holds the current token.
        fun refreshAndRead(): User? {
            Robolectric.buildService(MyFirebaseInstanceIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
            var user: User? = null
            db.getReference("users/me").addListenerForSingleValueEvent(object : ValueEventListener {
                // user stays null when the snapshot has no value.
                override fun onDataChange(snapshot: DataSnapshot) { user = snapshot.getValue(User::class.java) }
                override fun onCancelled(error: DatabaseError) {}
            })
            idle()
            assertEquals(FirebaseInstanceId.getInstance().token, Hawk.get<String>("UserDeviceID"))
            return user
        }
        Hawk.put("isLoggedIn", false)
        // Logged out, the token is still stored in Hawk, but nothing is written under users/me.
        assertNull(refreshAndRead())
        Hawk.put("isLoggedIn", true)
        // Deleting the instance ID makes the next token a new one, so the match below cannot come
        // from the first refresh.
        FirebaseInstanceId.getInstance().deleteInstanceId()
        assertEquals(FirebaseInstanceId.getInstance().token, refreshAndRead()!!.deviceId)
    }
}
