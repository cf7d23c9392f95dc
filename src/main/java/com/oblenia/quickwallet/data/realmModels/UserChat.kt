/*
 * Links a chat ID to a phone number in Realm. The copy constructor builds a new, unmanaged
 * instance that holds the same two values as the source.
 */
package com.oblenia.quickwallet.data.realmModels

import io.realm.RealmObject

@Suppress("ConvertSecondaryConstructorToPrimary")
open class UserChat() : RealmObject() {

    @JvmField var number: String? = null
    @JvmField var chatID: String? = null

    constructor(chatID: String?, number: String?) : this() {
        this.chatID = chatID
        this.number = number
    }

    constructor(userChat: UserChat) : this() {
        this.chatID = userChat.chatID
        this.number = userChat.number
    }

    fun getChatID(): String? {
        return chatID
    }

    fun setChatID(chatID: String?) {
        this.chatID = chatID
    }

    fun getNumber(): String? {
        return number
    }

    fun setNumber(number: String?) {
        this.number = number
    }

}
