/*
 * The callbacks ChatsPresenter drives: full lists, incremental updates with an optional change
 * set, filter banner state, and a refresh after message sync.
 */
package com.oblenia.quickwallet.home

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import io.realm.OrderedCollectionChangeSet

interface ChatsView: BaseView{
    fun setupViews()
    fun showChats(chats: List<ChatLocal>)
    fun showChangedChats(chats: List<ChatLocal>, changeSet: OrderedCollectionChangeSet?)
    fun setFilterActive(isActive: Boolean)
    fun showFilterMessage(message: String)
    fun onDataChanged()
}
