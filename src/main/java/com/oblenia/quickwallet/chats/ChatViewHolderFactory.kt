/*
 * Maps a chat row's view type to a view holder. It inflates the matching layout through
 * inflateBinding and casts the result to that layout's binding class.
 */
package com.oblenia.quickwallet.chats

import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.chats.groups.holders.TextMessageHolder
import com.oblenia.quickwallet.chats.viewholders.ChatMessageViewHolder
import com.oblenia.quickwallet.chats.viewholders.DateViewHolder
import com.oblenia.quickwallet.chats.viewholders.ExpenseSummaryViewHolder
import com.oblenia.quickwallet.chats.viewholders.ExpenseViewHolder
import com.oblenia.quickwallet.chats.viewholders.SettlementViewHolder
import com.oblenia.quickwallet.chats.viewholders.TextMessageViewHolder
import com.oblenia.quickwallet.databinding.CommonMessageItemBinding
import com.oblenia.quickwallet.databinding.DateItemBinding
import com.oblenia.quickwallet.databinding.ItemMessageOpponentBinding
import com.oblenia.quickwallet.databinding.ItemMessageUserBinding
import com.oblenia.quickwallet.databinding.ItemSettleTransactionBinding
import com.oblenia.quickwallet.databinding.ItemTransactionOpponentBinding
import com.oblenia.quickwallet.databinding.ItemTransactionUserBinding
import com.oblenia.quickwallet.utils.inflateBinding

class ChatViewHolderFactory {

    /**
     * The adapter calls this from onCreateViewHolder with the type from getItemViewType. Only the
     * settlement and transaction holders receive the callback, so only they can report back to the
     * adapter's owner.
     */
    fun createViewHolder(parent: ViewGroup?, viewType: Int, chatAdapterCallback: ChatAdapter.ChatAdapterCallback)
            : BaseViewHolder {
        // Each cast must match the inflated layout's binding, or a ClassCastException is thrown
        // when the holder is created. Any unknown type falls back to the user text message holder,
        // so a type without a branch still renders as a user message.
        return when (viewType) {
            ChatViewTypes.MessageType.msg_user -> TextMessageViewHolder(
                    parent.inflateBinding(R.layout.item_message_user) as ItemMessageUserBinding)
            ChatViewTypes.MessageType.msg_opponent -> ChatMessageViewHolder(
                    parent.inflateBinding(R.layout.item_message_opponent) as ItemMessageOpponentBinding)
            ChatViewTypes.MessageType.settle_msg -> SettlementViewHolder(
                    parent.inflateBinding(R.layout.item_settle_transaction) as ItemSettleTransactionBinding, chatAdapterCallback)
            // summary_msg inflates the user transaction layout, while trans_msg inflates the
            // opponent one.
            ChatViewTypes.MessageType.summary_msg -> ExpenseSummaryViewHolder(
                    parent.inflateBinding(R.layout.item_transaction_user) as ItemTransactionUserBinding)
            ChatViewTypes.MessageType.trans_msg -> ExpenseViewHolder(
                    parent.inflateBinding(R.layout.item_transaction_opponent) as ItemTransactionOpponentBinding, chatAdapterCallback)
            ChatViewTypes.MessageType.date_msg -> DateViewHolder(
                    parent.inflateBinding(R.layout.item_date_stamp) as DateItemBinding)
            // time_msg is served by TextMessageHolder from the groups package, with the common
            // message layout.
            ChatViewTypes.MessageType.time_msg -> TextMessageHolder(
                    parent.inflateBinding(R.layout.item_common_message) as CommonMessageItemBinding)
            else -> TextMessageViewHolder(
                    parent.inflateBinding(R.layout.item_message_user) as ItemMessageUserBinding)
        }
    }
}
