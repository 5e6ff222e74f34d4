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
public class Radio16437Test {
    private Radio16437 radio;
    private ListView list;

    @Before
    public void openStation() throws Exception {
        StreamServer.start();
        radio = (Radio16437) DeviceHost.openFromDashboard(4);
        list = radio.getListView();
        // the lounge playlist expands into its one stream
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    private void play(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying(), 10000));
        DeviceHost.pump();
    }

    /** Track info (context menu group 6) on a row; the filled info dialog. */
    private Dialog trackInfo(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        assertTrue(DeviceHost.waitFor(() -> radio.showingTrackInfo, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardRowListsTheTracksPlaysATapAndShowsTheLiveStatus() {
        assertEquals("Radio 16437 Lounge", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Station ID", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Mivorio House Band - Evening Lounge", ((AudioItem) list.getAdapter().getItem(2)).getTitle());

        play(0);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals("Radio 16437 Lounge", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());

        Dialog dialog = trackInfo(0);
        assertTrue(dialog.isShowing());
        String status = text(dialog, R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online"));
        assertTrue(status, status.contains("Max Listeners: 32"));
    }
}
