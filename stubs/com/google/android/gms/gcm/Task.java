// Stand-in for GCM Network Manager's Task: which GcmTaskService to run, under which tag.
package com.google.android.gms.gcm;

public abstract class Task {
    final Class<? extends GcmTaskService> service;
    final String tag;
    final boolean updateCurrent;

    Task(Class<? extends GcmTaskService> service, String tag, boolean updateCurrent) {
        this.service = service;
        this.tag = tag;
        this.updateCurrent = updateCurrent;
    }
}
