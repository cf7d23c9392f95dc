package com.oblenia.quickwallet.home

import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import io.realm.Realm

/**
 * Writes a server chat into Realm through the realm passed to execute.
 */
class ChatSyncTransaction(private val chat: Chat, private val realm: Realm): Realm.Transaction {
    override fun execute(realm: Realm) {
        val chatLocal = ChatLocal(chat)
        chatLocal.isSynced = true

        val localChat = realm.where(ChatLocal::class.java).equalTo("chatID", chatLocal.chatID).findFirst()
        if (localChat != null) {
            // An existing row is replaced only when the server copy is newer. Even then, the
            // amounts, balance, last settle and UPI address keep their local values. Older or equal server
            // copies are ignored.
            if (localChat.lastUpdate < chatLocal.lastUpdate) {
                chatLocal.lentAmount = localChat.lentAmount
                chatLocal.borrowedAmount = localChat.borrowedAmount
                chatLocal.balance = localChat.balance
                chatLocal.upiAddress = localChat.upiAddress
                chatLocal.lastSettle = localChat.lastSettle
                Logger.i("Updating chat from server: ${chatLocal.chatID}")
                realm.copyToRealmOrUpdate(chatLocal)
            }
        } else {
            Logger.i("Adding chat from server: ${chatLocal.chatID}")
            // Unknown chats are inserted with server values as they are.
            realm.copyToRealmOrUpdate(chatLocal)
        }
    }
}
