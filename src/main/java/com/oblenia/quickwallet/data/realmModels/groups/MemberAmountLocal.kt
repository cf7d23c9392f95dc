/*
 * Realm-stored record of one member's share of an amount, with a random UUID as its primary key.
 * It can be built from a MemberAmount, a GroupMemberLocal or another instance. Equality and
 * hashing use only uid, so records with different ids but the same uid count as equal in sets and
 * maps.
 */
package com.oblenia.quickwallet.data.realmModels.groups

import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.LocalContact
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class MemberAmountLocal : RealmObject {
    var uid: String? = null
    var amount: Double = 0.0
    var name: String? = null
    var isChecked: Boolean = false
    /**
     * Each new instance gets a fresh UUID, unless the copy constructor replaces it.
     */
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()

    // Default Constructor
    constructor() : super()

    constructor(uid: String, name: String, amount: Double = 0.0, isChecked: Boolean = false) : this() {
        this.uid = uid
        this.amount = amount
        this.name = name
        this.isChecked = isChecked
    }

    constructor(memberAmount: MemberAmount) : this() {
        uid = memberAmount.uid
        // Only uid and amount are set; name stays null and isChecked stays false.
        amount = memberAmount.amount.toDouble()
    }

    constructor(groupMemberLocal: GroupMemberLocal) : this() {
        // A local contact found by number and uid supplies the name, otherwise the member's own
        // name is used; amount stays 0.0.
        name = LocalContact.getLocalContactNameFromNumber(groupMemberLocal.number, groupMemberLocal.uid) ?: groupMemberLocal.name
        uid = groupMemberLocal.uid
    }

    constructor(memberAmountLocal: MemberAmountLocal) : this() {
        uid = memberAmountLocal.uid
        amount = memberAmountLocal.amount
        name = memberAmountLocal.name
        // The copy keeps the source's primary key, so saving both writes to the same row.
        id = memberAmountLocal.id
        isChecked = memberAmountLocal.isChecked
    }

    /**
     * Equality looks at uid only, so amount, name and check state are ignored; hashCode is
     * overridden to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MemberAmountLocal

        if (uid != other.uid) return false

        return true
    }

    override fun hashCode(): Int = uid?.hashCode() ?: 0


}
