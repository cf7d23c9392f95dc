/*
 * GCM task service whose every run starts PushToFirebaseService and at once reports success,
 * without waiting for the push to finish. When tasks must be reinitialized, it schedules sync
 * again through scheduleSync.
 */
package com.oblenia.quickwallet.data.sync

import android.content.Intent
import com.orhanobut.logger.Logger
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.GcmTaskService
import com.google.android.gms.gcm.TaskParams
import com.oblenia.quickwallet.utils.scheduleSync

class SyncService : GcmTaskService() {

    override fun onRunTask(taskParams: TaskParams?): Int {
        startService(Intent(baseContext, PushToFirebaseService::class.java))

        return GcmNetworkManager.RESULT_SUCCESS
    }

    override fun onInitializeTasks() {
        super.onInitializeTasks()

        scheduleSync(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.v( "Destroying service")
    }

    companion object {

        /**
         * This always returns the current oneOffTag value.
         */
        val tag: String
            get() = oneOffTag

        private val periodicTag = "Periodic"
        private var oneOffTag = "OneOff"
    }
}
