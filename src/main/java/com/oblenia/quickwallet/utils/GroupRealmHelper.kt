/*
 * Realm extension functions that keep a group expense ledger on the device: groups, their
 * messages, and the Transaction rows that record who owes whom. Groups and messages get Firebase
 * push keys and are written with isSynced false; server copies are merged by comparing lastUpdate.
 * Transaction messages are expanded by settleTransactions, which first calls removeTransactions to
 * undo the message's earlier rows. updateTransactionAmount keeps per-pair running totals
 * (Transaction rows with an empty msgID) and each group's balance, but only for pairs that include
 * the uid stored in Hawk. The balance and debt queries below read either those totals or the
 * per-message rows.
 */
package com.oblenia.quickwallet.utils

import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.data.localModels.BalanceUserGroup
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupNotificationLocal
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.data.realmModels.groups.Transaction

import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort

import java.util.Calendar

/**
 * Builds the group, its members and its key in one Realm transaction, so a half-built group is
 * never stored; the group starts unsynced with lastUpdate set to now.
 */
fun Realm.createGroup(contacts: ArrayList<Contact>, name: String): GroupLocal {
    val groupLocal = GroupLocal()
    this.executeTransaction {
        groupLocal.creatorID = Hawk.get("uid")
        groupLocal.groupName = name
        groupLocal.lastUpdate = System.currentTimeMillis()
        groupLocal.isSynced = false
        val memberLocal = GroupMemberLocal()
        memberLocal.uid = Hawk.get("uid")
        memberLocal.number = Hawk.get("UserNumber")
        memberLocal.name = Hawk.get("UserName")
        memberLocal.deviceId = Hawk.get("UserDeviceID")
        // The first member is always the user whose uid, number, name and device ID are stored in
        // Hawk; contacts follow in list order.
        groupLocal.members.add(memberLocal)
        for (item in contacts) {
            val mGroupMemberLocal = GroupMemberLocal()
            mGroupMemberLocal.name = item.name ?: "*"
            mGroupMemberLocal.number = item.phoneNumber?.get(0)?.trim().orEmpty()
            // Each contact gets a fresh push key from getUsersRef() as its uid, so two entries for
            // the same contact become two distinct members.
            mGroupMemberLocal.uid = FirebaseDatabase.getInstance().getUsersRef().push().key
            groupLocal.members.add(mGroupMemberLocal)
        }
        // push().key is generated by the Firebase client without a server round trip, so the group
        // ID exists before anything is uploaded.
        val groupKey: String = FirebaseDatabase.getInstance().groupsRef().push().key
        groupLocal.groupID = groupKey
        this.insertOrUpdate(groupLocal)
    }
    return groupLocal
}

/**
 * Merges one server group into Realm, keeping the local balance; a closed Realm is skipped without
 * an error.
 */
fun Realm.syncGroup(group: Group) {
    if (!this.isClosed) {
        this.executeTransaction {
            val groupLocal = GroupLocal(group)
            groupLocal.isSynced = true
            val oldGroupLocal =
                this.where(GroupLocal::class.java).equalTo("groupID", groupLocal.groupID)
                    .findFirst()
            if (oldGroupLocal != null) {
                // Balance is carried over from the stored row because it is built locally by
                // updateTransactionAmount, not taken from the server copy.
                groupLocal.balance = oldGroupLocal.balance
                // Only a strictly newer server copy replaces the stored one; for example, stored
                // 2000 against server 2000 leaves the row untouched.
                if (oldGroupLocal.lastUpdate < groupLocal.lastUpdate) {
                    Logger.i("Updating group from server: ${groupLocal.groupID}")
                    this.insertOrUpdate(groupLocal)
                }
            } else {
                Logger.i("Adding group from server: ${groupLocal.groupID}")
                this.insertOrUpdate(groupLocal)
            }
        }
    }
}

/**
 * Stores a new message under a fresh push key in groupID, unsynced, and then applies its side
 * effects.
 */
