/*
 * Stores one two-party chat as a Realm object with a running balance, lent and borrowed totals and
 * a settle time, and passes it between Android components as a Parcelable. It can be built from a
 * Chat model (marked synced), copied field by field from another ChatLocal, or rebuilt from a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * displayName and userOpponentID pick the other party by comparing creatorId with the uid held in
 * Hawk.
 */
package com.oblenia.quickwallet.data.realmModels

import android.os.Parcel
import android.os.Parcelable

import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.models.Chat

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ChatLocal : RealmObject, Parcelable {

    var balance = 0.0

    lateinit var creatorId: String
    var lastUpdate: Long = 0

    lateinit var creatorName: String
    lateinit var opponentName: String
    lateinit var opponentId: String

    /**
     * chatID is the Realm primary key, so each stored chat has a distinct chatID; reading it
     * before assignment throws, since it is lateinit.
     */
    @PrimaryKey lateinit var chatID: String

    var opponentNumber: String? = null

    var isSynced = false

    var upiAddress: String? = ""

    var lentAmount = 0.0

    var borrowedAmount = 0.0

    var lastSettle: Long = 0

    constructor() {
    }

    constructor(parcel: Parcel) : this() {
        balance = parcel.readDouble()
        creatorId = parcel.readString()
        lastUpdate = parcel.readLong()
        creatorName = parcel.readString()
        opponentName = parcel.readString()
        opponentId = parcel.readString()
        chatID = parcel.readString()
        opponentNumber = parcel.readString()
        // isSynced travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isSynced = parcel.readByte().toInt() != 0
        lentAmount = parcel.readDouble()
        borrowedAmount = parcel.readDouble()
        lastSettle = parcel.readLong()
        upiAddress = parcel.readString()
    }

    /**
     * Copies only the identity and name fields and sets isSynced to true. Balance, the lent and
     * borrowed amounts, opponentNumber, upiAddress and lastSettle keep their defaults.
     */
    constructor(chat: Chat) : this() {
        this.creatorId = chat.creatorId
        this.lastUpdate = chat.lastUpdate
        this.creatorName = chat.creatorName
        this.opponentId = chat.opponentId
        this.opponentName = chat.opponentName
        this.chatID = chat.chatID
        isSynced = true
    }

    /**
     * Copies every field, chatID, balance, amounts, lastSettle and isSynced too, so the copy
     * stands for the same chat.
     */
    constructor(chat: ChatLocal) : this() {
        this.creatorId = chat.creatorId
        this.lastUpdate = chat.lastUpdate
        this.creatorName = chat.creatorName
        this.opponentId = chat.opponentId
        this.opponentName = chat.opponentName
        this.opponentNumber = chat.opponentNumber
        this.upiAddress = chat.upiAddress
        this.chatID = chat.chatID
        this.balance = chat.balance
        this.lentAmount = chat.lentAmount
        this.borrowedAmount = chat.borrowedAmount
        this.lastSettle = chat.lastSettle
        this.isSynced = chat.isSynced
    }

    // Prefers the saved contact's name, otherwise the name of the other party in the chat
    fun displayName(): String {
        // Finds the first LocalContact in the default Realm whose chat id column equals this
        // chatID.
        val contact: LocalContact? = Realm.getDefaultInstance().where(LocalContact::class.java).equalTo(LocalContact.COLUMN_CHAT_ID, chatID).findFirst()
        if (contact != null)
            if (!contact.name.isNullOrEmpty())
                return contact.name!!
        // If the stored uid equals creatorId, the current user created the chat, so the opponent's
        // name is returned; otherwise the creator is the other party.
        return if (creatorId == Hawk.get("uid", "")) opponentName else creatorName
    }

    /**
     * Uses the same creator test as displayName and returns the other party's id instead of a
     * name.
     */
    fun userOpponentID(): String {
        return if (creatorId == Hawk.get("uid", "")) opponentId else creatorId
    }

    /**
     * The write order must stay identical to the Parcel constructor's read order, so a new field
     * has to go at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(balance)
        parcel.writeString(creatorId)
        parcel.writeLong(lastUpdate)
        parcel.writeString(creatorName)
        parcel.writeString(opponentName)
        parcel.writeString(opponentId)
        parcel.writeString(chatID)
        parcel.writeString(opponentNumber)
        parcel.writeByte((if (isSynced) 1 else 0).toByte())
        parcel.writeDouble(lentAmount)
        parcel.writeDouble(borrowedAmount)
        parcel.writeLong(lastSettle)
        parcel.writeString(upiAddress)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR and uses it to rebuild ChatLocal objects
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChatLocal> {
        override fun createFromParcel(parcel: Parcel): ChatLocal {
            return ChatLocal(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which Parcel fills when it reads
         * ChatLocal arrays.
         */
        override fun newArray(size: Int): Array<ChatLocal?> {
            return arrayOfNulls(size)
        }
    }
}
