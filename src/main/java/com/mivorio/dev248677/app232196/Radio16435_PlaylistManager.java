/*
 * Runs playlist requests one at a time on the IntentService worker thread. onHandleIntent handles
 * the LOAD, EXPAND and SAVE actions, while onStartCommand catches CANCEL on the main thread before
 * it is queued and flags the work already running. Loading goes through loadPlaylist, which reads
 * a PlaylistStore and checks its age. Expanding builds a Playlist with a PlaylistExpander from
 * four string-array resources and may then hand it to savePlaylist. Each step records its
 * PlaylistStatus through setStatus, which also commits it to private shared preferences so the
 * static helpers can read it from elsewhere, and error broadcasts carry whatever status was set
 * just before.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles playlist task requests in the background: loading a playlist from the cache, expanding a
 * Playlist object from resource arrays, saving a playlist, and cancelling running tasks. Each
 * request is packaged in an intent that includes the action and its parameters in the extras.
 * Results and errors are reported as broadcasts.
 */
public class Radio16435_PlaylistManager extends IntentService {

    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast read it, so it must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store used by the most recent load or save, replaced on each call; it is kept in a field so
     * the main thread can mark it cancelled while the worker is using it.
     */
    private volatile PlaylistStore playlistCache;
    /**
     * Expander from the latest EXPAND request; it is only ever reassigned, never cleared, so later
     * requests and onDestroy still see it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Written by a CANCEL on the main thread and read on the worker thread, which is why it is
     * volatile; nothing here resets it, so it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Radio16435_PlaylistManager() {
        // The name labels the worker thread that IntentService creates for onHandleIntent.
        super("Radio16435_PlaylistManager");
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
    }

    /**
     * Cancels unfinished background work as the service goes away; while the status is SAVING the
     * store is not marked cancelled, but a pending or running expander is cancelled in any case.
     */
    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        if (status != PlaylistStatus.SAVING) {
            if (playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
                // Sets the state directly; the load path polls isCancelled() on this same store
                // afterwards.
                playlistCache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the EXPAND branch changes this; it decides whether the expanded playlist is passed
        // on to savePlaylist.
        boolean saveAfterExpanding = false;

        if (intent != null) {

            // determine the requested action and drill into specifics
            String action = intent.getAction();

            // The action literal is on the left of equals, so a null action matches no branch and
            // the intent is ignored.
            if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.LOAD".equals(action)) {

                // Load Playlist action
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist;
                final String filename = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME");
                // Default maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; a value of
                // 0 or less turns the staleness check in loadPlaylist off.
                final long maxPlaylistAgeMillisecs = intent.getLongExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) (1000 * 60 * 60 * 24));

                // A missing or empty filename fails at once with ERROR_LOADING; when the name was
                // null the error broadcast has no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);

                // The three cancellation checks come before the result is used, so a cancelled
                // load reports CANCELLED_LOADING through the ERROR broadcast instead of
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Covers a CANCEL that marked the store while load() ran; loadPlaylist returns
                // null then without setting a status, so this check supplies CANCELLED_LOADING.
                if (playlistCache != null && playlistCache.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The expander field can still hold one from an earlier EXPAND request, and if
                // that one was cancelled this load also ends as cancelled.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A non-null playlist only comes back after loadPlaylist has set FRESH.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent status = new Intent();
                        status.setAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        status.addCategory(Intent.CATEGORY_DEFAULT);
                        status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
                        status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(status);
                    }
                } else {
                    // STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent status = new Intent();
                    status.setAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    status.addCategory(Intent.CATEGORY_DEFAULT);
                    status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS", this.status.name());
                    status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(status);
                }
            } else if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.EXPAND".equals(action)) {

                // Expand Playlist action
                setStatus(PlaylistStatus.EXPANDING);
                // A missing PLAYLIST extra leads to ERROR_EXPANDING with neither filename nor
                // playlist id in the error broadcast.
                Playlist unExpandedPlaylist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");

                if (unExpandedPlaylist != null) {

                    Playlist playlist = null;
                    String unExpandedPlaylistId = unExpandedPlaylist.getId();

                    // Absent ids default to 0, which names no resource, so getStringArray throws
                    // NotFoundException and the request ends as ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, so the flag is read and savePlaylist
                    // later turns the null name into ERROR_SAVING.
                    if (!"".equals(saveFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unExpandedPlaylist.getId());
                        return;
                    } else if (unExpandedPlaylist != null) {

                        Resources resources = getResources();

                        if (resources != null) {

                            // Kept in the field so a CANCEL or onDestroy on the main thread can
                            // cancel it while addTracks() runs.
                            expander = new PlaylistExpander(unExpandedPlaylist.getId(), unExpandedPlaylist.getName());

                            if (expander != null) {

                                try {
                                    String[] allFileNames = resources.getStringArray(filesResId);
                                    String[] allTitles = resources.getStringArray(titlesResId);
                                    String[] allDescriptions = resources.getStringArray(descriptionsResId);
                                    // The fourth array comes from the TRACK_TYPES resource id and
                                    // is passed as the last addTracks argument.
                                    String[] getBlankTitles = resources.getStringArray(trackTypesResId);

                                    // The unexpanded playlist's description, image URL, type and
                                    // shuffle flag are copied onto the expander, tracks are added
                                    // from the four arrays, and build() yields the expanded
                                    // playlist.
                                    playlist = expander
                                            .setDescription(unExpandedPlaylist.getDescription())
                                            .setImageUrl(unExpandedPlaylist.getImageUrl())
                                            .setType(unExpandedPlaylist.getType())
                                            .setShuffle(unExpandedPlaylist.isShuffle())
                                            .addTracks(allFileNames, allTitles, allDescriptions, getBlankTitles)
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    // No such array: no playlist, so ERROR_EXPANDING below.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Cancellation is checked before success, so an expander cancelled mid-run
                    // reports CANCELLED_EXPANDING even if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unExpandedPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent status = new Intent();
                            status.setAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            status.addCategory(Intent.CATEGORY_DEFAULT);
                            status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
                            status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(status);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers get the playlist
                        // first; the status then moves on to SAVING and then SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unExpandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.SAVE".equals(action)) {

                // Save Playlist action
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist does its own null and empty checks, so a missing playlist or
                // filename here ends as ERROR_SAVING.
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
                savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancel Tasks action
                // Handled in onStartCommand below
            }
        }
    }

    /**
     * Runs on the main thread for each startService call before the intent is queued, which lets
     * CANCEL reach work already running on the worker thread; the CANCEL intent still goes to
     * super, so it is queued too and onHandleIntent passes it by.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // determine the requested action and drill into specifics
            String action = intent.getAction();

            if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancel Tasks action

                // flag for running tasks to cancel
                cancelled = true;

                // set the cancel flag on any running background tasks directly
                if (playlistCache != null) {
                    playlistCache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests a stop; onDestroy then cancels whatever store or expander is still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the cached playlist only when the store loaded without failure or cancellation and
     * is within the age limit; otherwise returns null with the reason in the status (STALE,
     * NOT_FOUND or ERROR_LOADING), except after cancellation, where the status stays LOADING and
     * the caller reports it.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
        Playlist playlist = null;
        playlistCache = new PlaylistStore();

        if (playlistCache == null) {
            return playlist;
        }

        try {
            // The current time is taken before load(), so the age is measured from the start of
            // the request.
            long playlistAgeMillisecs = System.currentTimeMillis();
            playlistCache.load(this, filename);
            if (playlistCache.isCancelled()) {
                return playlist;
            }
            if (playlistCache.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // Example: now 10,000,000 and timestamp 9,000,000 give an age of 1,000,000 ms, under
            // the one-day default, so FRESH; a timestamp later than now gives a negative age and
            // counts as STALE.
            playlistAgeMillisecs = playlistAgeMillisecs - playlistCache.timestamp;
            if (maxPlaylistAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxPlaylistAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = playlistCache.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore and broadcasts PLAYLIST_SAVED on success; a
     * null playlist, a null or empty filename, or an IOException from save() all fall through to
     * ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistCache = new PlaylistStore(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent status = new Intent();
                status.setAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_SAVED");
                status.addCategory(Intent.CATEGORY_DEFAULT);
                status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(status);
                // Returning here skips the error tail below, which every other path reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the shared preference in step; commit() writes synchronously, so a
     * static getStatus call made right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        // Set the status
        this.status = status;
        // Retrieve the shared preferences
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (preferencesEditor == null) {
            return;
        }
        // update status in the shared preferences file
        preferencesEditor.putString("STATUS", status.name());
        preferencesEditor.commit();
    }

    /**
     * Sends the ERROR broadcast with the current status; FILENAME and PLAYLIST_ID are added only
     * when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent status = new Intent();
        status.setAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.ERROR");
        status.addCategory(Intent.CATEGORY_DEFAULT);
        status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            status.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(status);
    }

    /**
     * These static helpers let other components read the status that setStatus committed, without
     * talking to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the preference file has no STATUS key, as before any request has run;
     * otherwise turns the stored name back into the enum with valueOf.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
}
