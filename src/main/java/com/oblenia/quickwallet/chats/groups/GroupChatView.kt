/*
 * Callbacks the group chat presenter drives: first the live message list, then its change sets,
 * fixed filtered lists, and send or error notices. showError defaults to BaseView's showMessage.
 */
package com.oblenia.quickwallet.chats.groups

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import java.util.ArrayList

interface GroupChatView : BaseView {
    fun showMessages(message: RealmResults<GroupMessageLocal>)
    fun showMessageChanges(updatedMessages: RealmResults<GroupMessageLocal>, changeSet: OrderedCollectionChangeSet?)
    fun showFilteredMessages(newResult: ArrayList<GroupMessageLocal>)
    fun onListChanged()
    fun onSendComplete()
    fun showError(message: String) = showMessage(message)
}
