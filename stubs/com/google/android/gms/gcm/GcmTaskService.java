// Stand-in for GCM Network Manager's GcmTaskService: the service whose onRunTask a scheduled task runs.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    /**
     * Never called in this stub; GCM Network Manager calls it after the app is updated, so tasks
     * can be scheduled again.
     */
    public void onInitializeTasks() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
