/*
 * Runs the news station at dashboard row 6 from start to finish: its list fills, a tapped row
 * plays, track info shows the live status, and the info dialog comes back after the activity is
 * recreated. One test covers all of it because the last step needs the dialog that the earlier
 * steps opened.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio16470Test {
    @Before
    public void startServer() throws Exception {
        StreamServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    @Test
    public void dashboardRowListsTheStationPlaysATappedRowAndTellsTheLiveStatus() throws Exception {
        Radio16470 radio = (Radio16470) DeviceHost.openFromDashboard(6);
        ListView list = radio.getListView();
        // the live stream, the asset, then the streams of the expanded M3U entry
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
        assertEquals("News Live", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("News Bulletin", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        // A null view is passed; only the position picks the row.
        list.performItemClick(null, 0, 0);
        View pause = radio.findViewById(R.id.pause);
        // One wait covers both the service playing and the buttons switching, since the screen
        // changes only after the service does.
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.isPlaying() && pause.getVisibility() == View.VISIBLE
                && radio.findViewById(R.id.play).getVisibility() == View.GONE, 10000));
        assertEquals("News Live", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());

        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        radio.onContextItemSelected(trackInfo);
        // Group 6 with item id 0 asks for track info on row 0; showingTrackInfo turns true once
        // the dialog is up.
        assertTrue(DeviceHost.waitFor(() -> radio.showingTrackInfo, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith("Status: online"));
        String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("News Live"));

        // Recreating the activity, as a rotation does, must bring the dialog back as a new
        // instance that still shows the same title and status text.
        DeviceHost.recreate(radio);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, restored);
        assertTrue(restored.isShowing());
        assertEquals(title, ((TextView) restored.findViewById(R.id.title_text)).getText().toString());
        assertEquals(status, ((TextView) restored.findViewById(R.id.shoutcast_text)).getText().toString());
    }
}
