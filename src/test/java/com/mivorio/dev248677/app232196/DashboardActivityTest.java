/*
 * Checks that the dashboard's list shows all nine rows, that a call row's view is filled with its
 * title, subtitle and an image, and that clicking a call row starts the dialer with a tel: URI.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Test
    public void dashboardListsEveryRowAndCallRowsOpenTheDialer() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(9, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(8, null, list);
        assertEquals("Call 800-479-5250", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals("Phone call", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText().toString());
        ImageView thumbnail = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
        // The thumbnail is set later, not while getView runs, so waitFor keeps running the main
        // looper and started services for up to 5000 ms until a drawable appears.
        DeviceHost.waitFor(() -> thumbnail.getDrawable() != null, 5000);
        assertNotNull(thumbnail.getDrawable());

        // Clicks with position and id 7; Robolectric records the started intent instead of
        // launching it, so it can be read back next.
        list.performItemClick(row, 7, 7);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:800-630-1450", dial.getDataString());
    }
}
