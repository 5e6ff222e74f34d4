/*
 * Tests the background tasks behind the track info dialog against the local stream server:
 * StreamInfoTask, which reads a stream's status page, and the two tag readers, one for a shipped
 * asset and one for a file on the server. Each task reports through a callback that appends to
 * answers, and the tests poll that list until the reply arrives.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private static final String LOUNGE = StreamServer.BASE_URL + "/live/lounge";
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StreamServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /**
     * Runs one status lookup and waits up to 10 seconds for it; if no answer came, remove(0)
     * throws IndexOutOfBoundsException and the test fails.
     */
    private StreamStatus status(String url) {
        new StreamInfoTask(answers::add).execute(url);
        DeviceHost.waitFor(() -> !answers.isEmpty(), 10000);
        return (StreamStatus) answers.remove(0);
    }

    @Test
    public void statusPageTellsTheListenersAndSongOfALiveStream() throws Exception {
        try (InputStream listener = new URL(LOUNGE).openStream()) {
            // After one byte has been read the server has already counted this listener, because
            // it adds the socket to the stream's list before writing the response header.
            listener.read();
            StreamStatus status = status(LOUNGE);
            assertTrue(status.isOnline());
            // One open connection from one address gives 1 for current, unique and peak listeners;
            // 32 is the server's cap, and the bitrate comes from the file's first frame header.
            assertEquals(1, status.getCurrentListeners());
            assertEquals(1, status.getUniqueListeners());
            assertEquals(1, status.getPeakListeners());
            assertEquals(32, status.getMaxListeners());
            assertEquals(32, status.getBitrate());
            // The song title is "artist - title", built from the file's ID3 tags.
            assertEquals("Mivorio House Band - Evening Lounge", status.getSongTitle());
            assertEquals(LOUNGE, status.getStreamUrl());
        }
        StreamServer.setOnAir("lounge", false);
        // The closed listener may still be counted until the server's next write to it fails or
        // the off-air stream loop ends, so the status is polled up to 20 more times.
        StreamStatus offAir = status(LOUNGE);
        // the server sees a listener leave at its next write
        for (int i = 0; i < 20 && offAir.getCurrentListeners() > 0; i++) {
            offAir = status(LOUNGE);
        }
        assertFalse(offAir.isOnline());
        assertEquals(0, offAir.getCurrentListeners());
        // Peak only ever grows, so it keeps the 1 from before.
        assertEquals(1, offAir.getPeakListeners());
    }

    @Test
    public void noStatusFromAnUnknownStreamOrAStoppedServer() throws Exception {
        // The unknown stream gets a 404 and the stopped server refuses the connection; both cases
        // give the one shared empty status.
        assertSame(StreamStatus.empty(), status(StreamServer.BASE_URL + "/live/nothing"));
        StreamServer.stop();
        assertSame(StreamStatus.empty(), status(LOUNGE));
    }

    @Test
    public void aCancelledTaskDoesNotAnswer() {
        StreamInfoTask task = new StreamInfoTask(answers::add);
        task.execute(LOUNGE);
        // Cancelling right after execute must keep the callback from running, and the one-second
        // wait gives any late answer time to show up.
        task.cancel(true);
        DeviceHost.waitFor(() -> false, 1000);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void tagTasksReadAShippedAssetAndAServerFile() throws Exception {
        new AssetMetadataTask(answers::add).execute(
                RuntimeEnvironment.getApplication().getAssets().openFd("Radio16437/station_id.mp3"));
        String news = StreamServer.BASE_URL + "/files/news.mp3";
        new RemoteMetadataTask(answers::add).execute(news);
        DeviceHost.waitFor(() -> answers.size() == 2, 10000);
        TrackMetadata asset = (TrackMetadata) answers.get(0);
        TrackMetadata remote = (TrackMetadata) answers.get(1);
        assertEquals("Mivorio Radio", asset.getArtist());
        assertEquals("Station Idents", asset.getAlbum());
        assertEquals("2011", asset.getYear());
        // The asset result has no URI, while the remote result keeps the URL it was read from.
        assertNull(asset.getUri());
        assertEquals("Mivorio Newsroom", remote.getArtist());
        assertEquals("News Bulletins", remote.getAlbum());
        assertEquals("2013", remote.getYear());
        assertEquals(news, remote.getUri());
    }
}
