/*
 * Summary of one chat partner's balance, built from a ChatLocal plus a separately supplied
 * balance.
 */
package com.oblenia.quickwallet.data.localModels

import com.oblenia.quickwallet.data.realmModels.ChatLocal

class UserBalance() {
    var uid: String = ""
    var chatID: String = ""
    var balance: Double = 0.0
    var name: String? = null
    var chatBalance = 0.0
    var upiID = ""

    constructor(chat: ChatLocal, balance: Double) : this() {
        this.uid = chat.userOpponentID()
        this.chatID = chat.chatID
        this.name = chat.displayName()
        // Lent minus borrowed, e.g. lent 500 and borrowed 200 gives 300.
        this.chatBalance = chat.lentAmount - chat.borrowedAmount
        this.upiID = chat.upiAddress ?: ""
        this.balance = balance
    }

}
