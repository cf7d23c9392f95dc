/*
 * Renders one chat text message: its body, a time formatted from lastUpdate, and a side and bubble
 * background chosen by comparing the sender with the uid stored in Hawk.
 */
package com.oblenia.quickwallet.chats.viewholders

import android.view.Gravity
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.databinding.ItemMessageOpponentBinding
import com.oblenia.quickwallet.utils.formatTime

class ChatMessageViewHolder(private val binding: ItemMessageOpponentBinding?) : BaseViewHolder(binding) {

    override fun bind(item: Item) {
        // The cast throws ClassCastException for any other Item type, so only ChatMessageLocal
        // items may be bound here.
        val chatMessage = item as ChatMessageLocal
        // The stored text carries line breaks as the two characters backslash and n; replacing
        // them gives real newlines, so "a\nb" shows on two lines, and a null msg leaves the text
        // null.
        binding?.tvChatMessage?.text = chatMessage.msg?.replace("\\n", "\n")
        binding?.tvMessageTime?.text = formatTime(chatMessage.lastUpdate)
        // Messages sent by the current user are aligned to the end
        if (chatMessage.sender.equals(Hawk.get<String>("uid"))) {
            binding?.rootLayout?.gravity = Gravity.END
            binding?.rlMessage?.setBackgroundResource(R.drawable.oval_white)
        } else {
            binding?.rootLayout?.gravity = Gravity.START
            binding?.rlMessage?.setBackgroundResource(R.drawable.oval_darker_item)
        }
    }
}
