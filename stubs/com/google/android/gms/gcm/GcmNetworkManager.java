// Stand-in for GCM Network Manager: a scheduled task runs its service's onRunTask on the main looper.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static final List<Task> pending = new ArrayList<>();

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    // The task runs on the next turn of the main looper unless it is cancelled or replaced first.
    // Its result is not acted on: a task asking to be rescheduled is not run again.
    public void schedule(Task task) {
        synchronized (pending) {
            if (task.updateCurrent) {
                pending.removeIf(t -> t.service == task.service && Objects.equals(t.tag, task.tag));
            }
            pending.add(task);
        }
        new Handler(Looper.getMainLooper()).post(() -> run(task));
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        synchronized (pending) {
            pending.removeIf(t -> t.service == service);
        }
    }

    private void run(Task task) {
        synchronized (pending) {
            if (!pending.remove(task)) {
                return;
            }
        }
        try {
            GcmTaskService service = task.service.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, context);
            service.onCreate();
            service.onRunTask(new TaskParams(task.tag));
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
