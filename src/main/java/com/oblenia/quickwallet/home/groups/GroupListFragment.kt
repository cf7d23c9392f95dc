/*
 * Shows the user's groups from Realm results, with totals for money lent and borrowed, and acts as
 * the view for a GroupsPresenter that gets this fragment's user actions. The presenter is built
 * with a Realm instance and attached in onActivityCreated. initViews (reached through
 * onViewAttached) then starts observing groups and wires the toolbar, title and popup-menu taps to
 * the presenter's load calls. The presenter answers through showGroups for a new list,
 * onGroupsChanged for live changes, and setFilterActive and showFilterMessage for the filter
 * state. The balance totals are read again from a short-lived Realm on every resume.
 */
package com.oblenia.quickwallet.home.groups

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import android.widget.Toast
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.databinding.GroupListFragmentBinding
import com.oblenia.quickwallet.home.SettingsActivity
import com.oblenia.quickwallet.utils.*
import com.oblenia.quickwallet.utils.PermissionHelper
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.inflateBinding

import io.realm.Realm
import io.realm.RealmResults
import io.realm.OrderedCollectionChangeSet

class GroupListFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener, GroupsView, GroupsAdapter.GroupCallback {

    private fun fragmentContext() = contextOrThrow()

    override fun onViewAttached() = initViews()

    override fun showMessage(message: String) = showToast(message)

    override fun showToast(message: String) {
        showToast(fragmentContext(), message, Toast.LENGTH_SHORT, false)
    }

    override fun showLoading() {
        TODO("not implemented")
    }

    override fun hideLoading() {
        TODO("not implemented")
    }

    /**
     * Only stores the flag; the popup label and the toggle in onMenuItemClick read it later, so
     * the presenter alone decides when the filter counts as active.
     */
    override fun setFilterActive(active: Boolean) {
        hideSettled = active
    }

    /**
     * A blank message hides the banner; otherwise tapping the banner reloads all groups, which is
     * the way out of any filtered list.
     */
    override fun showFilterMessage(message: String) {
        if(message.isBlank()){
            binding.tvShowAll.visibility = View.GONE
        } else{
            binding.tvShowAll.visibility = View.VISIBLE
            binding.tvShowAll.text = message
            binding.tvShowAll.setOnClickListener { presenter.loadAllGroups() }
        }
    }

    /**
     * Opens its own default Realm and closes it straight after reading, so the totals are kept as
     * plain doubles. The borrowed figure is the absolute total balance: a total of -42.5 is shown
     * as 42.5.
     */
    override fun onDataReady() {
        val realm = Realm.getDefaultInstance()
        lentAmount = realm.getPositiveBalance()
        borrowedAmount = Math.abs(realm.getTotalBalance())
        realm.close()
        binding.borrowedAmount.text = borrowedAmount.formatCurrencyWithSign()
        binding.lentAmount.text = lentAmount.formatCurrencyWithSign()
    }

    /**
     * Clears the recycler's adapter and builds a new GroupsAdapter around these results, so each
     * call replaces the list rather than merging into it.
     */
    override fun showGroups(groups: RealmResults<GroupLocal>) {
        binding.rvMessages.layoutManager = LinearLayoutManager(activity)
        binding.rvMessages.adapter = null
        adapter = GroupsAdapter(groups, this, activity!!)
        binding.rvMessages.adapter = adapter
       if (groups.size > 0) {
           binding.rvMessages.visibility = View.VISIBLE
            binding.tvNoTransactions.visibility = View.GONE
            binding.rvMessages.adapter = adapter
            // Starts the list fully transparent and fades it in over 300 ms.
            binding.rvMessages.alpha = 0f
            binding.rvMessages.animate().alpha(1f).setDuration(300).start()
        } else {
            showEmptyState("No transactions started")
        }
    }

    /**
     * Reuses the adapter made by showGroups. If showGroups has not run yet, the adapter is null
     * and the change set is not applied, though the visibility still switches.
     */
    override fun onGroupsChanged(groups: RealmResults<GroupLocal>, changeSet: OrderedCollectionChangeSet?) {
        if (groups.size > 0) {
            binding.rvMessages.visibility = View.VISIBLE
            binding.tvNoTransactions.visibility = View.GONE
            adapter?.updateGroups(groups, changeSet)
        } else {
            showEmptyState("")
        }
    }

