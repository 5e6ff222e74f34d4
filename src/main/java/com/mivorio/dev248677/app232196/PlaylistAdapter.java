/*
 * Binds a Playlist to a list view, one row per track, without copying it. The current track is
 * read from the playlist each time a row is drawn. A null playlist gives zero rows.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a station screen's list: one per track of the playlist, in the screen's row layout, title in
 * android.R.id.text1 and description in android.R.id.text2. The current track's title is bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /**
     * The list shows the new tracks only after notifyDataSetChanged; this setter does not call it.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null playlist means getView and getItem are not called until a
        // playlist is set.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below is set again for each
        // position.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = playlist.getItem(position);
        // The row layout must contain text1 and text2 views.
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        title.setText(item.getTitle());
        // The typeface is set for both cases so that a recycled row that was bold becomes normal
        // again.
        title.setTypeface(null, playlist.isCurrentTrack(position) ? Typeface.BOLD : Typeface.NORMAL);
        description.setText(item.getDescription());
        return row;
    }
}
