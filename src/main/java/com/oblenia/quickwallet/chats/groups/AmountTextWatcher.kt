/*
 * Reacts to each edit of the amount field by limiting its length, parsing the text into the total
 * held in totalRef and then refreshing the split state. In equal-split mode the new total goes to
 * the adapter as its amount limit. Otherwise the footer shows how much of the total remains after
 * the amounts already entered in the adapter.
 */
package com.oblenia.quickwallet.chats.groups

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import kotlin.jvm.internal.Ref

class AmountTextWatcher internal constructor(private val binding: GroupMemberSelectionDialogBinding, //access to views
                        private val totalRef: Ref.DoubleRef, //provide access to total amount
                        private val equalSplit: Boolean,
                        private val adapter: MemberSelectAdapter) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable != null && editable.contains(".")) //constrain the amount length
            binding.etAmountTitle.filters = arrayOf(InputFilter.LengthFilter(9))
        else
            binding.etAmountTitle.filters = arrayOf(InputFilter.LengthFilter(8))

        // A bare zero is wiped only when the field lacks focus; setText fires this watcher again
        // with empty text, which sets the total to 0.0.
        if (editable?.toString() == "0.0" || editable?.toString() == "0")
            if (!binding.etAmountTitle.isFocused)
                binding.etAmountTitle.setText(null) //clear the view

        // Input such as "." fails to parse, so the previous total stays in place.
        var amount: Double = totalRef.element //setup the amount, kept unchanged if parsing fails
        try {
            amount = if (editable == null || editable.toString() == null || editable.toString().isEmpty()) 0.0 else java.lang.Double.parseDouble(editable.toString())
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        totalRef.element = amount

        if (equalSplit) {
            adapter.setAmountLimit(amount)
        } else if (amount == 0.0) //set view visibility as need be
            binding.tvFooter.visibility = View.GONE
        else { //set footer state
            binding.tvFooter.visibility = View.VISIBLE
            // Example: a total of 100 with 30 assigned shows the remainder 70 and then 100, each
            // formatted by formatCurrencyWithSign.
            binding.tvFooter.text = (amount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + amount.formatCurrencyWithSign() + " left"
        }
    }
}