fun Realm.saveMessage(
    groupID: String,
    groupMessage: GroupMessageLocal
): GroupMessageLocal {
    // The key is made before the transaction so that the same msgID is written to the message and
    // later used for its Transaction rows and date stamp.
    val messageKey = FirebaseDatabase.getInstance().groupsRef().child(groupID).push().key
    this.executeTransaction { r ->
        groupMessage.isSynced = false
        groupMessage.groupID = groupID
        groupMessage.msgID = messageKey
        r.insertOrUpdate(groupMessage)
    }
    // Settlement runs after the message is written and in separate transactions; it reads payers
    // and splitters from the passed object.
    if (groupMessage.isTransaction) {
        settleTransactions(groupMessage)
    }
    // Runs for every saved message, so a stamp may be inserted before this message's day.
    addDateStamp(groupMessage)
    return groupMessage
}

/**
 * Replaces an earlier message with new content while keeping its msgID, groupID and sender, then
 * rebuilds its Transaction rows.
 */
fun Realm.updateMessage(
    messageLocal: GroupMessageLocal,
    previousMessageLocal: GroupMessageLocal
): GroupMessageLocal {
    this.executeTransaction {
        messageLocal.msgID = previousMessageLocal.msgID
        messageLocal.groupID = previousMessageLocal.groupID
        messageLocal.sender = previousMessageLocal.sender
        messageLocal.isSynced = false
        // One past the previous time makes the edit strictly newer than the stored copy; previous
        // 1000 becomes 1001, which syncMessage applies on any device holding 1000.
        messageLocal.lastUpdate = previousMessageLocal.lastUpdate + 1
        messageLocal.status = 2
        this.insertOrUpdate(messageLocal)
    }
    // Called without checking isTransaction; removeTransactions still clears any rows left under
    // this msgID, and a message with no payers adds none.
    settleTransactions(messageLocal)
    return messageLocal
}

/**
 * Marks the message with status 0 and the current time instead of removing the row, so the change
 * can sync; a transaction message also has its rows and totals undone.
 */
fun Realm.markMessageDeleted(messageLocal: GroupMessageLocal) {
    this.executeTransaction {
        messageLocal.status = 0
        messageLocal.lastUpdate = System.currentTimeMillis()
        messageLocal.isSynced = false
        this.insertOrUpdate(messageLocal)
    }
    if (messageLocal.isTransaction) {
        removeTransactions(messageLocal)
    }
}

/**
 * A server copy is ignored when it is older than the stored copy, or as new and with the same status.
 * A change of status alone is enough to apply a copy as new as the stored one.
 */
fun Realm.syncMessage(messageLocal: GroupMessageLocal) {
    // Set only when the server copy is actually written, so settling or removing below happens
    // once per applied change.
    var newGroupMessage = false
    // Looked up before the write, so a null here still means the message was new after the
    // transaction has stored it.
    val oldGroupMessageLocal =
        this.where(GroupMessageLocal::class.java).equalTo("msgID", messageLocal.msgID)
            .findFirst()
    this.executeTransaction {
        messageLocal.isSynced = true
        if (oldGroupMessageLocal != null) {
            // Example: stored lastUpdate 1000 with status 1 against server 1000 with status 0 is
            // applied; server 900 with any status is ignored.
            if (
                oldGroupMessageLocal.lastUpdate >= messageLocal.lastUpdate &&
                (oldGroupMessageLocal.status == messageLocal.status || oldGroupMessageLocal.lastUpdate > messageLocal.lastUpdate)
            ) {
                return@executeTransaction
            }
            Logger.i("Updating message from server: ${messageLocal.msg} with status ${messageLocal.status}")
            newGroupMessage = true
            this.insertOrUpdate(messageLocal)
        } else {
            Logger.i("Adding message from server: ${messageLocal.msg}")
            newGroupMessage = true
            this.insertOrUpdate(messageLocal)
        }
    }
    // Only messages seen for the first time can add a date stamp; updates to known messages never
    // do.
    if (oldGroupMessageLocal == null) {
        addDateStamp(messageLocal)
    }
    // A status of 0, the value markMessageDeleted writes, undoes this message's debts; any other
    // status rebuilds them from the server's payers and splitters.
    if (messageLocal.isTransaction && newGroupMessage) {
        if (messageLocal.status != 0) {
            settleTransactions(messageLocal)
        } else {
            removeTransactions(messageLocal)
        }
    }
}

