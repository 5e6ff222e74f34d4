/*
 * Shows a station's playlist and drives playback through the bound AudioService. onCreate either
 * builds the playlist from the resource arrays or, when some tracks need expanding, asks
 * Radio16436_PlaylistManager to LOAD it. The manager replies by broadcast: NOT_LOADED starts an
 * EXPAND, and a loaded or expanded playlist goes to applyPlaylist. onStart binds the service and
 * registers both receivers, and onStop undoes both and may save the playlist. Audio broadcasts
 * update the buttons, time and title only while the service plays this activity's playlist. Track
 * info flows from the context menu through trackInfoItem to a fetch started in onPrepareDialog,
 * and the results live in fields that onSaveInstanceState keeps across recreation.
 */
package com.mivorio.dev248677.app232196;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * List activity for the Radio16436 station, the twin of Radio16435. Its tracks are expanded by
 * Radio16436_PlaylistManager (or built straight from the resource arrays when none needs expanding);
 * a tapped row plays through the bound AudioService, with play, pause and stop buttons, the running
 * time (blinking while paused) and the now-playing title. The context menu's Track info shows a live
 * stream's status or a file's tags. The audio cache stays switched off, as on Radio16435.
 */
public class Radio16436 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Passed as the event label of both Play analytics events, from the play button and from a
     * tapped row.
     */
    private static final String LOG_KEY = "Radio16436";

    /**
     * Joined as ROOT_FOLDER + "/" + PLAYLIST_FILE into the path of both the directly built
     * playlist and the empty one sent for expanding, so both builds name the same path.
     */
    private static final String ROOT_FOLDER = "Radio16436";
    private static final String PLAYLIST_FILE = "radio_playlist_232196_248677_16436";
    /** LOAD, SAVE and EXPAND all name this file. */
    private static final String PLAYLIST_MANAGER_FILE = "Radio16436_playlist.json";

    /**
     * Bundle keys for the track-info state, written in onSaveInstanceState and read back in
     * onCreate; GETTING_TRACK_INFO holds the pending item as a Parcelable.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
     * fills or starts it.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Saved and restored with the track-info strings; onPrepareDialog fills the info dialog only
     * while it is true, and onCreate uses it to choose the LOAD age limit.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's scroll view, read from the live view in
     * onSaveInstanceState and reset to 0 by updateTrackInfoLayout.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and null until then, which is why
     * onPrepareDialog and onSaveInstanceState check it.
     */
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set from the context menu and cleared by
     * finishTrackInfoRequest, by a failed asset open or by onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch; onDestroy cancels it and enableOrientationChange drops the reference.
     */
    TrackInfoTask trackInfoTask;

    /** Stops onStart from binding again while a bind is pending; onStop clears it with serviceBound. */
    private boolean bindRequested = false;
    boolean cacheAvailable;
    boolean blinkVisible = false;
    /**
     * True when the resource arrays hold tracks that need expanding; it sends onCreate to the
     * manager and lets onStop save. It is saved because onCreate keeps the restored value when the
     * manager is busy.
     */
    private boolean playlistExpandable;

    /**
     * Each receiver field is non-null exactly while it is registered.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private CacheRefreshTask loadTask;

    /**
     * Track-info errors are posted here, so they run from the message queue after onPrepareDialog
     * has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * One connection serves the binds in onStart and playTrack and the unbind in onStop, so a
     * single unbind covers either bind.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection16436(this);
    // The cache stays switched off (usesAudioCache), so this connection is never bound and loadTask never runs.
    private ServiceConnection cacheConnection = new CacheServiceConnection16436(this);

    /**
     * Looked up lazily by resetProgress and dropped in onStop; POSITION_CHANGED moves it only once
     * it has been found.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText; it also posts positionUpdater, so no update is scheduled before
     * it exists.
     */
    TextView currentTimeView;

    /**
     * A null value means the title must be written again: updateNowPlayingDisplay writes the title
     * only while it is null.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /** Started while paused; stopProgressAnimation stops it and shows the time again. */
    RepeatingTask progressAnimator = new RepeatingTask(new BlinkRunnable16436(this));
    /**
     * Posted one second ahead by updateNowPlayingDisplay while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable16436(this);

    /**
     * Built at once when nothing needs expanding; otherwise null until the manager's reply reaches
     * applyPlaylist.
     */
    Playlist playlist;
    /**
     * Null before connecting and after onDestroy; each use checks it, or follows
     * isPlayingCurrentPlaylist, which is false while it is null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Cleared together with bindRequested in onStop; playTrack binds only while it is false.
     */
    boolean serviceBound = false;
    AudioCacheStore cacheStore;
    /**
     * Last text given to setTrackTitle, kept even if no title view was found; the Stopped cases
     * compare it with the no-track string.
     */
    String statusText;

    /**
     * Turns the millisecond values of POSITION_CHANGED broadcasts into the time text.
     */
    static String formatPosition(final int position) {
        return TimeFormatter.format(position);
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Static bridge to the private setTimeText for classes that hold this activity.
     */
    static void showTimeText(final Radio16436 radio, final String text) {
        radio.setTimeText(text);
    }

    /**
     * Starts the blinking time; applyPlaylist and the Paused broadcast both reach it.
     */
    static void startProgressAnimation(final Radio16436 radio) {
        if (radio.progressAnimator != null) {
            radio.progressAnimator.start();
        }
    }

    /**
     * Drops the store and always returns null.
     */
    static AudioCacheStore clearCacheStore(final Radio16436 radio) {
        radio.cacheStore = null;
        return null;
    }

    /** Whether the cached file of the URI exists; false without a bound cache service. */
    final boolean isCached(final String uri) {
        // The checks short-circuit in order, so getPath is called only with a bound cache service
        // and a non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Ends a track-info request; with a null item, onSaveInstanceState no longer saves it.
     */
    final void finishTrackInfoRequest() {
        trackInfoItem = null;
    }

    /** New track info is shown from the top. */
    final void updateTrackInfoLayout() {
        trackInfoScrollY = 0;
    }

    /**
     * Only drops the finished fetch, so onDestroy has nothing left to cancel.
     */
    final void enableOrientationChange() {
        trackInfoTask = null;
    }

    /**
     * False while either the service or the playlist is missing; otherwise isSamePlaylist compares
     * this playlist with the service's.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService == null || playlist == null ? false : playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing unless the service plays this playlist. A position of -1 shows 0:00, and any
     * other value goes through TimeFormatter. Without a current track the time reads 0:00, and the
     * buttons always follow isPlaying.
     */
    final void updateNowPlayingDisplay() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only after the view was dropped by playTrack or onStop;
                // otherwise broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Posted on the time view so the next update runs on the UI thread, once, one
                    // second later.
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The first call creates the adapter with this station's row layout; later calls swap the
     * playlist into the existing adapter.
     */
    private void loadList() {
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16436));
        } else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
    }

    /**
     * Marks the row as current, gives the service this playlist and asks it to play that index
     * with auto-play off.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }
        // Reads the item from the adapter, which loadList sets before any row can be tapped.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction());
            intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so updateNowPlayingDisplay looks the view up again and writes the new title.
            trackTitleView = null;
            // Without a binding it binds with the same intent and marks the bind as requested, so
            // onStart does not bind twice; with one it refreshes the display now.
            if (serviceBound == false) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingDisplay();
            }
        }
    }

    /** Takes a playlist from the manager; the service gets it when it has none or holds this one. */
    private void applyPlaylist(final Playlist loaded) {
        playlist = loaded;
        // Repeat is forced off whatever the saved playlist held.
        playlist.setRepeatMode(RepeatMode.OFF);
        // A service playing a different playlist keeps it; only a missing playlist or the same one
        // is replaced by the loaded copy.
        if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(loaded))) {
            audioService.setPlaylist(loaded);
            audioService.refreshState();
        }
        loadList();
        updateNowPlayingDisplay();
        // After a reload, a paused playback of this playlist gets its blinking time back.
        if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == PlaybackState.Paused) {
            startProgressAnimation(this);
        }
    }

    // Pause is shown only while this playlist is playing.
    private void updatePlayPauseButtons(final boolean playing) {
        // For example, playing with another playlist gives showPause false, so the play button
        // stays visible.
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The time view is looked up once and then reused until the activity is recreated.
     */
    private void setTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the last title is kept even while no view
     * is found.
     */
    private void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Does nothing until the time view has been found, since it must make that view visible again
     * after a blink.
     */
    private void stopProgressAnimation() {
        if (progressAnimator != null && currentTimeView != null) {
            progressAnimator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when a track is preparing or stopped: the seek bar goes to 0 and the time to 0:00.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Sends the manager a playlist with no tracks plus the resource array ids to fill it from; the
     * manager saves the expanded playlist, so the next LOAD can reuse it.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.action.EXPAND", null, this, Radio16436_PlaylistManager.class);
        // The empty playlist carries the same path, load mode, playlist mode, repeat mode and
        // owner as the one built in onCreate, so an expanded playlist matches a direct build.
        final Playlist empty = new PlaylistBuilder(this).setPath(ROOT_FOLDER + "/" + PLAYLIST_FILE).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", empty);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16436_track_files);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16436_track_titles);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio16436_track_descriptions);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio16436_track_types);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    /** The manager writes the current playlist to PLAYLIST_MANAGER_FILE. */
    final void savePlaylist() {
        // The playlist itself travels as a Parcelable extra along with the file name.
        final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.action.SAVE", null, this, Radio16436_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
        intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which finishes the activity.
        ActivityHelper.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Play gives the service this playlist and asks it to play the current track, or index 0
        // without a playlist; pause and stop only send the service's own actions.
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshState();
                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
                // The same PLAYER_TYPE value 3 is sent by the bind in onStart.
                intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
                startService(intent);
                Analytics.trackEvent("Radio", "Play", LOG_KEY);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction()));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id is the row position set in onCreateContextMenu, and group 6 marks this
        // activity's entry; other items go to the superclass.
        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION && item.getGroupId() == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    // Set before showDialog, because onPrepareDialog starts the fetch from it.
                    trackInfoItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 lets the inflated control layout keep its own id.
            stub.setInflatedId(-1);
            stub.inflate();
        }

        // The play, pause and stop buttons are used without null checks, so radio_controls must
        // hold them.
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);

        Analytics.init((Context) this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar);
            MenuHelper.applyTheme(MenuHelper.getThemeId(this));
        }

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.radio16436_background_image);
        }

        // Restores the track-info state after recreation. trackInfoItem is needed below to
        // choose maxAge.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // While the manager is busy, no second LOAD is sent.
        if (!Radio16436_PlaylistManager.isLoadingOrExpanding(this)) {
            // Recomputed from the track types and files each time this activity decides how to get
            // its playlist.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio16436_track_types, R.array.Radio16436_track_files);
            if (playlistExpandable) {
                // The manager answers PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers
                // expandPlaylist.
                long maxAge = 86400000L; // One day in milliseconds
                if (showingTrackInfo || trackInfoItem != null) {
                    // Track info is pending, so accept a saved playlist of any age.
                    maxAge = 0L;
                }
                final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.action.LOAD", null, this, Radio16436_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
                intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // Nothing needs expanding, so the playlist is built straight from the four arrays
                // and shown at once, with no manager reply to wait for.
                playlist = new PlaylistBuilder(this).setPath(ROOT_FOLDER + "/" + PLAYLIST_FILE).setResources((Context) this, R.array.Radio16436_track_files, R.array.Radio16436_track_titles,
                        R.array.Radio16436_track_descriptions, R.array.Radio16436_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                loadList();
            }
        } else if (savedInstanceState == null) {
            // The manager is busy and there is no saved state: only the flag is computed, so
            // onStop still knows whether to save.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio16436_track_types, R.array.Radio16436_track_files);
        }

        // Let the volume buttons control music playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHelper.onActivityCreated(this);
        ThemeHelper.apply(this);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows inside the playlist get a menu; the single entry's id is the row position,
        // which onContextItemSelected reads back.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (playlist != null && playlist.hasIndex(info.position)) {
            menu.setHeaderTitle(playlist.getItem(info.position).getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each managed dialog is built once and reused by showDialog, while onPrepareDialog runs
        // on every show.
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new Radio16436DialogClickListener(this))
                    .setOnCancelListener(new Radio16436DialogCancelListener(this))
                    .create();
        case DIALOG_GETTING_TRACK_INFO:
            // Indeterminate, because the fetch reports no progress; cancelling it goes to a
            // listener that holds this activity.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Radio16436CancelTaskListener(this));
            return progress;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The paused time's blinking ends with the screen.
        stopProgressAnimation();
        // A running fetch is cancelled so its callback has no destroyed activity to reach.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        // With the service dropped, isPlayingCurrentPlaylist returns false for any later
        // broadcast.
        audioService = null;
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Negative positions are ignored and play nothing.
        if (position >= 0) {
            playTrack(position);
            Analytics.trackEvent("Radio", "Play", LOG_KEY);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.onActivityPaused();
        ActivityHelper.releaseResources();
    }

    /** An empty field hides its heading, line and text. */
    private void showTrackInfoField(final int headingId, final int lineId, final int textId, final String text) {
        // For example, a null artist hides the artist heading, line and text together, while any
        // non-empty text shows all three.
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fills the dialog only once the info has arrived and the view exists; an empty or
            // missing title falls back to the no-title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.no_title));
                showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    // Posted so the saved scroll position is applied after the text is laid out.
                    scrollView.post(new Radio16436ScrollTask(this, scrollView));
                }
            }

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A fetch starts each time this dialog is prepared: a live stream's status page, an
            // asset's tags through a file descriptor, or the tags of any other item's URI.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // A live item's info comes from its stream status, and any other item's from its
                // tags.
                if (audioItem.getMode().isLive()) {
                    StreamInfoTask task = new StreamInfoTask(new RadioStatusCallback16436(this, audioItem));
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    Radio16436TrackInfoListener callback = new Radio16436TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            // The playlist folder is put in front when it is set: for example,
                            // folder radio and URI a.mp3 open radio/a.mp3, and with no folder the
                            // URI is opened as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + audioItem.getUri() : audioItem.getUri();
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the request state is cleared and the
                            // error is reported by a posted task, outside dialog preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            uiHandler.post(new Radio16436TrackInfoErrorTask(this, audioItem));
                        }
                    } else {
                        RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, an error toast is posted and the event is logged.
                uiHandler.post(new Radio16436TrackInfoErrorToast(this));
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onActivityResumed(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The offset is read from the live view only while the info is shown; otherwise the field
        // keeps its last value but is not written.
        if (showingTrackInfo && trackInfoView != null) {
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        // Saved so onCreate can keep it when the manager is busy and it skips recomputing.
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onActivityStarted(this);
        // Binds once per start.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind uses the audio start action with the same player type as the play button.
            final Intent intent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
            intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if it is null; onStop unregisters it and sets it back
        // to null.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            registerReceiver(audioServiceReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            registerReceiver(playlistManagerReceiver, filter);
        }

        // Refreshes the display for a service that is already bound when the screen starts again.
        updateNowPlayingDisplay();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves only a manager-backed playlist, and only while the manager is neither saving nor
        // expanding, so writes to the shared file do not overlap.
        if (playlistExpandable && playlist != null && !Radio16436_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A requested bind that has not yet connected is unbound too; both flags are then reset so
        // the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped so they are looked up again; a null trackTitleView also makes
        // updateNowPlayingDisplay rewrite the title.
        trackTitleView = null;
        seekBar = null;

        ActivityHelper.onActivityStopped(this);
        Analytics.endSession(this);
    }

    /** State, now-playing text, position and error broadcasts; ignored while the service plays another playlist. */
    private final class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
                switch (PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE"))) {
                // A new track is starting: title from the service, pause button shown, blinking
                // ended, seek bar and time reset.
                case Preparing:
                    setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopProgressAnimation();
                    resetProgress();
                    break;
                // Stopped blanks the title unless it already shows the no-track string.
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopProgressAnimation();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                case Playing:
                    updateNowPlayingDisplay();
                    updatePlayPauseButtons(true);
                    stopProgressAnimation();
                    break;
                // Paused shows the play button and starts the blinking time.
                case Paused:
                    updatePlayPauseButtons(false);
                    startProgressAnimation(Radio16436.this);
                    break;
                default:
                    break;
                }
                // The rows are redrawn after every state change so each one is rebuilt with the
                // new state.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
                // The same value sets the seek bar and the time text, so the bar's progress uses
                // the unit that formatPosition takes.
                int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
                if (seekBar != null) {
                    seekBar.setProgress(position);
                }
                setTimeText(formatPosition(position));
            } else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string; a non-empty text while
                // stopped blanks the title unless it already reads no-track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService.getPlaybackState() == PlaybackState.Stopped && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
                // An error message replaces the title, and an error without a message is ignored.
                String message = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /** Load and expand replies of Radio16436_PlaylistManager. */
    private final class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // NOT_LOADED starts an expand; LOADED and EXPANDED both carry the playlist in the same
            // extra, and a reply without one is ignored.
            if ("com.mivorio.dev248677.app232196.Radio16436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else {
                Playlist loaded = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
                if (loaded != null) {
                    applyPlaylist(loaded);
                }
            }
        }
    }
}
