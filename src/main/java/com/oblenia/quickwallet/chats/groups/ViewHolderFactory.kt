/*
 * Turns a chat view type into the matching BaseViewHolder by inflating that type's layout under
 * the given parent. The branches are checked in order against ChatViewTypes values, and the
 * transaction and settle-up holders also receive the adapter's MessageCallback.
 */
package com.oblenia.quickwallet.chats.groups

import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.chats.groups.holders.GroupMessageHolder
import com.oblenia.quickwallet.chats.groups.holders.SettleUpHolder
import com.oblenia.quickwallet.chats.groups.holders.TextMessageHolder
import com.oblenia.quickwallet.chats.groups.holders.TransactionViewHolder
import com.oblenia.quickwallet.chats.viewholders.DateViewHolder
import com.oblenia.quickwallet.utils.inflateBinding

/**
 * Factory class to handle type of view and return the correct ViewHolder
 */
class ViewHolderFactory {

    fun createChatViewHolder(parent : ViewGroup?, viewType: Int, chatAdapterCallback: GroupMessageAdapter.MessageCallback) : BaseViewHolder {
        // Any view type not listed falls back to a group message row, so an unknown type still
        // gets a holder rather than an error.
        return  when (viewType) {
            ChatViewTypes.dateViewType() -> DateViewHolder(parent.inflateBinding(R.layout.item_date_stamp))

            ChatViewTypes.groupMessageViewType() -> GroupMessageHolder(parent.inflateBinding(R.layout.item_group_message))

            // Only this holder and SettleUpHolder get chatAdapterCallback; the other holders are
            // built from the binding alone.
            ChatViewTypes.groupTransactionViewType() -> TransactionViewHolder(
                parent.inflateBinding(R.layout.item_group_transaction),
                chatAdapterCallback
            )

            ChatViewTypes.settleUpViewType() -> SettleUpHolder(
                parent.inflateBinding(R.layout.item_group_settle),
                chatAdapterCallback
            )

            ChatViewTypes.commonMessageViewType() -> TextMessageHolder(parent.inflateBinding(R.layout.item_common_message))

            else -> GroupMessageHolder(parent.inflateBinding(R.layout.item_group_message))
        }
    }
}