/**
 * Turns one expense message into Transaction rows tagged with its msgID: each payer first covers
 * their own share, then pays the other splitters in map order. Example: payers {A: 30}, splitters
 * {A: 10, B: 10, C: 10} give rows A→A 10, A→B 10 and A→C 10.
 */
fun Realm.settleTransactions(groupMessage: GroupMessageLocal) {
    // Clearing the message's old rows and reversing their totals first lets an edited or re-synced
    // message be settled again without counting twice.
    removeTransactions(groupMessage)
    val splitters = LinkedHashMap<String?, Double>()
    val spreaders = ArrayList<MemberAmountLocal>()
    groupMessage.splitters?.forEach {
        val memberAmount = MemberAmountLocal(it)
        spreaders.add(memberAmount)
    }
    groupMessage.splitters?.forEach {
        splitters[it.uid] = it.amount
    }
    val payers = LinkedHashMap<String?, Double>()
    val payerCopies = ArrayList<MemberAmountLocal>()
    groupMessage.payers?.forEach {
        payers[it.uid] = it.amount
    }
    groupMessage.payers?.forEach {
        val memberAmount = MemberAmountLocal(it)
        payerCopies.add(memberAmount)
    }

    // First pass: a payer who is also a splitter settles with themself for the smaller of what
    // they paid and their share, and both maps are reduced by that amount.
    for ((spenderUID, spend) in payers) {
        if (spend <= 0) {
            continue
        }
        if (splitters.containsKey(spenderUID)) {
            val amount = splitters[spenderUID] ?: 0.0
            // With spend 30 and share 10, this records 10, leaves payers[A] at 20 and splitters[A]
            // at 0; with spend 5 and share 10, the else branch records 5 and leaves a share of 5.
            if (spend >= amount && amount != 0.0) {
                val transaction = Transaction(spenderUID, spenderUID, amount, groupMessage.groupID)
                transaction.msgID = groupMessage.msgID
                payers[spenderUID] = spend - amount
                this.executeTransaction {
                    this.insertOrUpdate(transaction)
                }
                splitters[spenderUID] = 0.0
            } else if (spend != 0.0 && amount != 0.0) {
                val transaction = Transaction(spenderUID, spenderUID, spend, groupMessage.groupID)
                transaction.msgID = groupMessage.msgID
                splitters[spenderUID] = amount - spend
                this.executeTransaction {
                    this.insertOrUpdate(transaction)
                }
                payers[spenderUID] = 0.0
            }
        }
    }
    // The payer's entry value is read live, since it changes while the splitters are walked
    for (payer in payers) {
        val payerPhone = payer.key
        var payerAmount = payer.value
        // Zero-valued payers still enter the loop but stop at the first splitter with a non-zero
        // share through the payerAmount == 0.0 branch.
        if (payerAmount >= 0) {
            for ((payeePhone, payeeRefund) in splitters) {
                // The payer covers the whole remaining share of this splitter and moves on;
                // splitters already at 0 fall through every branch and are skipped.
                if (payerAmount >= payeeRefund && payeeRefund != 0.0) {
                    val transaction = Transaction(payerPhone, payeePhone, payeeRefund, groupMessage.groupID)
                    transaction.msgID = groupMessage.msgID
                    // payer.value and payerAmount are reduced by the same amount here, so the two
                    // stay equal for the rest of this payer's loop.
                    payers[payerPhone] = payer.value - payeeRefund
                    payerAmount -= payeeRefund
                    this.executeTransaction {
                        this.insertOrUpdate(transaction)
                    }

                    // Update totalAmount
                    if (payerPhone == Hawk.get<String>("uid") || payeePhone == Hawk.get<String>("uid")) {
                        // Running totals and the group balance change only for pairs that include
                        // the stored uid; other pairs exist only as per-message rows.
                        updateTransactionAmount(
                            payeeRefund,
                            payerPhone,
                            payeePhone,
                            groupMessage.groupID
                        )
                    }
                    splitters[payeePhone] = 0.0
                } else if (payerAmount != 0.0 && payeeRefund != 0.0) {
                    // The payer cannot cover this share, so everything they have left goes to this
                    // splitter and the share is reduced; for example, 4 left against a share of 10
                    // leaves 6 for a later payer.
                    val transaction = Transaction(payerPhone, payeePhone, payerAmount, groupMessage.groupID)
                    transaction.msgID = groupMessage.msgID
                    splitters[payeePhone] = payeeRefund - payerAmount
                    this.executeTransaction {
                        this.insertOrUpdate(transaction)
                    }

                    // Update totalAmount
                    if (payerPhone == Hawk.get<String>("uid") || payeePhone == Hawk.get<String>("uid")) {
                        // payer.value still equals payerAmount at this point, because both were
                        // reduced together in the branch above.
                        updateTransactionAmount(
                            payer.value,
                            payerPhone,
                            payeePhone,
                            groupMessage.groupID
                        )
                    }
                    payers[payerPhone] = 0.0
                    // This payer is exhausted, so the remaining splitters wait for the next payer
                    // in map order.
                    break
                } else if (payerAmount == 0.0) {
                    // Stops once a payer's amount is used up exactly by the first branch.
                    break
                }

            }
        }
    }
}

