package com.oblenia.quickwallet.data.sync

import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Looper
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.TaskParams
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.dbSnapshot
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.NotificationLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupNotificationLocal
import com.oblenia.quickwallet.utils.scheduleSync
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushToFirebaseJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val database = FirebaseDatabase.getInstance()
    private lateinit var realm: Realm

    @Before
    fun saveOfflineRows() {
        Hawk.put("uid", "u1")
        Hawk.put("UserName", "Me")
        Hawk.put("UserNumber", "9876543210")
        database.getReference("users/u1").setValue(User().apply { uid = "u1"; name = "Me"; number = "9876543210" })
        realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.insertOrUpdate(ChatLocal().apply {
                chatID = "c1"; creatorId = "u1"; creatorName = "Me"; opponentId = "u2"; opponentName = "Ann"; opponentNumber = "9123456789"
            })
            it.insertOrUpdate(ChatMessageLocal("hi", "u1", "m1").apply { chatID = "c1" })
            it.insertOrUpdate(NotificationLocal().apply { msgId = "m1"; chatID = "c1"; opponentID = "u2"; senderName = "Me" })
            it.insertOrUpdate(GroupLocal().apply {
                groupID = "g1"; groupName = "Trip"; creatorID = "u1"
                members.add(GroupMemberLocal().apply { uid = "u1"; name = "Me"; number = "9876543210" })
                members.add(GroupMemberLocal().apply { uid = "t2"; name = "Bob"; number = "9000000000" })
            })
            it.insertOrUpdate(GroupMessageLocal().apply { msgID = "gm1"; groupID = "g1"; sender = "u1"; msg = "hello" })
            it.insertOrUpdate(GroupNotificationLocal().apply { msgID = "gm1"; groupID = "g1"; senderContact = "9876543210" })
        }
    }

    @After
    fun resetDatabase() {
        database.getReference().removeValue()
    }

    private fun <T> synced(type: Class<T>) where T : io.realm.RealmModel =
            realm.where(type).equalTo("isSynced", false).findAll().isEmpty()

    @Test
    fun scheduledJobPushesOfflineRowsAndMarksThemSynced() {
        scheduleSync(app)
        val scheduler = app.getSystemService(JobScheduler::class.java)
        val job = scheduler.getPendingJob(12345)!!
        assertEquals(ComponentName(app, PushToFirebaseJob::class.java), job.service)

        // The phone runs the job; unsynced groups end the first run with a reschedule, as their
        // members are looked up online first.
        val service = Robolectric.setupService(PushToFirebaseJob::class.java)
        service.onStartJob(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isRescheduleNeeded)

        assertEquals("Ann", dbSnapshot("chats/c1/opponentName").value)
        assertEquals("9123456789", dbSnapshot("users/u1/chats/c1").value)
        assertEquals("9876543210", dbSnapshot("users/u2/chats/c1").value)
        assertEquals("hi", dbSnapshot("messages/c1/m1/msg").value)
        assertEquals("u2", dbSnapshot("notifications/m1/opponentID").value)
        assertTrue(realm.where(NotificationLocal::class.java).findAll().isEmpty())
        assertTrue(synced(ChatLocal::class.java) && synced(ChatMessageLocal::class.java) && synced(GroupLocal::class.java))
        assertEquals(2, dbSnapshot("groups/g1/members").children.count())
        assertEquals(true, dbSnapshot("users/t2/tempUser").value)
        assertEquals(true, dbSnapshot("users/u1/userGroups/g1").value)

        val again = Robolectric.setupService(PushToFirebaseJob::class.java)
        again.onStartJob(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(again).isJobFinished)
        assertFalse(shadowOf(again).isRescheduleNeeded)
        assertEquals("hello", dbSnapshot("group_chats/g1/gm1/msg").value)
        assertEquals("9876543210", dbSnapshot("group_notifications/gm1/senderContact").value)
        assertTrue(synced(GroupMessageLocal::class.java))
        assertTrue(realm.where(GroupNotificationLocal::class.java).findAll().isEmpty())
    }

    @Test
    fun gcmTaskStartsThePushServiceWhichPushesTheSameRows() {
        val result = Robolectric.setupService(SyncService::class.java).onRunTask(TaskParams(SyncService.tag))
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, result)
        val started = shadowOf(app).nextStartedService
        assertEquals(PushToFirebaseService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(PushToFirebaseService::class.java, started).create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hi", dbSnapshot("messages/c1/m1/msg").value)
        assertTrue(synced(ChatMessageLocal::class.java))
        assertTrue(realm.where(NotificationLocal::class.java).findAll().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
