/*
 * Checks what starting the application sets up under Robolectric: the Realm schema version, the
 * stored country code, an online flag that follows Firebase's .info/connected value, and two
 * notification channels. A second test runs the default Realm migration over each version step and
 * lists which of three fields exist afterwards.
 */
package com.oblenia.quickwallet

import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import io.realm.DynamicRealm
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickSplitApplicationTest {

    @After
    fun resetDatabase() {
        // Clears the whole database after each test, so values written here, such as the connected
        // flag, do not carry into the next test.
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    @Test
    fun startSetsUpStoresConnectionAndChannels() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is QuickSplitApplication)

        assertEquals(3L, Realm.getDefaultConfiguration().schemaVersion)
        assertEquals("IN", Hawk.get<String>("CC"))

        // The connection change is delivered on the main looper. The looper is idled before
        // isOnline is read, and again after the flag is set to false.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(QuickSplitApplication.isOnline)
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(QuickSplitApplication.isOnline)

        val manager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel("chat_quicksplit"))
        assertNotNull(manager.getNotificationChannel("groups_quicksplit"))
    }

    @Test
    fun migrationAddsTheFieldsOfEachVersionStep() {
        val config = Realm.getDefaultConfiguration()
        fun migrated(from: Long, to: Long): List<String> {
            val realm = DynamicRealm.getInstance(config)
            config.migration.migrate(realm, from, to)
            return listOf("GroupMessageLocal.type", "ChatMessageLocal.type", "ChatLocal.upiAddress").filter {
                val (type, field) = it.split(".")
                realm.schema.get(type).hasField(field)
            }
        }
        // The step from 1 to 2 gives the two type fields, and the step from 2 to 3 gives
        // upiAddress on top of them.
        assertEquals(listOf("GroupMessageLocal.type", "ChatMessageLocal.type"), migrated(1, 2))
        assertEquals(listOf("GroupMessageLocal.type", "ChatMessageLocal.type", "ChatLocal.upiAddress"), migrated(2, 3))
    }
}
