/*
 * Tests the friends list that MainActivity shows after showFriends(), working from four Realm
 * chats and one group debt. The tests cover row texts and totals, the lent, borrowed and
 * hide-settled filters, the settings switch, phone-book names, listener removal after destroy, and
 * swipe-to-settle. setUp seeds Hawk and Realm. friends() launches the activity, and the helpers
 * read the visible text of rows and drive the RecyclerView with synthetic touches. Each assertion
 * reads only rows that are attached to the RecyclerView, so it checks what is laid out on screen.
 */
package com.oblenia.quickwallet.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.Transaction
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var realm: Realm

    @Before
    fun setUp() {
        // ratingThreshold Long.MIN_VALUE is the value MainActivityTest expects once the rating
        // prompt has been answered, so the dialog checks here see only dialogs the list opens.
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN",
                "isLoggedIn" to true, "ratingThreshold" to Long.MIN_VALUE).forEach { (k, v) -> Hawk.put(k, v) }
        realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            // Bob owes 50, Ann owes Cat 20, Dan is settled, Eve owes 10 in chat but Ann owes her 40 in a group
            listOf(Triple("Bob", 50.0, 0.0), Triple("Cat", 0.0, 20.0), Triple("Dan", 0.0, 0.0), Triple("Eve", 10.0, 0.0)).forEachIndexed { i, (name, lent, borrowed) ->
                r.insertOrUpdate(ChatLocal().apply { chatID = "c$name"; creatorId = "me"; creatorName = "Ann"; opponentId = name
                    // lastUpdate counts down from 40 (Bob 40, Cat 39, Dan 38, Eve 37), which
                    // matches the order in `all` that the list must show.
                    opponentName = name; lentAmount = lent; borrowedAmount = borrowed; lastUpdate = 40L - i })
            }
            // Together with Eve's 10 in chat, this group debt of 40 makes Eve a net borrower of
            // 30.
            r.insertOrUpdate(GroupLocal().apply { groupID = "g1"; groupName = "Trip"; balance = -40.0 })
            r.insertOrUpdate(Transaction("Eve", "me", 40.0, "g1").apply { msgID = "" })
        }
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    // The expected row order when no filter is on.
    private val all = listOf("Bob", "Cat", "Dan", "Eve")

    // Idles once after setup and again after showFriends, so Realm results and database callbacks
    // have reached the adapter before a test reads rows.
    private fun friends(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
            .also { idle(); it.get().showFriends(); idle() }

    // Walks the view tree depth-first and collects the text of each TextView that is itself
    // VISIBLE. Visibility is checked only on the TextView, so a visible TextView inside a hidden
    // parent still counts.
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun MainActivity.rv() = findViewById<RecyclerView>(R.id.rvMessages)
    // Only attached children are listed, that is, the rows currently laid out.
    private fun MainActivity.rows() = rv().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun MainActivity.names() = rows().map { it.findViewById<TextView>(R.id.tvChatName).text.toString() }
    // first() throws when no row carries [name], which fails the test.
    private fun MainActivity.row(name: String) = rows().first { it.findViewById<TextView>(R.id.tvChatName).text == name }
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Checks the title of the newest dialog, picks pay-in-cash, and idles so the settle is written
    // before the caller asserts.
    private fun pay(title: String) = ShadowDialog.getLatestDialog().run {
        assertEquals(title, findViewById<TextView>(R.id.tvAmount).text.toString())
        findViewById<View>(R.id.llPayCash).performClick()
        idle()
    }

    // Finds the chat's settle message. Its msg holds the amount that was settled, for example
    // "20.0" for Cat.
    private fun settle(chatID: String) = realm.where(ChatMessageLocal::class.java).equalTo("chatID", chatID).equalTo("description", "Paid in Cash").findFirst()!!

    private fun MainActivity.swipe(name: String) {
        val (rv, row) = rv() to row(name)
        // Presses at x=10, moves to 60 and then to 80% of the list width, and lifts there, all at
        // the row's vertical centre. This drags the row right across most of the list.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to rv.width * .8f, MotionEvent.ACTION_UP to rv.width * .8f))
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.top + row.height / 2f, 0))
        idle()
    }

    @Test
    fun chatsShowTheirBalancesFiltersSelectAsTheCodeSaysAndATapOpensTheChat() {
        val controller = friends()
        val a = controller.get()
        assertEquals(all, a.names())
        // The first three visible texts are the amount, the name and the lent line, in that order.
        assertEquals(listOf("$50", "Bob", "Lent: $50"), texts(a.row("Bob")).take(3))
        assertTrue("All settled up!" in texts(a.row("Dan")))
        // Eve's row and the totals add her group debt to the chat balance
        assertTrue(texts(a.row("Eve")).containsAll(listOf("- $30", "Lent: $10", "Borrowed: $40")))
        // The totals use each friend's net balance. Lent is Bob's 50 alone, since Eve nets to -30.
        // Borrowed is Cat's 20 plus Eve's 30, which gives 50.
        assertEquals(listOf("$50", "$50"), listOf(a.text(R.id.tvTitleLentAmount), a.text(R.id.tvTitleBorrowedAmount)))

        a.click(R.id.rlLentToolbar)
        assertEquals(listOf("Bob"), a.names())
        assertEquals("Displaying lent transactions only. SHOW ALL", a.text(R.id.tvShowAll))
        a.click(R.id.rlBorrowedToolbar)
        // Eve appears under borrowed because her net balance is -30, even though she has a lent
        // amount in chat.
        assertEquals(listOf("Cat", "Eve"), a.names())
        a.click(R.id.tvShowAll)
        assertEquals(all, a.names())
        a.click(R.id.ivMenu)
        // The popup's hide-settled action removes Dan, the only chat with a zero balance.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_hide_settled, 0)
        idle()
        assertEquals(listOf("Bob", "Cat", "Eve"), a.names())
        // a change to a chat the filter leaves out keeps the filtered list
        realm.executeTransaction { it.where(ChatLocal::class.java).equalTo("chatID", "cDan").findFirst()!!.upiAddress = "dan@upi" }
        idle()
        assertEquals(listOf("Bob", "Cat", "Eve"), a.names())
        // Tapping the title clears the filter and brings all four rows back.
        a.click(R.id.tvTitle)
        assertEquals(all, a.names())

        // the settings switch hides the settled chats once the list is back in front
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The list is paused while the settings switch changes, so the new value only reaches it
        // through the resume that follows.
        controller.pause()
        settings.findViewById<View>(R.id.rlHideSettled).performClick()
        controller.resume()
        idle()
        assertEquals(listOf("Bob", "Cat", "Eve"), a.names())

        a.row("Bob").performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The tapped row's ChatLocal travels to ChatActivity as the parcelable extra "extra_chat".
        assertEquals("cBob", chat.getParcelableExtra<ChatLocal>("extra_chat")!!.chatID)
    }

    @Test
    fun aChatPartnerInThePhoneBookIsListedUnderTheContactsNameAndServerUpdatesKeepTheLastSettle() {
        realm.executeTransaction {
            it.insertOrUpdate(LocalContact().apply { name = "Meena"; phoneNo = "9833344444" })
            // A local lastSettle of 30, which the server chat below does not set, must survive the
            // server update.
            it.where(ChatLocal::class.java).equalTo("chatID", "cBob").findFirst()!!.lastSettle = 30
        }
        val db = FirebaseDatabase.getInstance()
        // The server stores Bob's number with a dash, yet the row below takes the contact name
        // Meena, whose stored number has no dash.
        db.getReference("users/me/chats/cBob").setValue("98333-44444")
        db.getReference("chats/cBob").setValue(Chat().apply { chatID = "cBob"; creatorId = "me"; creatorName = "Ann"; opponentId = "Bob"; opponentName = "Bob"; lastUpdate = 100 })
        val controller = friends()
        assertEquals(listOf("Meena", "Cat", "Dan", "Eve"), controller.get().names())
        assertEquals(30L, realm.where(ChatLocal::class.java).equalTo("chatID", "cBob").findFirst()!!.lastSettle)

        // once the screen is gone, the chat's server updates no longer reach its listener
        controller.pause().stop().destroy()
        db.getReference("chats/cBob/lastUpdate").setValue(200)
        idle()
        // The 100 written earlier was applied while the screen was alive. The 200 written after
        // destroy was not, so the value stays 100.
        assertEquals(100L, realm.where(ChatLocal::class.java).equalTo("chatID", "cBob").findFirst()!!.lastUpdate)
    }

    @Test
    fun swipingARowWithABalanceSettlesItAndARowWithoutOneComesBack() {
        val a = friends().get()
        a.swipe("Dan")
        // Dan has no balance, so swiping shows no dialog and the row snaps back.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertTrue("All settled up!" in texts(a.row("Dan")))

        a.swipe("Cat")
        pay("Pay $20 to Cat")
        assertEquals("20.0", settle("cCat").msg)
        assertTrue("All settled up!" in texts(a.row("Cat")))

        // Eve has both a chat balance and a group balance, so swiping first asks whether to settle
        // the group too.
        a.swipe("Eve")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Do you wish to settle up group expenses as well with Eve?" in texts(ask.window!!.decorView))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After a yes, the payment covers her net 30. The chat settle records only the chat's
        // 10.0, and the group receives its own "Paid in Cash" settle.
        pay("Pay $30 to Eve")
        assertEquals("10.0", settle("cEve").msg)
        assertTrue(realm.where(GroupMessageLocal::class.java).equalTo("groupID", "g1").findAll().any { it.isSettle && it.msg == "Paid in Cash" })
        assertTrue("All settled up!" in texts(a.row("Eve")))
    }
}
