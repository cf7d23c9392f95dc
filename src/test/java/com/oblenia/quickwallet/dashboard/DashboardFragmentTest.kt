/*
 * Checks the dashboard in MainActivity, which is reached from the intent LoginActivity starts.
 * setUp writes the signed-in user's settings into Hawk and sets the remote-config value
 * supportMessageCount to 1. Tests seed chats, groups and transactions in Realm, launch, then read
 * visible texts, started intents and database nodes. tearDown wipes the database and restores the
 * value 3, fetching and activating it.
 */
package com.oblenia.quickwallet.dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.data.realmModels.groups.Transaction
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.user.login.LoginActivity
import com.oblenia.quickwallet.user.login.SplashActivity
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import com.oblenia.quickwallet.dbSnapshot
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    private val realm = Realm.getDefaultInstance()

    @Before
    fun setUp() {
        // These Hawk keys set up the signed-in user "me" before LoginActivity starts, and launch()
        // expects that activity to start another.
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN",
                "isLoggedIn" to true, "isSynced" to true, "ratingThreshold" to Long.MIN_VALUE).forEach { (k, v) -> Hawk.put(k, v) }
        // Only the first support message, as the server says
        FirebaseRemoteConfig.setServerValue("supportMessageCount", "1")
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
        FirebaseRemoteConfig.setServerValue("supportMessageCount", "3")
        // Fetching with a zero cache time and activating makes the restored value the one that
        // later tests read.
        FirebaseRemoteConfig.getInstance().run { fetch(0); activateFetched() }
    }

    /**
     * idle() lets LoginActivity's queued work run, so it has started its next activity before the
     * result is used.
     */
    private fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idle() }

    /**
     * Builds MainActivity from the intent that LoginActivity started.
     */
    private fun dashboard(): MainActivity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch()).nextStartedActivity).setup().get().also { idle() }

    /**
     * Collects the text of visible TextViews depth first. Hidden views add nothing, so the lists
     * hold only what the user sees.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Turns each child under messages/<chatID> into a sender-and-text pair, in snapshot order.
     */
    private fun supportMessages(chatID: String) = dbSnapshot("messages/$chatID").children.map { (it.value as Map<*, *>).let { m -> m["sender"] to m["msg"] } }

    private val firstSupportMessage = "infoquicksplit" to "Welcome to QuickSplit! Add a friend or a group to start recording who paid what."

    @Test
    fun totalsRecentChatsAndBalancesShowAndARecentChatOpensItsChat() {
        realm.executeTransaction { r ->
            listOf(Triple("Bob", 50.0, 0.0), Triple("Cat", 0.0, 20.0), Triple("infoquicksplit", 0.0, 0.0)).forEachIndexed { i, (name, lent, borrowed) ->
                r.insertOrUpdate(ChatLocal().apply { chatID = "c$name"; creatorId = "me"; creatorName = "Ann"; opponentId = name
                    opponentName = name; lentAmount = lent; borrowedAmount = borrowed; lastUpdate = 10L + i })
            }
            // Dan has no chat; he owes 30 in a group
            r.insertOrUpdate(GroupLocal().apply { groupID = "g1"; groupName = "Trip"; balance = 30.0
                members.add(GroupMemberLocal().apply { uid = "Dan"; name = "Dan" }) })
            r.insertOrUpdate(Transaction("me", "Dan", 30.0, "g1").apply { msgID = "" })
        }
        val a = dashboard()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        fun list(id: Int) = a.findViewById<ViewGroup>(id).let { l -> (0 until l.childCount).map { texts(l.getChildAt(it)) } }
        // You are owed Bob's 50 plus Dan's 30, which is 80. Less the 20 owed to Cat, the net is
        // 60.
        assertEquals("You have to take $60", text(R.id.tvBalanceText))
        assertEquals("YOU HAVE TO TAKE $80", text(R.id.tvTake))
        // Dan's group debt appears in the take list next to Bob's chat balance, even though Dan
        // has no chat.
        assertEquals(listOf(listOf("Dan", "$30"), listOf("Bob", "$50")), list(R.id.rvUserBalanceTakeList))
        assertEquals("YOU HAVE TO PAY $20", text(R.id.tvPay))
        assertEquals(listOf(listOf("Cat", "$20")), list(R.id.rvUserBalancePayList))
        // newest chats first, the support chat left out
        assertEquals(listOf("Cat", "Bob"), listOf(text(R.id.tvChatItemName1), text(R.id.tvChatItemName2)))
        // There is only one group, so the second group slot is gone.
        assertEquals(listOf("Trip", View.GONE), listOf(text(R.id.tvGroupItemName1), a.findViewById<View>(R.id.llGroupItem2).visibility))

        // The second chat slot is Bob's, so its intent carries cBob.
        a.findViewById<View>(R.id.llChatItem2).performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("cBob", chat.getParcelableExtra<ChatLocal>("extra_chat")!!.chatID)
    }

    @Test
    fun chatsAndGroupsAddedLaterShowWhenTheDashboardComesBack() {
        fun chat(name: String, time: Long) = ChatLocal().apply { chatID = "c$name"; creatorId = "me"; creatorName = "Ann"; opponentId = name; opponentName = name; lastUpdate = time }
        fun group(name: String, time: Long) = GroupLocal().apply { groupID = "g$name"; groupName = name; lastUpdate = time }
        realm.executeTransaction { it.insertOrUpdate(group("Trip", 1)) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch()).nextStartedActivity).setup().also { idle() }
        val a = controller.get()
        // Flags in order: llChats, llChatItem2, llGroups, llGroupItem2.
        fun shown() = listOf(R.id.llChats, R.id.llChatItem2, R.id.llGroups, R.id.llGroupItem2).map { a.findViewById<View>(it).visibility == View.VISIBLE }
        // Pausing and resuming stands for coming back to the dashboard, and idle() lets the
        // refresh finish.
        fun back() = controller.pause().resume().also { idle() }
        assertEquals(listOf(false, true, true, false), shown())

        realm.executeTransaction { it.insertOrUpdate(chat("Bob", 2)) }
        back()
        // With a single chat, the chats section shows and its second slot is hidden.
        assertEquals(listOf(true, false, true, false), shown())

        realm.executeTransaction { it.insertOrUpdate(chat("Cat", 3)); it.insertOrUpdate(group("Flat", 4)) }
        back()
        assertEquals(listOf(true, true, true, true), shown())
        // Newest first: Cat (3) before Bob (2), and Flat (4) before Trip (1).
        assertEquals(listOf("Cat", "Bob", "Flat", "Trip"), listOf(R.id.tvChatItemName1, R.id.tvChatItemName2, R.id.tvGroupItemName1, R.id.tvGroupItemName2)
                .map { a.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun supportRowOpensTheSupportChatWithTheConfiguredMessages() {
        realm.executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }) }
        val a = dashboard()
        // without groups only the groups section goes
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.llChats, R.id.llGroups).map { a.findViewById<View>(it).visibility })
        // Two taps check that the second tap neither adds a chat nor adds messages.
        for (tap in 1..2) {
            a.findViewById<View>(R.id.rlSupport).performClick()
            idle()
            val chat = shadowOf(a).nextStartedActivity.getParcelableExtra<ChatLocal>("extra_chat")!!
            assertEquals("infoquicksplit", chat.opponentId)
            // With supportMessageCount at 1, only the first support message is present after
            // either tap.
            assertEquals(listOf(firstSupportMessage), supportMessages(chat.chatID))
        }
        assertEquals(1, realm.where(ChatLocal::class.java).equalTo("opponentId", "infoquicksplit").findAll().size)
    }

    @Test
    fun newUsersLoginSeedsTheSupportChat() {
        // Clearing Hawk drops the signed-in user, so login starts as a brand-new user.
        Hawk.deleteAll()
        Hawk.put("isOnboarding", true)
        val login = launch()
        fun <T : View> view(id: Int) = login.findViewById<T>(id)
        view<View>(R.id.btnLoginStart).performClick()
        view<EditText>(R.id.etName).setText("Zoe")
        view<EditText>(R.id.etPhoneNumber).setText("9876543210")
        view<View>(R.id.btnSubmit).performClick()
        idle()
        view<EditText>(R.id.etOTP).setText(PhoneAuthProvider.getLastSentCode())
        idle()

        val chats = dbSnapshot("users/${Hawk.get<String>("uid")}/chats").children.toList()
        // The new user ends up with exactly one chat entry.
        assertEquals(listOf("support@mail.example"), chats.map { it.value })
        // That chat's messages node holds only the first support message, in line with
        // supportMessageCount 1.
        assertEquals(listOf(firstSupportMessage), supportMessages(chats[0].key))
        // After login the app goes on to SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
