/*
 * Renders one group chat message row with its text, formatted time and a layout that depends on
 * who sent it. Messages whose sender matches the uid stored in Hawk are styled as your own; all
 * others show the sender's display name.
 */
package com.oblenia.quickwallet.chats.groups.holders

import android.view.Gravity
import android.view.View
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.GroupMessageBinding
import com.oblenia.quickwallet.utils.formatTime

class GroupMessageHolder(private val binding: GroupMessageBinding?): BaseViewHolder(binding) {
    override fun bind(item: Item) {
    }

    /**
     * The map goes from sender uid to display name. A null map or a missing uid sets the name text
     * to null.
     */
    override fun bindWithMap(item: Item, map: HashMap<String, String>?) {
        val message = item as GroupMessageLocal

        binding?.tvChatMessage?.text = message.msg
        binding?.tvMessageTime?.text = formatTime(message.lastUpdate)

        // Your own messages are pushed to the end with the white bubble and no name. Others
        // start-aligned use the darker bubble and show the name label.
        if (message.sender == com.orhanobut.hawk.Hawk.get<String>("uid")) {
            binding?.mboundView0?.gravity = Gravity.END
            binding?.rlMessage?.setBackgroundResource(R.drawable.oval_white)
            binding?.senderName?.visibility = View.GONE
        } else {
            binding?.mboundView0?.gravity = Gravity.START
            binding?.rlMessage?.setBackgroundResource(R.drawable.oval_darker_item)
            binding?.senderName?.visibility = View.VISIBLE
            binding?.senderName?.text = map?.get(message.sender)
        }
    }
}
