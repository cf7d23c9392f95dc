/*
 * Shows the balances of one group's members in a list. onCreate binds the layout, reads the group
 * ID from the launching intent and then sets up the toolbar and starts loading. Balances are
 * computed from Realm on an IO thread inside an RxJava Observable and delivered on the main
 * thread. There they become the list's adapter and the loading overlay is hidden. The subscription
 * is held in a CompositeDisposable that onDestroy disposes, so a result arriving later is not
 * delivered.
 */
package com.oblenia.quickwallet.chats.groups

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.data.localModels.BalanceUserGroup
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.databinding.MemberBalancesBinding
import com.oblenia.quickwallet.utils.getUserBalances
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

class MemberBalancesActivity : BaseActivity(), BaseView{

    /**
     * Set from the "groupID" extra before onViewAttached runs, so loadBalances can read it.
     */
    lateinit var groupID: String
    lateinit var group: GroupLocal
    lateinit var binding: MemberBalancesBinding
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_member_balances)

        readGroupIdFromIntent()

        onViewAttached()
    }

    private fun readGroupIdFromIntent() {
        groupID = intent.getStringExtra("groupID")
    }

    override fun onViewAttached() {
        setupToolbar(binding.toolbar)

        loadBalances()

        binding.ivToolbarBack.setOnClickListener { onBackPressed() }

    }

    override fun contextOrThrow(): Context {
        return applicationContext
    }

    override fun showMessage(message: String) {
        showToast(this, message, Toast.LENGTH_SHORT, false)
    }

    override fun showLoading() {
        showOverlay()
    }

    override fun hideLoading() {
        hideOverlay()
    }

    private fun loadBalances() {
        // The overlay shown here is hidden by the subscriber only once balances arrive.
        showLoading()

        disposables.add(Observable.create<ArrayList<BalanceUserGroup>> { s ->
            val groupRealm = Realm.getDefaultInstance()
            // The group is looked up and stored in the field from the background thread, before
            // the balances are computed from its members.
            group = groupRealm.where(GroupLocal::class.java).equalTo("groupID", groupID).findFirst()
            val realm = Realm.getDefaultInstance()
            // refresh moves this Realm instance to the latest committed data before the balances
            // are read.
            realm.refresh()
            val balances = realm.getUserBalances(group.members, group.groupID)
            realm.close()
            groupRealm.close()
            s.onNext(balances)
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { balances ->
                    com.orhanobut.logger.Logger.i("Setting up balance list " + balances)

                    // Each emission sets a layout manager and a new BalanceAdapter, replacing any
                    // earlier list.
                    binding.rvMember.layoutManager = LinearLayoutManager(this)
                    binding.rvMember.adapter = BalanceAdapter(balances)
                    binding.rvMember.adapter.notifyDataSetChanged()

                    hideLoading()
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    companion object {

        /**
         * Stores the ID under the "groupID" key, which readGroupIdFromIntent reads back.
         */
        fun createIntent(groupId: String, context: Context): Intent {
            val intent = Intent(context, MemberBalancesActivity::class.java)
            intent.putExtra("groupID", groupId)
            return intent
        }
    }

}
