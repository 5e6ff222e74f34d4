/*
 * Robolectric tests of the playlist model and its helpers: track stepping in sequential and
 * shuffle order under each repeat mode, how the builder maps track types, a Parcel round trip, the
 * load, save and error broadcasts of the per-screen playlist managers, the expander that fetches
 * playlist documents from the local stream server, and the time formatter. Playlists are built
 * through arrays(), which fakes string-array resources 1 to 4, and station(), which fills those
 * arrays with live tracks. managerJob() runs one intent on a manager on the test thread and
 * returns its last broadcast, so manager tests can read the result straight after the call.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Prefix of the intent-extra keys the managers read and write; FILENAME, PLAYLIST, STATUS and
     * MAX_AGE_MILLISECS are appended to it.
     */
    private static final String PM = "com.mivorio.dev248677.app232196.PlaylistManager.extra.";

    /** A context whose string arrays 1 to 4 are files, titles, descriptions and types. */
    private static Context arrays(final String[]... arrays) {
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Resource id n returns arrays[n - 1], so ids 1 to 4 pick the four arguments and any other
        // id throws. The array itself is returned, not a copy, so a test that changes an element
        // sees the change on the next lookup. The base assets, metrics and configuration keep
        // every other lookup working.
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return arrays[id - 1];
            }
        };
        // Wrapping the application means code that calls getResources() on this context gets the
        // faked arrays, while everything else goes to the real application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /**
     * Every track is a live URL, and the same array serves as file names, titles and descriptions;
     * the path puts the list in the folder "Radio1".
     */
    private static Playlist station(int tracks) {
        String[] files = new String[tracks];
        String[] types = new String[tracks];
        for (int i = 0; i < tracks; i++) {
            files[i] = "http://localhost:8765/live/s" + i;
            types[i] = "live";
        }
        Context context = arrays(files, files, files, types);
        return new PlaylistBuilder(context).setPath("Radio1/list").setResources(context, 1, 2, 3, 4).build();
    }

    /**
     * Advances once and checks the resulting index, where -1 means the list has ended.
     */
    private static void step(Playlist p, TrackAdvance how, int expected) {
        p.advance(how);
        assertEquals(expected, p.getCurrentTrack());
    }

    @Test
    public void sequentialAdvanceAndPreviousAtTheEndsFollowTheRepeatMode() {
        Playlist p = station(3);
        // Before any track is chosen, a manual advance lands on track 0.
        step(p, TrackAdvance.MANUAL, 0);
        step(p, TrackAdvance.AUTOMATIC, 1);
        step(p, TrackAdvance.AUTOMATIC, 2);
        // With the repeat mode left unset, an automatic step past the last track (2) ends the list
        // with -1, and previous() at track 0 stays at 0.
        step(p, TrackAdvance.AUTOMATIC, -1);
        p.setCurrentTrack(0);
        p.previous();
        assertEquals(0, p.getCurrentTrack());

        // ALL_TRACKS makes both ends wrap: previous() from 0 goes to 2, and an automatic step from
        // 2 goes back to 0.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.previous();
        assertEquals(2, p.getCurrentTrack());
        step(p, TrackAdvance.AUTOMATIC, 0);

        // ONE_TRACK repeats only on an automatic advance; a manual advance still moves from 0 to
        // 1.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        step(p, TrackAdvance.AUTOMATIC, 0);
        step(p, TrackAdvance.MANUAL, 1);
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheChosenOneAndStepsBack() {
        Playlist p = station(6);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.setCurrentTrack(3);
        // order records the shuffled sequence starting at the chosen track 3. seen.add returns
        // false on a repeat, so the assertion fails if any track comes up twice in the five steps.
        int[] order = new int[6];
        order[0] = 3;
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(3);
        for (int i = 1; i < 6; i++) {
            p.advance(TrackAdvance.AUTOMATIC);
            order[i] = p.getCurrentTrack();
            assertTrue(seen.add(order[i]));
        }
        // previous() retraces the recorded order back to track 3, starting with order[4].
        for (int i = 4; i >= 0; i--) {
            p.previous();
            assertEquals(order[i], p.getCurrentTrack());
        }
        // Choosing track 3 again and taking five manual steps uses up a round of six, so the next
        // automatic step ends the list. Under ALL_TRACKS a new round starts on a random track, so
        // only its range is checked.
        p.setCurrentTrack(3);
        for (int i = 0; i < 5; i++) {
            p.advance(TrackAdvance.MANUAL);
        }
        step(p, TrackAdvance.AUTOMATIC, -1);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.advance(TrackAdvance.AUTOMATIC);
        assertTrue(p.hasIndex(p.getCurrentTrack()));
    }

    @Test
    public void builderMapsTrackTypesAndTheExpandableCheckLooksForPlaylists() {
        // Three type cases: a live URL, a bare name of type file (an asset) and an HTTP URL of
        // type file (downloadable). The description array has only two entries, so the third
        // item's description comes out empty.
        String[] files = {"http://localhost:8765/live/a", "jingle.mp3", "http://localhost:8765/files/b.mp3"};
        String[] types = {"live", "file", "file"};
        Context context = arrays(files, new String[] {"A", "B", "C"}, new String[] {"a", "b"}, types);
        Playlist p = new PlaylistBuilder(context).setPath("Radio1/list").setResources(context, 1, 2, 3, 4).build();

        // The folder is the part of the path before the slash.
        assertEquals("Radio1", p.getFolder());
        AudioItem live = p.getItem(0), asset = p.getItem(1), remote = p.getItem(2);
        assertTrue(live.getMode().isLive() && live.isStreamTitle() && !live.isDownloadable() && !live.isAsset());
        assertTrue(asset.isAsset() && !asset.isDownloadable() && !asset.getMode().isLive());
        assertTrue(remote.isDownloadable() && !remote.isAsset());
        assertEquals("", remote.getDescription());
        // Without a path the builder returns null.
        assertNull(new PlaylistBuilder(context).setResources(context, 1, 2, 3, 4).build());

        // isExpandable reads the types array (id 4) and turns true once an entry is "playlist".
        // The change is seen here because the faked resources return the same array object.
        assertFalse(Playlist.isExpandable(context, 4, 1));
        types[1] = "playlist";
        assertTrue(Playlist.isExpandable(context, 4, 1));
    }

    @Test
    public void playlistSurvivesAParcel() {
        Playlist p = station(3);
        p.setCurrentTrack(2);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.setPlaybackState(PlaybackState.Paused);
        // The read position must go back to 0 after writing, or the creator would start reading at
        // the end. The parcel is recycled only after the copy is made.
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(copy.isEqualTo(p));
        assertEquals(2, copy.getCurrentTrack());
        assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertTrue(copy.getItem(1).getMode().isLive());
    }

    /**
     * Broadcasts are cleared first so that the last one sent belongs to this job. putExtra changes
     * the passed intent, so a reused intent keeps every extra added to it.
     */
    private static Intent managerJob(Radio16432_PlaylistManager manager, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(intent.putExtra(PM + "FILENAME", "Radio16432_playlist.json"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void managerSavesAndLoadsThePlaylistFileWithItsTimestamp() throws Exception {
        Radio16432_PlaylistManager manager = Robolectric.setupService(Radio16432_PlaylistManager.class);
        String actions = "com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.";
        Intent load = new Intent(actions + "action.LOAD");
        // Before any save the file does not exist, and the manager reports NOT_FOUND.
        assertEquals("NOT_FOUND", managerJob(manager, load).getStringExtra(PM + "STATUS"));

        Playlist p = station(2);
        p.setCurrentTrack(1);
        Intent save = new Intent(actions + "action.SAVE").putExtra(PM + "PLAYLIST", p);
        assertEquals(actions + "broadcast.PLAYLIST_SAVED", managerJob(manager, save).getAction());

        Intent loaded = managerJob(manager, load);
        assertEquals(actions + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        Playlist copy = loaded.getParcelableExtra(PM + "PLAYLIST");
        assertTrue(copy.isEqualTo(p));
        assertEquals(1, copy.getCurrentTrack());

        // After the sleep the saved file is at least 20 ms old, so a 10 ms age limit reports it as
        // STALE; load still carries its FILENAME from the earlier calls.
        Thread.sleep(20);
        Intent stale = managerJob(manager, load.putExtra(PM + "MAX_AGE_MILLISECS", 10L));
        assertEquals("STALE", stale.getStringExtra(PM + "STATUS"));
    }

    @Test
    public void everyManagerReportsAnUnreadableFileAndAnExpandWithoutArraysAsErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Text that is not a playlist, so each manager's load fails on it.
        try (OutputStream out = app.openFileOutput("unreadable.json", Context.MODE_PRIVATE)) {
            out.write("no playlist".getBytes("UTF-8"));
        }
        for (String screen : new String[] {"16432", "16433", "16435", "16436", "16437", "16438", "16470"}) {
            // Action and preference names use the dotted name, while the class name swaps that dot
            // for an underscore: Radio16432.PlaylistManager becomes Radio16432_PlaylistManager.
            // The manager is held only as a Service, so onHandleIntent is found by reflection, and
            // setAccessible allows the call whatever its declared access.
            String name = "com.mivorio.dev248677.app232196.Radio" + screen + ".PlaylistManager";
            Class<? extends Service> type = Class.forName(name.replace(".PlaylistManager", "_PlaylistManager")).asSubclass(Service.class);
            Service manager = Robolectric.setupService(type);
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);

            shadowOf(app).clearBroadcastIntents();
            handle.invoke(manager, new Intent(name + ".action.LOAD").putExtra(PM + "FILENAME", "unreadable.json"));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(name + ".broadcast.PLAYLIST_NOT_LOADED", sent.get(0).getAction());
            // The failure is reported in two places: the broadcast extra, and shared preferences
            // named after the manager under the key STATUS. The screen number labels a failing
            // assertion.
            assertEquals(screen, "ERROR_LOADING", sent.get(0).getStringExtra(PM + "STATUS"));
            assertEquals("ERROR_LOADING", app.getSharedPreferences(name, Context.MODE_PRIVATE).getString("STATUS", null));

            // no array extras
            shadowOf(app).clearBroadcastIntents();
            // The request carries a playlist but none of the arrays, and must produce exactly one
            // broadcast, ERROR.
            handle.invoke(manager, new Intent(name + ".action.EXPAND").putExtra(PM + "PLAYLIST", station(1)));
            sent = shadowOf(app).getBroadcastIntents();
            assertEquals(1, sent.size());
            assertEquals(name + ".broadcast.ERROR", sent.get(0).getAction());
            assertEquals("ERROR_EXPANDING", app.getSharedPreferences(name, Context.MODE_PRIVATE).getString("STATUS", null));
        }
    }

    @Test
    public void expanderTurnsEachPlaylistDocumentIntoLiveTracks() throws Exception {
        StreamServer.start();
        try {
            // The first entry is a playlist document on the local stream server and the second is
            // an asset, so expansion replaces only the first.
            String[] files = {StreamServer.BASE_URL + "/playlists/all.m3u", "jingle.mp3"};
            Playlist p = new PlaylistExpander("Radio1/list", "list").setShuffle(true)
                    .addTracks(files, new String[] {"All", "Jingle"}, new String[] {"d", "e"}, new String[] {"playlist", "file"})
                    .build();
            // The expected title is the song title read from the tags of the served lounge.mp3
            // file.
            String lounge = StreamServer.Track.read(Files.readAllBytes(new File(StreamServer.FOLDER, "lounge.mp3").toPath()))
                    .songTitle();
            // all.m3u yields two live tracks, which come first, followed by the asset, for three
            // items. The first live track keeps the playlist entry's description "d" but takes its
            // title from the stream.
            assertEquals(3, p.size());
            AudioItem first = p.getItem(0);
            assertEquals(StreamServer.BASE_URL + "/live/lounge", first.getUri());
            assertEquals(lounge, first.getTitle());
            assertEquals("d", first.getDescription());
            assertTrue(first.getMode().isLive() && p.getItem(1).getMode().isLive() && p.getItem(2).isAsset());
            assertTrue(p.isShuffle());

            // With none.m3u in place of all.m3u, the expander builds nothing and returns null.
            files[0] = StreamServer.BASE_URL + "/playlists/none.m3u";
            assertNull(new PlaylistExpander("Radio1/list", "list")
                    .addTracks(files, files, files, new String[] {"playlist", "file"}).build());
        } finally {
            // The server is stopped in finally so that a failing assertion does not leave it
            // running for later tests.
            StreamServer.stop();
        }
    }

    @Test
    public void anExpansionCancelledBeforeTheServerAnswersIsCancelledNotFailed() throws Exception {
        PlaylistExpander expander = new PlaylistExpander("Radio1/list", "list");
        // Port 0 takes any free port, with a backlog of 1 on the loopback address. The server
        // accepts the fetch's connection but never writes to it, so the fetch is still waiting
        // when cancel() runs.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String[] files = {"http://localhost:" + server.getLocalPort() + "/playlists/all.m3u"};
            Thread fetch = new Thread(() -> expander.addTracks(files, files, files, new String[] {"playlist"}));
            fetch.start();
            Socket unanswered = server.accept();
            expander.cancel();
            // closed unanswered, and no second connection taken
            unanswered.close();
            server.close();
            // join waits, after the socket and server are closed, until addTracks has returned,
            // and only then is the expander's state checked.
            fetch.join();
        }
        assertTrue(expander.isCancelled());
        assertNull(expander.build());
    }

    @Test
    public void timeIsShownAsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:00", TimeFormatter.format(-1));
        // Partial seconds are dropped: 65999 ms is 65 s, shown as 1:05. Negative input shows as
        // 0:00, the same as zero.
        assertEquals("1:05", TimeFormatter.format(65999));
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s, shown with an hours field.
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
