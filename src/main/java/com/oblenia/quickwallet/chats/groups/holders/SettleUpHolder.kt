/*
 * Shows a settle-up transaction posted in a group chat: who added it, a payer-to-receiver summary
 * with the amount, and an optional note. Names come from a uid-to-name map passed into
 * bindWithMap. A long press goes through the adapter's MessageCallback: your own transaction calls
 * onMessageClick, and anyone else's passes a feedback string to showMessage.
 */
package com.oblenia.quickwallet.chats.groups.holders

import android.view.View
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.chats.groups.GroupMessageAdapter
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.SettleUpBinding
import com.oblenia.quickwallet.utils.formatCurrency

class SettleUpHolder(private val binding: SettleUpBinding?,
                     private val callback: GroupMessageAdapter.MessageCallback) :
    BaseViewHolder(binding) {
    override fun bind(item: Item) {
    }

    override fun bindWithMap(item: Item, map: HashMap<String, String>?) {
        val message = item as GroupMessageLocal

        // The string template writes a name that is missing from the map, or a null map, as the
        // literal text null.
        if (message.sender == com.orhanobut.hawk.Hawk.get<String>("uid")) {
            binding?.tvDescription?.text = "You added a settle up transaction!"
            binding?.mboundView0?.setBackgroundResource(R.drawable.oval_white)
        } else {
            binding?.tvDescription?.text = "${map?.get(message.sender)} added a settle up transaction!"
            binding?.mboundView0?.setBackgroundResource(R.drawable.oval_darker_item)
        }

        // Only the first payer and the first splitter are shown, and an empty list makes get(0)
        // throw. For example, payers [u1] and splitters [u2] with names Sam and Lee give "Sam paid
        // <formatted amount> to Lee".
        val detailString = "${map?.get(message.payers?.get(0)?.uid)} paid ${message.amount.formatCurrency()} to ${map?.get(message.splitters?.get(0)?.uid)}"

        binding?.tvDetails?.text = detailString
        // A new listener is set on each bind, so a recycled row acts on the message it currently
        // shows. Returning true consumes the long press.
        binding?.root?.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                if (message.sender == com.orhanobut.hawk.Hawk.get<String>("uid")) {
                    callback.onMessageClick(message)
                } else {
                    val msg = binding?.root?.context?.getString(R.string.feedback_edit_own_transaction) ?: ""
                    callback.showMessage(msg)
                }
                return true
            }
        })

        // The note is hidden explicitly when msg is null or empty, so a recycled row does not keep
        // a previous note.
        if (message.msg.isNullOrEmpty()) {
            binding?.noteText?.visibility = View.GONE
        } else {
            binding?.noteText?.visibility = View.VISIBLE
            binding?.noteText?.text = message.msg
        }
    }

}
