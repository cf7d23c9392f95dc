package com.oblenia.quickwallet.utils

import com.oblenia.quickwallet.data.realmModels.groups.*
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class GroupRealmHelperTest {

    @Test
    fun groupBalancesFollowEqualAndCustomSplitsEditsDeletesAndSettleUps() {
        // All balances are computed from "me".
        Hawk.put("uid", "me")
        val realm = Realm.getDefaultInstance()
        val group = GroupLocal().apply { groupID = "g1"; groupName = "Trip" }
        realm.executeTransaction { it.insertOrUpdate(group) }
        // Uses the same string as member id and name.
        fun amounts(m: Map<String, Double>) = RealmList<MemberAmountLocal>().apply { m.forEach { (u, v) -> add(MemberAmountLocal(u, u, v)) } }
        fun message(paid: Map<String, Double>, split: Map<String, Double>) = GroupMessageLocal().apply {
            // The total is the payers' sum.
            isTransaction = true; amount = paid.values.sum(); payers = amounts(paid); splitters = amounts(split)
        }
        // The group balance, then my net with u2 and with u3.
        fun balances() = listOf(realm.where(GroupLocal::class.java).findFirst()!!.balance, realm.calculateBalance("me", "u2", "g1"), realm.calculateBalance("me", "u3", "g1"))

        // I pay 60 and Bob 30 of 90 split equally: each payer first covers their own share, so only Cara owes me.
        val dinner = realm.saveMessage("g1", message(mapOf("me" to 60.0, "u2" to 30.0), mapOf("me" to 30.0, "u2" to 30.0, "u3" to 30.0)))
        // Me 60 − 30 = +30, u2 30 − 30 = 0, and u3 owes 30.
        assertEquals(listOf(30.0, 0.0, 30.0), balances())
        // Cara pays 40 split 10 to me and 30 to Bob: Bob's debt to Cara is outside my balance.
        val taxi = realm.saveMessage("g1", message(mapOf("u3" to 40.0), mapOf("me" to 10.0, "u2" to 30.0)))
        // My 10 share of Cara's taxi lowers both my group total and my net with Cara by 10: 30 −
        // 10 = 20.
        assertEquals(listOf(20.0, 0.0, 20.0), balances())
        assertEquals(30.0, realm.getNetDebtInGroup("u3", "u2", "g1"), 0.0)
        // Editing the dinner to be paid by me alone replaces its share instead of adding to it.
        realm.updateMessage(message(mapOf("me" to 90.0), mapOf("me" to 30.0, "u2" to 30.0, "u3" to 30.0)), dinner)
        // Me 90 − 30 = +60, less 10 for the taxi gives 50. u2 now owes 30.
        assertEquals(listOf(50.0, 30.0, 20.0), balances())
        realm.markMessageDeleted(taxi)
        // Deleting the taxi removes its −10 from both the group total and my net with Cara.
        assertEquals(listOf(60.0, 30.0, 30.0), balances())
        assertEquals(0.0, realm.getNetDebtInGroup("u3", "u2", "g1"), 0.0)
        // Bob settles up by paying me 30.
        realm.saveMessage("g1", message(mapOf("u2" to 30.0), mapOf("me" to 30.0)))
        // u2's 30 cancels their debt, leaving the group total at 60 − 30 = 30.
        assertEquals(listOf(30.0, 0.0, 30.0), balances())
    }

    @Test
    fun theServersEarlierCopyOfAnEditedExpenseDoesNotUndoTheEdit() {
        Hawk.put("uid", "me")
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insertOrUpdate(GroupLocal().apply { groupID = "g1"; groupName = "Trip" }) }
        fun message(payer: String) = GroupMessageLocal().apply {
            isTransaction = true; amount = 60.0; lastUpdate = 1_000L
            payers = RealmList<MemberAmountLocal>().apply { add(MemberAmountLocal(payer, payer, 60.0)) }
            splitters = RealmList<MemberAmountLocal>().apply { add(MemberAmountLocal("me", "me", 30.0)); add(MemberAmountLocal("u2", "u2", 30.0)) }
        }
        val lunch = realm.saveMessage("g1", message("u2"))
        // u2 paid 60 and my share is 30, so −30.
        assertEquals(-30.0, realm.where(GroupLocal::class.java).findFirst()!!.balance, 0.0)
        realm.updateMessage(message("me"), lunch)
        assertEquals(30.0, realm.where(GroupLocal::class.java).findFirst()!!.balance, 0.0)
        // The copy uploaded before the edit comes back with its old time and status.
        realm.syncMessage(message("u2").apply { msgID = lunch.msgID; groupID = "g1"; status = lunch.status })
        // The stored status and the balance must stay as the edit left them.
        assertEquals(2, realm.where(GroupMessageLocal::class.java).equalTo("msgID", lunch.msgID).findFirst()!!.status)
        assertEquals(30.0, realm.where(GroupLocal::class.java).findFirst()!!.balance, 0.0)
    }
}
