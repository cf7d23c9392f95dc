/*
 * Stores a group record in Realm and can also pass it between Android components as a Parcelable.
 * It is built either from a Group model, which marks the copy as synced and converts each member
 * to a GroupMemberLocal, or from a Parcel. The parcel form carries only the scalar fields and
 * leaves members empty.
 */
package com.oblenia.quickwallet.data.realmModels.groups

import android.os.Parcel
import android.os.Parcelable
import com.oblenia.quickwallet.data.models.groups.Group
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupLocal() : RealmObject(), Parcelable {

    @PrimaryKey
    var groupID: String = ""
    var groupName: String? = null
    var groupDescription: String? = null
    var creatorID: String? = null
    var members: RealmList<GroupMemberLocal> = RealmList()
    var isSynced: Boolean = false
    var lastUpdate: Long = 0L
    var balance: Double = 0.0

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a null groupID makes the !!
     * throw.
     */
    constructor(parcel: Parcel) : this() {
        groupID = parcel.readString()!!
        creatorID = parcel.readString()
        groupDescription = parcel.readString()
        groupName = parcel.readString()
        lastUpdate = parcel.readLong()
        // isSynced travels as a byte, with 1 for true and 0 for false.
        isSynced = parcel.readByte() != 0.toByte()
        balance = parcel.readDouble()
    }

    constructor(group: Group) : this(){
        groupName = group.groupName
        groupID = group.groupID
        creatorID = group.creatorID
        lastUpdate = group.lastUpdate
        groupDescription=group.groupDescription
        // balance is not taken from the Group, so it stays 0.0 here.
        isSynced = true
        members.addAll(group.members.map { GroupMemberLocal(it) })
    }

    /**
     * Keep this order in step with the Parcel constructor, or fields will be read into the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupID)
        parcel.writeString(creatorID)
        parcel.writeString(groupDescription)
        parcel.writeString(groupName)
        parcel.writeLong(lastUpdate)
        parcel.writeByte(if (isSynced) 1 else 0)
        parcel.writeDouble(balance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupLocal> {
        override fun createFromParcel(parcel: Parcel): GroupLocal {
            return GroupLocal(parcel)
        }

        override fun newArray(size: Int): Array<GroupLocal?> {
            return arrayOfNulls(size)
        }
    }
}
