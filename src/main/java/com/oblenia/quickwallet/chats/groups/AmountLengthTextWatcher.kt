/*
 * Caps the amount field's length after each edit, allowing eight characters for a whole number and
 * nine once the text contains a decimal point.
 */
package com.oblenia.quickwallet.chats.groups

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding

class AmountLengthTextWatcher internal constructor( private val binding: GroupMemberSelectionDialogBinding //access to views
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // So "12345678" blocks a ninth digit, while "1234567.8" is still allowed.
        if (editable != null && editable.contains("."))
            binding.etAmountTitle.filters = arrayOf(InputFilter.LengthFilter(9))
        else
            binding.etAmountTitle.filters = arrayOf(InputFilter.LengthFilter(8))
    }
}
