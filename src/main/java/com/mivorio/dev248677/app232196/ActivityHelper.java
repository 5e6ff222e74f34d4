package com.mivorio.dev248677.app232196;

import android.app.Activity;

/**
 * Lifecycle hooks that every station screen calls. They served only the analytics and ad services, which this
 * app does not run, so they do nothing.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused() {
    }

    public static void releaseResources() {
    }

    public static void onActivityStopped(Activity activity) {
    }

    public static void onActivityBackPressed(Activity activity) {
    }
}
