/*
 * Feeds group messages to a RecyclerView from one of two sources chosen by the constructor. One is
 * a live RealmResults that onMessagesChanged keeps in step, and the other is a fixed ArrayList
 * that is never updated. usesRealmList picks the source for every count, bind and view-type
 * lookup. Holders come from ViewHolderFactory with the callback passed in, and each bind gets the
 * userNames map.
 */
package com.oblenia.quickwallet.chats.groups

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.ViewGroup
import com.oblenia.quickwallet.adapter.base.BaseViewHolder
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import java.util.ArrayList
import java.util.HashMap

/**
 * Only the secondary constructors set the message source and the callback, and the primary one
 * leaves them uninitialised.
 */
class GroupMessageAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var chatAdapterCallback: MessageCallback
    private val holderFactory = ViewHolderFactory()
    /**
     * Only the field matching usesRealmList is set, and reading the other throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messages: RealmResults<GroupMessageLocal>
    lateinit var messagesList : ArrayList<GroupMessageLocal>
    private var userNames: HashMap<String, String>? = null
    private var usesRealmList = true

    constructor(messages: RealmResults<GroupMessageLocal>, userNames : HashMap<String, String>?, chatAdapterCallback: GroupMessageAdapter.MessageCallback) : this() {
        this.chatAdapterCallback = chatAdapterCallback
        this.userNames = userNames
        this.messages = messages
        usesRealmList = true
    }

    constructor(messages: ArrayList<GroupMessageLocal>, userNames : HashMap<String, String>?, chatAdapterCallback: GroupMessageAdapter.MessageCallback) : this() {
        this.chatAdapterCallback = chatAdapterCallback
        this.userNames = userNames
        this.messagesList = messages
        usesRealmList = false
    }


    /**
     * onDataInserted is called once for each inserted range, so one update with two ranges calls
     * it twice.
     */
    interface MessageCallback {
        fun showMessage(message: String)
        fun onMessageClick(message: GroupMessageLocal)
        fun onDataInserted()
        fun onMessageAction(message: GroupMessageLocal, position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMessageViewHolder(holder as BaseViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMessageViewHolder(parent, viewType)
    }

    fun setUserNames(userNames: HashMap<String, String>?) {
        this.userNames = userNames
    }

    override fun getItemCount(): Int {
        if(usesRealmList) return messages.size
        else return messagesList.size
    }

    fun createMessageViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return holderFactory.createChatViewHolder(parent, viewType, chatAdapterCallback)
    }

    fun bindMessageViewHolder(holder: BaseViewHolder, position: Int) {
        if(usesRealmList) {
            // Each holder receives the current userNames map. A map replaced by setUserNames
            // reaches only rows bound after the change.
            holder.bindWithMap(messages[position], userNames)
            Log.i ("MSG","Group message: "+ messages[position].msg)
        }
        else holder.bindWithMap(messagesList[position], userNames)
    }

    override fun getItemViewType(position: Int): Int {
        // The message decides its own view type, and this value reaches createMessageViewHolder to
        // choose the holder.
        if(usesRealmList) return messages[position].getItemViewType()
        else return messagesList[position].getItemViewType()
    }

    fun onMessagesChanged(groupMessages: RealmResults<GroupMessageLocal>, changeSet: OrderedCollectionChangeSet?) {
        // A fixed list (filtered results) is not kept updated; its positions are not the live ones.
        if (!usesRealmList) return
        // The stored reference is replaced so later counts and binds read the updated results.
        this.messages = groupMessages
        com.orhanobut.logger.Logger.i("Updated messages")

        if (changeSet == null) {
            // Without a change set, the whole list is redrawn.
            notifyDataSetChanged()
        } else {
            // Deletions are notified from the last range backwards so earlier positions stay valid
            val deletions = changeSet.deletionRanges
            for (i in deletions.size - 1 downTo 0) {
                val range = deletions[i]
                notifyItemRangeRemoved(range.startIndex, range.length)
            }

            // Insertion ranges refer to positions in the new list, so they are reported after the
            // removals. For example, removing 1 item at 2 and then inserting 2 at 5 leaves the
            // RecyclerView in step.
            val insertions = changeSet.insertionRanges
            for (range in insertions) {
                notifyItemRangeInserted(range.startIndex, range.length)
                chatAdapterCallback.onDataInserted()
            }

            val modifications = changeSet.changeRanges
            // Change ranges also use new-list positions, so they come last.
            for (range in modifications) {
                notifyItemRangeChanged(range.startIndex, range.length)
            }

        }


    }

}
