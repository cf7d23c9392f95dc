/*
 * Lists the phone numbers of one contact and lets the user pick one. Each bound row looks up its
 * number in Realm's UserChat table and shows a hint when a chat already exists. A click rewrites
 * the shared contact to hold only the picked number and that chat state, then passes it to the
 * listener.
 */
package com.oblenia.quickwallet.contacts

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.databinding.ItemNumberContactBinding
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.inflateBinding
import io.realm.Realm

class PhoneNumberAdapter(val contact: Contact, private val clickListener: ContactClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) = bindNumber(holder as PhoneNumberViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = createHolder(parent!!, viewType)

    /**
     * A null number list shows no rows.
     */
    override fun getItemCount(): Int = contact.phoneNumber?.size ?: 0

    fun bindNumber(holder: PhoneNumberViewHolder, position: Int) {
        val number = contact.phoneNumber?.get(position)
        var existing = false
        // Queried on every bind, on the thread binding runs on. The number is formatted and
        // trimmed as in loadContactDetails, so both lookups use the same key.
        val existingChat = Realm.getDefaultInstance().where(UserChat::class.java).equalTo("number", number?.formatPhoneNumber()?.trim()).findFirst()
        if (existingChat != null) {
            existing = true
            holder.binding.tvHint.text = "Transactions already exist against this number"
            holder.binding.tvHint.visibility = View.VISIBLE
        } else
            holder.binding.tvHint.visibility = View.GONE
        holder.binding.tvNumber.text = number
        // Captures the existing flag and chat found at bind time. The click writes them into the
        // same Contact this adapter reads from.
        holder.binding.root.setOnClickListener {
            contact.isExisting = existing
            // Replaces the contact's numbers with the chosen one alone.
            contact.phoneNumber = ArrayList<String>().apply { add(number!!) }
            contact.chatID = existingChat?.chatID
            clickListener.onItemClick(holder.binding.tvNumber, contact)
        }
    }

    class PhoneNumberViewHolder(val binding: ItemNumberContactBinding) : RecyclerView.ViewHolder(binding.root)

    fun createHolder(parent: ViewGroup, viewType: Int): PhoneNumberViewHolder = PhoneNumberViewHolder(
            parent.inflateBinding(R.layout.item_number_contact) as ItemNumberContactBinding)
}
