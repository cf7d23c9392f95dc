/*
 * A Realm transaction that stores a chat ID on a local contact and writes it with insertOrUpdate.
 */
package com.oblenia.quickwallet.home

import com.oblenia.quickwallet.data.realmModels.LocalContact
import io.realm.Realm

class ContactLinkTransaction(private val contact: LocalContact, private val chatID: String,
                             private val realm: Realm): Realm.Transaction {
    override fun execute(realm: Realm) {
        contact.chatID = chatID
        realm.insertOrUpdate(contact)
    }
}
