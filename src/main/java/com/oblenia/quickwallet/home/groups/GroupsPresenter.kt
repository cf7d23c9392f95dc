/*
 * Keeps the local Realm copy of the user's groups in step with Firebase and feeds filtered group
 * lists to a GroupsView. observeUserGroups watches the user's userGroups list, attaches a value
 * listener to each listed group, syncs each group snapshot into Realm and, on a group's first
 * fetch, pulls its chat messages once. Each successful message fetch emits on an Rx stream that
 * calls onDataReady on the main thread. The load methods run a Realm query, replace the shared
 * groupsLocal results and realmListener, and push results, banner text and filter state to the
 * view.
 */
package com.oblenia.quickwallet.home.groups

import com.orhanobut.logger.Logger
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.data.models.groups.Group
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.groupChatsRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.syncGroup
import com.oblenia.quickwallet.utils.syncMessage
import com.oblenia.quickwallet.utils.updateGroupTime
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.realm.Realm
import io.realm.Sort
import io.realm.RealmResults
import io.realm.OrderedRealmCollectionChangeListener

/**
 * This realm serves the load queries; the Firebase sync paths open and close their own default
 * instances.
 */
class GroupsPresenter(private val realm: Realm) : BasePresenter<GroupsView>() {

    private var groupsReference: DatabaseReference? = null
    private var childListener: ChildEventListener? = null
    /**
     * groupsLocal and realmListener are shared by all load methods; the isInitialized check lets
     * the first load skip removing a listener that was never set.
     */
    private lateinit var realmListener: OrderedRealmCollectionChangeListener<RealmResults<GroupLocal>>
    private lateinit var groupsLocal: RealmResults<GroupLocal>

    fun observeUserGroups() {
        // The body runs on a computation thread and only registers the Firebase listener; each
        // later emission reaches view.onDataReady on the main thread, while loadAllGroups runs at
        // once without waiting.
        io.reactivex.Observable.create(ObservableOnSubscribe<Any> { emitter ->

            childListener = object : ChildEventListener {
                override fun onCancelled(error: DatabaseError) {
                    logDatabaseError(error)
                }

                // Each key under userGroups names a group; its value listener fires now and again
                // on every later change to that group node.
                override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {

                    //if found, add the group
                    if (snapshot != null) {
                        val listener = object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError) {
                                //database error while fetching the group
                                logDatabaseError(error)
                            }

                            override fun onDataChange(snapshot: DataSnapshot?) {
                                if (snapshot != null) {
                                    val group = snapshot.getValue(Group::class.java)
                                    if (group != null) {
                                        Logger.d("Adding group")
                                        //sync group
                                        val realm = Realm.getDefaultInstance()
                                        realm.syncGroup(group)
                                        realm.close()

                                        //fetch group messages
                                        val messagesPending = Hawk.get(group.groupID, true)
                                        if (messagesPending!!) {
                                            // This instance is handed to fetchGroupMessages, which
                                            // closes it in whichever callback runs.
                                            val realm = Realm.getDefaultInstance()
                                            fetchGroupMessages(group, realm, emitter)
                                        }
                                    }
                                }
                            }
                        }
                        FirebaseDatabase.getInstance().groupsRef().child(snapshot.key).addValueEventListener(listener)
                    }
                }

                override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
                }

                override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
                }

