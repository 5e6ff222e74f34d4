/*
 * Loads the cache index named by the FILENAME extra into an AudioCacheMap on the IntentService
 * worker thread, then sends one broadcast whose action gives the outcome. The action starts as
 * LOADED, becomes ERROR on an I/O failure, and becomes CANCELLED if the service was destroyed
 * meanwhile, so CANCELLED overrides ERROR. Every outcome echoes FILENAME back.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache index file FILENAME from the app's private files and broadcasts
 * AudioCacheLoader.broadcast.LOADED with the AudioCacheMap, or ERROR or CANCELLED.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * onDestroy sets this on the main thread while the worker thread reads it, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        // The flag does not interrupt a read in progress; it is checked only once the read is
        // over.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");
        Intent result = new Intent("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap map = new AudioCacheMap();
            File file = getFileStreamPath(fileName);
            // A cache that was never saved loads as an empty one.
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    // If read throws an IOException, the finally block still closes the stream and
                    // the catch turns the result into ERROR.
                    map = AudioCacheMap.read(in);
                } finally {
                    in.close();
                }
            }
            result.putExtra("com.mivorio.dev248677.app232196.extra.AUDIO_CACHE", map);
        } catch (IOException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.ERROR");
        }
        if (cancelled) {
            result.setAction("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.CANCELLED");
        }
        // A receiver's filter must list CATEGORY_DEFAULT to match this broadcast.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