/**
 * Inserts a day marker message (empty msg, not a transaction) before the first message of a new
 * calendar day in a group; messages with status 0 never add one.
 */
fun Realm.addDateStamp(messageLocal: GroupMessageLocal) {
    if (messageLocal.status != 0) {
        val lastGroupMessageLocal = this.where(GroupMessageLocal::class.java) //last date stamp
            .equalTo("groupID", messageLocal.groupID)
            .equalTo("msg", "")
            .equalTo("isTransaction", false)
            .findAllSorted("lastUpdate", Sort.DESCENDING)
            .firstOrNull()
        val lastCalendar = Calendar.getInstance()
        // With no stamp in the group the last time is 0, so the first dated message always gets a
        // stamp unless it falls on that same day.
        lastCalendar.timeInMillis = lastGroupMessageLocal?.lastUpdate ?: 0
        val newCalendar = Calendar.getInstance()
        newCalendar.timeInMillis = messageLocal.lastUpdate

        // Example: the last stamp is on day 1 and a message arrives at 14:05 on day 3, so a stamp
        // is added at the start of day 3; a message older than the last stamp adds nothing even on
        // another day.
        if ((lastCalendar.timeInMillis < newCalendar.timeInMillis) && !newCalendar.isSameDay(lastCalendar)) { //new date stamp
            this.executeTransaction {
                // Moves the time to 00:00:00 of the message's day in the Calendar's default time
                // zone.
                newCalendar.set(
                    newCalendar.get(Calendar.YEAR),
                    newCalendar.get(Calendar.MONTH),
                    newCalendar.get(Calendar.DAY_OF_MONTH),
                    0,
                    0,
                    0
                )
                val groupMessageLocal = GroupMessageLocal()
                groupMessageLocal.msg = ""
                groupMessageLocal.isTransaction = false
                groupMessageLocal.isSynced = true
                groupMessageLocal.lastUpdate = newCalendar.timeInMillis
                // Derived from the message ID, so stamping the same message again overwrites one
                // stamp rather than adding a second.
                groupMessageLocal.msgID = "stamp" + messageLocal.msgID
                groupMessageLocal.groupID = messageLocal.groupID
                groupMessageLocal.sender = Hawk.get("uid")
                this.insertOrUpdate(groupMessageLocal)
            }
        }
    }
}

/**
 * Sets a group's lastUpdate, which syncGroup compares against server copies.
 */
