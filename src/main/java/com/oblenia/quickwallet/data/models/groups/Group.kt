/*
 * Holds a group's name, creator, description, last update time and members as a plain model. It
 * can be filled from the Realm-stored GroupLocal, turning each stored member into a GroupMember.
 */
package com.oblenia.quickwallet.data.models.groups

import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal

class Group {
    var groupID = ""

    var groupName: String? = null
    var creatorID: String? = null
    var lastUpdate: Long = 0

    var members = ArrayList<GroupMember>()

    var groupDescription: String? = null      //OPTIONAL

    constructor()

    constructor(groupLocal: GroupLocal) : this() {
        this.creatorID = groupLocal.creatorID
        this.groupID = groupLocal.groupID
        this.groupDescription = groupLocal.groupDescription
        this.groupName = groupLocal.groupName
        this.lastUpdate = groupLocal.lastUpdate
        // Members are appended in stored order to a list that starts empty, so the result holds
        // exactly the stored members.
        groupLocal.members.forEach {
            members.add(GroupMember(it))
        }
    }
}
