/*
 * Turns templated event text into readable lines for both group and one-to-one chats. It strips a
 * leading marker, then fills the {&senderName} and {&member1} placeholders. Group messages resolve
 * names through a uid-to-name map. Chat messages use one supplied name, or "You" when the uid
 * stored in Hawk matches. Items of any other type leave the view untouched.
 */
package com.oblenia.quickwallet.chats.groups.holders

import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.CommonMessageItemBinding

class TextMessageHolder(private val binding: CommonMessageItemBinding) : BaseViewHolder(binding) {
    override fun bind(item: Item) {
    }

    override fun bindWithMap(item: Item, map: HashMap<String, String>?) {
        if (item is GroupMessageLocal) {
            // Drop the leading event marker, then fill in the name placeholders
            var text = item.msg?.removePrefix("{&*&}")

            // The contains check is case-sensitive, but replace ignores case. For example,
            // "{&senderName} joined" with sender u1 mapped to Sam becomes "Sam joined".
            if (text?.contains("{&senderName}") == true) {
                val senderName = map?.get(item.sender) ?: ""
                text = text.replace("{&senderName}", senderName, true)
            }

            if (text?.contains("{&member1}") == true) {
                // The placeholder resolves to the first payer's name. It becomes empty when the
                // map is null or lacks that uid, and an empty payers list makes get(0) throw.
                val members = if (map != null) {
                    map[item.payers?.get(0)?.uid] ?: ""
                } else ""

                text = text.replace("{&member1}", members, true)
            }

            // A null msg leaves text null, which clears the view.
            binding.tvMessage.text = text
        }
    }

    override fun bindWithExtra(item: Item, extraString: String) {
        if (item is ChatMessageLocal) {
            var text = item.msg?.removePrefix("{&*&}")

            if (text?.contains("{&senderName}") == true) {
                // If the sender is the local user the name becomes "You"; otherwise extraString is
                // used as the other party's name.
                val senderName = if (item.sender?.equals(com.orhanobut.hawk.Hawk.get("uid")) == true) {
                    "You"
                } else extraString
                text = text.replace("{&senderName}", senderName, true)
            }

            if (text?.contains("{&member1}") == true) {
                // This one keys on paidBy rather than sender, so "You" follows whoever paid.
                val members = if (item.paidBy?.equals(com.orhanobut.hawk.Hawk.get("uid")) == true){
                    "You"
                } else extraString

                text = text.replace("{&member1}", members, true)
            }

            binding.tvMessage.text = text
        }
    }
}