fun Realm.updateGroupTime(groupID: String, time: Long = 0) {
    this.executeTransaction { r ->
        val oldGroup = this.where(GroupLocal::class.java)
            .equalTo("groupID", groupID).findFirst()
        Logger.i("Updating group: $groupID with time $time from ${oldGroup.lastUpdate}")
        // Only the default value 0 means "use the current time"; any other value is stored as
        // given.
        if (time == 0.toLong()) {
            oldGroup.lastUpdate = System.currentTimeMillis()
        } else {
            oldGroup.lastUpdate = time
        }
        r.insertOrUpdate(oldGroup)
    }
}

/**
 * Undoes everything a message contributed to the ledger: totals involving the stored uid are
 * reversed, then every Transaction row with the message's msgID is deleted.
 */
fun Realm.removeTransactions(
    groupMessage: GroupMessageLocal
) {
    val mUID = Hawk.get<String>("uid")
    val oldTransactions1List = this.where(Transaction::class.java)
        .equalTo("payerID", mUID)
        .equalTo("groupID", groupMessage.groupID)
        .equalTo("msgID", groupMessage.msgID)
        .findAll()
    // Each row where the stored uid paid is applied again with a negated amount, which lowers both
    // the pair total and the group balance.
    oldTransactions1List?.forEach {
        updateTransactionAmount(-it.amount, mUID, it.paidTo, groupMessage.groupID)
    }

    val oldTransactions2List = this.where(Transaction::class.java)
        .equalTo("paidTo", mUID)
        .equalTo("groupID", groupMessage.groupID)
        .equalTo("msgID", groupMessage.msgID)
        .findAll()

    oldTransactions2List?.forEach {
        updateTransactionAmount(-it.amount, it.payerID, mUID, groupMessage.groupID)
    }
    // The delete must come after both reversals, because the reversals read the rows it removes.
    this.executeTransaction {
        this.where(Transaction::class.java)
            .equalTo("msgID", groupMessage.msgID)
            .findAll().deleteAllFromRealm()
    }
}

/**
 * Adds amount, which may be negative, to the running total of one directed pair in a group,
 * creating that total at 0 if missing, then updates the group's balance for the stored uid.
 */
fun Realm.updateTransactionAmount(
    amount: Double,
    payerID: String?,
    paidTo: String?,
    groupID: String?
) {
    var totalTransaction = this.where(Transaction::class.java)
        .equalTo("payerID", payerID)
        .equalTo("paidTo", paidTo)
        .equalTo("groupID", groupID)
        .equalTo("msgID", "")
        .findFirst()

    this.executeTransaction {
        // The total row is keyed by payer, payee and group with an empty msgID, which keeps it
        // apart from per-message rows.
        if (totalTransaction == null) {
            totalTransaction = Transaction(payerID, paidTo, 0.0, groupID)
            totalTransaction.msgID = ""
        }
        totalTransaction.amount += amount
        Logger.d("Total balance amount paid by $payerID to $paidTo is ${totalTransaction.amount}  for new $amount")
        this.insertOrUpdate(totalTransaction)
    }

    val groupLocal =
        this.where(GroupLocal::class.java).equalTo("groupID", groupID).findFirst()
    this.executeTransaction {
        // Paying raises the group balance and being paid lowers it; in a self-transaction both
        // apply and cancel out. Example: amount 10 from the stored uid to B adds 10 to the
        // balance.
        if (payerID?.equals(Hawk.get("uid")) == true) {
            groupLocal.balance += amount
        }
        if (paidTo?.equals(Hawk.get("uid")) == true) {
            groupLocal.balance += -amount
        }
        this.insertOrUpdate(groupLocal)
    }
}

/**
 * Net of the two running totals for a pair in a group. Example: payerID→payee 30 and payee→payerID
 * 10 give 20; with no total rows the result is 0.
 */
