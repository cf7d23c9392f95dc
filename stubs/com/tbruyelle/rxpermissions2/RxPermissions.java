// Stand-in for RxPermissions: emits each permission already granted at once; asks the system for
// the others and emits their state once the user has answered, that is when the activity resumes
// after the pause that the system's dialog brings.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        // Unlike RxPermissions, which takes the answers from onRequestPermissionsResult in a
        // headless fragment, this stub checks each permission again once the activity resumes.
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (granted(name)) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
            } else {
                activity.getApplication().registerActivityLifecycleCallbacks(new Answer(missing, emitter));
                activity.requestPermissions(missing.toArray(new String[0]), 42);
            }
        });
    }

    private boolean granted(String name) {
        return activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    // Waits for the activity to come back from the system's dialog, then emits the answers.
    private final class Answer implements Application.ActivityLifecycleCallbacks {
        private final List<String> names;
        private final ObservableEmitter<Permission> emitter;
        private boolean paused;

        Answer(List<String> names, ObservableEmitter<Permission> emitter) {
            this.names = names;
            this.emitter = emitter;
        }

        @Override
        public void onActivityPaused(Activity a) {
            paused |= a == activity;
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a != activity || !paused) {
                return;
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            for (String name : names) {
                emitter.onNext(new Permission(name, granted(name), activity.shouldShowRequestPermissionRationale(name)));
            }
            emitter.onComplete();
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
