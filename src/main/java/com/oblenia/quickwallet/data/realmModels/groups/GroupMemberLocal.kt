package com.oblenia.quickwallet.data.realmModels.groups

import android.os.Parcel
import android.os.Parcelable
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.models.groups.GroupMember
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.utils.formatPhoneNumber
import io.realm.Realm
import io.realm.RealmObject

/**
 * A member entry inside a group's RealmList. It has no primary key, so uniqueness by uid is not
 * enforced here.
 */
open class GroupMemberLocal() : RealmObject(), Parcelable {

    var uid: String = ""
    var deviceId: String? = null
    var name: String = ""
    var number: String = ""

    constructor(member: GroupMember) : this() {
        name = member.name
        deviceId = member.deviceId
        uid = member.uid
        number = member.number
    }

    /**
     * Fields are read in the order writeToParcel writes them. uid, name and number are non-null
     * properties, so their reads are asserted non-null.
     */
    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()!!
        deviceId = parcel.readString()
        name = parcel.readString()!!
        number = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(deviceId)
        parcel.writeString(name)
        parcel.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    // The current user is shown as "You"; others by their saved contact name if one exists
    val displayName: String
        get() {
            return if (uid == Hawk.get("uid")) {
                "You"
            } else {
                // The lookup is an exact equalTo on the formatted number. Trimming before and
                // after formatting keeps stray whitespace from causing a miss.
                // The instance is closed once the name is read.
                val contactRealm = Realm.getDefaultInstance()
                try {
                val contact = contactRealm.where(LocalContact::class.java)
                    .equalTo(LocalContact.COLUMN_PHONE, number.trim().formatPhoneNumber().trim()).findFirst()
                // A matching contact with a null or empty name falls back to the member's own
                // name.
                if (contact == null || contact.name.isNullOrEmpty()) {
                    name
                } else
                    contact.name!!
                } finally {
                    contactRealm.close()
                }
            }
        }

    companion object CREATOR : Parcelable.Creator<GroupMemberLocal> {
        override fun createFromParcel(parcel: Parcel): GroupMemberLocal {
            return GroupMemberLocal(parcel)
        }

        override fun newArray(size: Int): Array<GroupMemberLocal?> {
            return arrayOfNulls(size)
        }
    }
}