fun Realm.calculateBalance(
    payerID: String,
    payeePhone: String?,
    groupID: String
): Double {
    var balance = 0.0
    val totalTransaction1 = this.where(Transaction::class.java)
        .equalTo("payerID", payerID)
        .equalTo("paidTo", payeePhone)
        .equalTo("groupID", groupID)
        .equalTo("msgID", "")
        .findFirst()

    if (totalTransaction1 != null) {
        balance += totalTransaction1.amount
    }
    val totalTransaction2 = this.where(Transaction::class.java)
        .equalTo("payerID", payeePhone)
        .equalTo("paidTo", payerID)
        .equalTo("groupID", groupID)
        .equalTo("msgID", "")
        .findFirst()

    if (totalTransaction2 != null) {
        balance -= totalTransaction2.amount
    }
    Logger.d("User Balance $payeePhone $balance")
    return balance
}

/**
 * Builds one line per other member using calculateBalance from uid's side: negative means "Pay",
 * positive means "Take", and zero adds nothing. A null map gives an empty list.
 */
fun Realm.getBalanceMessages(
    uid: String,
    members: HashMap<String, String>?,
    groupID: String
): ArrayList<String> {
    val usersDebt = ArrayList<String>()
    members?.let { participants ->
        for (phone in participants) {
            if (phone.key == uid) {
                continue
            }
            val payeePhone = phone.key
            val balance = calculateBalance(uid, payeePhone, groupID)
            if (balance < 0) {
                usersDebt.add("Pay ${balance.formatCurrency()} to ${phone.value} ")
            } else if (balance > 0) {
                usersDebt.add("Take ${balance.formatCurrency()} from ${phone.value}")
            }
        }
    }
    return usersDebt
}

/**
 * Sums only negative group balances, so the result is 0 or below.
 */
fun Realm.getTotalBalance(): Double {
    return this.where(GroupLocal::class.java).lessThan("balance", 0.0).sum("balance").toDouble()
}

/**
 * Sums only positive group balances, so the result is 0 or above.
 */
fun Realm.getPositiveBalance(): Double {
    return this.where(GroupLocal::class.java).greaterThan("balance", 0.0).sum("balance").toDouble()
}

/**
 * Net between two members in one group, summed from per-message rows (non-empty msgID) instead of
 * running totals, so it covers pairs that do not include the stored uid.
 */
fun Realm.getNetDebtInGroup(
    payerID: String,
    paidTo: String?,
    groupID: String
): Double {
    var balance = 0.0
    balance += this.where(Transaction::class.java)
        .equalTo("payerID", payerID)
        .equalTo("paidTo", paidTo)
        .equalTo("groupID", groupID)
        .notEqualTo("msgID", "")
        .sum("amount").toDouble()
    balance -= this.where(Transaction::class.java)
        .equalTo("payerID", paidTo)
        .equalTo("paidTo", payerID)
        .equalTo("groupID", groupID)
        .notEqualTo("msgID", "")
        .sum("amount").toDouble()
    return balance
}

/**
 * Net between two members over all groups, summed from the running-total rows.
 */
fun Realm.getNetDebt(
    payerID: String,
    paidTo: String?
): Double {
    var balance = 0.0
    balance += this.where(Transaction::class.java)
        .equalTo("payerID", payerID)
        .equalTo("paidTo", paidTo)
        .equalTo("msgID", "")
        .sum("amount").toDouble()
    balance -= this.where(Transaction::class.java)
        .equalTo("payerID", paidTo)
        .equalTo("paidTo", payerID)
        .equalTo("msgID", "")
        .sum("amount").toDouble()
    return balance
}

/**
 * Lists, for each group, the stored uid's net with paidTo as a GroupMessage whose msg is the group
 * name, using running totals in either direction that have a non-zero amount.
 */
