/*
 * Lists a group's members for a shared transaction in one of two modes. In selection mode each row
 * is a checkbox toggled by tapping the row; otherwise each row is an amount field that writes its
 * number back into the member. Both modes change the MemberAmountLocal objects in the list and
 * report changes through MemberSelectionListener and MemberListener. The mode is read on each
 * bind, so setSelectOnly has to come before rows are bound. The split methods then read the
 * checked flags and the hand-kept selectedCount to share a total among the checked members,
 * writing each share into that member's amount.
 */
package com.oblenia.quickwallet.chats.groups

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.databinding.ItemMemberAmountBinding
import com.oblenia.quickwallet.utils.formatAbsoluteAmount
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.roundDownAmount
import java.util.Random

/**
 * Adapter for managing members of a group in a transaction
 * Can be used for both selecting members and adding shared transaction amount
 */
class MemberSelectAdapter(private var members: ArrayList<MemberAmountLocal>) : RecyclerView.Adapter<MemberSelectAdapter.MemberAmountHolder>() {

    /**
     * Read on every bind, so a change reaches rows only when they are bound again.
     */
    private var isSelectionMode = false
    /**
     * Kept by hand rather than counted from the isChecked flags. Row clicks, updateMember, selectAll
     * and clearSelection update it, and the split methods divide by it. If it drifts from the real
     * number of checked members, split totals stop matching.
     */
    private var selectedCount = 0
    private var callback : MemberSelectionListener? = null
    private var memberListener: MemberListener? = null
    override fun onBindViewHolder(holder: MemberAmountHolder, position: Int) {
        bindMemberHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberAmountHolder {
        return createMemberHolder(parent, viewType)
    }

    fun setSelectOnly(isSelectionMode: Boolean) {
        this.isSelectionMode = isSelectionMode
    }

    fun setSelectable(selectable: Boolean) = setSelectOnly(selectable)

    fun setMemberSelectionListener(listener: MemberSelectionListener) {
        callback = listener
    }

    fun setMemberListener(listener: MemberListener) {
        memberListener = listener
    }

    fun getSelectedCount(): Int {
        return selectedCount
    }

    fun setSelectedCount(count : Int) {
        selectedCount = count
    }

    /**
     * Bind the values for each holder
     */
    private fun bindMemberHolder(holder: MemberAmountHolder, position: Int) {
        val member = members[position]
        val binding = holder.binding

        if(isSelectionMode) {
            binding?.cbMember?.visibility = View.VISIBLE
            binding?.etMemberAmount?.visibility = View.GONE

            binding?.cbMember?.isChecked = member.isChecked

            // Set on every bind, so a recycled row toggles the member now at this position; the
            // checkbox's current state, not the member flag, decides the direction.
            binding?.root?.setOnClickListener {
                if(binding.cbMember.isChecked) {
                    member.isChecked = false
                    binding.cbMember.isChecked = false
                    setSelectedCount(getSelectedCount() - 1)
                } else {
                    member.isChecked = true
                    binding.cbMember.isChecked = true
                    setSelectedCount(getSelectedCount() + 1)
                }
                // Both listeners fire after the flag and count are updated, so they see the new
                // state.
                callback?.onMemberChecked(member)
                memberListener?.onMemberChanged(member, member.isChecked)
            }
        } else {
            binding?.cbMember?.visibility = View.GONE
            binding?.etMemberAmount?.visibility = View.VISIBLE

            // The text is set before the new watcher is added, so filling the field here is not
            // reported as an edit by this row's new watcher.
            binding?.etMemberAmount?.clearTextWatchers()

            // A zero amount leaves the field empty instead of showing 0.
            if(member.amount != 0.0) {
                binding?.etMemberAmount?.setText(formatAbsoluteAmount(member.amount))
            } else {
                binding?.etMemberAmount?.setText(null)
            }

            binding?.etMemberAmount?.addTextWatcher(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                   try {
                       val stringValue = s?.toString()
                       // Only a positive number is kept: "12.5" stores 12.5, while "", "abc", "0"
                       // or "-3" store 0.0 and report 0.0 to the callback.
                       if(stringValue != null && stringValue.isNotEmpty() && (stringValue.toDoubleOrNull() ?: 0.0) > 0) {
                           member.amount = stringValue.toDouble()
                           callback?.onAmountChanged(stringValue.toDouble())
                       } else {
                           member.amount = 0.0
                           callback?.onAmountChanged(0.0)
                       }
                       // Fires on every text change in both branches, passing the unchanged
                       // checked flag.
                       memberListener?.onMemberChanged(member, member.isChecked)
                   } catch (err: Throwable) {
                       err.printStackTrace()
                   }
                }

            })
        }

