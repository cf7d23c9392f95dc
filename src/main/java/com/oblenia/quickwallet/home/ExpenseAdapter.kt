/*
 * Shows one card per group balance between the current user and a single other member, and turns
 * each card's settle button into a prepared settlement message. onCreateViewHolder inflates the
 * item layout through createHolder, and onBindViewHolder hands each holder to bindHolder, which
 * reads the balance at that position. The sign of the balance decides the label, its colour and
 * which side pays. The click listener receives a GroupMessage tagged with that balance's groupID.
 */
package com.oblenia.quickwallet.home

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.databinding.ItemGroupExpenseBinding
import com.oblenia.quickwallet.utils.createGroupMessage
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.inflateBinding

class ExpenseAdapter(private val expenses: ArrayList<GroupMessage>,
                     private val paidTo: String,
                     private val opponentUid: String,
                     private val clickListener: ContactClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ExpenseViewHolder(val binding: ItemGroupExpenseBinding?) : RecyclerView.ViewHolder(binding?.root)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return createHolder(parent!!, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because createHolder is the only place holders are made here, whatever
        // the view type.
        bindHolder(holder as ExpenseViewHolder, position)
    }

    override fun getItemCount(): Int {
        return expenses.size
    }

    fun bindHolder(holder: ExpenseViewHolder, position: Int) {
        val expense = expenses[position]
        holder.binding?.tvGroupExpenseName?.text = expense.msg
        val payers = ArrayList<MemberAmount>()
        val receivers = ArrayList<MemberAmount>()
        payers.clear()
        receivers.clear()
        // Payers and receivers always carry the magnitude, so a balance of -50 and one of 50 both
        // give entries of 50; only the sign picks the direction.
        val amount = Math.abs(expense.amount)
        // A negative balance means the current user owes the opponent, so the current user (the
        // uid read from Hawk) is the payer; a zero balance falls through to the lent branch.
        if (expense.amount < 0) {
            holder.binding?.tvGroupExpenseText?.text = "You have borrowed ${expense.amount.formatCurrency()} from $paidTo in this group"
            holder.binding?.tvGroupExpenseText?.setTextColor(holder.binding?.root?.context.getBorrowedColor())
            payers.add(MemberAmount().apply {
                this.amount = amount
                this.uid = com.orhanobut.hawk.Hawk.get("uid")
            })
            receivers.add(MemberAmount().apply {
                uid = opponentUid
                this.amount = amount
            })
        } else {
            holder.binding?.tvGroupExpenseText?.text = "You have lent ${expense.amount.formatCurrency()} to $paidTo in this group"
            holder.binding?.tvGroupExpenseText?.setTextColor(holder.binding?.root?.context.getLentColor())
            payers.add(MemberAmount().apply {
                this.amount = amount
                this.uid = opponentUid
            })
            receivers.add(MemberAmount().apply {
                this.uid = com.orhanobut.hawk.Hawk.get("uid")
                this.amount = amount
            })
        }
        holder.binding?.btnSettleGroup?.text = "Settle Up With $paidTo In ${expense.msg}"
        // The lambda captures this position's lists and expense, so each button settles its own
        // balance when tapped.
        holder.binding?.btnSettleGroup?.setOnClickListener {
            val groupMessage = createGroupMessage("", Math.abs(expense.amount).toString(), payers, receivers)?.apply {
                groupID = expense.groupID
            }
            clickListener.onItemClick(holder.binding?.btnSettleGroup!!, groupMessage)
        }
    }

    fun createHolder(viewGroup: ViewGroup, viewType: Int): ExpenseAdapter.ExpenseViewHolder {
        val binding = viewGroup.inflateBinding<ItemGroupExpenseBinding>(R.layout.item_group_expense)
        return ExpenseAdapter.ExpenseViewHolder(binding)
    }
}
