/*
 * Keeps the running list of contacts the user has picked and shows them as removable rows. Callers
 * add through addContact and check containsContact before adding. A tap on a row's remove icon
 * drops the contact first and then tells the listener, so the listener sees the updated list.
 * buildListWithSelf returns a copy headed by an entry for the user.
 */
package com.oblenia.quickwallet.contacts

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.databinding.ItemSelectedContactBinding
import com.oblenia.quickwallet.utils.inflateBinding

class SelectedContactsAdapter(private val commonClickListener: ContactClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) = bindSelected(holder as SelectedContactViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = createHolder(parent!!, viewType)

    fun bindSelected(holder: SelectedContactViewHolder, position: Int) {
        val contact = selectedContacts[position]
        Logger.d("Selected contact position $position   ${contact.phoneNumber}")
        holder.binding.tvContactName.text = contact.name
        val listener = object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Removed before the listener runs, so the listener sees the list without it.
                selectedContacts.remove(contact)
                notifyDataSetChanged()
                commonClickListener.onItemClick(holder.binding.ivRemoveContact, contact)
            }
        }
        holder.binding.ivRemoveContact.setOnClickListener(listener)
    }

    override fun getItemCount(): Int = selectedContacts.size

    class SelectedContactViewHolder(val binding: ItemSelectedContactBinding) : RecyclerView.ViewHolder(binding.root)

    fun createHolder(parent: ViewGroup, viewType: Int): SelectedContactViewHolder = SelectedContactViewHolder(
            parent.inflateBinding(R.layout.item_selected_contact) as ItemSelectedContactBinding)

    /**
     * The one list behind the rows; new picks are inserted at the top.
     */
    val selectedContacts = ArrayList<Contact>()

    /**
     * Returns the same list object, not a copy, so changes made through it change the rows.
     */
    val contactList: ArrayList<Contact>
        get() = selectedContacts

    fun addContact(contact: Contact) {
        selectedContacts.add(0, contact)
        notifyDataSetChanged()
    }

    fun containsContact(contact: Contact): Boolean {
        // Matches by name only, so two contacts with the same name count as one. A contact with a
        // null name never matches.
        return selectedContacts.any { contact.name != null && it.name == contact.name }
    }

    /**
     * Copies selectedContacts so the added self entry stays out of the adapter. With two picks the
     * result has three entries, "You" first.
     */
    fun buildListWithSelf(): ArrayList<Contact> {
        val self = Contact()
        self.name = "You"
        self.phoneNumber = ArrayList()
        // The user's own number comes from the value stored in Hawk under "UserNumber".
        self.phoneNumber?.add(Hawk.get("UserNumber"))
        val contactsWithSelf = ArrayList(selectedContacts)
        contactsWithSelf.add(0, self)
        return contactsWithSelf
    }

}
