/*
 * Drives the groups tab of MainActivity under Robolectric against three Realm groups: Trip with a
 * balance of 40, Flat with -25 and Club with 0. It checks the rows, the lent and borrowed totals,
 * the two filters, hiding settled groups and the tap into a group chat. setUp writes the user's
 * Hawk keys and the Realm rows before any activity is built, and tearDown clears the Firebase
 * database root. The MainActivity extensions read only the rows the RecyclerView has laid out, so
 * every list check sees what is on screen.
 */
package com.oblenia.quickwallet.home.groups

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.home.MainActivity
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class GroupListFragmentTest {
    @Before
    fun setUp() {
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN",
                "isLoggedIn" to true, "ratingThreshold" to Long.MIN_VALUE).forEach { (k, v) -> Hawk.put(k, v) }
        // Each group holds the user and one friend, and lastUpdate falls with the index: 30, 29,
        // 28. The first assertion shows the list in that same order: Trip, Flat, Club.
        Realm.getDefaultInstance().executeTransaction { r ->
            listOf(Triple("Trip", 40.0, "Bob"), Triple("Flat", -25.0, "Cat"), Triple("Club", 0.0, "Dan")).forEachIndexed { i, (name, owed, friend) ->
                r.insertOrUpdate(GroupLocal().apply { groupID = "g$name"; groupName = name; balance = owed; lastUpdate = 30L - i
                    members.add(GroupMemberLocal().apply { uid = "me"; this.name = "Ann" })
                    members.add(GroupMemberLocal().apply { uid = friend; this.name = friend }) })
            }
        }
    }

    @After
    fun tearDown() {
        // Removes everything under the database root so that data one test writes does not reach
        // the next.
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    /**
     * Only the RecyclerView's current children are read, so a row that a filter removes also
     * disappears from this list.
     */
    private fun MainActivity.rows() = findViewById<ViewGroup>(R.id.rvMessages).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun MainActivity.names() = rows().map { it.findViewById<TextView>(R.id.tvGroupName).text.toString() }
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun groupsShowTheirBalancesFiltersSelectAsTheQueriesDoAndATapOpensTheGroupChat() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The groups list is opened from the default tab, and its rows are read only after idle().
        a.binding.tvGroups.performClick()
        idle()
        // Row 0 shows 40 as "$40" and lists its members as the friend, then "You". Flat's negative
        // balance reads "- $25", while the borrowed total in the title drops the sign.
        assertEquals(listOf("Trip", "Flat", "Club"), a.names())
        assertEquals(listOf("$40", "Bob, You", "- $25"), listOf(R.id.tvGroupBalance to 0, R.id.tvGroupMembers to 0, R.id.tvGroupBalance to 1)
                .map { (id, row) -> a.rows()[row].findViewById<TextView>(id).text.toString() })
        assertEquals(listOf("$40", "$25"), listOf(a.text(R.id.tvTitleLentAmount), a.text(R.id.tvTitleBorrowedAmount)))

        // The lent filter keeps only Trip, the one group with a positive balance.
        a.click(R.id.rlLentToolbar)
        assertEquals(listOf("Trip"), a.names())
        // a change to a group the filter leaves out keeps the filtered list
        Realm.getDefaultInstance().executeTransaction { it.where(GroupLocal::class.java).equalTo("groupID", "gClub").findFirst()!!.lastUpdate = 27 }
        idle()
        // Club moved from 28 to 27 but is not lent, so the list and its banner stay as they were.
        assertEquals(listOf("Trip"), a.names())
        assertEquals("Displaying lent transactions only. SHOW ALL", a.text(R.id.tvShowAll))
        // Choosing borrowed replaces the lent filter rather than adding to it, which leaves Flat
        // alone.
        a.click(R.id.rlBorrowedToolbar)
        assertEquals(listOf("Flat"), a.names())
        // Tapping the title clears the filter.
        a.click(R.id.tvTitle)
        assertEquals(listOf("Trip", "Flat", "Club"), a.names())
        a.click(R.id.ivMenu)
        // Hide settled drops Club, whose balance is 0, and the banner's SHOW ALL brings it back.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_hide_settled, 0)
        idle()
        assertEquals(listOf("Trip", "Flat"), a.names())
        a.click(R.id.tvShowAll)
        assertEquals(listOf("Trip", "Flat", "Club"), a.names())

        // Tapping the first row starts GroupChatActivity with that group passed as the "group"
        // parcelable, which is checked by its groupID.
        a.rows()[0].performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, chat.component!!.className)
        assertEquals("gTrip", chat.getParcelableExtra<GroupLocal>("group")!!.groupID)
    }
}
