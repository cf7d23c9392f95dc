package com.oblenia.quickwallet.contacts

import android.content.Context
import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.models.Contact

interface ContactsView : BaseView {

    // The presenter's names for BaseFragment's overlay and Fragment's own context.
    fun showProgress()

    fun hideProgress()

    fun getContext(): Context?

    /**
     * Delivers the list of contacts that have a phone number.
     */
    fun showContacts(contacts: ArrayList<Contact>)

    /**
     * Delivers the contact after its details are loaded.
     */
    fun showContact(contact: Contact)
}
