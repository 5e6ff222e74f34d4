package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A station screen's tracks with the current track (-1 for none), its play order and repeat mode and the last
 * playback state. Its id is the path "Folder/name" that the screen gives; assets live under Folder. Built by
 * PlaylistBuilder, PlaylistExpander and PlaylistStore.
 */
public class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            Playlist playlist = new Playlist();
            playlist.id = in.readString();
            playlist.name = in.readString();
            playlist.description = in.readString();
            playlist.imageUrl = in.readString();
            playlist.type = PlaylistLoadMode.valueOf(in.readString());
            playlist.owner = in.readString();
            in.readTypedList(playlist.items, AudioItem.CREATOR);
            playlist.currentTrack = in.readInt();
            playlist.playlistMode = PlaylistMode.valueOf(in.readString());
            playlist.repeatMode = RepeatMode.valueOf(in.readString());
            playlist.playbackState = PlaybackState.valueOf(in.readString());
            return playlist;
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    String id;
    String name = "";
    String description = "";
    String imageUrl = "";
    PlaylistLoadMode type = PlaylistLoadMode.AUTOMATIC;
    /** Class name of the screen that made the playlist. */
    String owner = "";
    final List<AudioItem> items = new ArrayList<AudioItem>();
    int currentTrack = -1;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /** Shuffled play order, made when first needed and again after each pass or a jump. */
    private int[] shuffled;

    Playlist() {
    }

    /** The screens' static call before comparing playlists; nothing needs preparing. */
    public static void reset() {
    }

    /** True when any track type in the arrays is "playlist", so the tracks must be fetched by PlaylistExpander. */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        String[] types = context.getResources().getStringArray(typesArrayId);
        String[] files = context.getResources().getStringArray(filesArrayId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if ("playlist".equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    /** Adds one entry of the station arrays: type "live" is a live stream, any other a file. */
    void addTrack(String uri, String title, String description, String type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = uri;
        builder.title = title;
        builder.description = description;
        builder.sourceType = "live".equals(type) ? PlayerMode.STREAM : PlayerMode.URI;
        items.add(builder.build());
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return hasIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        return hasIndex(index) ? items.get(index).getUri() : null;
    }

    public boolean hasIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(int index) {
        currentTrack = index;
        shuffled = null;
    }

    public boolean isCurrentTrack(int index) {
        return index != -1 && index == currentTrack;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentTrack);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameTrack(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track of the play order. When a track ends under ONE_TRACK it plays again. At the end of the
     * order the list starts over (reshuffled) unless repeat is OFF, which leaves no current track.
     */
    public void advance(TrackAdvance advance) {
        if (advance != TrackAdvance.MANUAL && repeatMode == RepeatMode.ONE_TRACK && hasIndex(currentTrack)) {
            return;
        }
        int[] order = playOrder();
        int position = positionOf(order);
        if (position + 1 < order.length) {
            currentTrack = order[position + 1];
        } else if (repeatMode != RepeatMode.OFF && order.length > 0) {
            currentTrack = -1;
            shuffled = null;
            currentTrack = playOrder()[0];
        } else {
            currentTrack = -1;
        }
    }

    /** Moves to the previous track of the play order; before the first it wraps to the last unless repeat is OFF. */
    public void previous() {
        int[] order = playOrder();
        int position = positionOf(order);
        if (order.length == 0) {
            currentTrack = -1;
        } else if (position > 0) {
            currentTrack = order[position - 1];
        } else {
            currentTrack = order[repeatMode != RepeatMode.OFF ? order.length - 1 : 0];
        }
    }

    /** Track indexes in play order; a new shuffle starts with the current track. */
    private int[] playOrder() {
        int count = items.size();
        if (playlistMode == PlaylistMode.SHUFFLE && shuffled != null && shuffled.length == count) {
            return shuffled;
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            order.add(i);
        }
        if (playlistMode != PlaylistMode.SHUFFLE) {
            return toArray(order);
        }
        Collections.shuffle(order);
        if (hasIndex(currentTrack)) {
            order.remove(Integer.valueOf(currentTrack));
            order.add(0, currentTrack);
        }
        return shuffled = toArray(order);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private int positionOf(int[] order) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentTrack) {
                return i;
            }
        }
        return -1;
    }

    /** Same playlist: the same id, whatever its tracks. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /** Same playlist with the same tracks in the same order. */
    public boolean isEqualTo(Playlist other) {
        if (other == this) {
            return true;
        }
        if (!isSamePlaylist(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSameTrack(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        shuffled = null;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /** The asset folder: the id's part before its last "/", or "". */
    public String getFolder() {
        int slash = id == null ? -1 : id.lastIndexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public PlaylistLoadMode getType() {
        return type;
    }

    public boolean isShuffle() {
        return playlistMode == PlaylistMode.SHUFFLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(type.name());
        out.writeString(owner);
        out.writeTypedList(items);
        out.writeInt(currentTrack);
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackState.name());
    }
}
