/*
 * Shows contacts in a list, each row with a letter image and the name, and passes row clicks to
 * the shared ContactClickListener. Binding and the item count read from filteredContacts, which
 * starts as the full list and is swapped by filter. Positions therefore always follow the last
 * query.
 */
package com.oblenia.quickwallet.contacts

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.databinding.ItemSelectContactBinding
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.setLetterImage

class ContactListAdapter(private val contacts: ArrayList<Contact>, private val commonListener: ContactClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as the same list object as contacts; filter assigns a new list instead of changing
     * this one, so the full list is kept for later queries.
     */
    private var filteredContacts = contacts

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) = bindContact(holder as BaseViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = createHolder(parent!!, viewType)

    fun bindContact(holder: BaseViewHolder, position: Int) =
            holder.bind(filteredContacts[position])

    override fun getItemCount(): Int = filteredContacts.size
    fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ContactViewHolder(
                parent.inflateBinding(R.layout.item_select_contact) as ItemSelectContactBinding, commonListener)
    }

    class ContactViewHolder(val binding: ItemSelectContactBinding, private val commonListener: ContactClickListener) : BaseViewHolder(binding) {
        override fun bind(item: Item) {
            val contact = item as Contact
            // A null name gets "*" for the letter image, while the name text stays empty.
            binding.ivContactImage.setLetterImage(contact.name ?: "*")
            binding.tvContactName.text = contact.name
            binding.root.setOnClickListener {
                commonListener.onItemClick(binding.root, item)
            }
        }

    }

    fun filter(query: String) {
        val newList = ArrayList<Contact>()
        for (item in contacts) {
            // The match ignores case, so "ann" matches "Joanne". An empty query matches every
            // named contact, and contacts with a null name are dropped by any query.
            item.name?.let { if (it.contains(query, true)) newList.add(item) }
        }
        filteredContacts = newList
        // The whole backing list was replaced, so every row is rebound.
        notifyDataSetChanged()
    }
}
