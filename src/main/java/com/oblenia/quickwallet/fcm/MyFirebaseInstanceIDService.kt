/*
 * Handles Firebase token refreshes. The new token is always saved in Hawk under UserDeviceID. It
 * is written to the database only when Hawk marks the user as logged in, using the uid stored in
 * Hawk as the child key.
 */
package com.oblenia.quickwallet.fcm

import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.oblenia.quickwallet.utils.getUsersRef

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        Logger.i("Refreshed firebase token: " + refreshedToken)

        Hawk.put("UserDeviceID", refreshedToken)

        // Before login this step is skipped, so only the Hawk copy is updated.
        if (Hawk.get("isLoggedIn", false)) {
            val database = FirebaseDatabase.getInstance()
            // Written under the user's own node, where the User model keeps deviceId
            database.getUsersRef().child(Hawk.get<String>("uid")).child("deviceId").setValue(refreshedToken)
        }
    }
}
