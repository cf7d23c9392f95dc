/*
 * Sets up process-wide services at start: MultiDex, the GCM network manager, Hawk storage,
 * Crashlytics, Realm at schema version 3 with a migration, a log adapter that drops all output,
 * and a Firebase listener on `.info/connected`. ConnectionListener writes each connection change
 * into the companion's `isOnline` and forwards it to the one listener registered through
 * ConnectivityChecker. ConnectivityChecker and the companion read the same flag and the same
 * on-screen chat ids. On Android O and later, it also creates two notification channels.
 */
package com.oblenia.quickwallet

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.crashlytics.android.Crashlytics
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.fabric.sdk.android.Fabric
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

class QuickSplitApplication : Application() {
    /**
     * Kept for the life of the application; the shown code never removes the listener from this
     * reference.
     */
    private var connectedRef: DatabaseReference? = null
    private var connectionListener: ValueEventListener? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached, so classes in secondary dex files can be
        // loaded before onCreate uses them.
        MultiDex.install(this)
    }

    // Adds the message "type" fields and the chat "upiAddress" field for each schema version step
    private object ChatRealmMigration: RealmMigration {
        /**
         * Each branch matches one exact (old, new) pair: from 1 to 3 all three fields are added, 1
         * to 2 adds only the two `type` fields, and 2 to 3 adds only `upiAddress`. Any other pair
         * changes nothing.
         */
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            if ((oldVersion == 1L && newVersion == 3L)) {
                realm.schema.get("GroupMessageLocal").addField("type", Int::class.javaPrimitiveType)
                realm.schema.get("ChatMessageLocal").addField("type", Int::class.javaPrimitiveType)
                realm.schema.get("ChatLocal").addField("upiAddress", String::class.java)
            }
            if (oldVersion == 1L && newVersion == 2L) {
                realm.schema.get("GroupMessageLocal").addField("type", Int::class.javaPrimitiveType)
                realm.schema.get("ChatMessageLocal").addField("type", Int::class.javaPrimitiveType)
            }
            if (oldVersion == 2L && newVersion == 3L) {
                realm.schema.get("ChatLocal").addField("upiAddress", String::class.java)
            }
        }
    }

    companion object ChatTracker {
        /**
         * Stays false until the first `.info/connected` callback arrives, and afterwards holds the
         * last value reported.
         */
        var isOnline: Boolean = false

        var currentUser: String? = null

        // lateinit only works with non-primitive types
        lateinit var gcmNetworkManager : GcmNetworkManager

        /** The 1:1 chat on screen, set on resume and cleared on pause. */
        var currentlyViewedChat: String? = null

        /**
         * Written only through setActiveChat and read through
         * ConnectivityChecker.getOpenGroupChatId.
         */
        private var activeGroupChat: String? = null

        /**
         * There is one slot, so a new listener replaces the old one and null clears it.
         */
        private var connectivityListener: ((Boolean) -> Unit)? = null

        /** The group chat on screen, or null. */
        fun setActiveChat(groupId: String?) {
            activeGroupChat = groupId
        }

        /**
         * All three checks return the same cached flag; none of them queries the network.
         */
        fun isConnected() = isOnline

        fun isConnectionAvailable() = isOnline

        fun haveNetworkConnection() = isOnline
    }

    /** The connection state and the chats on screen, for the screens and the push handlers. */
    object ConnectivityChecker {
        /**
         * Reads the flag set by ConnectionListener, not the system connectivity service.
         */
        fun isConnected() = isOnline

        fun isNetworkAvailable() = isOnline

        fun getOpenChatId() = currentlyViewedChat

        fun getOpenGroupChatId() = activeGroupChat

        /** Told each change of `.info/connected`. */
        fun setConnectivityListener(listener: ((Boolean) -> Unit)?) {
            connectivityListener = listener
        }
    }


    override fun onCreate() {
        super.onCreate()

        // GCMNetworkManager init
        gcmNetworkManager = GcmNetworkManager.getInstance(applicationContext)

        val hawkBuilder = Hawk.init(applicationContext)
        // Storage has to be built before the put below can write the region under "CC".
        hawkBuilder.build()
        val region = "IN"
        Hawk.put("CC", region)

        Fabric.with(this, Crashlytics())

        //RealmMigration _ below
        Realm.init(this)
        // Version 3 is the newest version ChatRealmMigration handles, so stored files at version 1
        // or 2 go through it when opened.
        val config = RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(ChatRealmMigration)
                .build()
        Realm.setDefaultConfiguration(config)

        val tagConfig = PrettyFormatStrategy.newBuilder().tag("QuickSplit").build()
        // Because isLoggable always returns false, Logger calls such as the one in
        // ConnectionListener print nothing.
        Logger.addLogAdapter(SilentLogAdapter(tagConfig, tagConfig))

        // Firebase requires this setting before the database instance is used in any other way, so
        // it comes before getReference.
        FirebaseDatabase.getInstance().setPersistenceEnabled(false)
        // This special location reports whether the client is connected to the Firebase backend.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")


        connectionListener = ConnectionListener()
        connectedRef?.addValueEventListener(connectionListener)


        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //CreateChannel
            val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            var chatChannel: NotificationChannel = NotificationChannel("chat_quicksplit", "Chats", NotificationManager.IMPORTANCE_HIGH)
            var groupChannel: NotificationChannel = NotificationChannel("groups_quicksplit", "Groups", NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(chatChannel)
            manager.createNotificationChannel(groupChannel)
        }

    }


    private class ConnectionListener: ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot?) {
            if(snapshot!=null) {
                // A snapshot with no value counts as offline.
                QuickSplitApplication.isOnline = snapshot.getValue(Boolean::class.java)?:false
                Logger.i("Is Online: " + QuickSplitApplication.isOnline)
                // Called on every change, including drops to false, and only when a listener is
                // set.
                connectivityListener?.invoke(QuickSplitApplication.isOnline)
            }
        }

        /**
         * On cancel nothing changes, so isOnline keeps its last value.
         */
        override fun onCancelled(error: DatabaseError?) {

        }
    }

    // Hands the built config to the base class and answers false to every query
    private class SilentLogAdapter(private val formatStrategy: PrettyFormatStrategy?, baseFormatStrategy: FormatStrategy) : AndroidLogAdapter(baseFormatStrategy) {
        /**
         * Returns false for every priority and tag.
         */
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return false
        }
    }
}
