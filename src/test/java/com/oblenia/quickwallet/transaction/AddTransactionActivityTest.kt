/*
 * Exercises AddTransactionActivity under Robolectric. Contacts are picked through the search
 * field's ContactListAdapter, and an amount is paid and split through the radio buttons' dialogs.
 * The results are checked in the toast, in the Firebase messages under each chat and in the local
 * Realm rows. The shared test helpers log in and fill the phone's contacts before open builds the
 * screen, and tearDown clears the Firebase root.
 */
package com.oblenia.quickwallet.transaction

import android.view.*
import android.widget.AutoCompleteTextView
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.*
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.UserChat
import io.realm.Realm
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddTransactionActivityTest {

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    /** Opens the screen once the phone's contacts have loaded and picks the named ones. */
    private fun open(vararg names: String): AddTransactionActivity {
        val a = Robolectric.buildActivity(AddTransactionActivity::class.java).setup().get()
        val search = a.findViewById<AutoCompleteTextView>(R.id.tvSearchContact)
        idleUntil { search.adapter != null }
        val contacts = search.adapter as ContactListAdapter
        for (name in names) {
            // first throws if no contact has that name. Each pick inflates a fresh row for that
            // index and clicks its rlContact.
            val i = (0 until contacts.count).first { contacts.getContact(it).name == name }
            contacts.getView(i, null, search.parent as ViewGroup)!!.findViewById<View>(R.id.rlContact).performClick()
            idle()
        }
        return a
    }

    /** Sends 90 for [message], paid by the user and split equally among all. */
    private fun sendPaidByYouSplitEqually(a: AddTransactionActivity, message: String) {
        // With the user and two contacts, 90 split equally is 30 each, the 30.0 the first test
        // expects in every chat entry.
        a.type(R.id.etAmount, "90")
        a.type(R.id.etMessage, message)
        a.tap(R.id.rBtnYou); dialogMember("You").performClick(); dialogDone()
        a.tap(R.id.rBtnSplitEqually); dialogDone()
        a.tap(R.id.btnSendAction)
    }

    @Test
    fun anExpenseWithTwoContactsBecomesAnEntryInEachOneToOneChat() {
        logIn()
        // Bob has two numbers, so picking him raises a dialog to choose one. alice already has
        // chat c1, linked by her number through UserChat.
        phoneContacts("Bob" to listOf("98765-43210", "9123456789"), "alice" to listOf("9000000001"))
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "u2"; opponentName = "alice" })
            it.insertOrUpdate(UserChat("c1", "9000000001"))
        }
        val a = open("alice", "Bob")
        // The number row is found with its dash removed.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rvList).row("9876543210").performClick()
        idle()
        // The selected list shows Bob before alice, the reverse of the order they were picked in.
        assertEquals(listOf("Bob", "alice"), texts(a.findViewById(R.id.rvSelectedContacts)))

        // a registered number that begins with Bob's is someone else's
        FirebaseDatabase.getInstance().getReference("users/u3").setValue(mapOf("uid" to "u3", "name" to "Carl", "number" to "98765432101"))
        sendPaidByYouSplitEqually(a, "dinner")

        assertEquals("Added transactions", lastToast())
        assertTrue(a.isFinishing)
        // Bob had no chat, so sending created one, found here by his name.
        val bobChat = realm.where(ChatLocal::class.java).equalTo("opponentName", "Bob").findFirst()!!
        for (chatID in listOf("c1", bobChat.chatID)) {
            // single() requires exactly one message in each of the two chats.
            val entry = (dbValue("messages/$chatID") as Map<*, *>).values.single() as Map<*, *>
            assertEquals(listOf(30.0, "me", "dinner", true), listOf(entry["amount"], entry["paidBy"], entry["msg"], entry["transaction"]))
        }
    }

    @Test
    fun offlineTheExpenseIsReportedOnceBothEntriesAreSaved() {
        logIn()
        phoneContacts("Bob" to listOf("9123456789"), "alice" to listOf("9000000001"))
        // The connection flag is false, and the test expects a single toast once both local
        // messages exist, not one toast per chat.
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(false)
        val a = open("alice", "Bob")
        sendPaidByYouSplitEqually(a, "taxi")

        assertEquals("Added transactions", lastToast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(2, Realm.getDefaultInstance().where(ChatMessageLocal::class.java).equalTo("msg", "taxi").findAll().size)
    }

    @Test
    fun sumsThatMissTheTotalOnlyByRoundingAreAccepted() {
        logIn()
        // There are six contacts, P1 to P6, each with a number ending in its own digit. With the
        // user that makes 7 people, and 100/7 ≈ 14.2857 has no exact decimal share.
        val people = (1..6).map { "P$it" }
        phoneContacts(*people.map { it to listOf("900000000${it.last()}") }.toTypedArray())
        // Gives the user 33.4 and P1 and P2 33.3 each, then closes the dialog. It is used for both
        // the payers and the split in the manual pass.
        val thirds = { amountOf("You", "33.4"); amountOf("P1", "33.3"); amountOf("P2", "33.3"); dialogDone() }
        for (manually in listOf(false, true)) { // 100 split equally among 7, then thirds of 33.4, 33.3 and 33.3
            // Each pass builds its own screen and picks all six contacts again.
            val a = open(*people.toTypedArray())
            a.type(R.id.etAmount, "100")
            // Manual pass: several payers with the three amounts, then a manual split with the
            // same three.
            if (manually) { a.tap(R.id.rBtnOpponent); thirds(); a.tap(R.id.rBtnSplitManually); thirds() }
            else { a.tap(R.id.rBtnYou); dialogMember("You").performClick(); dialogDone(); a.tap(R.id.rBtnSplitEqually); dialogDone() }
            a.tap(R.id.btnSendAction)
            assertEquals("Added transactions", lastToast())
        }
    }

    @Test
    fun anEmptyAddressBookSaysSo() {
        logIn()
        // With no contacts at all, open picks none and only the toast is checked.
        phoneContacts()
        open()
        assertEquals("No contacts in your contact list.", lastToast())
    }
}
