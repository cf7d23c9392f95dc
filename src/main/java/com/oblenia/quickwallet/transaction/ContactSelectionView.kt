/*
 * Contract for a contact-picking screen: it supplies its Context, takes the contacts, reports the
 * chosen contact and closes.
 */
package com.oblenia.quickwallet.transaction

import android.content.Context
import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.models.Contact

interface ContactSelectionView : BaseView {
    val context: Context
    fun setContacts(contacts: ArrayList<Contact>)
    fun onContactSelected(contact: Contact)
    fun  close()
}
