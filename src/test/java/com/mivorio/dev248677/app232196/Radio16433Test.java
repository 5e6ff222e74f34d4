/*
 * Robolectric tests of the Radio16433 screen opened from dashboard row 1, whose four-row list is
 * partly expanded from the local stream server. They cover playing a tapped row with its live
 * status, an asset's tag info, pause blinking and stop, reopening from the saved playlist once the
 * server is down, the mode boxes, and a refresh from the options menu. trackInfo opens the info
 * dialog through context-menu group 6 and waits for it before reading a view.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio16433Test {
    private Radio16433 radio;
    private ListView list;

    @Before
    public void open() throws Exception {
        StreamServer.start();
        radio = (Radio16433) DeviceHost.openFromDashboard(1);
        list = radio.getListView();
        // news, the station id, and the two streams that all.m3u expands to
        assertTrue(DeviceHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && radio.audioService != null, 10000));
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    private View view(int id) {
        return radio.findViewById(id);
    }

    private void tap(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Track info from a row's context menu: the text of the info dialog's view, once it shows. */
    private String trackInfo(int row, int textId) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        // The wait ends only once the dialog has its stream-status view, so the dialog is built
        // before the requested view is read.
        assertTrue(DeviceHost.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.shoutcast_text) != null;
        }, 10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    @Test
    public void playsATrackFromTheDashboardAndShowsTheLiveStreamStatus() {
        // The row text is read from the adapter's view, as the list would show it.
        assertEquals("Radio 16433 News", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text1)).getText().toString());
        tap(0);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.isPlaying()
                && view(R.id.pause).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, view(R.id.play).getVisibility());
        assertEquals("Radio 16433 News", ((TextView) view(R.id.track_title)).getText().toString());

        // Once the info dialog shows, the screen holds no pending info task or item.
        String status = trackInfo(0, R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online"));
        assertTrue(status, status.contains("Max Listeners: 32"));
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
    }

    @Test
    public void anAssetsTrackInfoComesFromItsTagsInTheStationsFolder() {
        // Row 1 is the asset, and its artist and album come from its tags.
        assertEquals("Mivorio Radio", trackInfo(1, R.id.artist_text));
        assertEquals("Station Idents", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.album_text))
                .getText().toString());
    }

    @Test
    public void pausingBlinksTheTimeAndStopEndsIt() {
        tap(1);
        assertTrue(DeviceHost.waitFor(() -> radio.audioService.isPlaying(), 10000));
        view(R.id.pause).performClick();
        assertTrue(DeviceHost.waitFor(() -> view(R.id.play).getVisibility() == View.VISIBLE
                && view(R.id.time_current).getVisibility() == View.INVISIBLE, 10000));
        assertTrue(DeviceHost.waitFor(() -> view(R.id.time_current).getVisibility() == View.VISIBLE, 10000));
        view(R.id.stop).performClick();
        assertTrue(DeviceHost.waitFor(() -> "0:00".equals(((TextView) view(R.id.time_current)).getText().toString()),
                10000));
        // The condition never holds, so this call only pauses for 1200 ms. The time must still be
        // visible afterwards, showing that stop has ended the blinking.
        DeviceHost.waitFor(() -> false, 1200);
        assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());
    }

    @Test
    public void aReopenedScreenLoadsTheSavedListWithoutTheServer() throws Exception {
        // The manager records SAVED in its preferences once it has written the list. Only then is
        // the server stopped, so the reopened screen must take its four rows from what was saved.
        SharedPreferences status = radio.getSharedPreferences(
                "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager", 0);
        assertTrue(DeviceHost.waitFor(() -> "SAVED".equals(status.getString("STATUS", null)), 10000));
        StreamServer.stop();
        radio = (Radio16433) DeviceHost.openFromDashboard(1);
        ListView reopened = radio.getListView();
        assertTrue(DeviceHost.waitFor(() -> reopened.getAdapter() != null && reopened.getAdapter().getCount() == 4,
                10000));
        assertEquals("Station ID", ((AudioItem) reopened.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheirModes() {
        assertEquals(java.util.Arrays.asList("SHUFFLE", "SEQUENTIAL", "ONE_TRACK", "ALL_TRACKS", "OFF"), DeviceHost.tapModeBoxes(radio, () -> radio.playlist));
    }

    @Test
    public void refreshExpandsTheListAgainBehindTheSpinner() {
        // A MenuBuilder stands in for the options menu that the screen fills in onCreatePanelMenu;
        // this screen adds no share item.
        Menu menu = new MenuBuilder(radio);
        radio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(R.id.share));
        radio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.shuffle_mode_on));
        radio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        // While the refresh runs, its menu item shows a ProgressBar, and the action view is
        // cleared when it ends. The list still has four rows, and the shuffle mode chosen before
        // the refresh is kept.
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        assertTrue(DeviceHost.waitFor(() -> menu.findItem(R.id.refresh).getActionView() == null, 10000));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
    }
}
