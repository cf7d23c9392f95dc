/*
 * Callbacks that ChatPresenter drives: full lists, Realm change sets, the opponent's tempUser
 * flag, refresh and insertion signals, and error text.
 */
package com.oblenia.quickwallet.chats

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import io.realm.OrderedCollectionChangeSet

interface ChatView : BaseView {
    fun showMessages(data: List<ChatMessageLocal>)
    fun showChanges(data: List<ChatMessageLocal>, changeSet: OrderedCollectionChangeSet)
    fun setTempUser(temp: Boolean)
    fun refreshMessages()
    fun onItemInserted()
    fun showError(message: String)
}
