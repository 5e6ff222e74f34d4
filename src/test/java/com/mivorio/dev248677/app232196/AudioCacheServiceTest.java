/*
 * Robolectric tests of AudioCacheService that drive it through its implicit action intents and its
 * binder while a local StreamServer serves the files. Before each test the server starts, storage
 * is marked mounted, the service is bound, and a receiver records every cache broadcast in arrival
 * order; after each test the server stops. The await helper waits until a broadcast with the
 * wanted action has been recorded or ten seconds pass, and last returns the newest such broadcast.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action, broadcast and extra names all start with the package name followed by a dot.
     */
    private static final String PREFIX = "com.mivorio.dev248677.app232196.";

    private Application app;
    private AudioCacheService service;
    private final List<Intent> broadcasts = new ArrayList<>();

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /** Binds the cache service as AudioService and the screens do, and listens to its broadcasts. */
    @Before
    public void bind() throws Exception {
        StreamServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        DeviceHost.pump();
        // Tests call the service directly, so they rely on this callback having run by the time
        // bind returns.
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioCacheService) ((LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        // One filter covers all six cache broadcasts, and a test tells them apart by action.
        for (String action : new String[] {"DOWNLOADED", "DELETED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGED"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + action);
        }
        // The filter also declares CATEGORY_DEFAULT, which a broadcast carrying that category
        // needs in order to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        DeviceHost.pump();
    }

    private Intent await(String action) {
        // The action is the assertion message, so a timeout names the broadcast that never came.
        assertTrue(action, DeviceHost.waitFor(() -> last(action) != null, 10000));
        return last(action);
    }

    private Intent last(String action) {
        // Scans from the end, so a repeated action such as STATUS_CHANGED returns its newest
        // broadcast.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(PREFIX + "AudioCache.broadcast." + action)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    /** The screens' implicit DOWNLOAD / DELETE intents. */
    private void start(String action, String uri) {
        app.startService(new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra.FROM_URI", uri));
    }

    @Test
    public void downloadWritesTheFileAndDeleteRemovesIt() throws Exception {
        // The copy must equal the served file byte for byte and be reported as the cached path in
        // DOWNLOADED state. DELETE then removes it and returns the item to READY.
        String uri = StreamServer.BASE_URL + "/files/news.mp3";
        start("DOWNLOAD", uri);
        Intent downloaded = await("DOWNLOADED");
        File file = new File(downloaded.getStringExtra(PREFIX + "extra.TO_PATH"));
        assertEquals(uri, downloaded.getStringExtra(PREFIX + "extra.FROM_URI"));
        assertArrayEquals(Files.readAllBytes(new File(StreamServer.FOLDER, "news.mp3").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), service.getPath(uri));
        assertEquals(CacheState.DOWNLOADED, service.getItem(uri).getState());
        assertTrue(service.isCached(uri));

        start("DELETE", uri);
        await("DELETED");
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void cancelOfADownloadThatIsNotTheCurrentOneChangesNothing() {
        // left DOWNLOADING by an earlier run, so the downloader is not fetching it
        String stale = StreamServer.BASE_URL + "/files/lounge.mp3";
        // Marking the item DOWNLOADING by hand gives a download that no fetch is running for.
        // Cancelling it must raise no ERROR and must keep its state, and the real download
        // afterwards shows the downloader still works.
        service.setStatus(stale, CacheState.DOWNLOADING);
        service.cancelDownload(stale);
        start("DOWNLOAD", StreamServer.BASE_URL + "/files/news.mp3");
        await("DOWNLOADED");
        assertNull(last("ERROR"));
        assertEquals(CacheState.DOWNLOADING, service.getStatus(stale));
    }

    @Test
    public void refusedMimeTypeGivesError() {
        // The stream's status page is served as text/html.
        String uri = StreamServer.BASE_URL + "/live/news/7.html";
        start("DOWNLOAD", uri);
        assertTrue(await("ERROR").getStringExtra(PREFIX + "extra.FILE").contains("text/html"));
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        // A refused download leaves no file at the path the service gives for the URI.
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void savedIndexLoadsBackTheSameItems() {
        String uri = StreamServer.BASE_URL + "/files/lounge.mp3";
        service.setPath(uri, "/sdcard/lounge.mp3");
        // The progress value 42 is read back below, so the saved index must keep it along with the
        // state, availability and path.
        service.setItemProgress(uri, 42, CacheState.PAUSED);
        service.setAvailable(uri, true);
        app.startService(new Intent(PREFIX + "AudioCache.action.SAVE_CACHE").putExtra(PREFIX + "extra.FILENAME", "t_cache.dat"));
        await("SAVED");

        // Changes made after the save must be undone by the load: the ERROR status returns to
        // PAUSED, and the "other" entry, never saved, disappears.
        service.setStatus(uri, CacheState.ERROR);
        service.setStatus("other", CacheState.QUEUED);
        service.requestLoad("t_cache.dat");
        await("LOADED");
        CacheItem item = service.getItem(uri);
        assertEquals(CacheState.PAUSED, item.getState());
        assertEquals(42, item.progress);
        assertTrue(item.isAvailable());
        assertEquals("/sdcard/lounge.mp3", service.getPath(uri));
        assertFalse(service.contains("other"));

        // The loaded store reports its changes through the service.
        service.setStatus(uri, CacheState.PLAYING);
        // The STATE extra holds the state's enum name.
        assertEquals("PLAYING", await("STATUS_CHANGED").getStringExtra(PREFIX + "extra.STATE"));
    }
}
