/*
 * Renders an expense message as a transaction bubble and lets its sender reveal edit and delete
 * buttons by tapping it. bindWithExtra sets the amount colour, currency icon and payer label, then
 * calls bind for layout, amount, description and time, so it is the fuller entry point;
 * extraString is the name shown when the payer is not the stored uid. Taps on rootLayout drive a
 * toggle: bind installs a listener that calls setupButtons, which shows the buttons and swaps in a
 * listener that hides them and restores the first. Edit and delete are reported through
 * ChatAdapterCallback.
 */
package com.oblenia.quickwallet.chats.viewholders

import android.view.Gravity
import android.view.View
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.chats.ChatAdapter
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.databinding.ItemTransactionOpponentBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.formatMessageTime
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.setCurrencyGreenImage
import com.oblenia.quickwallet.utils.setCurrencyRedImage

class ExpenseViewHolder(private val binding: ItemTransactionOpponentBinding?, private val callback: ChatAdapter.ChatAdapterCallback)
    : BaseViewHolder(binding) {
    override fun bind(item: Item) {
        val expenseItem = item as ChatMessageLocal
        // The sender, not the payer, decides alignment and bubble background; the payer only
        // affects what bindWithExtra sets.
        if (expenseItem.sender.equals(Hawk.get<String>("uid"))) {
            binding?.rootLayout?.gravity = Gravity.END
            binding?.rlTransaction?.setBackgroundResource(R.drawable.oval_white)
        } else {
            binding?.rootLayout?.gravity = Gravity.NO_GRAVITY
            binding?.rlTransaction?.setBackgroundResource(R.drawable.oval_darker_item)
        }
        binding?.tvAmount?.text = "" + expenseItem.amount.formatCurrencyWithSign()
        if (expenseItem.description == null || expenseItem.description!!.length == 0) {
            binding?.tvDescription?.visibility = View.GONE
        } else {
            binding?.tvDescription?.text = "" + expenseItem.description
            binding?.tvDescription?.visibility = View.VISIBLE
        }
        binding?.tvTime?.text = expenseItem.lastUpdate.formatMessageTime()
        // Buttons start hidden on every bind and the root listener is replaced, so a reused holder
        // starts closed and its next tap acts on the new item.
        binding?.llButtons?.visibility = View.GONE
        binding?.rootLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener is installed only when binding is non-null, which lets binding be
                // passed here as non-null.
                setupButtons(expenseItem, binding)
            }
        })
    }

    override fun bindWithExtra(item: Item, extraString: String) {
        val expenseItem = item as ChatMessageLocal
        // A payer equal to the stored uid gets the lent colour, green icon and "Paid by You";
        // anyone else gets the borrowed colour, red icon and extraString as the name.
        if (expenseItem.paidBy.equals(Hawk.get<String>("uid"))) {
            binding?.tvAmount?.setTextColor(binding.tvAmount.context.getLentColor())
            binding?.ivTransaction?.setCurrencyGreenImage()
            binding?.tvPaidBy?.text = "Paid by You"
        } else {
            binding?.tvAmount?.setTextColor(binding.tvAmount.context.getBorrowedColor())
            binding?.ivTransaction?.setCurrencyRedImage()
            binding?.tvPaidBy?.text = "Paid by $extraString"
        }
        // bind runs last but does not touch text colour, the icon or tvPaidBy, so the values set
        // above stay.
        bind(item)
    }

    // Shows the edit/delete buttons for the sender's own transactions; a second tap hides them again
    private fun setupButtons(expenseItem: ChatMessageLocal, binding: ItemTransactionOpponentBinding) {
        if (expenseItem.sender.equals(Hawk.get<String>("uid"))) {
            binding.llButtons.visibility = View.VISIBLE
            binding.btnEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // adapterPosition is read when the tap happens, so it reflects the holder's
                    // position at that moment rather than when the buttons were shown.
                    callback.onMessageChanged(expenseItem, adapterPosition)
                }
            })
            binding.btnDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.onMessageSelected(expenseItem)
                }
            })
            // Each tap replaces the root listener: this one hides the buttons and installs a
            // listener that calls setupButtons again, so taps alternate open and closed.
            binding.rootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    binding.llButtons.visibility = View.GONE
                    binding.rootLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            setupButtons(expenseItem, binding)
                        }
                    })
                }
            })
        } else {
            // A non-sender sees no buttons; the hint goes out through onNameSelected, and the root
            // listener stays as it is, so each tap repeats the hint.
            val feedback = binding.root.context.getString(R.string.feedback_edit_own_transaction)
            callback.onNameSelected(feedback)
        }
    }

}
