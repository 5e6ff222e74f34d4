/*
 * Shows the dashboard list and maps each tapped position to a screen or a call. Positions below
 * SCREENS.length open a station activity by class name, and the next two start the two call rows.
 * The adapter is created in onCreate and released in onDestroy.
 */
package com.mivorio.dev248677.app232196;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Launcher: the dashboard, one row per station screen, then the two call rows.
 */
public class DashboardActivity extends SherlockListActivity {
    /** Station screens in the order of R.array.activity_titles; the call rows follow them. */
    private static final String[] SCREENS = {
        "Radio16432", "Radio16433", "Radio16435", "Radio16436", "Radio16437", "Radio16438", "Radio16470"
    };

    private DashboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(adapter = new DashboardAdapter(this));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With seven screens, positions 0 to 6 open stations, 7 runs Call5224 and 8 runs Call5225;
        // any later position does nothing.
        if (position < SCREENS.length) {
            // The class name is the app's package plus the simple name, for example
            // getPackageName() + ".Radio16438".
            startActivity(new Intent().setClassName(this, getPackageName() + "." + SCREENS[position]));
        } else if (position == SCREENS.length) {
            new Call5224().runIntent(this);
        } else if (position == SCREENS.length + 1) {
            new Call5225().runIntent(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy() so the adapter lets go of its resources while the
        // activity is still whole.
        adapter.release();
        super.onDestroy();
    }
}
