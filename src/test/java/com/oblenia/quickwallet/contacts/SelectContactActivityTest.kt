/*
 * Exercises SelectContactActivity in its chat, group and add-member flows under Robolectric. setUp
 * logs in, fills the address book with Bob (two numbers), alice (one) and NoPhone (none), and
 * registers Alice, Carl and Dan in the database. Each test opens the screen for one flow, picks
 * contacts from the list and from the number picker, then checks the started activity, Realm
 * records and database nodes. tearDown clears the database root.
 */
package com.oblenia.quickwallet.contacts

import android.app.Activity
import android.view.*
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.*
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.*
import io.realm.Realm
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectContactActivityTest {
    private val realm = Realm.getDefaultInstance()

    @Before
    fun setUp() {
        logIn()
        // Numbers are written with spaces, dashes and a +91 prefix, while the picker and the
        // stored values expect ten bare digits.
        phoneContacts("Bob" to listOf("98765-43210", "9123 456789"), "alice" to listOf("+91 90000-00001"), "NoPhone" to listOf())
        // alice's number, as bare digits, equals u2's number, so she is the registered contact,
        // and u2 goes by the name Alice.
        FirebaseDatabase.getInstance().getReference("users/u2").setValue(mapOf("uid" to "u2", "name" to "Alice", "number" to "9000000001"))
        // registered numbers that begin with Bob's two: neither may be taken for him
        FirebaseDatabase.getInstance().getReference("users/u3").setValue(mapOf("uid" to "u3", "name" to "Carl", "number" to "91234567890"))
        FirebaseDatabase.getInstance().getReference("users/u4").setValue(mapOf("uid" to "u4", "name" to "Dan", "number" to "98765432101"))
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    private fun start(flow: String, groupID: String? = null): Activity = Robolectric.buildActivity(SelectContactActivity::class.java,
            SelectContactActivity.createIntent(flow, groupID, RuntimeEnvironment.getApplication())).setup().get()

    private fun open(flow: String, groupID: String? = null): Pair<Activity, ViewGroup> {
        val a = start(flow, groupID)
        // Returns the activity together with its contacts list, after awaitRows has run on that
        // list.
        return a to a.findViewById<ViewGroup>(R.id.rvContacts).awaitRows()
    }

    /** Taps a contact, then, for a contact with several numbers, the given number in the picker. */
    private fun pick(list: ViewGroup, name: String, number: String? = null) {
        list.row(name).performClick()
        idle()
        if (number == null) return
        val numbers = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rvList)
        // Bob's picker lists both his numbers as bare digits, in address-book order.
        assertEquals(listOf("9876543210", "9123456789"), texts(numbers).take(2))
        numbers.row(number).performClick()
        idle()
    }

    private fun opened(a: Activity) = shadowOf(a).nextStartedActivity.component!!.className

    @Test
    fun chatWithAnUnregisteredContactMakesATempUserAndARegisteredOneIsFound() {
        val (a, list) = open("flowChat")
        // alice comes before Bob whatever the case of the first letter, and NoPhone, who has no
        // number, is not listed.
        assertEquals(listOf("alice", "Bob"), texts(list))
        a.type(R.id.etSearchContact, "BO")
        idle()
        // The search "BO" still matches Bob, whose name is in a different case.
        assertEquals(listOf("Bob"), texts(list))
        pick(list, "Bob", "9123456789")
        assertEquals(ChatActivity::class.java.name, opened(a))
        val chat = realm.where(ChatLocal::class.java).findFirst()!!
        // The chosen number matches no registered user, so a users entry flagged tempUser is
        // written with the contact's name and number. Carl's 91234567890, which begins with these
        // digits, is not used.
        val temp = dbValue("users/${chat.opponentId}") as Map<*, *>
        assertEquals(listOf("Bob", "9123456789", true), listOf(temp["name"], temp["number"], temp["tempUser"]))
        assertEquals("me", (dbValue("chats/${chat.chatID}") as Map<*, *>)["creatorId"])
        // The user's chats map stores the opponent's number under the chat id.
        assertEquals("9123456789", dbValue("users/me/chats/${chat.chatID}"))

        val (b, list2) = open("flowChat")
        pick(list2, "alice")
        assertEquals(ChatActivity::class.java.name, opened(b))
        val withAlice = realm.where(ChatLocal::class.java).equalTo("opponentId", "u2").findFirst()!!
        assertEquals("9000000001", dbValue("users/me/chats/${withAlice.chatID}"))
        // alice's local contact now holds the bare digits of her registered number.
        assertEquals("9000000001", realm.where(LocalContact::class.java).equalTo("name", "alice").findFirst()!!.phoneNo)
        // Only Bob gets a temp user, because alice matched u2.
        assertEquals(1, (dbValue("users") as Map<*, *>).values.count { (it as Map<*, *>)["tempUser"] == true })

        // a second tap on either contact opens the chat made by the first
        for ((name, chatID) in listOf("Bob" to chat.chatID, "alice" to withAlice.chatID)) {
            val (c, list3) = open("flowChat")
            pick(list3, name, "9123456789".takeIf { name == "Bob" })
            // The started chat carries the chatID made by the first tap, so no new chat is
            // created.
            assertEquals(chatID, shadowOf(c).nextStartedActivity.getStringExtra("chatID"))
        }
        // Two chats in total, one per contact, after four picks.
        assertEquals(2, realm.where(ChatLocal::class.java).findAll().size)
    }

    @Test
    fun anEmptyAddressBookShowsAMessageAndAnEmptyList() {
        // Called with no pairs, this empties the address book filled in setUp.
        phoneContacts()
        val a = start("flowChat")
        // Waits until a toast exists, since it arrives only after the contacts load.
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("No contacts in your contact list.", lastToast())
        assertEquals(0, a.findViewById<ViewGroup>(R.id.rvContacts).childCount)
    }

    @Test
    fun groupNeedsANameThenIsStoredLocallyAndOnTheServer() {
        val (a, list) = open("flowGroup")
        // The create button stays hidden until a contact is picked.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnCreateGroup).visibility)
        pick(list, "alice")
        pick(list, "Bob", "9876543210")
        // The selected list shows the latest pick first.
        assertEquals(listOf("Bob", "alice"), texts(a.findViewById(R.id.rvSelectedContacts)))
        a.tap(R.id.btnCreateGroup)
        assertEquals("Please enter group name", lastToast())
        // Without a name no group is stored.
        assertNull(realm.where(GroupLocal::class.java).findFirst())

        a.type(R.id.etGroupName, "Trip")
        a.tap(R.id.btnCreateGroup)
        assertEquals(GroupChatActivity::class.java.name, opened(a))
        val group = realm.where(GroupLocal::class.java).findFirst()!!
        val uids = group.members.map { it.uid!! }
        // Members are you, then the picks in the order of the selected list. alice is stored under
        // her registered name Alice with uid u2, and Bob under a new uid.
        assertEquals(listOf("Trip", "Ann", "Bob", "Alice", "u2"), listOf(group.groupName) + group.members.map { it.name } + uids[2])
        val stored = dbValue("groups/${group.groupID}") as Map<*, *>
        assertEquals("Trip", stored["groupName"])
        assertEquals(uids, (stored["members"] as List<*>).map { (it as Map<*, *>)["uid"] })
        // Every member, you included, gets the group under userGroups.
        for (uid in uids) assertEquals(true, dbValue("users/$uid/userGroups/${group.groupID}"))
    }

    @Test
    fun addMemberRefusesAMemberAndAddsANewOneLocallyAndOnTheServer() {
        val g = GroupLocal().apply { groupID = "g1"; groupName = "Trip" }
        g.members.add(GroupMemberLocal().apply { uid = "me"; name = "Ann"; number = "+15550001" })
        g.members.add(GroupMemberLocal().apply { uid = "u2"; name = "Alice"; number = "9000000001" })
        // The group already holds you and Alice (u2), whose number is alice's.
        realm.executeTransaction { it.insertOrUpdate(g) }

        val (a, list) = open("flowAddMember", "g1")
        pick(list, "alice")
        // alice resolves to u2, who is already a member, so she is refused with a toast.
        assertEquals("alice is already a member of Trip", lastToast())
        pick(list, "Bob", "9876543210")
        // Adding Bob finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val members = realm.where(GroupLocal::class.java).findFirst()!!.members
        val bob = members.last()!!.uid
        assertEquals(listOf("Ann", "Alice", "Bob"), members.map { it.name })
        assertEquals(listOf("me", "u2", bob), (dbValue("groups/g1/members") as List<*>).map { (it as Map<*, *>)["uid"] })
        assertEquals(true, dbValue("users/$bob/userGroups/g1"))
        val note = (dbValue("group_chats/g1") as Map<*, *>).values.single() as Map<*, *>
        // Exactly one message is written to group_chats/g1. Its text keeps the {&senderName} and
        // {&member1} placeholders while the group name is written in full.
        assertEquals("{&*&}{&senderName} added {&member1} to Trip", note["msg"])
    }
}
