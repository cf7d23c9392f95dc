/*
 * Builds offline writes through the real screens and checks that one sync run uploads them all.
 * The writes are a one-to-one chat with an unregistered contact holding a text and an entry, and a
 * group holding a text and an expense. writeOffline sets the database's connected flag to false
 * before any screen runs and back to true only after every screen is destroyed, so each write
 * waits locally. screen() chains the screens by returning the intent each one starts, so the
 * contact picker's intent opens the chat. The scheduled job and the push service started through
 * the GCM task each get a delivery test and a takeover test. The takeover tests first mark the
 * local chat as synced and seed Bob's online chat, then check that the sync adopts it.
 */
package com.oblenia.quickwallet.data.sync

import android.app.Activity
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.view.ViewGroup
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.TaskParams
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.*
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.realmModels.*
import com.oblenia.quickwallet.data.realmModels.groups.*
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import io.realm.RealmModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushToFirebaseJobTest {
    /**
     * JUnit makes a fresh test instance for each test, so these are looked up again per test, but
     * the database and Realm behind them keep data until resetDatabase.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseDatabase.getInstance()
    private val realm = Realm.getDefaultInstance()

    /** Runs a screen from the intent the phone would start, does [use] on it, and leaves it. */
    private fun <A : Activity> screen(type: Class<A>, intent: Intent, use: A.() -> Unit): Intent? {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // click handlers and views are live before [use] runs.
        val screen = Robolectric.buildActivity(type, intent).setup()
        screen.get().use()
        // Read before the activity is destroyed. nextStartedActivity also consumes the intent, so
        // the caller gets only what this screen started.
        val next = shadowOf(screen.get()).nextStartedActivity
        screen.pause().stop().destroy()
        return next
    }

    /**
     * Finds the row labelled [name] in rvContacts, clicks it, and then runs idle() so the click's
     * posted work has run before the next step.
     */
    private fun Activity.pick(name: String) = findViewById<ViewGroup>(R.id.rvContacts).awaitRows().row(name).performClick().also { idle() }

    /** A new user, offline: a chat with an unregistered contact with a text and an entry; a group with a text and an expense. */
    @Before
    fun writeOffline() {
        logIn()
        Hawk.put("chatTutorial", false)
        // Bob's number is the value later expected under users/me/chats, which shows the chat was
        // tied to his phone-book number.
        phoneContacts("Bob" to listOf("9123456789"), "Cara" to listOf("9000000002"))
        db.getReference("users/me").setValue(User().apply { uid = "me"; name = "Ann"; number = "+15550001" })
        // Marking the database as disconnected before any screen opens keeps every write below in
        // the local queues.
        db.getReference(".info/connected").setValue(false)
        idle()

        // Picking Bob in the chat flow must start the chat screen. The !! fails the setup if the
        // picker started nothing.
        val toChat = screen(SelectContactActivity::class.java, SelectContactActivity.createIntent("flowChat", null, app)) { pick("Bob") }
        screen(ChatActivity::class.java, toChat!!) {
            type(R.id.etMessage, "hi"); tap(R.id.btnSend)
            // An entry of 300 described as "taxi". Its description is one of the two texts
            // asserted for this chat.
            tap(R.id.btnAddTransaction); type(R.id.etAmount, "300"); type(R.id.etMessage, "taxi"); tap(R.id.btnSendAction)
        }
        val toGroup = screen(SelectContactActivity::class.java, SelectContactActivity.createIntent("flowGroup", null, app)) {
            // Bob and Cara plus Ann make the three group members counted in assertAllDelivered.
            pick("Bob"); pick("Cara"); type(R.id.etGroupName, "Trip"); tap(R.id.btnCreateGroup)
        }
        screen(GroupChatActivity::class.java, toGroup!!) {
            type(R.id.etMessage, "tickets?"); tap(R.id.btnSend)
            tap(R.id.btnAddTransaction); type(R.id.etAmount, "90"); type(R.id.etMessage, "dinner")
            tap(R.id.rBtnYou); dialogMember("You").performClick(); dialogDone()
            tap(R.id.rBtnSplitEqually); dialogDone()
            tap(R.id.btnSendAction)
        }
        // Only now does the app see a connection, after every offline screen has closed.
        db.getReference(".info/connected").setValue(true)
        idle()
    }

    @After
    fun resetDatabase() {
        db.getReference().removeValue()
    }

    /**
     * Reads a message list as a map of maps and keeps each message's description, or its msg when
     * it has none. For example, "taxi" comes from the entry's description and "hi" from the text's
     * msg. A set ignores the order of the push keys.
     */
    private fun texts(path: String) = (dbValue(path) as Map<*, *>).values.map { (it as Map<*, *>).let { m -> m["description"] ?: m["msg"] } }.toSet()

    private fun assertAllDelivered() {
        val chat = realm.where(ChatLocal::class.java).findFirst()!!
        val group = realm.where(GroupLocal::class.java).findFirst()!!
        // Bob has no account, so the upload must create a user for him flagged tempUser under the
        // chat's opponentId.
        assertEquals(true, dbValue("users/${chat.opponentId}/tempUser"))
        assertEquals("9123456789", dbValue("users/me/chats/${chat.chatID}"))
        assertEquals(setOf("hi", "taxi"), texts("messages/${chat.chatID}"))
        assertEquals(3, dbSnapshot("groups/${group.groupID}/members").children.count())
        assertEquals(setOf("tickets?", "dinner"), texts("group_chats/${group.groupID}"))
        // Counts the rows of one Realm model that still have isSynced false.
        fun <T : RealmModel> unsynced(queue: Class<T>) = realm.where(queue).equalTo("isSynced", false).findAll().size
        // The five sync queues, in the order users, chats, chat messages, groups, group messages,
        // must all be empty after one run.
        assertEquals(listOf(0, 0, 0, 0, 0), listOf(unsynced(UserLocal::class.java), unsynced(ChatLocal::class.java),
                unsynced(ChatMessageLocal::class.java), unsynced(GroupLocal::class.java), unsynced(GroupMessageLocal::class.java)))
        assertEquals(0, realm.where(NotificationLocal::class.java).findAll().size + realm.where(GroupNotificationLocal::class.java).findAll().size)
    }

    @Test
    fun oneRunOfTheScheduledJobDeliversEveryOfflineWrite() {
        // The offline writes must already have scheduled job 12345. getPendingJob returns null
        // otherwise, and the !! fails the test.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(12345)!!
        assertEquals(ComponentName(app, PushToFirebaseJob::class.java), job.service)
        val service = Robolectric.setupService(PushToFirebaseJob::class.java)
        service.onStartJob(null)
        idle()
        assertAllDelivered()
        // The job must report itself finished without asking JobScheduler to run it again.
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun oneRunOfThePushServiceFromTheGcmTaskDeliversThemToo() {
        // The GCM task must succeed and start the push service. The next line takes that start
        // intent so the push service runs from the same intent.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.setupService(SyncService::class.java).onRunTask(TaskParams(SyncService.tag)))
        val started = shadowOf(app).nextStartedService
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        val service = Robolectric.buildService(PushToFirebaseService::class.java, started).create().startCommand(0, 1).get()
        idle()
        assertAllDelivered()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Bob has signed up and has a chat with Ann online, and the local chat with him is already uploaded. */
    private fun bobsChatIsOnline() {
        // With the local chat already uploaded, no local chat waits for Bob. The sync therefore
        // has to use the chat he already has online.
        realm.executeTransaction { it.where(ChatLocal::class.java).findFirst()!!.isSynced = true }
        db.getReference("users/bob").setValue(User().apply { uid = "bob"; name = "Bob"; number = "9123456789" })
        // Bob's own chat list maps chat ID 5550001 to his number, and this is the entry the sync
        // is expected to find.
        db.getReference("users/bob/chats/5550001").setValue("9123456789")
    }

    private fun assertBobsOnlineChatIsTaken() {
        assertEquals(0, realm.where(UserLocal::class.java).equalTo("isSynced", false).findAll().size)
        // The chat must end up in Realm under Bob's online chat ID, with Ann as creator and Bob's
        // uid as opponent.
        assertEquals(listOf("me", "bob"), realm.where(ChatLocal::class.java).equalTo("chatID", "5550001").findFirst()!!.run { listOf(creatorId, opponentId) })
        assertEquals("bob", dbValue("chats/5550001/opponentId"))
    }

    @Test
    fun theJobTakesOverAChatBobHasOnlineWhenNoLocalChatWaitsForHim() {
        bobsChatIsOnline()
        val job = Robolectric.setupService(PushToFirebaseJob::class.java)
        job.onStartJob(null)
        idle()
        assertBobsOnlineChatIsTaken()
        assertTrue(shadowOf(job).isJobFinished)
    }

    @Test
    fun thePushServiceTakesOverAChatBobHasOnlineWhenNoLocalChatWaitsForHim() {
        bobsChatIsOnline()
        val service = Robolectric.buildService(PushToFirebaseService::class.java).create().startCommand(0, 1).get()
        idle()
        assertBobsOnlineChatIsTaken()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
