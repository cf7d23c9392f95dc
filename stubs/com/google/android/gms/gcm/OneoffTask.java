// Stand-in for GCM Network Manager's OneoffTask: a task run once.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.updateCurrent);
    }

    // The window, network, charging and persistence settings are accepted; the stand-in runs the task
    // on the next turn of the main looper whatever they are.
    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private boolean updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        /**
         * Builds here even with no service, tag or window; the real build() refuses such a task.
         */
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
