/*
 * Tests the station at dashboard row 5, whose list holds a live stream, an asset and a news
 * stream. Each test starts with the server up and three rows loaded. Besides playback and track
 * info, it checks that a rotation during a pending tag lookup leaves no dialog showing, and it
 * uses the paused main looper to check that the time blinks in 500 ms steps.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Radio16438Test {
    private Radio16438 radio;
    private ListView list;

    @Before
    public void open() throws Exception {
        StreamServer.start();
        radio = (Radio16438) DeviceHost.openFromDashboard(5);
        list = radio.getListView();
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /** Taps the row and waits until the service plays and the screen shows the pause button. */
    private void play(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Unlike the helper in Radio16437Test, this one checks the pause button without pumping,
        // so the button must already be visible once isPlaying turns true.
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.isPlaying(), 10000));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }

    /** Track info (context menu group 6) on the row: the text that the filled dialog shows in the view. */
    private String trackInfo(int row, int textId) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        assertTrue(DeviceHost.waitFor(() -> radio.showingTrackInfo, 10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    @Test
    public void dashboardRowListsTracksPlaysOneAndShowsTheLiveStreamStatus() {
        assertEquals("Lounge Live", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Lounge Session", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        // Row 2 keeps the raw URL of the server's news stream on port 8765.
        assertEquals("http://localhost:8765/live/news", ((AudioItem) list.getAdapter().getItem(2)).getUri());

        play(0);
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());

        assertTrue(trackInfo(0, R.id.shoutcast_text).startsWith("Status: online"));
    }

    @Test
    public void trackInfoOnTheAssetShowsItsTagsTheFirstTime() {
        // The first track info on row 1 already carries the artist tag read from the asset.
        assertEquals("Mivorio House Band", trackInfo(1, R.id.artist_text));
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheirModes() {
        assertEquals(java.util.Arrays.asList("SHUFFLE", "SEQUENTIAL", "ONE_TRACK", "ALL_TRACKS", "OFF"), DeviceHost.tapModeBoxes(radio, () -> radio.playlist));
    }

    @Test
    public void aRotationWhileTheAssetsTrackInfoLoadsAndTheListIsLoadingKeepsTheScreen() {
        // the tag lookup does not answer before the rotation
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Row 1 is the asset; its track info lookup is handed to an executor that does nothing
        // with each task, so it never runs.
        RoboMenuItem item = new RoboMenuItem(1);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        // recreate plays the part of a rotation, and the new activity has to load its list anew,
        // which the wait below checks.
        Radio16438 fresh = (Radio16438) DeviceHost.recreate(radio);
        ListView reloaded = fresh.getListView();
        assertTrue(DeviceHost.waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 3, 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timeBlinksWhilePausedAndStaysShownWhenStopped() {
        play(0);
        View time = radio.findViewById(R.id.time_current);
        radio.findViewById(R.id.pause).performClick();
        assertTrue(DeviceHost.waitFor(() -> radio.findViewById(R.id.play).getVisibility() == View.VISIBLE, 5000));
        // idleFor moves the paused main looper's clock forward by exactly 500 ms and runs whatever
        // became due; after one step the time is hidden, and after the next it shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        // If the blink keeps its 500 ms rhythm, this third step hides the time again, so the check
        // after stop shows that stopping makes it visible rather than finding it visible by
        // chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        radio.findViewById(R.id.stop).performClick();
        DeviceHost.pump();
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
