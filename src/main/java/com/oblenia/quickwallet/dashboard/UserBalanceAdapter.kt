/*
 * Shows user balances as clickable cards, with one card color for the whole list chosen by
 * lentMode, and forwards each tap with its UserBalance to an optional ContactClickListener.
 */
package com.oblenia.quickwallet.dashboard

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.localModels.UserBalance
import com.oblenia.quickwallet.databinding.DashboardUserBalanceItemBinding
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.setLetterImage

class UserBalanceAdapter(private val balances: ArrayList<UserBalance>, private val lentMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var balanceListener: ContactClickListener? = null
    /**
     * The listener may be set or cleared at any time; taps while it is null do nothing.
     */
    fun setBalanceListener(listener: ContactClickListener?) { balanceListener = listener }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindBalance(holder as BalanceViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createBalanceHolder(parent, viewType)

    fun createBalanceHolder(parent: ViewGroup, viewType: Int): BalanceViewHolder = BalanceViewHolder(parent.inflateBinding(R.layout.item_dashboard_user_balance))

    override fun getItemCount(): Int = balances.size

    fun bindBalance(holder: BalanceViewHolder, position: Int) {
        var balance = balances[position]
        holder.binding.userBalanceName.text = balance.name
        // Balances are formatted as stored, sign included.
        holder.binding.userBalanceAmount.text = balance.balance.formatCurrency()
        if (lentMode)
            holder.binding.cardView.setCardBackgroundColor(holder.binding.cardView.context.getLentColor())
        else
            holder.binding.cardView.setCardBackgroundColor(holder.binding.cardView.context.getBorrowedColor())
        // A null name falls back to the * character for the letter image.
        holder.binding.userBalanceImage.setLetterImage(balance.name ?: "*")
        // A new click listener is set on every bind and captures this position's balance, so
        // recycled rows report the item they currently show; the listener field is read at click
        // time.
        holder.binding.root.setOnClickListener {
            if (balanceListener != null) {
                balanceListener!!.onItemClick(it, balance)
            }
        }
    }

    class BalanceViewHolder(val binding: DashboardUserBalanceItemBinding) : RecyclerView.ViewHolder(binding.root)
}
