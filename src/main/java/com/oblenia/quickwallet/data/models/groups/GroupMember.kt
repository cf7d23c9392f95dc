/*
 * Plain copy of one group member's uid, device id, name and number, built empty or from the
 * Realm-stored GroupMemberLocal.
 */
package com.oblenia.quickwallet.data.models.groups

import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal

class GroupMember {
    var uid: String = ""

    var deviceId: String? = null
    var name: String = ""
    var number: String = ""

    constructor() {
    }

    constructor(memberLocal: GroupMemberLocal) : this() {
        this.uid = memberLocal.uid
        this.deviceId = memberLocal.deviceId
        this.name = memberLocal.name
        this.number = memberLocal.number
    }
}
