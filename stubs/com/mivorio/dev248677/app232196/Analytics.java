// Stand-in for the analytics service that the screens and the About dialog report to; it records nothing,
// is never enabled and never asks for its notice to be shown.
package com.mivorio.dev248677.app232196;

import android.content.Context;

public final class Analytics {
    private Analytics() {
    }

    public static void init(Context context) {
    }

    public static void startSession(Context context, String screen) {
    }

    public static void endSession(Context context) {
    }

    public static void trackEvent(String category, String action, String label) {
    }

    public static void logEvent(String category, String action, String label) {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean shouldShowNotice(Context context) {
        return false;
    }
}
