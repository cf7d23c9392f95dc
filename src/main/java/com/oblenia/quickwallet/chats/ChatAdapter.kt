/*
 * Shows a chat's messages in a RecyclerView: each message supplies its own view type, and
 * ChatViewHolderFactory builds the matching holder with the shared callback. updateMessages swaps
 * in a new list and turns a Realm change set into range notifications, or does a full refresh when
 * no change set is given.
 */
package com.oblenia.quickwallet.chats

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import io.realm.OrderedCollectionChangeSet

class ChatAdapter(
        private var messages: List<ChatMessageLocal>,
        private val opponentName: String,
        private val chatAdapterCallback: ChatAdapterCallback) : RecyclerView.Adapter<BaseViewHolder>() {

    private val viewHolderFactory = ChatViewHolderFactory()

    /**
     * Every holder is bound with the opponent's name as an extra, whatever the message type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bindWithExtra(messages[position], opponentName)

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder
            = viewHolderFactory.createViewHolder(parent, viewType, chatAdapterCallback)

    override fun getItemViewType(position: Int): Int = messages[position].getItemViewType()

    /**
     * The list must be replaced before notifying, because the notify calls make the RecyclerView
     * read the new sizes and items.
     */
    fun updateMessages(chats: List<ChatMessageLocal>, changeSet: OrderedCollectionChangeSet?) {
        this.messages = chats
        Logger.i("Updated messages")
        if (changeSet == null) {
            notifyDataSetChanged()
        } else {
            // Removals are notified from the last range to the first so earlier indices stay valid
            for (range in changeSet.deletionRanges.reversed()) {
                notifyItemRangeRemoved(range.startIndex, range.length)
            }
            for (range in changeSet.insertionRanges) {
                notifyItemRangeInserted(range.startIndex, range.length)
                // Runs once per insertion range, so two separate inserted ranges call
                // onItemInserted twice.
                chatAdapterCallback.onItemInserted()
            }
            for (range in changeSet.changeRanges) {
                notifyItemRangeChanged(range.startIndex, range.length)
            }
        }
    }

    interface ChatAdapterCallback {
        fun onMessageSelected(chatMessageLocal: ChatMessageLocal)
        fun onMessageChanged(chatMessageLocal: ChatMessageLocal, position: Int)
        fun onNameSelected(id: String)
        fun onItemInserted()
    }
}
