/*
 * Decides whether the screen counts as large by comparing its pixel height with a fixed threshold.
 * An Activity supplies metrics from its window's default display, and any other context supplies
 * metrics from its resources.
 */
package com.mivorio.dev248677.app232196;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSize {

  /**
   * Returns true when the screen is taller than 500 pixels, or when no metrics are available.
   */
  public static boolean isLargeScreen(Context context) {

    DisplayMetrics metrics = new DisplayMetrics();

    if (context != null) {
      boolean isActivity = context instanceof Activity;
      if (isActivity) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(metrics);
      } else {
        Resources resources = context.getResources();
        // When resources are null, these empty metrics stay in use, with heightPixels 0, so the
        // result is small.
        metrics = new DisplayMetrics();
        if (resources != null) {
          metrics = resources.getDisplayMetrics();
        }
      }

    }

    boolean largeScreen;
    // A null context skips both branches and is treated as large.
    if (context == null || metrics == null) {
      largeScreen = true;
    } else {
      // The comparison is strict: a height of 500 gives false and 501 gives true.
      largeScreen = metrics.heightPixels > 500;
    }

    return largeScreen;
  }

}
