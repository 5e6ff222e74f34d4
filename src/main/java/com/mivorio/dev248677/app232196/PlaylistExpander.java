package com.mivorio.dev248677.app232196;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a station's full playlist on a manager's worker thread. Entries of type "playlist" are URLs of M3U documents:
 * each is fetched and every stream it lists becomes a live track, titled by its "#EXTINF:-1,Title" line. Other entries
 * are added as they are. Another thread may cancel it.
 */
public class PlaylistExpander {
    private static final int TIMEOUT_MS = 15000;

    private final Playlist playlist = new Playlist();
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(String id, String name) {
        playlist.id = id;
        playlist.name = name;
    }

    public PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        playlist.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setType(PlaylistLoadMode type) {
        playlist.type = type;
        return this;
    }

    public PlaylistExpander setShuffle(boolean shuffle) {
        playlist.playlistMode = shuffle ? PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL;
        return this;
    }

    /** Adds the entries of the four parallel arrays, fetching the playlist documents; a failed fetch fails it all. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        state = TaskState.RUNNING;
        try {
            for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
                String title = PlaylistBuilder.entry(titles, i);
                String description = PlaylistBuilder.entry(descriptions, i);
                if ("playlist".equals(PlaylistBuilder.entry(types, i))) {
                    addEntries(new URL(files[i]), title, description);
                } else {
                    playlist.addTrack(files[i], title, description, PlaylistBuilder.entry(types, i));
                }
            }
            if (state == TaskState.RUNNING) {
                state = TaskState.FINISHED;
            }
        } catch (IOException e) {
            if (state == TaskState.RUNNING) {
                state = TaskState.FAILED;
            }
        }
        return this;
    }

    private void addEntries(URL url, String defaultTitle, String description) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String title = defaultTitle;
            for (String line; (line = in.readLine()) != null && state == TaskState.RUNNING; ) {
                line = line.trim();
                if (line.startsWith("#EXTINF:") && line.indexOf(',') >= 0) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    playlist.addTrack(new URL(url, line).toString(), title, description, "live");
                    title = defaultTitle;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The playlist, or null when the expansion failed, was cancelled or did not run. */
    public Playlist build() {
        return state == TaskState.FINISHED ? playlist : null;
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

    public void cancel() {
        state = TaskState.CANCELLED;
    }
}
