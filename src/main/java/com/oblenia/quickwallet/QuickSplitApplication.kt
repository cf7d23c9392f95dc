package com.oblenia.quickwallet

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import com.c.a.g
import com.c.b.b
import com.c.b.f
import com.c.b.h
import com.crashlytics.android.Crashlytics
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.firebase.database.d
import com.google.firebase.database.m
import io.fabric.sdk.android.Fabric
import io.realm.aa
import io.realm.ac
import io.realm.ae

class QuickSplitApplication : Application() {
    private var connectedRef: d? = null
    private var connectionListener: m? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load before any other startup code uses them.
        MultiDex.install(this)
    }

    // Adds the message "type" fields and the chat "upiAddress" field for each schema version step
    private object ChatRealmMigration: ae {
        override fun a(realm: io.realm.f, oldVersion: Long, newVersion: Long) {
            // Each branch matches one exact version pair. An upgrade from 1 to 3 adds all three
            // fields here, and the 1→2 and 2→3 branches do not also run for it. Any other pair
            // adds nothing.
            if ((oldVersion == 1L && newVersion == 3L)) {
                realm.m().a("GroupMessageLocal").b("type", Int::class.javaPrimitiveType)
                realm.m().a("ChatMessageLocal").b("type", Int::class.javaPrimitiveType)
                realm.m().a("ChatLocal").b("upiAddress", String::class.java)
            }
            if (oldVersion == 1L && newVersion == 2L) {
                realm.m().a("GroupMessageLocal").b("type", Int::class.javaPrimitiveType)
                realm.m().a("ChatMessageLocal").b("type", Int::class.javaPrimitiveType)
            }
            if (oldVersion == 2L && newVersion == 3L) {
                realm.m().a("ChatLocal").b("upiAddress", String::class.java)
            }
        }
    }

    companion object ChatTracker {
        /**
         * Starts false and is changed only by ConnectionListener.
         */
        var isOnline: Boolean = false

        var currentUser: String? = null

        // lateinit only works with non-primitive types
        lateinit var gcmNetworkManager : GcmNetworkManager
    }


    override fun onCreate() {
        super.onCreate()

        // GCMNetworkManager init
        gcmNetworkManager = GcmNetworkManager.getInstance(applicationContext)

        val phoneNumberKit = g.a(applicationContext)
        phoneNumberKit.g()
        val region = "IN"
        g.a("CC", region)

        Fabric.with(this, Crashlytics())

        //RealmMigration _ below
        aa.a(this)
        val config = ac.a()
                .a(3)
                .a(ChatRealmMigration)
                .a()
        aa.b(config)

        val tagConfig = h.a().a("QuickSplit").a()
        f.a(ConnectivityChecker(tagConfig, tagConfig))

        com.google.firebase.database.f.a().a(false)
        // ".info/connected" is the Realtime Database path that reports whether this client is
        // connected. The listener copies it into isOnline.
        connectedRef = com.google.firebase.database.f.a().a(".info/connected")


        connectionListener = ConnectionListener()
        connectedRef?.a(connectionListener)


        // Notification channels exist only from API 26. Creating a channel that already exists
        // again changes nothing, so running this on every start is fine.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //CreateChannel
            val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            var chatChannel: NotificationChannel = NotificationChannel("chat_quicksplit", "Chats", NotificationManager.IMPORTANCE_HIGH)
            var groupChannel: NotificationChannel = NotificationChannel("groups_quicksplit", "Groups", NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(chatChannel)
            manager.createNotificationChannel(groupChannel)
        }

    }


    private class ConnectionListener: m {
        override fun a(snapshot: com.google.firebase.database.b?) {
            if(snapshot!=null) {
                // A missing value counts as offline, so isOnline never holds a stale true from a
                // null snapshot value.
                QuickSplitApplication.isOnline = snapshot.a(Boolean::class.java)?:false
                f.c("Is Online: " + QuickSplitApplication.isOnline)
            }
        }

        /**
         * Cancellation errors are ignored, so isOnline keeps its last value.
         */
        override fun a(error: com.google.firebase.database.c?) {

        }
    }

    // Hands the built config to the base class and answers false to every query
    private class ConnectivityChecker(private val connectionManager: h?, callback: b) : com.c.b.a(callback) {
        /**
         * Returns false for every error code and body.
         */
        override fun a(errorCode: Int, responseBody: String?): Boolean {
            return false
        }
    }
}
