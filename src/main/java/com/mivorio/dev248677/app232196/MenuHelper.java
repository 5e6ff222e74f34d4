package com.mivorio.dev248677.app232196;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** The action bar and options menu parts that every station screen shares. */
public final class MenuHelper {
    private MenuHelper() {
    }

    /** Index of the colour theme; the app has one. */
    public static int getThemeId(Context context) {
        return 0;
    }

    /** The action bar keeps the theme's look; the screens use no home or up button. */
    public static void setupActionBar(ActionBar actionBar) {
    }

    /** The one colour theme is the manifest's, so there is nothing to switch. */
    public static void applyTheme(int themeId) {
    }

    /** Name used in the "listening to" share text when there is no track. */
    public static String getAppName(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** Adds the items every screen has after its own: About. */
    public static void addCommonItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /** About opens the screen's About dialog, which every screen builds as dialog 0. */
    @SuppressWarnings("deprecation")
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
