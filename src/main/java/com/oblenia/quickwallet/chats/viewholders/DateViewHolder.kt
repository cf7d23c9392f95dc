/*
 * Binds a date separator row, showing the date with year taken from an item's lastUpdate.
 */
package com.oblenia.quickwallet.chats.viewholders

import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.DateItemBinding
import com.oblenia.quickwallet.utils.formatDateWithYear

class DateViewHolder(private val binding: DateItemBinding) : BaseViewHolder(binding) {
    override fun bind(item: Item) {
        // Chat and group messages both carry lastUpdate, so each branch formats the same field;
        // any other Item type leaves the label text unchanged.
        if (item is ChatMessageLocal) {
            binding.tvDate.text = formatDateWithYear(item.lastUpdate)
        } else if (item is GroupMessageLocal) {
            binding.tvDate.text = formatDateWithYear(item.lastUpdate)
        }
    }
}
