/*
 * Runs the chat helper functions against a Robolectric-backed Realm and checks the stored lent,
 * borrowed and balance totals of chat c1 after each call. Each test sets the Hawk uid to "me" and
 * stores the chat first. The assertions show that entries paid by "me" count as lent and those
 * paid by "op" as borrowed. The tests then replace entries, re-flag them, settle, store a settle
 * after a later-dated entry, and take in a server copy of an entry cleared locally.
 */
package com.oblenia.quickwallet.utils

import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealmChatHelperTest {

    @Test
    fun balanceFollowsLentBorrowedEditedDeletedAndSettledEntries() {
        Hawk.put("uid", "me")
        val realm = Realm.getDefaultInstance()
        val chat = ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }
        realm.executeTransaction { it.insertOrUpdate(chat) }
        var time = 1_000L
        fun entry(amount: Double, payer: String) = realm.createMessage("c1",
                ChatMessageLocal("note", payer, amount, "note", payer, "").apply { lastUpdate = time++ })
        fun stored() = realm.where(ChatLocal::class.java).findFirst()!!
        // In each full triple asserted below, balance equals lent minus borrowed, e.g. 500 - 200 =
        // 300.
        fun balance() = stored().run { listOf(lentAmount, borrowedAmount, balance) }

        val lent = entry(500.0, "me")
        val borrowed = entry(200.0, "op")
        assertEquals(listOf(500.0, 200.0, 300.0), balance())
        // Lent becomes 800 rather than 1 300, so the old 500 is swapped out instead of added to.
        realm.replaceMessage(ChatMessageLocal("note", "me", 800.0, "note", "me", ""), lent)
        assertEquals(listOf(800.0, 200.0, 600.0), balance())
        // Passing false takes the borrowed 200 out of the totals: 800 - 0 = 800.
        realm.resetMessageStatus(borrowed, false)
        assertEquals(listOf(800.0, 0.0, 800.0), balance())

        // The settle message records the settled amount as its text ("800.0") and the opponent as
        // its payer, and the balance then reads 0.
        val settle = realm.createTransactionMessage(stored(), "Paid in Cash", lastUpdate = time++)
        realm.refreshLastSettle("c1")
        assertEquals(listOf("800.0", "op", 0.0), listOf(settle.msg, settle.paidBy, balance()[2]))
        // Lent reads 0 after this, so only the 50 dated after the settle is counted.
        entry(50.0, "op")
        assertEquals(listOf(0.0, 50.0, -50.0), balance())
        // Passing true for the settle undoes it: the earlier 800 lent counts again, and 800 - 50 =
        // 750.
        realm.resetMessageStatus(settle, true)
        assertEquals(listOf(800.0, 50.0, 750.0), balance())
    }

    @Test
    fun anEntryMadeAfterASettleStillCountsWhenTheSettleIsStoredAfterIt() {
        Hawk.put("uid", "me")
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }) }
        // The entry dated 2 000 is stored before the settle dated 1 500, the reverse of their
        // times.
        realm.createMessage("c1", ChatMessageLocal("taxi", "op", 50.0, "taxi", "op", "").apply { lastUpdate = 2_000L })
        // The settle made at 1 500 comes from the server after the later entry was stored.
        val settle = realm.createTransactionMessage(realm.where(ChatLocal::class.java).findFirst()!!, "Paid in Cash", synced = true, lastUpdate = 1_500L)
        realm.refreshLastSettle("c1")
        realm.recalculateBalance(settle)
        assertEquals(-50.0, realm.where(ChatLocal::class.java).findFirst()!!.balance, 0.0)
    }

    @Test
    fun theServersEarlierCopyOfADeletedEntryDoesNotBringItBack() {
        Hawk.put("uid", "me")
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }) }
        val taxi = realm.createMessage("c1", ChatMessageLocal("taxi", "op", 50.0, "taxi", "op", "").apply { lastUpdate = 2_000L })
        realm.resetMessageStatus(taxi, false)
        // The server copy has the same msgId and lastUpdate as the local entry, yet the checks
        // expect the local status 0 and balance 0 to stand.
        realm.syncMessageFromServer(ChatMessageLocal("taxi", "op", 50.0, "taxi", "op", "").apply { msgId = taxi.msgId; chatID = "c1"; lastUpdate = 2_000L })
        assertEquals(0, realm.where(ChatMessageLocal::class.java).equalTo("msgId", taxi.msgId).findFirst()!!.status)
        assertEquals(0.0, realm.where(ChatLocal::class.java).findFirst()!!.balance, 0.0)
    }
}
