/*
 * User profile that can write its details into Hawk storage.
 */
package com.oblenia.quickwallet.data.models

import com.orhanobut.hawk.Hawk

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
     * Saves firebaseId under "UserId", other fields under their own keys and the whole object
     * under "User"; Chat.displayName and userOpponentID compare against the "uid" value written
     * here.
     */
    fun saveDefaultUser() {
        Hawk.put("UserId", firebaseId)
        Hawk.put("UserName", name)
        Hawk.put("UserNumber", number)
        Hawk.put("uid", uid)
        Hawk.put("User", this)
        Hawk.put("UserDeviceID", deviceId)
        Hawk.put("CC", countryCode)
    }

}