    /**
     * Hides the list and shows the no-transactions view in its place.
     */
    private fun showEmptyState(message: String) {
        binding.rvMessages.visibility = View.GONE
        binding.tvNoTransactions.visibility = View.VISIBLE
    }

    lateinit var binding: GroupListFragmentBinding
    lateinit var presenter: GroupsPresenter
    /**
     * Null until showGroups delivers the first list.
     */
    private var adapter: GroupsAdapter? = null
    private var lentAmount: Double = 0.0
    private var borrowedAmount: Double = 0.0
    /**
     * True while settled groups are hidden; it picks the popup toggle's label and which load call
     * the toggle makes.
     */
    var hideSettled: Boolean = false
    private var titleView: TextView? = null
    /**
     * menuIcon and titleView belong to the host activity's layout, so they are looked up through
     * activity and stay null if it lacks them.
     */
    var menuIcon: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       binding = container.inflateBinding(R.layout.fragment_group_list)
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * The presenter gets the Realm and this view here; initViews calls the presenter, so it must
     * already be set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val realm = Realm.getDefaultInstance()
        presenter = GroupsPresenter(realm)
        presenter.attachView(this)
    }

    override fun initViews() {
        presenter.observeUserGroups()
        menuIcon = activity?.findViewById<ImageView?>(R.id.ivMenu)
        menuIcon?.setOnClickListener {
            //Creating the instance of PopupMenu
            val popup = PopupMenu(fragmentContext(), menuIcon)
            popup.menuInflater.inflate(R.xml.menu_home, popup.menu)
            popup.setOnMenuItemClickListener(this)
            // The toggle's label shows the opposite of the current filter: while settled groups
            // are hidden it offers to show all.
            popup.menu.findItem(R.id.action_hide_settled).apply {
                if(hideSettled){title = "Show all transactions"} else{ title = "Hide settled up transactions"}
            }
            popup.show()
        }
        // The lent and borrowed toolbars each ask the presenter for a filtered list; tapping the
        // activity's title reloads every group.
        binding.lentToolbar.setOnClickListener {
                    presenter.loadLentGroups()
        }
        binding.borrowedToolbar.setOnClickListener {
            presenter.loadBorrowedGroups()
        }
        titleView = activity?.findViewById<TextView?>(R.id.tvTitle)
        titleView?.setOnClickListener {
                    presenter.loadAllGroups()
            }
        }

        /**
         * Recomputes the totals each time the fragment comes back to the front, for example after
         * returning from a group chat.
         */
        override fun onResume() {
            super.onResume()

            onDataReady()
        }

        override fun onItemClick(view: View, item: Any?) {
            // The adapter is expected to pass GroupLocal items; the cast throws for any other
            // type.
            val group = item as GroupLocal
            startActivity(GroupChatActivity.createIntent(group, "flowHome", fragmentContext()))
        }

        /**
         * Returns true for each of the four handled ids; any other id falls through to the
         * fragment's options handling.
         */
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            val id = item?.itemId
            if (id == R.id.action_hide_settled) {
                // The label flips at once, but hideSettled itself changes only when the presenter
                // calls setFilterActive.
                if (!hideSettled) {
                    presenter.loadUnsettledGroups()
                    item?.setTitle("Show all transactions")
                } else {
                    presenter.loadAllGroups()
                    item?.setTitle("Hide settled up transactions")
                }
                return true
            } else if (id == R.id.action_settings) {
                startActivity(Intent(activity, SettingsActivity::class.java))
                activity!!.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
                return true
            } else if (id == R.id.action_create_group) {
                // The contact picker opens only from this Runnable, after READ_CONTACTS is handled
                // by PermissionHelper, and it opens in group-creation mode.
                PermissionHelper.requestPermission(activity!!, Manifest.permission.READ_CONTACTS, Runnable {
                    startActivity(SelectContactActivity.createIntent("flowGroup", null, fragmentContext()))
                    activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
                })
                return true
            } else if (id == R.id.action_share) {
                // Builds a plain-text send intent and shows it through a chooser, so the user
                // picks the app to share with.
                val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                        android.content.Intent.EXTRA_SUBJECT, "Get QuickSplit")
                sharingIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Join me on QuickSplit and we can easily manage our transactions. Follow this link:\nhttps://play.google.com/store/apps/details?id=com.oblenia.quickwallet")
                startActivity(Intent.createChooser(sharingIntent, "Share using:"))
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }
