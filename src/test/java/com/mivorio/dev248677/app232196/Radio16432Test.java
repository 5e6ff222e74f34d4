/*
 * Robolectric tests of the Radio16432 screen opened from dashboard row 0 against the local stream
 * server. They cover its three-row list, playing a tapped row, the track-info dialog of
 * context-menu group 6 for a live row and an asset row, sharing through group 4, the shuffle and
 * repeat boxes, and pause and stop. openScreen starts the server and waits for the list, and
 * stopServer shuts the server down after each test. contextItem and play wrap the menu and click
 * steps and wait for their effects, since dialogs and playback state arrive later.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
public class Radio16432Test {
    private Radio16432 radio;
    private ListView list;

    @Before
    public void openScreen() throws Exception {
        // The server has to be up before the screen opens, because the news playlist is expanded
        // from it.
        StreamServer.start();
        radio = (Radio16432) DeviceHost.openFromDashboard(0);
        list = radio.getListView();
        // the news playlist entry expands into its one live stream
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /**
     * The menu item's id is the row and its group selects the action. The wait lasts until the
     * latest dialog is showing and has its title view, and that dialog is returned.
     */
    private Dialog contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        radio.onContextItemSelected(item);
        assertTrue(DeviceHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void play(int row) {
        // The wait requires the service to be set and playing; pump() then lets the screen catch
        // up before the pause button is checked.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying(), 10000));
        DeviceHost.pump();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void dashboardRowListsTheTracksPlaysATapAndShowsEachRowsTrackInfo() {
        // Row 0 is a live stream, row 1 is the asset "Station ID", and row 2 is the stream the
        // news playlist expanded to.
        assertEquals("Radio 16432 Lounge", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Station ID", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        assertTrue(((AudioItem) list.getAdapter().getItem(2)).getUri().endsWith("/live/news"));

        play(0);
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals("Radio 16432 Lounge", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());

        // The asset's info comes from its tags, and the positive button closes the dialog.
        Dialog asset = contextItem(6, 1);
        assertEquals("Station Idents", text(asset, R.id.album_text));
        ((AlertDialog) asset).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceHost.pump();
        assertFalse(asset.isShowing());

        // For the live row, the status text comes from the stream server and includes its bitrate.
        Dialog live = contextItem(6, 0);
        assertTrue(live.isShowing());
        assertTrue(text(live, R.id.title_text).startsWith("Radio 16432 Lounge"));
        String status = text(live, R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online"));
        assertTrue(status, status.contains("Bitrate: 32"));
    }

    @Test
    public void theStreamPlaysOnAndTrackInfoIsBackAfterRecreation() {
        play(0);
        // An asset's dialog has no stream status, so that view is gone.
        Dialog before = contextItem(6, 1);
        assertEquals("Mivorio Radio", text(before, R.id.artist_text));
        assertEquals(View.GONE, before.findViewById(R.id.shoutcast_text).getVisibility());

        // After recreation, playback continues and a new dialog instance shows the same asset's
        // info again.
        Radio16432 fresh = (Radio16432) DeviceHost.recreate(radio);
        assertTrue(DeviceHost.waitFor(() -> fresh.findViewById(R.id.pause).getVisibility() == View.VISIBLE, 10000));
        assertTrue(fresh.audioService.isPlaying());
        Dialog after = ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertEquals("Station Idents", text(after, R.id.album_text));
        assertEquals("Station ID", text(after, R.id.title_text));
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheirModes() {
        // tapModeBoxes returns the mode names read from the screen's playlist after each tap: the
        // shuffle box's two modes, then the repeat box's three.
        assertEquals(java.util.Arrays.asList("SHUFFLE", "SEQUENTIAL", "ONE_TRACK", "ALL_TRACKS", "OFF"), DeviceHost.tapModeBoxes(radio, () -> radio.playlist));
    }

    @Test
    public void shareTextAddsTheStreamUrlOnlyForALiveItem() {
        // Group 4 is share, and the item id picks the row. Row 0, the live lounge stream, gets its
        // URL appended; row 1, the asset, is shared by title alone.
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        radio.onContextItemSelected(share);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Radio 16432 Lounge http://localhost:8765/live/lounge",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        share.setItemId(1);
        radio.onContextItemSelected(share);
        assertEquals("Listening to Station ID", shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pausedTimeBlinksAndStopBringsPlayBack() {
        // Row 1 is the asset.
        play(1);
        radio.findViewById(R.id.pause).performClick();
        assertTrue(DeviceHost.waitFor(() -> radio.findViewById(R.id.play).getVisibility() == View.VISIBLE, 10000));
        View time = radio.findViewById(R.id.time_current);
        // While paused, the time view blinks, so it is seen hidden and then shown again.
        assertTrue(DeviceHost.waitFor(() -> time.getVisibility() == View.INVISIBLE, 5000));
        assertTrue(DeviceHost.waitFor(() -> time.getVisibility() == View.VISIBLE, 5000));

        // Stop ends the blinking, leaving the time visible and reset to 0:00, and hides the pause
        // button.
        radio.findViewById(R.id.stop).performClick();
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.getPlaybackState() == PlaybackState.Stopped, 10000));
        DeviceHost.pump();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("0:00", ((TextView) time).getText().toString());
        assertEquals(View.GONE, radio.findViewById(R.id.pause).getVisibility());
    }
}
