/*
 * Binds one group-chat transaction message into its row: alignment and background by sender, an
 * amount sized to fit, a description, and two collapsible lists of payer and splitter amounts. The
 * map given to bindWithMap turns user ids into display names for the sender line, the single-payer
 * and single-splitter labels and the lists built by buildAmountList. A tap on the row runs
 * setupButtons, which shows edit and delete buttons for the current user's own messages and
 * otherwise sends feedback through the callback. Because holders are reused, each bind resets list
 * visibility, arrow icons and the button row.
 */
package com.oblenia.quickwallet.chats.groups.holders

import android.graphics.Rect
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.adapter.base.Item
import com.oblenia.quickwallet.adapter.base.PaddedStringAdapter
import com.oblenia.quickwallet.chats.groups.GroupMessageAdapter
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.databinding.ItemGroupTransactionBinding
import com.oblenia.quickwallet.utils.buildAmountList
import com.oblenia.quickwallet.utils.toPx
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.formatMessageTime
import com.oblenia.quickwallet.utils.getGeneralTextColor
import com.oblenia.quickwallet.utils.setCurrencyImage

import java.util.HashMap

class TransactionViewHolder(private val binding: ItemGroupTransactionBinding?, private val callback: GroupMessageAdapter.MessageCallback) : BaseViewHolder(binding) {

