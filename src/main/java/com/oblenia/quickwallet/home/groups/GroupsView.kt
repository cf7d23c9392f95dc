/*
 * Contract the groups presenter drives: group results and Realm change sets, filter banner text
 * and state, a data-ready signal, view setup and toasts.
 */
package com.oblenia.quickwallet.home.groups

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import io.realm.RealmResults
import io.realm.OrderedCollectionChangeSet

interface GroupsView : BaseView {
    fun onDataReady()
    fun showGroups(groupsLocal: RealmResults<GroupLocal>)
    fun onGroupsChanged(groups: RealmResults<GroupLocal>, changeSet: OrderedCollectionChangeSet?)
    fun showFilterMessage(filterMessage: String)
    fun setFilterActive(filterActive: Boolean)
    fun initViews()
    fun showToast(message: String)
}