        binding?.tvMemberName?.text = member.name
    }

    private fun createMemberHolder(parent: ViewGroup?, viewType : Int) : MemberAmountHolder {
        val itemMemberBinding : ItemMemberAmountBinding? = parent.inflateBinding(R.layout.item_member_amount)
        return MemberAmountHolder(itemMemberBinding)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Adds the amounts of all members, checked or not.
     */
    fun getTotalAmount() : Double {
        return members.map { it.amount }.sum()
    }

    fun getAmountSum() = getTotalAmount()

    /**
     * Picks members by a positive amount, not by the checked flag, and wraps each in a new
     * MemberAmount.
     */
    fun getMemberAmounts() : ArrayList<MemberAmount> {
        val amounts = ArrayList<MemberAmount>()
        for (member in members.filter { it.amount > 0.0 }) {
            amounts.add(MemberAmount(member))
        }

        return amounts
    }

    /**
     * Like getMemberAmounts, but builds new MemberAmountLocal objects from each member with a
     * positive amount.
     */
    fun getSelectedMembers(): ArrayList<MemberAmountLocal> {
        val members = ArrayList<MemberAmountLocal>()
        for(m in this.members.filter { it.amount > 0.0 }) {
           members.add(MemberAmountLocal(m))
        }
        return members
    }

    /**
     * Unchecks every member other than the given one and clears their amounts
     */
    fun updateMember(memberAmountLocal: MemberAmountLocal) {
        // A member with a null uid never matches, so it is cleared too; the given member's own
        // flag and amount are left as they are.
        for(item in members.filter { it.uid?.equals(memberAmountLocal.uid) != true }) {
            item.isChecked = false
            item.amount = 0.0
        }
        // The count is forced to 1 whatever the given member's flag is.
        selectedCount = 1
        notifyDataSetChanged()
    }

    /**
     * Sets the given amount on every checked member
     */
    fun setAmountLimit(amount: Double) {
        // No rows are refreshed here, so visible fields keep their old text until they are bound
        // again.
        for(member in members.filter { it.isChecked }) {
            member.amount = amount
        }
    }

    fun getEqualSplits(amount: Double) : ArrayList<MemberAmount> {
        val amountList = ArrayList<MemberAmount>()
        if(selectedCount > 0) {
            // Each checked member gets this rounded-down share, and one member gets the rest so
            // that the shares add up to amount.
            val newAmount = (amount / selectedCount).roundDownAmount()

            // Pick a random member to take the rounding remainder
            var randomCoin = Random().nextInt(members.size)
            val randomMember = members[randomCoin]

            // If the drawn row is unchecked, the first checked member in list order takes the
            // remainder instead.
            var fixNeeded = if (randomMember.isChecked) false else true

            // index is the position in the full list, so it can be compared with the drawn
            // randomCoin.
            var index = 0
            for (member in members) {
                if (member.isChecked) {
                    if (index == randomCoin || fixNeeded) {
                        // Example: with amount 100 and selectedCount 3, if the rounded share is
                        // 33.33, this member gets 100 - 2 * 33.33 = 33.34 and the other two get
                        // 33.33.
                        member.amount = amount - ((selectedCount - 1) * newAmount)
                        fixNeeded = false
                    } else {
                        member.amount = newAmount
                    }
                    // Each member's amount is overwritten in place, and the result holds
                    // MemberAmount wrappers built from those members.
                    amountList.add(MemberAmount(member))
                }
                index++
            }
        }
        return amountList
    }

    /**
     * Same split as getEqualSplits but with no selectedCount check. It returns the adapter's own
     * member objects, so changes to the result change the rows.
     */
    fun getSplitMembers(amount: Double) : ArrayList<MemberAmountLocal> {
        val amountList = ArrayList<MemberAmountLocal>()
        val newAmount = (amount / selectedCount).roundDownAmount()

        // Pick a random member to take the rounding remainder
        var randomCoin =  Random().nextInt(members.size)
        val randomMember = members[randomCoin]

        var fixNeeded = if(randomMember.isChecked) false else true

        var index = 0
        for (member in members) {
            if (member.isChecked) {
                if (index == randomCoin || fixNeeded) {
                    member.amount = amount - ((selectedCount - 1) * newAmount)
                    fixNeeded = false
                } else {
                    member.amount = newAmount
                }
                amountList.add(member)
            }
            index++
        }
        return amountList
    }

    /**
     * Removes every unchecked member from the adapter's own list and returns that same list, so
     * the adapter keeps only the checked members afterwards; no notify call is made here.
     */
    fun getSelectedLocals(): ArrayList<MemberAmountLocal> {
        for(member in members.filter { !it.isChecked }) {
            members.remove(member)
        }
        return members
    }

    fun selectAll() {
        // The count and the flags are set together, so the split methods divide by the full list
        // size.
        selectedCount = members.size
        for(member in members) {
            member.isChecked = true
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedCount = 0
        for(member in members) {
            member.isChecked = false
        }
        notifyDataSetChanged()
    }

    /**
     * onMemberChecked follows each row toggle, and onAmountChanged follows each edit of an amount
     * field with the parsed value or 0.0.
     */
    interface MemberSelectionListener {
        fun onMemberChecked(member: MemberAmountLocal)
        fun onAmountChanged(value: Double)
    }

    interface MemberListener {
        fun onMemberChanged(member: MemberAmountLocal, selected: Boolean)
    }

    class MemberAmountHolder(val binding: ItemMemberAmountBinding?) : RecyclerView.ViewHolder(binding?.root)
}
