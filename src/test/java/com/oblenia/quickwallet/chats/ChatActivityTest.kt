/*
 * Drives the chat screen under Robolectric against a seeded Realm chat "c1" between "me" and "op".
 * It checks what reaches the screen, Realm and Firebase. Each test opens the activity with the
 * same intent and acts through view clicks. It then idles the main looper so listeners and writes
 * finish before its asserts. Rows are found by their visible text. The tests cover sending
 * messages and entries, editing and deleting with the balance line, the tutorial and offline
 * sending, the date filter, and settling in cash or by UPI.
 */
package com.oblenia.quickwallet.chats

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.NotificationLocal
import com.oblenia.quickwallet.utils.CurrencyEditText
import com.oblenia.quickwallet.utils.createMessage
import com.oblenia.quickwallet.utils.getMessagesRef
import com.oblenia.quickwallet.utils.getNotificationsRef
import com.oblenia.quickwallet.utils.getUsersRef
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private val db = FirebaseDatabase.getInstance()
    private lateinit var realm: Realm
    private lateinit var chat: ChatLocal

    @Before
    fun setUp() {
        // Seeds the session keys a logged-in user has. chatTutorial is set to false, and only the
        // tutorial test deletes it to see the overlays.
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN")
                .forEach { (k, v) -> Hawk.put(k, v) }
        Hawk.put("chatTutorial", false)
        realm = Realm.getDefaultInstance()
        chat = ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }
        realm.executeTransaction { it.insertOrUpdate(chat) }
        // Marks the opponent as a registered user. The invite test removes this node to make the
        // invite line show.
        db.getUsersRef().child("op").child("tempUser").setValue(false)
    }

    @After
    fun tearDown() {
        db.getReference().removeValue()
    }

    /**
     * setup() takes the activity through create, start and resume before the test acts on it.
     */
    private fun open(): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.createIntentForChatId("c1", "Bob", "flowHome", RuntimeEnvironment.getApplication())).setup().get()

    private fun ChatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ChatActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /**
     * Unlike the shared texts helper, this one keeps text untrimmed and keeps blank strings, so
     * exact strings such as the double space in "owes You  $" can be matched. Only hidden
     * TextViews are skipped; a hidden group is still searched.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(a: ChatActivity) = a.findViewById<ViewGroup>(R.id.rvMessages).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun row(a: ChatActivity, text: String) = rows(a).first { text in texts(it) }

    /**
     * Opens the entry form, fills amount and note, and sends. The paid-by radio keeps its default
     * unless byOpponent is set, and the first test shows that default as "Paid by You".
     */
    private fun addEntry(a: ChatActivity, amount: String, note: String, byOpponent: Boolean) {
        a.click(R.id.btnAddTransaction)
        a.findViewById<CurrencyEditText>(R.id.etAmount).setText(amount)
        a.findViewById<EditText>(R.id.etMessage).setText(note)
        if (byOpponent) a.findViewById<RadioGroup>(R.id.radioPaidBy).check(R.id.rBtnOpponent)
        a.click(R.id.btnSendAction)
    }

    /**
     * Fires once during idle(). The !! fails if the listener has not run by then.
     */
    private fun read(ref: DatabaseReference): DataSnapshot {
        var snapshot: DataSnapshot? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        idle()
        return snapshot!!
    }

    private fun storedChat() = realm.where(ChatLocal::class.java).findFirst()!!
    private fun stored(msg: String) = realm.where(ChatMessageLocal::class.java).equalTo("msg", msg).findFirst()

    @Test
    fun messagesAndEntriesShowSyncAndMoveTheBalance() {
        val a = open()
        a.findViewById<EditText>(R.id.etMessage).setText("hello")
        a.click(R.id.btnSend)
        val hello = stored("hello")!!
        assertTrue("hello" in texts(row(a, "hello")))
        assertEquals("hello", read(db.getMessagesRef().child("c1").child(hello.msgId!!)).getValue(ChatMessage::class.java)!!.msg)
        assertTrue(read(db.getNotificationsRef().child(hello.msgId!!)).exists())

        // 500 paid by me and 200 paid by Bob leave Bob owing 500 minus 200 = 300.
        addEntry(a, "500", "dinner", byOpponent = false)
        addEntry(a, "200", "taxi", byOpponent = true)
        assertTrue(texts(row(a, "dinner")).containsAll(listOf("$500", "Paid by You")))
        assertTrue("Paid by Bob" in texts(row(a, "taxi")))
        assertEquals("Bob owes You  $300", a.text(R.id.tvPendingBalance))

        row(a, "dinner").performClick()
        row(a, "dinner").findViewById<View>(R.id.btnEdit).performClick()
        // An empty amount must be refused with the toast. The entry is then opened for editing
        // again and sent with 800.
        a.findViewById<CurrencyEditText>(R.id.etAmount).setText("")
        a.click(R.id.btnSendAction)
        assertEquals("Please enter a valid transaction", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastText).text)
        row(a, "dinner").performClick()
        row(a, "dinner").findViewById<View>(R.id.btnEdit).performClick()
        a.findViewById<CurrencyEditText>(R.id.etAmount).setText("800")
        a.click(R.id.btnSendAction)
        // With 800 against Bob's 200, Bob owes 600.
        assertEquals(800.0, stored("dinner")!!.amount, 0.0)
        assertEquals("Bob owes You  $600", a.text(R.id.tvPendingBalance))

        row(a, "taxi").performClick()
        // Deleting needs the confirm dialog's positive button. Removing the 200 entry leaves Bob
        // owing the whole 800.
        row(a, "taxi").findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(rows(a).none { "taxi" in texts(it) })
        assertEquals("Bob owes You  $800", a.text(R.id.tvPendingBalance))

        // A message written straight to Firebase, not through the screen, must still appear as a
        // row once the looper is idled.
        db.getMessagesRef().child("c1").child("m9").setValue(ChatMessage("hi from Bob", "op", "m9")
                .apply { chatID = "c1"; lastUpdate = System.currentTimeMillis() })
        idle()
        assertTrue("hi from Bob" in texts(row(a, "hi from Bob")))
    }

    @Test
    fun firstOpenRunsTutorialAndUnregisteredOpponentGetsInviteAndOfflineMessages() {
        // Removing the opponent's user node and the chatTutorial key, and setting .info/connected
        // to false, makes this a first, unregistered and offline open.
        db.getUsersRef().child("op").removeValue()
        Hawk.delete("chatTutorial")
        db.getReference(".info/connected").setValue(false)
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.rvMessages).visibility)
        val decor = a.window.decorView as ViewGroup
        // Each tutorial step is the newest child of the decor view, and clicking it moves to the
        // next step. The message list is hidden until all three steps are dismissed.
        for (title in listOf("Enter your message here", "Add transactions", "Messages and transactions")) {
            val overlay = decor.getChildAt(decor.childCount - 1)
            assertTrue(title in texts(overlay))
            overlay.performClick()
        }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rvMessages).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.llDemoTransaction).visibility)
        assertEquals("Bob is not on QuickSplit. INVITE NOW!", a.text(R.id.tvInviteUser))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvInviteUser).visibility)

        a.findViewById<EditText>(R.id.etMessage).setText("offline hello")
        a.click(R.id.btnSend)
        val local = stored("offline hello")!!
        // Offline, the message is saved and shown but marked unsynced. Nothing is written under c1
        // in Firebase, and no NotificationLocal is stored.
        assertFalse(local.isSynced)
        assertTrue("offline hello" in texts(row(a, "offline hello")))
        assertFalse(read(db.getMessagesRef().child("c1")).exists())
        assertEquals(0, realm.where(NotificationLocal::class.java).findAll().size)
    }

    @Test
    fun dateFilterAndBalanceSheetShowTheEntriesInRange() {
        // Noon keeps every entry well inside its day, so the days picked below fall clearly before
        // or after each entry.
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }
        fun daysAgo(n: Int) = (day.clone() as Calendar).apply { add(Calendar.DATE, -n) }
        for ((n, amount, payer) in listOf(Triple(10, 100.0, "me"), Triple(3, 40.0, "op"), Triple(1, 25.0, "me")))
            realm.createMessage("c1", ChatMessageLocal("e$n", payer, amount, "e$n", payer, "")
                    .apply { lastUpdate = daysAgo(n).timeInMillis })
        val a = open()
        // The entries from 10 and 1 days ago are paid by me (100 + 25 = 125 lent). The one from 3
        // days ago is paid by op (40 borrowed). That gives a balance of 125 minus 40 = 85 in my
        // favour.
        assertEquals(listOf("Lent: $125", "Borrowed: $40", "$85"), listOf(R.id.tvSheetLent, R.id.tvSheetBorrowed, R.id.tvSheetBalance).map { a.text(it) })
        assertEquals("Bob owes You  $85", a.text(R.id.tvPendingBalance))

        // A start 5 days ago and an end 2 days ago keep only e3. e10 falls before the range and e1
        // after it.
        for ((button, n) in listOf(R.id.btnStartDate to 5, R.id.btnEndDate to 2)) {
            a.click(button)
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            daysAgo(n).let { picker.updateDate(it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH]) }
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        a.click(R.id.btnApplyFilter)
        val shown = rows(a).flatMap { texts(it) }
        assertTrue("e3" in shown)
        assertFalse("e10" in shown || "e1" in shown)
    }

    @Test
    fun transactionsOnlyWithNoEndDateShowsTheEntriesJustAddedAndKeepsToItsRuleAsMessagesArrive() {
        val a = open()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        addEntry(a, "500", "dinner", byOpponent = false)
        addEntry(a, "200", "taxi", byOpponent = true)
        // With both payer boxes checked and no dates set, the filter keeps the entries of either
        // side and drops plain messages. A message sent after the filter is applied must stay
        // hidden too.
        a.findViewById<CheckBox>(R.id.cbYou).isChecked = true
        a.findViewById<CheckBox>(R.id.cbOpponent).isChecked = true
        a.click(R.id.btnApplyFilter)
        assertEquals(listOf("dinner", "taxi"), listOf("dinner", "taxi", "hello").filter { m -> rows(a).any { m in texts(it) } })
        a.findViewById<EditText>(R.id.etMessage).setText("hello")
        a.click(R.id.btnSend)
        assertEquals(listOf("dinner", "taxi"), listOf("dinner", "taxi", "hello").filter { m -> rows(a).any { m in texts(it) } })
    }

    @Test
    fun cashSettlesTheBalanceAndUpiIsOfferedOnlyInIndia() {
        realm.createMessage("c1", ChatMessageLocal("taxi", "op", 300.0, "taxi", "op", ""))
        Hawk.put("CC", "US")
        val a = open()
        a.click(R.id.btnSheetSettle)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Pay $300 to Bob", (sheet.findViewById<TextView>(R.id.tvAmount)).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.llPayUpi).visibility)
        sheet.findViewById<View>(R.id.llPayCash).performClick()
        idle()

        val settle = realm.where(ChatMessageLocal::class.java).equalTo("description", "Paid in Cash").findFirst()!!
        // The cash settlement is stored as a message whose text is the amount, "300.0", with
        // amount 0.0 and paid by me. The same text is written to Firebase.
        assertEquals(listOf(0.0, "300.0", "me"), listOf(settle.amount, settle.msg, settle.paidBy))
        assertEquals("300.0", read(db.getMessagesRef().child("c1").child(settle.msgId!!)).getValue(ChatMessage::class.java)!!.msg)
        // Lent minus borrowed comes back to 0 once the 300 is paid.
        assertEquals(0.0, storedChat().lentAmount - storedChat().borrowedAmount, 0.0)
        assertEquals("All settled up!", a.text(R.id.tvPendingBalance))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSheetSettle).visibility)
        assertTrue("You paid $300 to Bob" in texts(row(a, "Paid in Cash")))
    }

    @Test
    fun aSettlementWithoutDescriptionShowsNoPaymentLine() {
        // A row shaped like a settlement, with amount 0.0 and the amount as its text, but with an
        // empty description. Only the two settlement lines may show for it.
        realm.createMessage("c1", ChatMessageLocal("200.0", "op", 0.0, "", "op", ""))
        val a = open()
        assertEquals(listOf("Bob settled up!", "Bob paid $200 to You"), texts(row(a, "Bob paid $200 to You")))
    }

    @Test
    fun upiSendsThePayIntentAndSettlesOnceConfirmed() {
        // The ampersand in the opponent's name checks the encoding of the pay link: "Bob & Co"
        // must appear as Bob+%26+Co.
        realm.executeTransaction { chat.opponentName = "Bob & Co"; it.insertOrUpdate(chat) }
        realm.createMessage("c1", ChatMessageLocal("taxi", "op", 300.0, "taxi", "op", ""))
        val a = open()
        a.click(R.id.btnSheetSettle)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.llPayUpi).performClick()
        sheet.findViewById<EditText>(R.id.etUpiID).setText("bob@upi")
        sheet.findViewById<View>(R.id.btnEnterUpiID).performClick()
        idle()

        val chooser = shadowOf(a).nextStartedActivityForResult
        // The pay intent goes out inside a chooser, started for a result with request code 41.
        // am=300 is the amount owed and cu=INR the currency.
        assertEquals(41, chooser.requestCode)
        val pay = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("upi://pay?pa=bob@upi&pn=Bob+%26+Co&tn=Settle+up+in+QuickSplit&am=300&cu=INR", pay.data.toString())
        assertEquals("bob@upi", storedChat().upiAddress)
        // The UPI address is saved at once, but no settlement exists until the payment app reports
        // back.
        assertNull(realm.where(ChatMessageLocal::class.java).equalTo("description", "Paid via UPI").findFirst())

        // Returning RESULT_OK brings up a dialog. Its first action confirms the payment, and only
        // then is the "Paid via UPI" settlement stored and the balance cleared.
        shadowOf(a).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnTripleActionOne).performClick()
        idle()
        assertEquals("300.0", realm.where(ChatMessageLocal::class.java).equalTo("description", "Paid via UPI").findFirst()!!.msg)
        assertEquals("All settled up!", a.text(R.id.tvPendingBalance))
    }
}
