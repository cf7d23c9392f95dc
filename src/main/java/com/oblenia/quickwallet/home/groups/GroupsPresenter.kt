package com.oblenia.quickwallet.home.groups

import com.c.b.f
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.a
import com.google.firebase.database.b
import com.google.firebase.database.c
import com.google.firebase.database.d
import com.google.firebase.database.m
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
import io.reactivex.g
import io.reactivex.h
import io.realm.Realm
import io.realm.Sort
import io.realm.ak
import io.realm.x

class GroupsPresenter(private val realm: Realm) : BasePresenter<GroupsView>() {

    private var groupsReference: d? = null
    private var childListener: a? = null
    private lateinit var realmListener: x<ak<GroupLocal>>
    private lateinit var groupsLocal: ak<GroupLocal>

    fun observeUserGroups() {
        io.reactivex.f.a(h<Any> { emitter ->

            childListener = object : a {
                override fun a(error: c) {
                    logDatabaseError(error)
                }

                override fun a(snapshot: b?, previousChildName: String?) {

                    //if found, add the group
                    if (snapshot != null) {
                        val listener = object : m {
                            override fun a(error: c) {
                                //database error while fetching the group
                                logDatabaseError(error)
                            }

                            override fun a(snapshot: b?) {
                                if (snapshot != null) {
                                    val group = snapshot.a(Group::class.java)
                                    if (group != null) {
                                        f.a("Adding group")
                                        //sync group
                                        val realm = Realm.getDefaultInstance()
                                        syncGroup(realm, group)

                                        //fetch group messages
                                        val setupComplete = Hawk.get(group.groupID, true)
                                        // The group ID doubles as a Hawk key; a missing key
                                        // defaults to true, so a group seen for the first time
                                        // always gets its full message history pulled once.
                                        if (setupComplete!!) {
                                            val realm = Realm.getDefaultInstance()
                                            fetchGroupMessages(group, realm, emitter)
                                        }
                                    }
                                }
                            }
                        }
                        // The child key names the group, so the full group record is read from the
                        // shared groups node rather than from the user's list.
                        FirebaseDatabase.getInstance().groupsRef.a(snapshot.d()).a(listener)
                    }
                }

                override fun c(snapshot: b?, previousChildName: String?) {
                }

                override fun b(snapshot: b?, previousChildName: String?) {
                }

                override fun a(snapshot: b?) {
                }
            }

            // Listens under the signed-in user's "userGroups" node, keyed by the uid saved in
            // Hawk; each child key is then looked up as a group ID under groupsRef.
            groupsReference = FirebaseDatabase.getInstance().getUsersRef().a(Hawk.get<String>("uid")).a("userGroups")
            groupsReference?.a(childListener)
        }).a(io.reactivex.a.b.a.a())
                .b(io.reactivex.e.a.a())
                .a(io.reactivex.b.d<Any> {
                    view?.onDataReady()
                })
        // Local groups are shown at once from Realm while the remote sync runs in the background.
        loadAllGroups()
    }


    fun loadAllGroups() {
        //retrieve all stored groups
        groupsLocal = realm.where(GroupLocal::class.java).a("lastUpdate", Sort.DESCENDING)
        // Each filter replaces groupsLocal and realmListener with a new query and listener; the
        // earlier listener is not removed here.
        groupsLocal.d()

        realmListener = x { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.a(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("")
        view?.setFilterActive(false)
    }

    /**
     * Keeps groups whose balance is above zero, which the adapter colours as lent.
     */
    fun loadLentGroups() {
        //retrieve the stored groups matching the filter
        groupsLocal = realm.where(GroupLocal::class.java)
                .a("balance", 0.0)
                .a("lastUpdate", Sort.DESCENDING)
        groupsLocal.d()

        realmListener = x { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.a(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Displaying lent transactions only. SHOW ALL")
        view?.setFilterActive(true)


    }

    /**
     * Keeps groups whose balance is below zero, which the adapter colours as borrowed.
     */
    fun loadBorrowedGroups() {
        //retrieve the stored groups matching the filter
        groupsLocal = realm.where(GroupLocal::class.java)
                .b("balance", 0.0)
                .a("lastUpdate", Sort.DESCENDING)
        groupsLocal.d()

        realmListener = x { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.a(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Displaying borrowed transactions only. SHOW ALL")
        view?.setFilterActive(true)
    }

    /**
     * Keeps every group whose balance is not zero, hiding settled ones.
     */
    fun loadUnsettledGroups() {
        //retrieve the stored groups matching the filter
        groupsLocal = realm.where(GroupLocal::class.java)
                .b("balance", 0.0 as Double?)
                .a("lastUpdate", Sort.DESCENDING)
        groupsLocal.d()

        realmListener = x { results, changeSet ->
            view?.onGroupsChanged(results, changeSet)
        }

        groupsLocal.a(realmListener)

        view?.showGroups(groupsLocal)
        view?.showFilterMessage("Settled up transactions are hidden. SHOW ALL")
        view?.setFilterActive(true)
    }

    fun fetchGroupMessages(group: Group, realm: Realm, emitter: g<Any>) {
        FirebaseDatabase.getInstance().groupChatsRef.a(group.groupID).b(object : m {
            override fun a(error: c) {
                logDatabaseError(error)
            }

            override fun a(snapshot: b?) {
                if (snapshot != null) {
                    // A chat node with no value has no messages, so the setup flag is left unset
                    // and the fetch will be tried again next time.
                    if (snapshot.b() != null) {
                        for (messageSnapshot in snapshot.e()) {
                            val message = messageSnapshot.a(GroupMessage::class.java)
                            if (message != null) {
                                saveMessage(message, group, realm)
                            }
                        }
                        // Marking the group as set up stops later child events for the same group
                        // from downloading its whole chat again.
                        Hawk.put(group.groupID, false)
                        // Emitting here is what drives onDataReady, so the view only hears of
                        // readiness after a group's messages were stored, and never for a group
                        // whose chat node is empty.
                        emitter.a(0)
                    }
                }

            }
        })
    }

    fun saveMessage(message: GroupMessage, group: Group, realm: Realm) {
        val messageLocal = GroupMessageLocal(message)

        //move the group's update time forward to this message
        if (group.lastUpdate <= message.lastUpdate) {
            updateGroupTime(realm, group.groupID, message.lastUpdate)
        }

        syncMessage(realm, messageLocal)
    }

}
