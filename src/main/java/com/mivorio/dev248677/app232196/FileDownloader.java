/*
 * Downloads one URI to a local file for each queued intent on the IntentService worker thread, and
 * reports each stage through broadcasts. onHandleIntent reads the extras, calls downloadFile, then
 * sends CANCELLED if the cancelled flag is set or DOWNLOADED if a file came back; downloadFile
 * itself sends DOWNLOADING and, on IOException, ERROR. A cancel intent is acted on in
 * onStartCommand on the main thread, so cancelled, currentUri and progressListener are shared
 * between that thread and the worker. broadcastProgress is package-visible and is not called
 * within this class.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Set by onDestroy or a matching cancel and read by the worker after downloadFile returns;
     * volatile makes the main-thread write visible to it. Never reset, so once set, every later
     * job in this instance reports CANCELLED.
     */
    private volatile boolean cancelled;
    /**
     * URI of the job being processed, which onStartCommand compares with a cancel request's URI;
     * it keeps its value after the job ends.
     */
    private volatile String currentUri;
    /**
     * Listener of the latest download; onStartCommand and onDestroy set its aborted flag.
     */
    DownloadProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null on null arguments or an IOException, and throws
     * IllegalArgumentException when a directory target's filename can't be derived. With overwrite
     * false, an existing file is returned with no download or broadcast, and the caller then
     * reports it as DOWNLOADED.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        File toFile = new File(toPath);
        if (toFile.isDirectory()) {
            // Path is a directory.  Use the source filename.
            String sourceFilename = URLUtil.guessFileName(fromUri, null, null);
            if (sourceFilename == null) {
                throw new IllegalArgumentException("Could not determine filename.");
            }
            // E.g. toPath "/sdcard/dl" and a URI ending in "song.mp3" give "/sdcard/dl/song.mp3".
            toFile = new File(toFile, sourceFilename);
        }
        if (!overwrite && toFile.exists()) {
            return toFile;
        }
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A full Wi-Fi lock keeps the radio awake for the length of the transfer.
        WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (lock != null) {
                // Not reference-counted, so the single release in finally frees the lock whatever
                // happened before it.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                } catch (UnsupportedOperationException ex) {
                    // A failed acquire is only logged; the download goes ahead without the lock.
                    ex.printStackTrace();
                }
            }
            String toPathString = toFile.getAbsolutePath();
            Intent downloadingBroadcast = new Intent();
            downloadingBroadcast.setAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADING");
            downloadingBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            downloadingBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", fromUri);
            downloadingBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", toPathString);
            // Receivers get the resolved absolute path, which can differ from the raw TO_PATH
            // extra when that named a directory.
            sendBroadcast(downloadingBroadcast);

            // Stored in the field before fetch starts, so a cancel or onDestroy arriving
            // mid-download can reach it.
            progressListener = new DownloadProgressListener(this, fromUri);
            HttpDownloader.fetch(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
            return toFile;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
            // isHeld guards the release, so a lock whose acquire failed is not released.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
    }

    private void broadcastCancelled(String fromUri) {
        Intent cancelledBroadcast = new Intent();
        cancelledBroadcast.setAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.CANCELLED");
        cancelledBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", fromUri);
        cancelledBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(cancelledBroadcast);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", fromUri);
        errorBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(errorBroadcast);
    }

    final void broadcastProgress(String fromUri, long bytesDownloaded, long totalBytes) {
        Intent progressBroadcast = new Intent();
        progressBroadcast.setAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.PROGRESS");
        progressBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        progressBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", fromUri);
        progressBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.PROGRESS_BYTES", bytesDownloaded);
        progressBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(progressBroadcast);
    }

    @Override
    public void onDestroy() {
        // Once downloadFile returns, the worker sees the flag and reports CANCELLED instead of
        // DOWNLOADED.
        cancelled = true;
        if (progressListener != null) {
            progressListener.aborted = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel is acted on in onStartCommand; it is no download job.
        if ("com.mivorio.dev248677.app232196.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Stored in the field before the null check, so onStartCommand can match a cancel against
        // this job.
        currentUri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev248677.app232196.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev248677.app232196.extra.OVERWRITE", true);
        if (currentUri == null || toPath == null) {
            // currentUri may itself be null here, so this ERROR can carry a null FROM_URI.
            broadcastError(currentUri, "Invalid Parameters");
            return;
        }
        File file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // Checked before file, so a cancelled job reports CANCELLED even if a file came back, and
        // no DOWNLOADED follows.
        if (cancelled) {
            broadcastCancelled(currentUri);
            return;
        }
        // A null file without a cancel sends nothing here; any ERROR was already sent inside
        // downloadFile.
        if (file != null) {
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);
            Intent downloadedBroadcast = new Intent();
            downloadedBroadcast.setAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADED");
            downloadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            downloadedBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", currentUri);
            downloadedBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", file.getAbsolutePath());
            downloadedBroadcast.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", autoplay);
            sendBroadcast(downloadedBroadcast);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev248677.app232196.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");
                // A cancel without FROM_URI stops whatever job is running; one with a URI acts
                // only when it equals the current job, e.g. cancelling "b" while "a" downloads is
                // ignored. An empty URI never matches.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.aborted = true;
                    }
                    // Sends currentUri rather than the requested one, so receivers learn which job
                    // stopped; stopSelf then ends the service, and onDestroy sets the same flags
                    // again.
                    broadcastCancelled(currentUri);
                    stopSelf();
                }
            }
        }
        // The cancel intent is still passed to the superclass, so it gets queued and later reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
