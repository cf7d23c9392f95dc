/*
 * Drives GroupChatActivity end to end under Robolectric on group g1, whose members are Ann as the
 * signed-in "me", Bob and Cara. setUp logs in and stores the group in the default Realm. Each test
 * then opens the screen with open(), works it through the shared tap, type and dialog helpers, and
 * reads back rendered rows, balance texts, Realm records and database values. tearDown takes the
 * activity down, wipes the database root and restores the default locale. Two tests go beneath the
 * screen: one filters through the presenter read by reflection, and one calls
 * MemberSelectAdapter's equal split directly.
 */
package com.oblenia.quickwallet.chats.groups

import android.app.job.JobScheduler
import android.view.*
import android.widget.*
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.*
import com.oblenia.quickwallet.data.realmModels.groups.*
import com.oblenia.quickwallet.utils.saveMessage
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class GroupChatActivityTest {
    private val realm = Realm.getDefaultInstance()
    /**
     * Stays null until open() runs. The getter a dereferences it with !!, so every helper that
     * reads views must run after open().
     */
    private var screen: org.robolectric.android.controller.ActivityController<GroupChatActivity>? = null
    private val a get() = screen!!.get()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        logIn()
        val g = GroupLocal().apply { groupID = "g1"; groupName = "Trip" }
        for ((u, n) in listOf("me" to "Ann", "u2" to "Bob", "u3" to "Cara"))
            // Each number is built from the uid, so the balances screen later shows +1555me,
            // +1555u2 and +1555u3.
            g.members.add(GroupMemberLocal().apply { uid = u; name = n; number = "+1555$u" })
        realm.executeTransaction { it.insertOrUpdate(g) }
    }

    private fun open() {
        // setup() takes the activity through create, start and resume, so its views and lists are
        // live when open() returns.
        screen = Robolectric.buildActivity(GroupChatActivity::class.java,
                GroupChatActivity.createIntentForGroupId("g1", "flowHome", RuntimeEnvironment.getApplication())).setup()
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy() // leaves the chat, as its listeners and open-chat id would outlive the test
        FirebaseDatabase.getInstance().getReference().removeValue()
        Locale.setDefault(locale)
    }

    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun messages() = a.findViewById<ViewGroup>(R.id.rvMessages)
    private fun balances() = texts(a.findViewById(R.id.rvUserBalanceList))
    /**
     * Records an expense where you are the sole payer of the whole amount and the split is equal.
     * The split dialog is confirmed with whatever selection it opens with.
     */
    private fun paidByYouSplitEqually(amount: String, note: String) {
        a.tap(R.id.btnAddTransaction)
        a.type(R.id.etAmount, amount)
        a.type(R.id.etMessage, note)
        a.tap(R.id.rBtnYou); dialogMember("You").performClick(); dialogDone()
        a.tap(R.id.rBtnSplitEqually); dialogDone()
        a.tap(R.id.btnSendAction)
    }
    /**
     * Clicks the row that shows the text, then clicks the view with the given id inside that same
     * row.
     */
    private fun rowAction(text: String, id: Int) = messages().row(text).let { it.performClick(); it.findViewById<View>(id).performClick() }

    @Test
    fun expensesSplitEquallyOrByAmountsMoveBalancesAndCanBeEditedAndDeleted() {
        open()
        paidByYouSplitEqually("90", "dinner")
        // A $90 expense split three ways is $30 each. You paid all of it, so you are owed 90 − 30
        // = 60, which is $30 from each of the others.
        assertTrue(texts(messages().row("dinner")).containsAll(listOf("$90", "PAID BY You", "SPLIT BETWEEN 3 PEOPLE")))
        assertEquals("You have lent $60 in this group", text(R.id.tvPendingBalance))
        assertEquals(listOf("Take $30 from Bob", "Take $30 from Cara"), balances())

        a.tap(R.id.btnAddTransaction)
        a.type(R.id.etAmount, "50")
        a.type(R.id.etMessage, "taxi")
        // Sent before any payer is chosen, so the payers do not add up to 50 and the first toast
        // appears.
        a.tap(R.id.btnSendAction)
        assertEquals("Please check your split. Your payers sum does not equal the total amount", lastToast())
        a.tap(R.id.rBtnOpponent); amountOf("Bob", "50"); dialogDone()
        // Bob pays all 50. The manual split of 20 + 20 = 40 misses 50, which raises the member-sum
        // toast. Raising Cara to 30 makes 20 + 30 = 50.
        a.tap(R.id.rBtnSplitManually); amountOf("You", "20"); amountOf("Cara", "20"); dialogDone()
        assertEquals("Your individual member sum does not equal the total amount", lastToast())
        amountOf("Cara", "30"); dialogDone()
        a.tap(R.id.btnSendAction)
        assertTrue(texts(messages().row("taxi")).containsAll(listOf("$50", "PAID BY Bob", "SPLIT BETWEEN 2 PEOPLE")))
        // You now owe Bob 20 from the taxi, against the 30 he owes you for dinner, which leaves
        // 10. Cara owes you her 30, so the total lent is 40.
        assertEquals("You have lent $40 in this group", text(R.id.tvPendingBalance))
        assertEquals(listOf("Take $10 from Bob", "Take $30 from Cara"), balances())

        rowAction("dinner", R.id.btnEdit)
        a.type(R.id.etAmount, "120")
        a.tap(R.id.rBtnYou); dialogDone()
        a.tap(R.id.rBtnSplitEqually); dialogDone()
        a.tap(R.id.btnSendAction)
        assertTrue("$120" in texts(messages().row("dinner")))
        // At 120 split three ways each share is 40, so Bob owes 40 − 20 = 20 and Cara owes 40.
        assertEquals(listOf("Take $20 from Bob", "Take $40 from Cara"), balances())

        rowAction("taxi", R.id.btnDelete)
        dialogDone()
        assertTrue(messages().rows().none { "taxi" in texts(it) })
        // With the taxi gone only dinner counts, and you are owed 40 + 40 = 80.
        assertEquals("You have lent $80 in this group", text(R.id.tvPendingBalance))
    }

    @Test
    fun offlineAnExpenseAndItsDeletionAreQueuedForTheMembers() {
        // Writes false to Firebase's connection-state path before the screen opens, so the expense
        // is added while the app sees itself offline.
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(false)
        open()
        paidByYouSplitEqually("90", "dinner")
        val dinner = realm.where(GroupMessageLocal::class.java).equalTo("msg", "dinner").findFirst()!!
        // Re-queries on every call, listing the msgID of each queued GroupNotificationLocal.
        val queued = { realm.where(GroupNotificationLocal::class.java).findAll().map { it.msgID } }
        // Adding the expense offline queues exactly one notification, and it is for the new
        // message.
        assertEquals(listOf(dinner.msgID), queued())

        // the queue is drained, then the expense is deleted for everyone
        val jobs = a.getSystemService(JobScheduler::class.java)
        // Clearing the queue and cancelling all jobs means the checks below see only what the
        // deletion adds.
        realm.executeTransaction { it.where(GroupNotificationLocal::class.java).findAll().deleteAllFromRealm() }
        jobs.cancelAll()
        rowAction("dinner", R.id.btnDelete)
        dialogDone()
        assertTrue(messages().rows().none { "dinner" in texts(it) })
        // The deleted expense stays in Realm with status 0 and isSynced false, so it is hidden on
        // screen but not yet synced.
        assertEquals(listOf(0, false), realm.where(GroupMessageLocal::class.java).equalTo("msg", "dinner").findFirst()!!.let { listOf(it.status, it.isSynced) })
        assertEquals(listOf(dinner.msgID), queued())
        // The deletion leaves exactly one pending job behind it.
        assertEquals(1, jobs.allPendingJobs.size)
    }

    @Test
    fun sumsThatMissTheTotalOnlyByRoundingAreAcceptedWhereTheLanguageWritesADecimalComma() {
        // German writes a decimal comma, yet the amounts typed below use a point.
        Locale.setDefault(Locale.GERMANY)
        realm.executeTransaction { realm.where(GroupLocal::class.java).findFirst()!!.members
                .addAll((4..7).map { GroupMemberLocal().apply { uid = "u$it"; name = "P$it"; number = "+1555u$it" } }) }
        open()
        paidByYouSplitEqually("100", "hotel")
        assertTrue("SPLIT BETWEEN 7 PEOPLE" in texts(messages().row("hotel")))

        a.tap(R.id.btnAddTransaction)
        a.type(R.id.etAmount, "100")
        a.type(R.id.etMessage, "taxi")
        // The same three amounts, which add to 100 in decimal, are used first as payer amounts and
        // then as split amounts. Under the German locale the send is expected to go through with
        // them.
        val thirds = { amountOf("You", "33.4"); amountOf("Bob", "33.3"); amountOf("Cara", "33.3"); dialogDone() }
        a.tap(R.id.rBtnOpponent); thirds()
        a.tap(R.id.rBtnSplitManually); thirds()
        a.tap(R.id.btnSendAction)
        assertTrue("SPLIT BETWEEN 3 PEOPLE" in texts(messages().row("taxi")))
    }

    @Test
    fun settleUpRenameAndMemberBalances() {
        // Saves a dinner before the screen opens: Ann paid 90, split 30 each among me, u2 and u3,
        // so Bob and Cara each owe you 30.
        realm.saveMessage("g1", GroupMessageLocal().apply {
            msg = "dinner"; amount = 90.0; isTransaction = true; sender = "me"; lastUpdate = System.currentTimeMillis()
            payers = RealmList<MemberAmountLocal>().apply { add(MemberAmountLocal("me", "Ann", 90.0)) }
            splitters = RealmList<MemberAmountLocal>().apply { for (u in listOf("me", "u2", "u3")) add(MemberAmountLocal(u, u, 30.0)) }
        })
        open()
        a.tap(R.id.btnSheetSettle)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etAmountTitle).setText("30")
        dialogMember("Bob").performClick(); dialogDone()
        // Once Bob is chosen as the one who pays, the next member list leaves him out.
        assertEquals(listOf("You", "Cara"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.rvMembers)))
        dialogMember("You").performClick(); dialogDone()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Bob pays $30 to You", sheet.findViewById<TextView>(R.id.tvAmount).text.toString())
        // idle() runs the work queued by the cash payment before the new row is read.
        sheet.findViewById<View>(R.id.llPayCash).performClick().also { idle() }
        assertTrue("Bob paid $30 to You" in texts(messages().row("Paid in Cash")))
        // Bob's 30 clears his debt, which leaves only Cara's 30.
        assertEquals("You have lent $30 in this group", text(R.id.tvPendingBalance))
        assertEquals(listOf("Take $30 from Cara"), balances())

        a.tap(R.id.btnEditGroup)
        a.type(R.id.etNewGroupName, "Trip 2")
        a.tap(R.id.btnEditGroupName)
        assertEquals("Trip 2", text(R.id.tvTitle))
        assertEquals("Trip 2", realm.where(GroupLocal::class.java).findFirst()!!.groupName)
        assertEquals("Trip 2", dbValue("groups/g1/groupName"))
        // The rename is checked on screen, in Realm, in the database and as a new message row.
        assertTrue(messages().rows().any { texts(it).any { t -> t == "You changed group name to Trip 2" } })

        a.tap(R.id.btnMoreBalance)
        // Opens the balances screen from the intent the chat activity just started.
        val b = Robolectric.buildActivity(MemberBalancesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // Each member row reads name, number, summary and then any take or pay lines. Bob, now
        // settled, shows lent $0.
        assertEquals(listOf("You", "+1555me", "You have lent $30 in this group", "Take $30 from Cara", "Bob", "+1555u2", "Bob has lent $0 in this group",
                "Cara", "+1555u3", "Cara has borrowed $30 in this group", "Pay $30 to You"), texts(b.findViewById<ViewGroup>(R.id.rvMember).awaitRows()))
    }

    @Test
    fun aTransactionsOnlyFilterLeavesOutPlainMessages() {
        realm.saveMessage("g1", GroupMessageLocal().apply { msg = "hello"; sender = "u2"; lastUpdate = System.currentTimeMillis() })
        open()
        paidByYouSplitEqually("90", "dinner")
        // The presenter sits in the private field mPresenter and is read through reflection.
        val presenter = GroupChatActivity::class.java.getDeclaredField("mPresenter").apply { isAccessible = true }.get(a) as GroupChatPresenter
        // Over the full time range, with the fifth argument true, only the dinner expense is
        // expected to remain.
        presenter.filterMessages(0L, Long.MAX_VALUE, null, null, true, realm.where(GroupLocal::class.java).findFirst()!!)
        // Looks for each text across all visible rows, so the result shows that dinner is present
        // and hello is not.
        assertEquals(listOf("dinner"), listOf("dinner", "hello").filter { m -> messages().rows().any { m in texts(it) } })
    }

    @Test
    fun theBalancesScreenClosesTheDatabaseItReadsOnItsWorkerThread() {
        val worker = Executors.newSingleThreadExecutor()
        // Routes the io scheduler onto one fixed thread, so the test can later ask that same
        // thread about its Realm.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(worker) }
        try {
            val b = Robolectric.buildActivity(MemberBalancesActivity::class.java, MemberBalancesActivity.createIntent("g1", RuntimeEnvironment.getApplication())).setup()
            b.get().findViewById<ViewGroup>(R.id.rvMember).awaitRows()
            b.pause().stop().destroy()
            // Realm counts instances per thread. On the worker, a fresh getDefaultInstance
            // followed by close reports isClosed true only if the screen had closed every instance
            // it opened there.
            assertTrue(worker.submit<Boolean> { Realm.getDefaultInstance().run { close(); isClosed } }.get())
        } finally {
            // Restores the default io scheduler even when an assertion fails, so later tests are
            // unaffected.
            RxJavaPlugins.setIoSchedulerHandler(null)
            worker.shutdown()
        }
    }

    @Test
    fun anEqualSplitGivesTheRoundingRestToOneChosenMember() {
        // Repeated ten times. The shares are compared after sorting, so any of the three may carry
        // the extra amount.
        repeat(10) {
            val members = arrayListOf("a", "b", "c", "d").mapTo(ArrayList()) { MemberAmountLocal(it, it) }
            val adapter = MemberSelectAdapter(members)
            adapter.selectAll()
            members[3].isChecked = false
            // Member d is unchecked after selectAll, and the count is set to 3 by hand to match.
            adapter.setSelectedCount(3)
            val shares = adapter.getEqualSplits(100.0)
            assertEquals(listOf("a", "b", "c"), shares.map { it.uid })
            // 100 / 3 at three decimals is 33.333, and three of those make 99.999, so one share
            // carries the remaining 0.001 and the sum is exactly 100.
            assertEquals(listOf(33.333, 33.333, 33.334), shares.map { it.amount }.sorted())
            assertEquals(100.0, shares.sumOf { it.amount }, 0.0)
        }
    }
}
