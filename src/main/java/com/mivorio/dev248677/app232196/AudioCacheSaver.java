/*
 * Writes the AUDIO_CACHE map passed in the intent to the private file named by FILENAME on the
 * IntentService worker thread, then sends one broadcast. The action starts as SAVED, becomes ERROR
 * on an I/O failure and becomes CANCELLED if the service was destroyed meanwhile, CANCELLED taking
 * precedence. FILENAME is echoed back every time.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the cache index file FILENAME in the app's private files and
 * broadcasts AudioCacheSaver.broadcast.SAVED, or ERROR or CANCELLED.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * onDestroy sets this on the main thread while the worker thread reads it, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev248677.app232196.extra.AUDIO_CACHE");
        Intent result = new Intent("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.SAVED");
        try {
            // MODE_PRIVATE replaces the file's earlier contents rather than appending to them.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                map.write(out);
            } finally {
                // Closing flushes the buffer, so an IOException from that flush also leads to
                // ERROR.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.ERROR");
        }
        if (cancelled) {
            result.setAction("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.CANCELLED");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