fun Realm.getDebtMessages(paidTo: String): ArrayList<GroupMessage> {
    val groupMessages = arrayListOf<GroupMessage>()
    val mUID = Hawk.get<String>("uid")
    val transactions = this.where(Transaction::class.java)
        .equalTo("payerID", mUID)
        .equalTo("paidTo", paidTo)
        .equalTo("msgID", "")
        .notEqualTo("groupID", "")
        .notEqualTo("amount", 0.0)
        .or()
        .equalTo("payerID", paidTo)
        .equalTo("paidTo", mUID)
        .equalTo("msgID", "")
        .notEqualTo("groupID", "")
        .notEqualTo("amount", 0.0)
        .findAll()

    val groupsList = arrayListOf<String>()
    transactions.forEach { transaction ->
        if (transaction.groupID !in groupsList) {
            // Each group is handled once, from whichever direction's total is met first; the other
            // direction is looked up to make the net.
            val groupMessage = GroupMessage()
            val debt: Transaction?
            if (transaction.payerID?.equals(mUID) == true) {
                debt = this.where(Transaction::class.java)
                    .equalTo("payerID", paidTo)
                    .equalTo("paidTo", mUID)
                    .equalTo("msgID", "")
                    .equalTo("groupID", transaction.groupID)
                    .findFirst()
                // Example: the stored uid's total to paidTo is 30 and paidTo's total back is 10,
                // giving 20; the else branch gives the same sign for the reverse case.
                groupMessage.amount = if (debt != null) {
                    transaction.amount - debt.amount
                } else {
                    transaction.amount
                }
            } else {
                debt = this.where(Transaction::class.java)
                    .equalTo("payerID", mUID)
                    .equalTo("paidTo", paidTo)
                    .equalTo("msgID", "")
                    .equalTo("groupID", transaction.groupID)
                    .findFirst()

                groupMessage.amount = if (debt != null) {
                    debt.amount - transaction.amount
                } else {
                    -transaction.amount
                }
            }
            // Recorded so the opposite-direction total for this group is not counted a second
            // time.
            groupsList.add(transaction.groupID ?: "")
            groupMessage.groupID = transaction.groupID
            val group = this.where(GroupLocal::class.java)
                .equalTo("groupID", transaction.groupID)
                .findFirst()
            groupMessage.msg = group.groupName
            // Groups whose two totals cancel exactly are left out.
            if (groupMessage.amount != 0.0) {
                groupMessages.add(groupMessage)
            }
        }
    }
    return groupMessages
}

/**
 * For each member, collects a "Pay" or "Take" line against every other member and the sum of those
 * nets, using getNetDebtInGroup over per-message rows.
 */
fun Realm.getUserBalances(
    membersList: RealmList<GroupMemberLocal>,
    groupID: String
): ArrayList<BalanceUserGroup> {
    Logger.i("Calculating user balances")
    val usersDebts = ArrayList<BalanceUserGroup>()
    val participants = membersToLinkedMap(membersList)
    var i = 0
    for (participant in participants) {
        val userDebt = BalanceUserGroup()
        userDebt.name = participant.value
        var amount = 0.0
        participants.forEach {
            // The pair of a member with themself always nets to 0, because both sums read the same
            // rows, so it adds no line and no amount.
            val balance = getNetDebtInGroup(participant.key, it.key, groupID)
            if (balance < 0) {
                userDebt.balances.add("Pay ${balance.formatCurrency()} to ${it.value} ")
            } else if (balance > 0) {
                userDebt.balances.add("Take ${balance.formatCurrency()} from ${it.value} ")
            }
            amount += balance
            Logger.i("Total amount for ${participant.key} is $amount")
        }
        userDebt.amount = amount
        // The phone number is matched by position, so the participants map must list members in
        // the same order and count as membersList.
        userDebt.number = membersList[i].number
        usersDebts.add(userDebt)
        i++
    }
    return usersDebts
}

/**
 * Queues one unsynced notification for the message, carrying the sender name and number stored in
 * Hawk with the message's group and msg IDs.
 */
fun Realm.notifyGroupMembers(messageLocal: GroupMessageLocal) {
    this.executeTransaction {
        val goLocal = GroupNotificationLocal()
        goLocal.senderName = Hawk.get("UserName")
        goLocal.groupID = messageLocal.groupID
        goLocal.msgID = messageLocal.msgID
        goLocal.isSynced = false
        goLocal.senderContact = Hawk.get("UserNumber")
        this.insertOrUpdate(goLocal)
    }
}
