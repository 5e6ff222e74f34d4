// Stand-in for the analytics service the call rows report to; it records nothing.
package com.mivorio.dev248677.app232196;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void track(String category, String action, String label) {
    }

    public static void finish(String category) {
    }
}
