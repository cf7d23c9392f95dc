/*
 * Fills a summary row for an expense message with labelled amount, optional description and payer,
 * plus a colour strip that shows whether the payer's id matches the uid stored in Hawk.
 */
package com.oblenia.quickwallet.chats.viewholders

import android.view.View
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.databinding.ItemTransactionUserBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor

class ExpenseSummaryViewHolder(private val binding: ItemTransactionUserBinding?) : BaseViewHolder(binding) {

    override fun bind(item: Item) {
        val expenseItem = item as ChatMessageLocal
        binding?.tvAmount?.text = "Amount: " + expenseItem.amount.formatCurrencyWithSign()
        // A null or empty description hides the row; otherwise the text is set and the view is
        // made visible again, which matters when a holder whose row was hidden is bound to a new
        // item.
        if (expenseItem.description == null || expenseItem.description!!.length == 0) {
            binding?.tvDescription?.visibility = View.GONE
        } else {
            binding?.tvDescription?.text = "Description: " + expenseItem.description
            binding?.tvDescription?.visibility = View.VISIBLE
        }
        // paidBy is shown exactly as stored, with no lookup of a display name.
        binding?.tvPaidBy?.text = "Paid By: " + expenseItem.paidBy
        // A payer equal to the stored uid gets the lent colour, any other payer the borrowed
        // colour.
        if (expenseItem.paidBy.equals(Hawk.get<String>("uid"))) {
            binding?.colorTransaction?.setBackgroundColor(binding.colorTransaction.context.getLentColor())
        } else {
            binding?.colorTransaction?.setBackgroundColor(binding.colorTransaction.context.getBorrowedColor())
        }
    }

}
