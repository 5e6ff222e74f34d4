/*
 * Keeps one playlist in a private JSON file so it can be restored later. load fills timestamp and
 * playlist from the file through fromJson, and save writes them back through toJson. Each call
 * moves state from RUNNING to FINISHED or FAILED. state is volatile because one thread runs load
 * while another reads it through isPending, isRunning, isCancelled and hasFailed, or sets
 * CANCELLED. load checks it while reading and again before finishing, so a cancel is not
 * overwritten. Enums are stored by name and restored with valueOf, so renaming a constant makes
 * files saved before the rename fail to load.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist file in the app's private files: JSON holding the time it was saved and the playlist. Loading runs on a
 * manager's worker thread; the main thread cancels it by setting state to CANCELLED.
 */
public class PlaylistStore {
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms since the epoch. */
    long timestamp;
    /**
     * Null after the no-argument constructor until load parses a file.
     */
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the file; FileNotFoundException when there is none. A file that is no playlist leaves the task failed. */
    public void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // The whole file is buffered first, so JSON parsing starts only after reading ends.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // Reading stops at the end of the stream, where read returns -1, or as soon as a
            // cancel is seen, which leaves the buffer partly filled.
            for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A missing file or a read error marks the task failed before the exception reaches
            // the caller.
            state = TaskState.FAILED;
            throw e;
        }
        // A cancelled read skips parsing, so timestamp and playlist keep their earlier values.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws when the key is absent, so a file without a timestamp fails.
            // timestamp is set before the playlist is parsed and keeps the new value even if
            // parsing then fails.
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"));
            // The state is checked rather than assigned, so a cancel that arrives during parsing
            // stays CANCELLED even though playlist has already been replaced.
            if (state == TaskState.RUNNING) {
                state = TaskState.FINISHED;
            }
        } catch (JSONException | IllegalArgumentException e) {
            // The IllegalArgumentException comes from the enum valueOf calls in fromJson. Neither
            // exception is rethrown, so the caller learns of a bad file only through hasFailed.
            state = TaskState.FAILED;
        }
    }

    /** Writes the playlist with the time now. */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // MODE_PRIVATE replaces any earlier file of this name.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            // The save time is taken just before serialising and stays in timestamp even if the
            // write then fails.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject().put("timestamp", timestamp).put("playlist", toJson(playlist));
            out.write(json.toString().getBytes("UTF-8"));
            // This is set before the stream closes. An IOException from close still reaches the
            // catch below and turns the state to FAILED.
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // JSON errors are wrapped, so callers handle a single exception type.
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Each item becomes an object keyed the way fromJson reads it, with sourceType stored under
     * mode.
     */
    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.items) {
            items.put(new JSONObject().put("title", item.title).put("uri", item.uri).put("path", item.path)
                    .put("mode", item.sourceType.name()).put("artist", item.artist).put("album", item.album)
                    .put("artworkUrl", item.artworkUrl).put("duration", item.duration)
                    .put("description", item.description));
        }
        // type, playlistMode and repeatMode are written with name(), matching the valueOf calls on
        // load.
        return new JSONObject().put("id", playlist.id).put("name", playlist.name)
                .put("description", playlist.description).put("imageUrl", playlist.imageUrl)
                .put("type", playlist.type.name()).put("owner", playlist.owner)
                .put("currentTrack", playlist.currentTrack).put("playlistMode", playlist.playlistMode.name())
                .put("repeatMode", playlist.repeatMode.name()).put("items", items);
    }

    /**
     * String fields use optString, so a missing key reads as an empty string. currentTrack, items
     * and each duration use get methods and throw JSONException when absent.
     */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        playlist.id = json.optString("id");
        playlist.name = json.optString("name");
        playlist.description = json.optString("description");
        playlist.imageUrl = json.optString("imageUrl");
        // valueOf throws IllegalArgumentException for a name that no constant has, and that
        // includes the case where the key is missing.
        playlist.type = PlaylistLoadMode.valueOf(json.optString("type"));
        playlist.owner = json.optString("owner");
        playlist.currentTrack = json.getInt("currentTrack");
        playlist.playlistMode = PlaylistMode.valueOf(json.optString("playlistMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode"));
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject entry = items.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = entry.optString("title");
            builder.uri = entry.optString("uri");
            builder.path = entry.optString("path");
            // The same rule applies here: an unknown or missing mode ends the load as failed.
            builder.sourceType = PlayerMode.valueOf(entry.optString("mode"));
            builder.artist = entry.optString("artist");
            builder.album = entry.optString("album");
            builder.artworkUrl = entry.optString("artworkUrl");
            builder.duration = entry.getInt("duration");
            builder.description = entry.optString("description");
            playlist.items.add(builder.build());
        }
        return playlist;
    }
}
