/*
 * Receives FCM messages and does nothing when the Hawk flag showNotification is false. Otherwise
 * it logs any notification body. A data payload is turned into a JSONObject and sent to
 * GroupNotifier when isGroup is "true" ignoring case, else to FcmMessageHandler. Errors while
 * parsing or dispatching are logged and the message is dropped.
 */
package com.oblenia.quickwallet.fcm

import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        remoteMessage?.let {
            if (Hawk.get("showNotification", true)) {

                //Check if message contains a notification payload.
                if (remoteMessage.notification != null) {
                    Logger.i( "Notification Body: " + remoteMessage.notification!!.body!!)
                }

                //Check if message contains a data payload.
                if (remoteMessage.data.isNotEmpty()) {
                    Logger.i("Data Payload: " + remoteMessage.data)

                    try {
                        val data = JSONObject(remoteMessage.data as Map<*, *>)

                        // data.get throws if isGroup is missing, and the cast throws if isGroup is
                        // not a string. Either way control goes to the catch, so neither handler
                        // runs.
                        if ((data.get("isGroup") as String).equals("true", ignoreCase = true)) {
                            GroupNotifier(applicationContext).handleGroupData(data)
                            return
                        }
                        FcmMessageHandler(applicationContext).onMessageReceived(data)

                    } catch (e: Exception) {
                        Logger.e( "Exception: " + e.message)
                    }
                }
            }
        }
    }
}
