/*
 * Persists contact names keyed by phone number and by chat ID. Its companion helpers read and
 * write contacts through a normalized phone number: the number is trimmed, passed through
 * formatPhoneNumber, then trimmed again. Lookups and inserts use the same normalization, so they
 * agree on the stored form. ChatMessageLocal queries this model by chatID through COLUMN_CHAT_ID.
 */
package com.oblenia.quickwallet.data.realmModels

import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.utils.formatPhoneNumber
import io.realm.Realm
import io.realm.RealmObject

@Suppress("ConvertSecondaryConstructorToPrimary")
open class LocalContact() : RealmObject() {

    companion object {
        /**
         * The column names must equal the field names phoneNo and chatID for the Realm equalTo
         * queries to work; the private setters make them read-only outside the companion.
         */
        var COLUMN_PHONE = "phoneNo"
            private set
        var COLUMN_CHAT_ID = "chatID"
            private set

        /**
         * Returns "You" for the stored uid without querying. Otherwise it returns the name of the
         * first contact with the normalized number, or null when there is no match or the name is
         * empty.
         */
        fun getLocalContactNameFromNumber(number: String, uid: String): String? {
            return if (uid == Hawk.get("uid")) "You" else {
                val contact = Realm.getDefaultInstance().where(LocalContact::class.java).equalTo(COLUMN_PHONE,
                        number.trim().formatPhoneNumber().trim()).findFirst() as LocalContact?

                if (contact != null && contact.getName().isNullOrEmpty().not()) {
                    contact.getName()!!
                } else {
                    null
                }
            }
        }

        /**
         * Renames the matching contact, or creates one when none exists.
         */
        fun updateLocalContact(number: String, name: String) {
            val realm = Realm.getDefaultInstance()

            val localContact = realm.where(LocalContact::class.java).equalTo(COLUMN_PHONE,
                    number.trim().formatPhoneNumber().trim()).findFirst() as LocalContact?

            if (localContact != null) {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm?) {
                        localContact.setName(name)
                        realm.insertOrUpdate(localContact)
                    }
                })
            } else {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm?) {
                        // A new contact gets only name and phoneNo; id and chatID stay null.
                        val newContact = LocalContact()
                        newContact.setName(name)
                        // Stored with the same normalization used by the queries, so a later
                        // lookup by this number finds the row.
                        newContact.setPhoneNo(number.trim().formatPhoneNumber().trim())
                        realm.insertOrUpdate(newContact)
                    }
                })
            }
        }
    }

    @JvmField var id: String? = null
    @JvmField var name: String? = null
    @JvmField var phoneNo: String? = null
    @JvmField var chatID: String? = null

    fun getPhoneNo(): String? {
        return phoneNo
    }

    fun setPhoneNo(phoneNo: String?) {
        this.phoneNo = phoneNo
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun getChatID(): String? {
        return chatID
    }

    fun setChatID(chatID: String?) {
        this.chatID = chatID
    }

    fun getId(): String? {
        return id
    }

    fun setId(id: String?) {
        this.id = id
    }
}
