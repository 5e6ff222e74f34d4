/*
 * Robolectric tests of the Radio16435 screen opened from dashboard row 2 against the local stream
 * server. They cover its three-row list, playing the news stream, live status and description in
 * the info dialog, sharing a live row, the mode boxes, and an asset's tag info surviving
 * recreation. The server runs around each test, and open() waits until the manager's expanded list
 * is on screen before any test acts.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
public class Radio16435Test {
    /**
     * Row 0's stream URL, which both playback and sharing report.
     */
    private static final String NEWS = StreamServer.BASE_URL + "/live/news";

    @Before
    public void startServer() throws Exception {
        StreamServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /** Opens the screen from its dashboard row and waits for the manager's expanded list. */
    private static Radio16435 open() throws Exception {
        Radio16435 radio = (Radio16435) DeviceHost.openFromDashboard(2);
        // Three rows: the news stream, an asset, and the lounge stream.
        assertTrue(DeviceHost.waitFor(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3, 10000));
        return radio;
    }

    /** Picks an item of the row's context menu, as a long press and a tap on it would. */
    private static void contextItem(Radio16435 radio, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        radio.onContextItemSelected(item);
    }

    /** The text of a view of the track-info dialog once it shows. */
    private static String trackInfo(int viewId) {
        // Each call waits on the requested view itself, so the latest dialog must be an
        // AlertDialog that is showing and holds that view.
        assertTrue(DeviceHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null,
                10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
    }

    @Test
    public void fromTheDashboardItListsPlaysAndShowsTheLiveStreamsStatus() throws Exception {
        Radio16435 radio = open();
        ListView list = radio.getListView();
        AudioItem lounge = (AudioItem) list.getAdapter().getItem(2);
        assertEquals("Mivorio House Band - Evening Lounge", lounge.getTitle());
        assertEquals(StreamServer.BASE_URL + "/live/lounge", lounge.getUri());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying()
                && radio.findViewById(R.id.pause).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals(NEWS, radio.audioService.getCurrentItem().getUri());

        // Group 6 on row 0 opens the live row's info, with the stream status and the row's
        // description.
        contextItem(radio, 6, 0);
        assertTrue(trackInfo(R.id.shoutcast_text).startsWith("Status: online"));
        assertEquals("News around the clock, live.", trackInfo(R.id.description_text));
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheirModes() throws Exception {
        Radio16435 radio = open();
        assertEquals(java.util.Arrays.asList("SHUFFLE", "SEQUENTIAL", "ONE_TRACK", "ALL_TRACKS", "OFF"), DeviceHost.tapModeBoxes(radio, () -> radio.playlist));
    }

    @Test
    public void sharingALiveRowSendsItsTitleAndUrl() throws Exception {
        Radio16435 radio = open();
        // Group 4 on row 0 shares the live row, so its URL follows the title.
        contextItem(radio, 4, 0);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Mivorio News " + NEWS, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfTheAssetReadsItsTagsUnderThePlaylistsFolderAndSurvivesRecreation() throws Exception {
        Radio16435 radio = open();
        ListView list = radio.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying(), 10000));
        // Row 1 is the asset; its artist, album and year come from its tags under the playlists
        // folder.
        contextItem(radio, 6, 1);
        assertEquals("Mivorio House Band", trackInfo(R.id.artist_text));
        assertEquals("Lounge Sessions", trackInfo(R.id.album_text));
        assertEquals("2012", trackInfo(R.id.year_text));
        Dialog before = ShadowDialog.getLatestDialog();

        // Playback continues after recreation, and a new dialog instance shows the same asset's
        // info, including its title.
        Radio16435 now = (Radio16435) DeviceHost.recreate(radio);
        assertTrue(DeviceHost.waitFor(() -> now.findViewById(R.id.pause).getVisibility() == View.VISIBLE, 10000));
        assertTrue(now.audioService.isPlaying());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Evening Lounge", trackInfo(R.id.title_text));
        assertEquals("Lounge Sessions", trackInfo(R.id.album_text));
    }
}
