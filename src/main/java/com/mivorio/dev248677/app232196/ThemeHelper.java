package com.mivorio.dev248677.app232196;

import android.app.Activity;

/**
 * Theme step at the end of each screen's onCreate. The app's theme is the application theme of the manifest, which
 * Android has applied before onCreate, and there is one colour theme only, so nothing is left to change here.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void apply(Activity activity) {
    }
}
