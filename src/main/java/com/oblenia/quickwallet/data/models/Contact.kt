/*
 * Phone-book contact shown in a list adapter as an Item, always reporting the contact view type.
 */
package com.oblenia.quickwallet.data.models

import android.graphics.Bitmap
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.adapter.base.Item

class Contact : Item {

    var name: String? = null
    var id: String? = null
    var phoneNumber: ArrayList<String>? = null
    var chatID: String? = null
    var isExisting: Boolean = false
    var imageUri: String? = null
    var bitmap: Bitmap? = null

    override fun getItemViewType(): Int {
        return ChatViewTypes.messageType.contact()
    }

    constructor()

    /**
     * Leaves id, chatID and bitmap null and isExisting false until they are set later.
     */
    constructor(name: String, phoneNumber: ArrayList<String>, imageUri: String?) {
        this.name = name
        this.phoneNumber = phoneNumber
        this.imageUri = imageUri
    }

    /**
     * Copies each field, but the phoneNumber list and bitmap are the same objects as the source's,
     * so changing that list through one contact also changes it for the other.
     */
    constructor(contact: Contact) {
        this.name = contact.name
        this.id = contact.id
        this.phoneNumber = contact.phoneNumber
        this.chatID = contact.chatID
        this.isExisting = contact.isExisting
        this.imageUri = contact.imageUri
        bitmap = contact.bitmap
    }

}
