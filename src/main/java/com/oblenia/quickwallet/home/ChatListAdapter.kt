/*
 * Shows chats as rows whose labels sum up individual lent and borrowed amounts plus a group net
 * debt, and turns a swipe on a row into a settle request. Binding reads amounts from each
 * ChatLocal and asks the adapter's Realm for the net debt between the "uid" stored in Hawk and the
 * chat's opponent. updateChats swaps in a new list and replays a Realm change set as fine-grained
 * notifications. onSwipe uses the same two balances to settle at once, ask through a dialog, or
 * redraw the row.
 */
package com.oblenia.quickwallet.home

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.databinding.ChatItemBinding
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.formatRelativeDate
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.getNetDebt
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.setLetterImage
import io.realm.Realm
import io.realm.OrderedCollectionChangeSet

class ChatListAdapter(private var chats: List<ChatLocal>,
                      private val callback: ChatActionListener,
                      private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SettleSwipeCallback.SwipeListener {

  /**
   * Opened once per adapter; every bind and swipe queries it, so calls must stay on the thread
   * that opened it, as Realm instances are thread-confined.
   */
  private var realm: Realm = Realm.getDefaultInstance()

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    bindChat(holder as ChatViewHolder, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
      createChatHolder(parent!!, viewType)

  fun createChatHolder(parent: ViewGroup, viewType: Int): ChatViewHolder =
      ChatViewHolder(parent.inflateBinding(R.layout.item_chat))


  /**
   * The main balance is lentAmount minus borrowedAmount plus netDebt. For example, lent 30,
   * borrowed 10 and netDebt -5 show 15 in the lent colour, and the settled label stays hidden
   * because the individual difference is 20.
   */
  fun bindChat(holder: ChatViewHolder, position: Int) {
    val chat: ChatLocal = chats[position]
    val binding = holder.binding
    binding?.chatNameLabel?.text = chat.displayName()
    binding?.chatIcon?.setLetterImage(chat.displayName())

    val netDebt = realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID())
    // A negative net debt means the user borrowed in groups and a positive one means they lent.
    // The zero tests are exact Double comparisons.
    if (netDebt == 0.0) {
      binding?.llGroupBalance?.visibility = View.GONE
    } else if (netDebt < 0) {
      binding?.llGroupBalance?.visibility = View.VISIBLE
      binding?.groupBalanceValue?.text = "Borrowed: ${netDebt.formatCurrency()}"
      binding?.groupBalanceValue?.setTextColor(context.getBorrowedColor())
    } else {
      binding?.llGroupBalance?.visibility = View.VISIBLE
      binding?.groupBalanceValue?.text = "Lent: ${netDebt.formatCurrency()}"
      binding?.groupBalanceValue?.setTextColor(context.getLentColor())
    }
    binding?.llGroupBalance?.setOnClickListener { callback.onItemClick(binding.llGroupBalance, chat) }

    val difference = chat.lentAmount - chat.borrowedAmount
    binding?.chatBalanceLabel?.text = (difference + netDebt).formatCurrencyWithSign()
    // Both labels are reset first because holders are recycled and an earlier row may have left
    // them in the other state.
    binding?.chatBalanceLabel?.visibility = View.VISIBLE
    binding?.settledUpLabel?.visibility = View.GONE

    if (difference + netDebt > 0) {
      binding?.chatBalanceLabel?.setTextColor(context.getLentColor())
    } else if (difference + netDebt < 0) {
      binding?.chatBalanceLabel?.setTextColor(context.getBorrowedColor())
    } else if (difference + netDebt == 0.0) {
      binding?.chatBalanceLabel?.visibility = View.GONE
    }

    // This depends only on the individual difference. With a difference of 0 and a netDebt of 3,
    // "Individual expenses settled up!" appears next to a combined balance of 3.
    if (difference == 0.0) {
      if (netDebt == 0.0) {
        binding?.settledUpLabel?.text = "All settled up!"
      } else {
        binding?.settledUpLabel?.text = "Individual expenses settled up!"
      }
      binding?.settledUpLabel?.visibility = View.VISIBLE
    }

    if (chat.lentAmount == 0.0) {
      binding?.chatLentLabel?.visibility = View.GONE
    } else {
      binding?.chatLentLabel?.visibility = View.VISIBLE
      binding?.chatLentLabel?.text = "Lent: ${(chat.lentAmount).formatCurrencyWithSign()}"
    }

    if (chat.borrowedAmount == 0.0) {
      binding?.chatBorrowedLabel?.visibility = View.GONE
    } else {
      binding?.chatBorrowedLabel?.visibility = View.VISIBLE
      binding?.chatBorrowedLabel?.text = "Borrowed: ${(chat.borrowedAmount).formatCurrencyWithSign()}"
    }

    binding?.timeLabel?.text = chat.lastUpdate.formatRelativeDate()
    binding?.root?.setOnClickListener { callback.onItemClick(binding.root, chat) }

    // The divider is hidden only on the last row.
    if (position == chats.size - 1) {
      binding?.divider?.visibility = View.GONE
    } else {
      binding?.divider?.visibility = View.VISIBLE
    }
  }

  override fun getItemCount(): Int = chats.size

  /**
   * A null change set forces a full redraw. Otherwise removals, insertions and changes are
   * forwarded range by range after the list is replaced.
   */
  fun updateChats(updatedChats: List<ChatLocal>, changeSet: OrderedCollectionChangeSet?) {
    chats = updatedChats
    com.orhanobut.logger.Logger.i("Updated messages")

    if (changeSet == null) {
      notifyDataSetChanged()
      return
    }

    // Deletions are notified in reverse order.
    val deletions = changeSet.deletionRanges
    // Removing from the back keeps the start indices of the earlier ranges valid. Going forward
    // would shift every later range.
    for (i in deletions.indices.reversed()) {
      val range = deletions[i]
      notifyItemRangeRemoved(range.startIndex, range.length)
    }

    val insertions = changeSet.insertionRanges
    for (range in insertions) {
      notifyItemRangeInserted(range.startIndex, range.length)
    }

    val modifications = changeSet.changeRanges
    for (i in modifications.indices) {
      val range = modifications[i]
      notifyItemRangeChanged(range.startIndex, range.length)
    }
  }

  /**
   * If both balances are zero there is nothing to settle, and notifyItemChanged redraws the swiped
   * row back into place. If exactly one is nonzero, includeBalance is true only when that one is
   * the group debt. For example, a difference of 0 and a netDebt of -4 call onSettle with true.
   */
  override fun onSwipe(position: Int) {
    val chat = chats[position]

    val netDebt = realm.getNetDebt(Hawk.get<String>("uid"), chat.userOpponentID())
    val difference = chat.lentAmount - chat.borrowedAmount

    if (difference == 0.0 && netDebt == 0.0) {
      notifyItemChanged(position)
      return
    } else if (difference == 0.0 || netDebt == 0.0) {
      when {
        difference != 0.0 -> callback.onSettle(difference, netDebt, chat, false, position)
        netDebt != 0.0 -> callback.onSettle(difference, netDebt, chat, true, position)
      }
      callback.refresh()
    } else {
      val builder = AlertDialog.Builder(context)
      builder.setMessage("Do you wish to settle up group expenses as well with ${chat.displayName()}?")
      builder.setCancelable(false)
      // YES settles with the group debt included, and NO settles only the individual difference.
      builder.setPositiveButton("YES", { dialogInterface, _ ->
        callback.onSettle(difference, netDebt, chat, true, position)
        dialogInterface.dismiss()
      })
      builder.setNegativeButton("NO", { dialogInterface, i ->
        callback.onSettle(difference, netDebt, chat, false, position)
        dialogInterface.dismiss()
      })
      builder.setNeutralButton("CANCEL", { dialogInterface, i ->
        dialogInterface.dismiss()
        notifyItemChanged(position)
      })
      // show() does not wait for an answer, so refresh runs before the user picks a button.
      builder.show()
      callback.refresh()
    }
  }

  /**
   * onSettle gets the individual difference as primaryAmount and the group net debt as
   * secondaryAmount.
   */
  interface ChatActionListener : ContactClickListener {
    fun onSettle(primaryAmount: Double, secondaryAmount: Double, chat: ChatLocal, includeBalance: Boolean, position: Int)
    fun refresh()
    fun onBeforeSettle()
    fun onAfterSettle()
  }

  /**
   * The binding is nullable, which is why bindChat uses safe calls throughout.
   */
  class ChatViewHolder(val binding: ChatItemBinding?) : RecyclerView.ViewHolder(binding?.root) {
    companion object
  }

}
