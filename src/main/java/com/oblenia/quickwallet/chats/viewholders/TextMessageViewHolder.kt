/*
 * Shows only the text of a chat message, cast from the bound Item, with no time, alignment or
 * background.
 */
package com.oblenia.quickwallet.chats.viewholders

import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.databinding.ItemMessageUserBinding

class TextMessageViewHolder(private val binding: ItemMessageUserBinding?) : BaseViewHolder(binding) {

    override fun bind(item: Item) {
        val chatMessage = item as ChatMessageLocal
        // msg is shown as stored, without the newline replacement done in ChatMessageViewHolder.
        binding?.tvChatMessage?.text = chatMessage.msg
    }

}
