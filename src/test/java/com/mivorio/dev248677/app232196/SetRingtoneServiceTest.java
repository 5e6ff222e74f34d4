/*
 * Runs the ringtone service on a station asset and on a missing file, then checks its reply
 * broadcasts and what changed in the media store and the default sounds. listen marks external
 * storage as mounted, takes DeviceHost's media store and registers a receiver that collects every
 * reply. set can then start the service and return the first reply.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the service's action names and extra keys.
     */
    private static final String PREFIX = "com.mivorio.dev248677.app232196.SetRingtoneService.";
    private Application app;
    private DeviceHost.MediaStoreProvider mediaStore;
    /**
     * Replies are kept in arrival order; each test calls set once, so the first entry is its own.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        mediaStore = DeviceHost.mediaStore();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // An intent matches only if the filter holds each of its categories, so adding the default
        // category lets replies that carry it still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Starts the service as the screens' setAsRingtone does and waits for its answer. */
    private Intent set(String uri, int type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = uri;
        builder.title = "Station ID";
        // The item's uri names a file inside the folder given as AUDIO_FOLDER, so station_id.mp3
        // here refers to the asset Radio16437/station_id.mp3, as the byte check below confirms.
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(PREFIX + "AUDIO_ITEM", builder.build())
            .putExtra(PREFIX + "AUDIO_FOLDER", "Radio16437").putExtra(PREFIX + "RINGTONE_TYPE", type));
        assertTrue(DeviceHost.waitFor(() -> !broadcasts.isEmpty(), 10000));
        return broadcasts.get(0);
    }

    @Test
    public void assetItemBecomesTheAlarmSound() throws Exception {
        assertEquals(PREFIX + "RINGTONE_SET", set("station_id.mp3", RingtoneManager.TYPE_ALARM).getAction());
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        // The default alarm URI is the key of the row the service inserted into the media store.
        ContentValues row = mediaStore.rows.get(uri);
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("Station ID", row.getAsString(MediaStore.MediaColumns.TITLE));
        try (InputStream asset = app.getAssets().open("Radio16437/station_id.mp3")) {
            // The DATA column names a file whose bytes must equal the asset's, so the whole asset
            // was copied.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(row.getAsString(MediaStore.MediaColumns.DATA))));
        }
    }

    @Test
    public void itemWithoutAudioGivesError() {
        Intent result = set("missing.mp3", RingtoneManager.TYPE_RINGTONE);
        assertEquals(PREFIX + "ERROR", result.getAction());
        assertNotNull(result.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE"));
        // On error no default ringtone is set, so the lookup still gives null.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
