/*
 * Opens the station at dashboard row 3 against the local stream server, waits for its list to
 * fill, plays the first row and then opens that row's track info. Each step is polled with
 * DeviceHost.waitFor because loading the list, starting playback and fetching the status finish
 * off the main thread, so a plain assertion straight after the call would see the old screen.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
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
public class Radio16436Test {
    /**
     * Starts the server before each test so the playlist entry and the status page can be fetched;
     * stopServer closes it and every open listener afterwards.
     */
    @Before
    public void startServer() throws Exception {
        StreamServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    @Test
    public void dashboardRowListsTheTracksPlaysATapAndShowsTheLiveStatus() throws Exception {
        Radio16436 radio = (Radio16436) DeviceHost.openFromDashboard(3);
        ListView list = radio.getListView();
        // the playlist entry expands into the server's two streams
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
        assertEquals("Radio 16436 News", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Station ID", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying(), 10000));
        // Lets the screen handle what was posted once playback began, so the pause and play
        // buttons and the title are current before they are read.
        DeviceHost.pump();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals("Radio 16436 News", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());

        // The menu item's id carries the row, 0 here, and its group, 6, selects track info.
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        radio.onContextItemSelected(trackInfo);
        assertTrue(DeviceHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith("Status: online"));
        // 32 is the server's fixed listener cap, sent as the fourth field of its SHUFFLE-free
        // SHOUTcast status line, so this shows the status page itself was read.
        assertTrue(status, status.contains("Max Listeners: 32"));
    }
}
