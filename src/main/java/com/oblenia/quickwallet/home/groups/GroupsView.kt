package com.oblenia.quickwallet.home.groups

import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import io.realm.ak
import io.realm.w

/**
 * Callbacks the presenter uses to hand Realm results, change sets and filter state to the screen.
 */
interface GroupsView : BaseView {
    fun onDataReady()
    fun showGroups(groupsLocal: ak<GroupLocal>)
    /**
     * A null change set means the whole list must be redrawn.
     */
    fun onGroupsChanged(groups: ak<GroupLocal>, changeSet: w?)
    fun showFilterMessage(filterMessage: String?)
    fun setFilterActive(filterActive: Boolean)
}
