/*
 * Lists the callbacks the dashboard presenter uses to push chats, groups, balance lists, totals,
 * progress state and messages to the screen.
 */
package com.oblenia.quickwallet.dashboard

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.localModels.UserBalance
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import io.realm.RealmResults

interface DashboardView : BaseView {
    fun showChats(chats: RealmResults<ChatLocal>)
    fun showLentBalances(lentBalances: ArrayList<UserBalance>, lentAmount: Double)
    fun showBorrowedBalances(borrowedBalances: ArrayList<UserBalance>, borrowedAmount: Double)
    fun showGroups(groups: RealmResults<GroupLocal>)
    /**
     * Receives the lent total minus the borrowed total, so a positive value means the lent total
     * is larger.
     */
    fun showNetBalance(netDebt: Double)
    fun onDataCleared()
    fun showToast(message: String)
    fun onShowProgress()
    fun onHideProgress()
}
