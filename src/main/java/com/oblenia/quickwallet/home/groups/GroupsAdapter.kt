/*
 * Binds a live Realm result set of groups to RecyclerView rows that show a name, letter avatar,
 * relative time, member list, coloured balance and divider. onCreateViewHolder inflates the item
 * binding, and onBindViewHolder reads the group at that position from the held results.
 * updateGroups swaps in a new result set and turns a Realm change set into fine-grained notify
 * calls, or a full refresh when no change set is given. A row click passes the view and its group
 * to the GroupCallback.
 */
package com.oblenia.quickwallet.home.groups

import android.content.Context
import android.graphics.Rect
import android.support.annotation.LayoutRes
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.databinding.ItemGroupBinding
import com.oblenia.quickwallet.utils.toPx
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.formatRelativeDate
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.setLetterImage
import io.realm.RealmResults
import io.realm.OrderedCollectionChangeSet

/**
 * groups is a var so updateGroups can replace it; context supplies the lent and borrowed colours
 * used in bindGroup.
 */
class GroupsAdapter(private var groups: RealmResults<GroupLocal>, private val groupCallback: GroupCallback,
                    private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every use of binding in bindGroup goes through a safe call, so a null binding leaves that
     * row's views untouched.
     */
    class GroupViewHolder(val binding: ItemGroupBinding?) : RecyclerView.ViewHolder(binding?.root) {
        companion object {
            @get:LayoutRes
            val layoutRes = R.layout.item_group
        }
    }

    interface GroupCallback : ContactClickListener {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindGroup(holder as GroupViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGroupViewHolder(parent, viewType)
    }

    /**
     * viewType is ignored, so every row uses the same item_group layout.
     */
    fun createGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = parent.inflateBinding<ItemGroupBinding>(GroupViewHolder.layoutRes)
        return GroupViewHolder(binding)
    }

    fun bindGroup(holder: GroupViewHolder, position: Int) {
        val group = groups.get(position)
        val binding = holder.binding
        binding?.tvGroupName?.setText(group.groupName)
        binding?.ivGroup?.setLetterImage(group.groupName ?: "*")
        binding?.tvTime?.setText(group.lastUpdate.formatRelativeDate())

        //format members list string
        var membersList = group.members.filter { !it.uid.equals(Hawk.get<String>("uid")) }
        var membersText = ""
        for (contact in membersList) {
            membersText += "${contact.displayName}, "
        }
        membersText += "You"
        binding?.tvGroupMembers?.setText(membersText)

        //display balance text
        binding?.balanceText?.visibility = View.GONE
        if (group.balance > 0) {
            binding?.balanceText?.setTextColor(context.getLentColor())
            binding?.balanceText?.visibility = View.VISIBLE
        } else if (group.balance < 0) {
            binding?.balanceText?.setTextColor(context.getBorrowedColor())
            binding?.balanceText?.visibility = View.VISIBLE
        }

        //calculate the width of the balance text

        binding?.balanceText?.let { TextViewCompat.setAutoSizeTextTypeWithDefaults(it, TextView.AUTO_SIZE_TEXT_TYPE_NONE) }
        binding?.balanceText?.setTextSize(22f)
        val balanceText = group.balance.formatCurrencyWithSign()
        binding?.balanceText?.setText(balanceText)
        val balanceRect = Rect()
        val textPaint = binding?.balanceText?.paint
        textPaint?.getTextBounds(balanceText, 0, balanceText.length, balanceRect)
        var balanceTextWidth = balanceRect.width()
        // The measured width is capped at 120 converted by toPx; for example, text measuring 150
        // px against a 120 px cap gets width 120.
        if (balanceRect.width() > 120f.toPx(binding?.root?.context)) {
            balanceTextWidth = Math.ceil(120f.toPx(binding?.root?.context).toDouble()).toInt()
        }
        binding?.balanceText?.setWidth(balanceTextWidth)
        // With the width now fixed, uniform auto-sizing shrinks any text that is wider than that
        // width, such as the capped case above.
        binding?.balanceText?.let { TextViewCompat.setAutoSizeTextTypeWithDefaults(it, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) }

        binding?.root?.setOnClickListener {
            groupCallback.onItemClick(it, group)
        }

        // The last row hides its divider; any other row shows it again, since recycled views may
        // carry either state.
        if (position == groups.size - 1) {
            binding?.divider?.visibility = View.GONE
        } else {
            binding?.divider?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }


    /**
     * Called with the new results and change set from the presenter's Realm listener; a null
     * change set triggers a full notifyDataSetChanged.
     */
    fun updateGroups(updatedGroups: RealmResults<GroupLocal>, changeSet: OrderedCollectionChangeSet?) {
        groups = updatedGroups
        Logger.i("Updated Groups")
        //update recycler with local changes
        if (changeSet == null) {
            notifyDataSetChanged()
        } else {
            // Delete items then update.
            val deletions = changeSet.deletionRanges
            // Deletions run from the last range to the first, so removing a later range never
            // shifts the start index of one still to be removed.
            for (i in deletions.size - 1 downTo 0) {
                val range = deletions[i]
                notifyItemRangeRemoved(range.startIndex, range.length)
            }

            // Insertions and changes follow the deletions in ascending order, using indices from
            // the new result set.
            val insertions = changeSet.insertionRanges
            for (range in insertions) {
                notifyItemRangeInserted(range.startIndex, range.length)
            }

            val modifications = changeSet.changeRanges
            for (range in modifications) {
                notifyItemRangeChanged(range.startIndex, range.length)
            }
        }
    }

}
