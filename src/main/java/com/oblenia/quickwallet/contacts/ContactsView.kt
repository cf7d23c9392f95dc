package com.oblenia.quickwallet.contacts

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.models.Contact

internal interface ContactsView : BaseView {

    /**
     * Delivers the list of contacts that have a phone number.
     */
    fun showContacts(contacts: ArrayList<Contact>)

    /**
     * Delivers the contact after its details are loaded.
     */
    fun showContact(contact: Contact)
}
