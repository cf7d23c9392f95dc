package com.oblenia.quickwallet.chats

import com.oblenia.quickwallet.adapter.BaseView
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import io.realm.w

interface ChatView : BaseView {
    fun showMessages(data: List<ChatMessageLocal>)
    /**
     * Realm changes with their change set; the list is the full current result.
     */
    fun showChanges(data: List<ChatMessageLocal>, changeSet: w)
    fun setTempUser(temp: Boolean)
    fun refreshMessages()
    fun onItemInserted()
}
