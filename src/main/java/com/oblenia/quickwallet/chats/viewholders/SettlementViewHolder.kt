/*
 * Renders a settlement message, with all work in bindWithExtra; bind does nothing, so only calls
 * to bindWithExtra fill the row. The header names either You or extraString depending on whether
 * the sender is the stored uid, and a description switches its wording to an added transaction. A
 * numeric msg becomes a line naming payer, amount and recipient; otherwise the header is shown as
 * the details line. A long press passes the item to the callback for the sender, or a hint for
 * anyone else.
 */
package com.oblenia.quickwallet.chats.viewholders

import android.view.View
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.chats.ChatAdapter
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.databinding.ItemSettleTransactionBinding
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.isNumeric

class SettlementViewHolder(private val binding: ItemSettleTransactionBinding, private val callback: ChatAdapter.ChatAdapterCallback)
    : BaseViewHolder(binding) {
    override fun bind(item: Item) {}
    override fun bindWithExtra(item: Item, extraString: String) {
        val settlementItem = item as ChatMessageLocal
        var header = "You settled up!"
        var itemBackground = R.drawable.oval_white
        // Null and empty descriptions are treated alike as absent.
        val hasDescription = settlementItem.description != null && settlementItem.description!!.length > 0
        if (hasDescription) {
            header = "You added a settle up transaction!"
        }
        // The defaults assume the sender is the stored uid; for anyone else both header and
        // background are rewritten, so with a description the header reads extraString followed by
        // " added a settle up transaction!".
        if (!settlementItem.sender.equals(Hawk.get<String>("uid"))) {
            header = if (hasDescription) extraString + " added a settle up transaction!" else extraString + " settled up!"
            itemBackground = R.drawable.oval_darker_item
        }
        if (hasDescription) {
            binding.tvPaymentText.setText(settlementItem.description)
            binding.tvPaymentText.setVisibility(View.VISIBLE)
        } else {
            binding.tvPaymentText.setVisibility(View.GONE)
        }
        binding.tvDescription.text = header
        binding.rootLayout.setBackgroundResource(itemBackground)
        val message = settlementItem.msg
        // A numeric message holds the settled amount
        if (message != null && message.length > 0 && isNumeric(message)) {
            var details: String
            // Direction comes from paidBy, not sender: a paidBy equal to the stored uid yields
            // "You paid … to extraString", while any other value, null included, yields the
            // reverse; msg "25" is formatted as 25.0.
            details = if (settlementItem.paidBy != null && settlementItem.paidBy == Hawk.get<String>("uid")) {
                "You paid ${message.toDouble().formatCurrencyWithSign()} to $extraString"
            } else {
                "$extraString paid ${message.toDouble().formatCurrency()} to You"
            }
            binding.tvDetails.text = details
            binding.tvDescription.setVisibility(View.VISIBLE)
            // The numeric case always shows the header and shows the payment text only when there
            // is a description.
            binding.tvPaymentText.setVisibility(if (hasDescription) View.VISIBLE else View.GONE)
        } else {
            // Without a numeric amount the header moves into tvDetails and both other text views
            // hide, overriding the description visibility set above.
            binding.tvDescription.visibility = View.GONE
            binding.tvPaymentText.visibility = View.GONE
            binding.tvDetails.text = header
        }
        // The listener is set again on every bind, replacing the previous item's, and returns true
        // to consume the long press.
        binding.root.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Only the sender may act on the transaction; others get a hint
                if (settlementItem.sender.equals(Hawk.get<String>("uid"))) {
                    callback.onMessageSelected(settlementItem)
                } else {
                    val feedback = binding.root.context.getString(R.string.feedback_edit_own_transaction)
                    callback.onNameSelected(feedback)
                }
                return true
            }
        })
    }

}
