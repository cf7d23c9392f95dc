/*
 * Shows one row per group member with their name, trimmed number and a sentence saying whether
 * they borrowed or lent in the group, colored to match. Each row also holds a nested list built
 * from that member's balances through PaddedStringAdapter. The adapter only reads the list it is
 * given: createBalanceHolder inflates each row and bindBalanceHolder fills it.
 */
package com.oblenia.quickwallet.chats.groups

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.adapter.base.PaddedStringAdapter
import com.oblenia.quickwallet.data.localModels.BalanceUserGroup
import com.oblenia.quickwallet.databinding.ItemMemberBalanceBinding
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getGeneralTextColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.inflateBinding

/**
 * Adapter showing the balance sheet of all the members in a group
 * @param balances ArrayList<BalanceUserGroup>
 */
class BalanceAdapter(private val balances : ArrayList<BalanceUserGroup>) : RecyclerView.Adapter<BalanceAdapter.BalanceHolder>() {

    override fun onBindViewHolder(holder: BalanceHolder, position: Int) {
        bindBalanceHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHolder {
        return createBalanceHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return balances.size
    }

    /**
     * Bind the views to show a balance sheet
     */
    private fun bindBalanceHolder(holder: BalanceHolder, position: Int) {
        val balance = balances[position]
        val binding = holder.binding
        // Null when the row has no binding; the color helpers below receive it as it is.
        val context = binding?.root?.context

        binding?.tvMemberName?.text = balance.name
        binding?.tvMemberNumber?.text = balance.number?.trim()

        // Any name containing "You" takes "have", so a member named "You" reads "You have lent
        // ..."; every other name takes "has".
        val verbContext = if(balance.name.contains("You")) "have" else "has"

        // Only a negative amount counts as borrowed and zero falls into the lent branch: -20.0
        // gets the borrowed color and text, while 0.0 reads "lent".
        if(balance.amount < 0) {
            binding?.tvMemberBalance?.setTextColor(context.getBorrowedColor())
            binding?.tvMemberBalance?.text = "${balance.name} $verbContext borrowed ${balance.amount.formatCurrency()} in this group"
        } else {
            binding?.tvMemberBalance?.setTextColor(context.getLentColor())
            binding?.tvMemberBalance?.text = "${balance.name} $verbContext lent ${balance.amount.formatCurrency()} in this group"
        }

        // Binding the member transaction description views
        binding?.rvMemberBalance?.layoutManager = LinearLayoutManager(context)
        // A new layout manager and adapter are set on each bind, so a recycled row is refilled
        // from the current member's balances.
        binding?.rvMemberBalance?.adapter = PaddedStringAdapter(balance.balances, getGeneralTextColor(context))
    }

    private fun createBalanceHolder(parent: ViewGroup?, viewType : Int) : BalanceHolder {
        val itemBalanceBinding : ItemMemberBalanceBinding? = parent.inflateBinding(R.layout.item_member_balance)
        return BalanceHolder(itemBalanceBinding)
    }

    class BalanceHolder(val binding : ItemMemberBalanceBinding?) : RecyclerView.ViewHolder(binding?.root)
}
