/*
 * Lists contacts for selection and filters them by name as the user types. The adapter keeps two
 * lists: the full source list, which filtering reads, and the visible list, which getCount,
 * getItem and getView read. Each filter pass builds a new list of matches on the Filter worker
 * thread. publishResults then copies those matches into the visible list and notifies observers. A
 * tap on a row is passed to the listener together with the contact bound to that row.
 */
package com.oblenia.quickwallet.transaction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.utils.setLetterImage

class ContactListAdapter : ArrayAdapter<Contact> {
    /**
     * The full source list is never changed by filtering. A null-constraint publish copies it back
     * into the visible list.
     */
    var allContacts : ArrayList<Contact> = arrayListOf()
    private var filteredContacts : ArrayList<Contact> = arrayListOf()
    /**
     * The visible list is what getCount, getItem and getView index into. Filtering replaces its
     * contents in place.
     */
    lateinit var contacts : ArrayList<Contact>
    private var clickListener : ContactClickListener? = null

    constructor(context: Context, resource: Int) : super(context, resource)

    /**
     * Each list gets its own copy of the caller's list. Clearing and refilling the visible list
     * therefore leaves both the caller's list and the full list untouched.
     */
    constructor(context: Context, resource: Int, contacts: ArrayList<Contact>, clickListener: ContactClickListener) : this(context, resource) {
        this.allContacts = ArrayList(contacts)
        this.clickListener = clickListener
        this.contacts = ArrayList(contacts)
    }

    override fun getItem(position: Int): Contact? {
        return getContact(position)
    }

    /**
     * Indexes the visible list, so after filtering a position refers to the filtered order. A
     * position past its end throws.
     */
    fun getContact(position: Int): Contact {
        return contacts[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView

        // A recycled row is reused as it is. Only the views below are bound again.
        if (view == null) {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.item_select_contact, parent, false)
        }

        val contact = getContact(position)

        val tvName = view?.findViewById<TextView>(R.id.tvContactName)
        tvName?.text = contact.name
        val ivImage = view?.findViewById<ImageView>(R.id.ivContactImage)
        if (ivImage != null) {
            // Contacts without a name are given "*" for their letter image.
            ivImage.setLetterImage(contact.name ?: "*")
        }

        val rlContact = view?.findViewById<RelativeLayout>(R.id.rlContact)
        if (rlContact != null) {
            // The listener is set again on each bind, so a recycled row reports the contact at its
            // current position and not the one it showed before.
            rlContact.setOnClickListener {
                clickListener?.onItemClick(rlContact, contact)
            }
        }

        return view!!
    }

    override fun getCount(): Int {
        return contacts.size
    }

    /**
     * The id is the position itself, so the same contact gets a different id once filtering moves
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private val filter = object : Filter() {
        // Gives the text that represents a chosen result. A contact without a name yields an empty
        // string.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as Contact).name ?: ""
        }

        // The match is a case-insensitive substring test on the name. For example, "an" matches
        // both "Ana" and "Dan". An empty constraint matches every contact that has a name.
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val filterResults: Filter.FilterResults
            if (constraint != null) {
                // filteredContacts is a new list on each pass, so the values a pass publishes are
                // never changed by a later filter run.
                filteredContacts = arrayListOf()
                val matches = arrayListOf<Contact>()
                for (option in allContacts) {
                    // Contacts whose name is null never match, because the test compares the
                    // result against true.
                    if (option.name?.contains(constraint.toString(), ignoreCase = true) == true)
                        matches.add(option)
                }

                for (contact in matches) {
                    filteredContacts.add(contact)
                }


                filterResults = Filter.FilterResults()
                filterResults.values = filteredContacts
                filterResults.count = filteredContacts.size
                Logger.i("Filtered for constraint $constraint")
            } else {
                filterResults = Filter.FilterResults()
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            // Runs on the UI thread after performFiltering. A non-null constraint always arrives
            // with a list, even an empty one.
            if (results != null && results.values != null) {
                // performFiltering hands over filteredContacts itself, so the items are copied
                // into contacts, the list that getCount and getItem read.
                val filteredList = results.values as ArrayList<Contact>
                contacts.clear()
                // With zero matches the visible list stays empty after the clear, so the list
                // shows no rows.
                if (results.count > 0) {
                    this@ContactListAdapter.clear()
                    for (contact in filteredList) {
                        contacts.add(contact)
                    }
                }
            } else {
                // A null constraint yields empty results, so this branch puts allContacts back in
                // place of the list shown.
                if (constraint == null) {
                    contacts.clear()
                    contacts.addAll(allContacts)
                }
            }
            Logger.i("Publishing results for $constraint")
            // Observers are notified on every publish, including when the constraint is null and
            // the constraint was not handled above.
            this@ContactListAdapter.notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }
}
