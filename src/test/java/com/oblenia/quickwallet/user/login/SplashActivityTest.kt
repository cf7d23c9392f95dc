/*
 * Runs SplashActivity for a logged-in user who has not synced yet. The address book is either the
 * Android contacts provider or the shared phoneContacts helper, and Firebase data is written
 * beforehand. The first test follows the sync end to end: the READ_CONTACTS request, importing
 * contacts, one-to-one chats and groups into Realm, and opening MainActivity. The others cover a
 * denied permission, a dropped connection and leaving early. setUp puts the user keys in Hawk
 * without isSynced, so each launch must sync, and tearDown clears the database root.
 */
package com.oblenia.quickwallet.user.login

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.View
import android.widget.TextView
import com.oblenia.quickwallet.R
import com.android.providers.contacts.ContactsProvider2
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.phoneContacts
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseDatabase.getInstance()

    @Before
    fun setUp() {
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+919876500000", "currency" to "₹", "CC" to "IN")
                .forEach { (k, v) -> Hawk.put(k, v) }
        Hawk.put("isLoggedIn", true)
    }

    @After
    fun tearDown() {
        db.getReference().removeValue()
    }

    /**
     * Adds a raw contact, then two data rows tied to it by RAW_CONTACT_ID: the display name and
     * the phone number, each tagged with its MIME type. ContactsProvider2 must be set up first, as
     * both tests using this helper do.
     */
    private fun addPhoneContact(name: String, number: String) {
        val id = ContentUris.parseId(app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues())!!)
        for (row in listOf(StructuredName.CONTENT_ITEM_TYPE to (StructuredName.DISPLAY_NAME to name), Phone.CONTENT_ITEM_TYPE to (Phone.NUMBER to number)))
            app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
                put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, row.first); put(row.second.first, row.second.second)
            })
    }

    @Test
    fun firstSyncAsksForContactsThenImportsThemAndDownloadsChatsAndGroupsThenOpensMain() {
        Robolectric.setupContentProvider(ContactsProvider2::class.java, ContactsContract.AUTHORITY)
        // Numbers are written with spaces, a dash and a +91 prefix, and the import stores them as
        // 9876543210 and 9123456789.
        addPhoneContact("Bob", "98765 43-210")
        addPhoneContact("Cara", "+91 91234 56789")
        // The user's chat c1 is keyed to Bob's number with +91, so Bob's contact should get chatID
        // c1 while Cara's gets none.
        db.getReference("users/me/chats/c1").setValue("+919876543210")
        db.getReference("chats/c1").setValue(Chat().apply { chatID = "c1"; creatorId = "bob"; creatorName = "Bob"; opponentId = "me"; opponentName = "Ann"; lastUpdate = 5 })
        db.getReference("messages/c1/m1").setValue(ChatMessage("lunch?", "bob", "m1").apply { chatID = "c1"; lastUpdate = 6 })
        // Groups are listed under the user's userGroups, and their messages sit under group_chats.
        db.getReference("users/me/userGroups/g1").setValue(true)
        db.getReference("groups/g1").setValue(Group().apply { groupID = "g1"; groupName = "Trip"; creatorID = "bob"; lastUpdate = 7 })
        db.getReference("group_chats/g1/gm1").setValue(GroupMessage().apply { msg = "tickets?"; groupID = "g1"; msgID = "gm1"; sender = "bob"; lastUpdate = 8 })

        val screen = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        val splash = screen.get()
        // A new user is asked; the system's dialog covers the screen until the user grants.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
        // Granting the permission and then pausing and resuming mimics the permission dialog
        // closing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        val realm = Realm.getDefaultInstance()
        // Maps each name to its number and chat id, so a single equality checks both the
        // normalized numbers and the chat link.
        val contacts = realm.where(LocalContact::class.java).findAll().associate { it.name to (it.phoneNo to it.chatID) }
        assertEquals(mapOf("Bob" to ("9876543210" to "c1"), "Cara" to ("9123456789" to null)), contacts)
        assertEquals("Bob", realm.where(ChatLocal::class.java).equalTo("chatID", "c1").findFirst()!!.creatorName)
        assertEquals("lunch?", realm.where(ChatMessageLocal::class.java).equalTo("msgId", "m1").findFirst()!!.msg)
        assertEquals("Trip", realm.where(GroupLocal::class.java).equalTo("groupID", "g1").findFirst()!!.groupName)
        assertEquals("tickets?", realm.where(GroupMessageLocal::class.java).equalTo("msgID", "gm1").findFirst()!!.msg)
        // Syncing sets isSynced and starts MainActivity; with that flag set, the launcher goes
        // straight to MainActivity.
        assertTrue(Hawk.get("isSynced", false))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aDeniedContactsPermissionIsAskedForAgainFromTheSheetAndAPermanentDenialOpensSettings() {
        Robolectric.setupContentProvider(ContactsProvider2::class.java, ContactsContract.AUTHORITY)
        val permission = Manifest.permission.READ_CONTACTS
        // The rationale flag is true, so this first pass is a refusal the user may still be asked
        // about again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        val splash = controller.get()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Instead of moving on, the progress text asks for the permission.
        assertEquals("Please grant Read Contacts permission", splash.findViewById<TextView>(R.id.tvSplashProgress).text.toString())

        // The rationale is now false, as after a permanent denial, and the sheet's btnNext asks
        // again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, false)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNext).performClick()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The alert's positive button opened the system's app details settings, and the progress
        // text still asks for the permission.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(splash).nextStartedActivity.action)
        assertEquals("Please grant Read Contacts permission", splash.findViewById<TextView>(R.id.tvSplashProgress).text.toString())
    }

    @Test
    fun aConnectionThatDropsAndReturnsOpensMainOnce() {
        phoneContacts()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The connection is dropped and then restored before the 5-second wait.
        db.getReference(".info/connected").setValue(false)
        shadowOf(Looper.getMainLooper()).idle()
        db.getReference(".info/connected").setValue(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // nextStartedActivity removes the intent it returns, so null on the second call means
        // MainActivity was started only once.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun leavingTheSplashBeforeItMovesOnOpensNothing() {
        phoneContacts()
        val screen = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Destroyed before the 5-second wait, so nothing is started and isSynced stays false.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(screen.get()).nextStartedActivity)
        assertFalse(Hawk.get("isSynced", false))
    }
}
