/*
 * Tests the lounge station at dashboard row 4: its track list, the playback controls, the shuffle
 * and repeat modes, the track info dialog and sharing. openStation starts the stream server and
 * waits for three rows before each test, so every test begins on a filled list, and stopServer
 * closes the server again. The helpers play, trackInfo and contextItem drive the screen the way a
 * tap and a context menu choice do, and each waits for the asynchronous result before returning.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Taps the row, waits up to 10 seconds for the service to report playing, then pumps so the
     * controls reflect it.
     */
    private void play(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService != null && radio.audioService.isPlaying(), 10000));
        DeviceHost.pump();
    }

    /** Track info (context menu group 6) on a row; the filled info dialog. */
    private Dialog trackInfo(int row) {
        radio.onContextItemSelected(contextItem(6, row));
        // The screen's showingTrackInfo flag turning true is taken as the sign that the dialog is
        // up and filled; the latest dialog is then returned.
        assertTrue(DeviceHost.waitFor(() -> radio.showingTrackInfo, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The item id is the row the menu was opened on and the group chooses the action: 6 for track
     * info, 4 for share.
     */
    private static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardRowListsTheTracksPlaysATapAndShowsTheLiveStatus() {
        assertEquals("Radio 16437 Lounge", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Station ID", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        // Row 2 comes from the expanded playlist, and its title is the "artist - title" song line
        // that the server writes after #EXTINF in the M3U.
        assertEquals("Mivorio House Band - Evening Lounge", ((AudioItem) list.getAdapter().getItem(2)).getTitle());

        play(0);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals("Radio 16437 Lounge", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());

        Dialog dialog = trackInfo(0);
        assertTrue(dialog.isShowing());
        String status = text(dialog, R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online"));
        // 32 is the server's fixed listener cap, so finding it shows the status page was fetched
        // and parsed.
        assertTrue(status, status.contains("Max Listeners: 32"));
    }

    @Test
    public void pauseBlinksTheTimeAndStopResetsTheControls() {
        play(0);
        TextView time = (TextView) radio.findViewById(R.id.time_current);
        radio.findViewById(R.id.pause).performClick();
        assertTrue(DeviceHost.waitFor(() -> radio.findViewById(R.id.play).getVisibility() == View.VISIBLE, 10000));
        // Once paused the time view toggles; waiting first for INVISIBLE and then for VISIBLE
        // proves at least one full blink.
        assertTrue(DeviceHost.waitFor(() -> time.getVisibility() == View.INVISIBLE, 5000));
        assertTrue(DeviceHost.waitFor(() -> time.getVisibility() == View.VISIBLE, 5000));

        radio.findViewById(R.id.stop).performClick();
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.getPlaybackState() == PlaybackState.Stopped, 10000));
        DeviceHost.pump();
        // Stop resets the elapsed time to 0:00 and clears the title.
        assertEquals("0:00", time.getText().toString());
        assertEquals("", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
        // The condition never holds, so this only lets 1200 ms pass; the time still being visible
        // afterwards shows that stopping ended the blinking.
        DeviceHost.waitFor(() -> false, 1200);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheirModes() {
        // tapModeBoxes gives the mode names seen as the boxes are tapped, so this list fixes both
        // the names and the order the taps step through.
        assertEquals(java.util.Arrays.asList("SHUFFLE", "SEQUENTIAL", "ONE_TRACK", "ALL_TRACKS", "OFF"), DeviceHost.tapModeBoxes(radio, () -> radio.playlist));
    }

    @Test
    public void trackInfoOfTheAssetReadsItsTagsAndShareSendsTheRowsText() {
        // Row 1 is the shipped asset, so its tags come from the MP3 file itself and the status
        // line stays hidden.
        Dialog dialog = trackInfo(1);
        assertEquals("Station ID", text(dialog, R.id.title_text));
        assertEquals("Mivorio Radio", text(dialog, R.id.artist_text));
        assertEquals("Station Idents", text(dialog, R.id.album_text));
        assertEquals("2011", text(dialog, R.id.year_text));
        assertEquals("The station's jingle.", text(dialog, R.id.description_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());

        // Group 4 on row 0 shares it; the text is "Listening to", then the row's title, then its
        // stream URL.
        radio.onContextItemSelected(contextItem(4, 0));
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 16437 Lounge " + StreamServer.BASE_URL + "/live/lounge",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoWithoutAStatusPageShowsTheTitleAndDescriptionOnly() throws Exception {
        // With the server stopped no status page can be fetched, so only the row's own title and
        // description appear, and the status and artist lines stay hidden.
        StreamServer.stop();
        Dialog dialog = trackInfo(0);
        assertEquals("Radio 16437 Lounge", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        assertEquals("Easy listening, live.", text(dialog, R.id.description_text));
    }
}
