/*
 * Stores a notification in Realm and lets it travel between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel handle the fields in the same fixed order: opponentID,
 * senderName, msgId, chatID, then isSynced as a byte. Changing a field on one side means changing
 * the other side at the same position.
 */
package com.oblenia.quickwallet.data.realmModels

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

@Suppress("ConvertSecondaryConstructorToPrimary")
open class NotificationLocal() : RealmObject(), Parcelable {

    @JvmField var msgId: String? = null
    lateinit var opponentID: String
    @JvmField var senderName: String? = null
    @JvmField var chatID: String? = null

    //Local store specific field
    @JvmField var isSynced = false


    fun getSenderName(): String? {
        return senderName
    }

    fun setSenderName(senderName: String?) {
        this.senderName = senderName
    }

    fun getMsgId(): String? {
        return msgId
    }

    fun setMsgId(msgId: String?) {
        this.msgId = msgId
    }

    fun getChatID(): String? {
        return chatID
    }

    fun setChatID(chatID: String?) {
        this.chatID = chatID
    }

    fun isSynced(): Boolean {
        return isSynced
    }

    fun setSynced(synced: Boolean) {
        isSynced = synced
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<NotificationLocal> {
        override fun createFromParcel(parcel: Parcel): NotificationLocal {
            return NotificationLocal(parcel)
        }

        override fun newArray(size: Int): Array<NotificationLocal?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow the exact order of writeToParcel, or the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        opponentID = parcel.readString()
        senderName = parcel.readString()
        msgId = parcel.readString()
        chatID = parcel.readString()
        // A written 1 reads back as true and 0 as false.
        isSynced = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(opponentID)
        parcel.writeString(senderName)
        parcel.writeString(msgId)
        parcel.writeString(chatID)
        parcel.writeByte(if (isSynced) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
