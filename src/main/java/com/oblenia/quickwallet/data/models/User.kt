package com.oblenia.quickwallet.data.models

import com.c.a.g

class User() {

    var uid: String = ""
    var firebaseId: String = ""

    var name: String = ""
    var number: String = ""
    var isTempUser: Boolean = false
    var userGroups: HashMap<String, Boolean>? = null
    var chats: HashMap<String, String>? = null
    var deviceId: String? = null
    var isOnline: Boolean? = false
    var totalLent: Float? = 0.toFloat()
    var totalBorrowed: Float? = 0.toFloat()
    var countryCode: String = ""

    /**
     * Stores each field under its own key and the whole object under "User"; "uid" is the key Chat
     * compares against to find the opponent.
     */
    fun saveDefaultUser() {
        g.a("UserId", firebaseId)
        g.a("UserName", name)
        g.a("UserNumber", number)
        g.a("uid", uid)
        g.a("User", this)
        g.a("UserDeviceID", deviceId)
        g.a("CC", countryCode)
    }

}