                override fun onChildRemoved(snapshot: DataSnapshot?) {
                }
            }

            // Listens on users/<uid>/userGroups, where uid is the id stored in Hawk under "uid".
            groupsReference = FirebaseDatabase.getInstance().getUsersRef().child(Hawk.get<String>("uid")).child("userGroups")
            groupsReference?.addChildEventListener(childListener)
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(io.reactivex.functions.Consumer<Any> {
                    view?.onDataReady()
                })
        loadAllGroups()
    }


    /**
     * Unfiltered list, newest lastUpdate first; it clears the banner and marks the filter
     * inactive.
     */
    fun loadAllGroups() {
        //retrieve all stored groups
        if (::groupsLocal.isInitialized) groupsLocal.removeChangeListener(realmListener)
        groupsLocal = realm.where(GroupLocal::class.java).findAllSorted("lastUpdate", Sort.DESCENDING)
        // Each filter replaces groupsLocal and realmListener with a new query and listener; the
        // earlier listener is removed first.
        groupsLocal.load()

        realmListener = OrderedRealmCollectionChangeListener { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.addChangeListener(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("")
        view?.setFilterActive(false)
    }

    /**
     * Keeps groups with a balance above 0.0, the same sign bindGroup shows in the lent colour.
     */
    fun loadLentGroups() {
        //retrieve the stored groups matching the filter
        if (::groupsLocal.isInitialized) groupsLocal.removeChangeListener(realmListener)
        groupsLocal = realm.where(GroupLocal::class.java)
                .greaterThan("balance", 0.0)
                .findAllSorted("lastUpdate", Sort.DESCENDING)
        groupsLocal.load()

        realmListener = OrderedRealmCollectionChangeListener { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.addChangeListener(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Displaying lent transactions only. SHOW ALL")
        view?.setFilterActive(true)


    }

    /**
     * Keeps groups with a balance below 0.0, shown in the borrowed colour.
     */
    fun loadBorrowedGroups() {
        //retrieve the stored groups matching the filter
        if (::groupsLocal.isInitialized) groupsLocal.removeChangeListener(realmListener)
        groupsLocal = realm.where(GroupLocal::class.java)
                .lessThan("balance", 0.0)
                .findAllSorted("lastUpdate", Sort.DESCENDING)
        groupsLocal.load()

        realmListener = OrderedRealmCollectionChangeListener { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.addChangeListener(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Displaying borrowed transactions only. SHOW ALL")
        view?.setFilterActive(true)
    }

    /**
     * Drops only groups whose balance is exactly 0.0, so balances of 5 and -5 both stay.
     */
    fun loadUnsettledGroups() {
        //retrieve the stored groups matching the filter
        if (::groupsLocal.isInitialized) groupsLocal.removeChangeListener(realmListener)
        groupsLocal = realm.where(GroupLocal::class.java)
                .notEqualTo("balance", 0.0)
                .findAllSorted("lastUpdate", Sort.DESCENDING)
        groupsLocal.load()

        realmListener = OrderedRealmCollectionChangeListener { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.addChangeListener(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Settled up transactions are hidden. SHOW ALL")
        view?.setFilterActive(true)
    }

    /**
     * Reads the group's chat node once and saves every message that parses, then closes the passed
     * realm.
     */
    fun fetchGroupMessages(group: Group, realm: Realm, emitter: ObservableEmitter<Any>) {
        FirebaseDatabase.getInstance().groupChatsRef().child(group.groupID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                logDatabaseError(error)
                realm.close()
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                if (snapshot != null) {
                    // An empty chat node leaves the Hawk flag true and emits nothing, so the next
                    // group update tries the fetch again.
                    if (snapshot.value != null) {
                        for (messageSnapshot in snapshot.children) {
                            val message = messageSnapshot.getValue(GroupMessage::class.java)
                            if (message != null) {
                                saveMessage(message, group, realm)
                            }
                        }
                        // The flag is cleared only after every message is saved, and the single
                        // emission then triggers onDataReady.
                        Hawk.put(group.groupID, false)
                        emitter.onNext(0)
                    }
                }

                realm.close()
            }
        })
    }

    /**
     * The group time moves only when the message is not older: with a group at 100, a message at
     * 150 calls updateGroupTime with 150, while one at 90 does not. Each message is compared with
     * the group's fetched lastUpdate, not with any time already written to Realm.
     */
    fun saveMessage(message: GroupMessage, group: Group, realm: Realm) {
        val messageLocal = GroupMessageLocal(message)

        //move the group's update time forward to this message
        if (group.lastUpdate <= message.lastUpdate) {
            realm.updateGroupTime(group.groupID, message.lastUpdate)
        }

        realm.syncMessage(messageLocal)
    }

}
