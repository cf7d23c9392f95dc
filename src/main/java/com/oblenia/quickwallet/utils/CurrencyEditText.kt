/*
 * Combines an amount field and a currency label in one horizontal row, built from its own layout.
 * When the view finishes inflating, the label is filled from the "currency" key in Hawk storage.
 * An internal watcher then clears a bare zero from the unfocused field and caps its length. The
 * child views are bound only in onFinishInflate, so calling any public method before that throws
 * on the lateinit fields. Watchers added from outside are recorded so they can be removed later.
 */
package com.oblenia.quickwallet.utils

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oblenia.quickwallet.R

class CurrencyEditText(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    private lateinit var tvCurrency: TextView
    private lateinit var etAmount: EditText

    private val textWatchers = ArrayList<TextWatcher>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM
        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate.inflate(R.layout.currency_edit_text, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        tvCurrency = findViewById(R.id.tvCurrencyText)
        etAmount = findViewById(R.id.etCurrencyAmount)

        tvCurrency.text = com.orhanobut.hawk.Hawk.get<CharSequence>("currency")
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The focus check means a "0" the user is typing stays, while the same value set
                // from code on an unfocused field is emptied.
                if (editable != null && (editable.toString() == "0.0" || editable.toString() == "0") && !etAmount.isFocused) {
                    etAmount.text = null
                }
                // One extra character is allowed once the amount has a decimal point
                if (editable != null && editable.contains(".")) {
                    etAmount.filters = arrayOf(
                        InputFilter.LengthFilter(9))
                }
                else {
                    // For example, "12345678" reaches the 8-character cap, and after a "." is
                    // typed up to 9 fit, as in "1234567.8".
                    etAmount.filters = arrayOf(
                        InputFilter.LengthFilter(8))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setEditEnabled(enabled: Boolean) {
        etAmount.isEnabled = enabled
    }

    fun setText(text: String?) {
        etAmount.setText(text)
    }

    fun setText(value: Double) {
        etAmount.setText(formatAbsoluteAmount(value))
    }

    fun getText() = etAmount.text.toString()

    fun setFocus(context: Context) {
        etAmount.requestFocus()
        val manager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(etAmount, InputMethodManager.SHOW_IMPLICIT)
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        etAmount.addTextChangedListener(textWatcher)
        textWatchers.add(textWatcher)
    }

    /**
     * Only watchers added through addTextWatcher are removed, so the internal zero and length
     * watcher stays attached.
     */
    fun clearTextWatchers() {
        textWatchers.forEach { etAmount.removeTextChangedListener(it) }
        textWatchers.clear()
    }

}
