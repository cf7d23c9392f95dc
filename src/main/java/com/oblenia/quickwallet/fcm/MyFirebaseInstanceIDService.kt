package com.oblenia.quickwallet.fcm

import com.c.a.g
import com.c.b.f
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.oblenia.quickwallet.utils.getUsersRef

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().d()
        f.c("Refreshed firebase token: " + refreshedToken)

        // The token is saved even when logged out so it can be used after login.
        g.a("UserDeviceID", refreshedToken)

        // Only a logged-in user has a node to write the device id into.
        if (g.b("isLoggedIn", false)) {
            val database = FirebaseDatabase.getInstance()
            // Cast selects the value-setting overload rather than the child lookup
            getUsersRef(database).a("uid").a("deviceID").a(refreshedToken as Any?)
        }
    }
}
