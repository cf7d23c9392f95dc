/*
 * Reads the device contacts provider for the contacts screen and reports results through the
 * attached ContactsView. The view is read anew at each step because it may be null. loadContacts
 * runs its query on an io thread and delivers the list on the main thread, while
 * loadContactDetails runs on the calling thread. Details also mark a contact as existing when one
 * of its numbers matches a UserChat saved in Realm.
 */
package com.oblenia.quickwallet.contacts

import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.utils.formatPhoneNumber
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

internal class ContactsPresenter : BasePresenter<ContactsView>() {

    fun loadContacts() {
        view?.showProgress()
        // The whole query runs in this subscribe body on the io scheduler and emits the list once.
        Observable.create(ObservableOnSubscribe<ArrayList<Contact>> { e ->
            val contacts = ArrayList<Contact>()
            // With no view or context the cursor is null, and an empty list is still emitted. Rows
            // come sorted by display name, ascending.
            val cursor = view?.getContext()?.contentResolver?.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC")
            if (cursor != null) {
                // An empty cursor only shows a message (on the main thread); an empty list is still emitted below.
                if (cursor.count == 0)
                    AndroidSchedulers.mainThread().scheduleDirect { view?.showMessage("No contacts in your contact list.") }
                while (cursor.moveToNext()) {
                    val contact = Contact()
                    contact.id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    // The flag is read as a string and parsed. Only rows with a value above zero
                    // are kept, so contacts without numbers never reach the list.
                    val hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
                    if (hasPhoneNumber > 0) {
                        contacts.add(contact)
                    }
                }
                cursor.close()
            }
            e.onNext(contacts)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ArrayList<Contact>> { contacts ->
            view?.hideProgress()
            view?.showContacts(contacts)
        })
    }

    fun loadContactDetails(contact: Contact) {
        view?.showProgress()
        val phoneNumber = ArrayList<String>()
        if (contact.id != null) {
            val selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?"
            // Binds the contact id to the CONTACT_ID placeholder; contact.id was checked for null
            // just above.
            val phone: Cursor? = view?.getContext()?.contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, Array(1, { contact.id!! }), null)
            while (phone != null && phone.moveToNext()) {
                val phoneNumValue = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
                // Drops dashes and spaces, so "555-12 34" becomes "5551234". Deduplication uses
                // this form, so "555-1234" and "555 1234" are kept once.
                var number = phoneNumValue.replace("[- ]".toRegex(), "")
                if (number.isNotEmpty() && !phoneNumber.contains(number)) {
                    phoneNumber.add(number)
                    Log.d("------", "///////// $number")
                    // A Realm instance is opened and closed for each new number. The lookup key is
                    // the stripped number passed through formatPhoneNumber and trimmed.
                    val realm = Realm.getDefaultInstance()
                    val existingChat = realm.where(UserChat::class.java)
                            .equalTo("number", number.formatPhoneNumber().trim()).findFirst()
                    // Only ever set to true here; a later number without a chat does not clear it.
                    // If several numbers match, the chatID of the last one wins.
                    if (existingChat != null) {
                        contact.isExisting = true
                        contact.chatID = existingChat.chatID
                    }
                    realm.close()
                }

            }
            phone?.close()
            // Set only when the contact has an id; otherwise the contact is shown as it came in.
            contact.phoneNumber = phoneNumber
        }
        view?.hideProgress()
        view?.showContact(contact)
    }

}