    /**
     * The item must be a GroupMessageLocal, since the cast throws otherwise; the method ends by
     * calling the empty bind.
     */
    override fun bindWithMap(item: Item, map: HashMap<String, String>?) {
        val message = item as GroupMessageLocal
        val textColor: Int

        val context = binding?.root?.context
        // A message is the user's own when its sender equals the uid stored in Hawk, compared
        // case-sensitively; own messages align to the end and hide the sender line.
        if (message.sender.equals(com.orhanobut.hawk.Hawk.get<String>("uid"), ignoreCase = false)) {
            binding?.rootLayout?.gravity = Gravity.END
            binding?.rlTransaction?.setBackgroundResource(R.drawable.oval_white)
            textColor = getGeneralTextColor(context)
            binding?.tvSender?.visibility = View.GONE
        } else {
            binding?.rootLayout?.gravity = Gravity.NO_GRAVITY
            binding?.rlTransaction?.setBackgroundResource(R.drawable.oval_darker_item)
            textColor = getGeneralTextColor(context)
            binding?.tvSender?.visibility = View.VISIBLE
        }
        binding?.tvSender?.text = "" + map?.get(message.sender) + " added a transaction"
        binding?.ivTransaction?.setCurrencyImage()

        binding?.tvPaidBy?.setTextColor(textColor)
        binding?.tvDescription?.setTextColor(textColor)
        binding?.tvTime?.setTextColor(textColor)

        // Autosize is switched off so the text is measured at a fixed 20sp, and the width is
        // capped before uniform autosize is switched back on; an amount that measures 80px keeps
        // an 80px view, while one wider than 100dp gets the capped width and autosize shrinks its
        // text to fit.
        if (binding?.tvAmount != null) TextViewCompat.setAutoSizeTextTypeWithDefaults(binding?.tvAmount, TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        binding?.tvAmount?.textSize = 20F
        val text = message.amount.formatCurrencyWithSign()
        binding?.tvAmount?.text = text
        val bounds = Rect()
        binding?.tvAmount?.paint?.getTextBounds(text, 0, text.length, bounds)
        var width = bounds.width()
        // Cap the amount width at 100dp
        if (width > 100F.toPx(context)) width = 100F.toPx(context).toInt()
        binding?.tvAmount?.width = width
        if (binding?.tvAmount != null) TextViewCompat.setAutoSizeTextTypeWithDefaults(binding?.tvAmount, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        // A null or empty description becomes a single space, so the view stays visible in both
        // branches.
        if (message.description.isNullOrEmpty()) {
            binding?.tvDescription?.text = " "
            binding?.tvDescription?.visibility = View.VISIBLE
        } else {
            binding?.tvDescription?.text = "${message.description}"
            binding?.tvDescription?.visibility = View.VISIBLE
        }

        // Both lists start collapsed on every bind, because a reused holder may still be expanded
        // from an earlier item.
        binding?.ivPaidDropDown?.setImageResource(R.drawable.ic_drop_down)
        binding?.rvPayerList?.visibility = View.GONE
        // Each click flips the payer list between GONE and VISIBLE and swaps the arrow icon to
        // match.
        binding?.rlPaidBy?.setOnClickListener {
            val vis = binding.rvPayerList.visibility
            if (vis == View.GONE) {
                binding.rvPayerList.visibility = View.VISIBLE
                binding.ivPaidDropDown.setImageResource(R.drawable.ic_up)
            } else {
                binding.rvPayerList.visibility = View.GONE
                binding.ivPaidDropDown.setImageResource(R.drawable.ic_drop_down)
            }
        }

        // Exactly one payer is shown by name from the map; any other size shows the count.
        if (message.payers?.size == 1) binding?.tvPaidBy?.text = "PAID BY ${map?.get(message.payers?.get(0)?.uid)}"
        else binding?.tvPaidBy?.text = "PAID BY ${message.payers?.size} PEOPLE"

        binding?.rvPayerList?.layoutManager = LinearLayoutManager(context)

        binding?.rvPayerList?.adapter = PaddedStringAdapter(buildAmountList(message.payers, map), textColor)

        binding?.ivSplitDropDown?.setImageResource(R.drawable.ic_drop_down)
        binding?.rvSplitList?.visibility = View.GONE
        binding?.rlSplitBetween?.setOnClickListener {
            val vis = binding.rvSplitList.visibility
            if (vis == View.GONE) {
                binding.rvSplitList.visibility = View.VISIBLE
                binding.ivSplitDropDown.setImageResource(R.drawable.ic_up)
            } else {
                binding.rvSplitList.visibility = View.GONE
                binding.ivSplitDropDown.setImageResource(R.drawable.ic_drop_down)
            }
        }

        // Splitters follow the same rule, but a single splitter is labelled "PAID TO".
        if (message.splitters?.size == 1) binding?.tvSplitBetween?.text = "PAID TO ${map?.get(message.splitters?.get(0)?.uid)}"
        else binding?.tvSplitBetween?.text = "SPLIT BETWEEN ${message.splitters?.size} PEOPLE"

        binding?.rvSplitList?.layoutManager = LinearLayoutManager(context)
        binding?.rvSplitList?.adapter = PaddedStringAdapter(buildAmountList(message.splitters, map), textColor)

        binding?.tvTime?.text = message.lastUpdate.formatMessageTime()

        // The edit and delete row stays hidden until the row is tapped.
        binding?.llButtons?.visibility = View.GONE

        binding?.rootLayout?.setOnClickListener {
            setupButtons(message, binding)
        }

        bind(item)
    }

    /**
     * On the user's own message, this shows the buttons, wires edit to onMessageAction with the
     * current adapter position and delete to onMessageClick, then replaces the row's click
     * handler.
     */
    private fun setupButtons(message: GroupMessageLocal, binding: ItemGroupTransactionBinding) {

        if (message.sender.equals(com.orhanobut.hawk.Hawk.get<String>("uid"), ignoreCase = false)) {
            binding.llButtons.visibility = View.VISIBLE

            binding.btnEdit.setOnClickListener {
                callback.onMessageAction(message, getAdapterPosition())
            }
            binding.btnDelete.setOnClickListener {
                callback.onMessageClick(message)
            }
            // A second tap hides the buttons and re-arms the first-tap handler
            binding.rootLayout.setOnClickListener {
                binding.llButtons.visibility = View.GONE
                // Re-arming means the third tap runs setupButtons again, so taps alternate between
                // showing and hiding the buttons.
                binding.rootLayout.setOnClickListener {
                    setupButtons(message, binding)
                }
            }
        } else {
            callback.showMessage(binding.root.context.getString(R.string.feedback_edit_own_transaction))
        }
    }

    /**
     * This is left empty because bindWithMap does all the binding.
     */
    override fun bind(item: Item) {}
}
