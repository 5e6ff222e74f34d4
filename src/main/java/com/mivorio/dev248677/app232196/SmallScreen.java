/*
 * Negates ScreenSize's check, so a null context is never small.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;

public final class SmallScreen {

  public static boolean isSmallScreen(Context context) {
    return !ScreenSize.isLargeScreen(context);
  }

}
