/*
 * Plays a Playlist that the screens set, with one MediaPlayer at a time. onStartCommand maps the
 * five actions to play, pause, stop, previous and next. startTrack turns the playlist's current
 * entry into currentItem and picks a cached file, local copy, asset or remote URL. A live item
 * first goes through a StreamInfoTask whose listener decides what to play; other items go straight
 * to playUrl and prepareAsync, and onPrepared starts playback. Every state change passes through
 * setState, which mirrors it into the playlist and broadcasts STATE_CHANGED. halt must come before
 * each new load so old callbacks, tasks and the old player are dropped.
 */
package com.mivorio.dev248677.app232196;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the station screens' playlist with a MediaPlayer. The screens bind it with audio.action.START, start it
 * with the actions that getPlayAction() and its siblings return, and follow its broadcasts.
 */
public class AudioService extends Service implements PlaybackControl, AudioFocusCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String PREFIX = "com.mivorio.dev248677.app232196.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREV = PREFIX + "audio.action.PREV";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";

    // Delays in ms and retry counts for loading a stream (RetryLoadListener, StreamResultListener).
    static final long RETRY_DELAY_FAST = 10000L;
    static final long RETRY_DELAY_SLOW = 20000L;
    static final long FAILED_RETRY_DELAY_FAST = 5000L;
    static final long FAILED_RETRY_DELAY_SLOW = 15000L;
    static final long PLAY_DELAY_FAST = 100L;
    static final long PLAY_DELAY_SLOW = 1000L;
    static final int MAX_RETRIES_FAST = 3;
    static final int MAX_RETRIES_SLOW = 5;

    /**
     * The handler is bound to the thread that created the service, so scheduled loads run there;
     * halt clears everything posted to it.
     */
    final Handler handler = new Handler();
    // Sends the position; run once after a stream is confirmed online, then repeated by the updater.
    final Runnable positionUpdateTask = new PositionBroadcastRunnable(this);
    final RepeatingTask updater = new RepeatingTask(positionUpdateTask);
    AudioItem currentItem;
    /**
     * Holds the live item while its status page is being looked up. When it is non-null, loadUrl
     * plays the URL directly; playUrl clears it.
     */
    AudioItem fallbackSource;
    /**
     * startTrack and onStreamUrlResolved reset this to 0. onRetryHandled shows an error once it
     * reaches MAX_RETRIES_FAST (3) or MAX_RETRIES_SLOW (5), chosen by NetworkUtils.isFastNetwork.
     */
    int retryCount;
    /**
     * True from halt until the next loadUrl.
     */
    boolean cancelled;
    AudioCacheService cacheService;
    /**
     * startTrack consults cacheService only when useCache and this flag are both true.
     */
    boolean cacheServiceBound;

    private MediaPlayer player;
    private Playlist playlist;
    // The playlist's entry that currentItem was made from; currentItem may carry a resolved stream URL.
    private AudioItem playlistItem;
    // The stream URL last confirmed online, handed to a retry when the player fails.
    private String availableUrl;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioFocusHelper audioFocus;
    private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    private TrackInfoTask streamInfoTask;
    private TrackInfoTask trackInfoTask;
    private AudioServiceCacheConnection cacheConnection;
    private String nowPlayingText = "";
    /**
     * Sent with each STATE_CHANGED; a PLAY intent can replace it with its PLAYER_TYPE extra, and
     * otherwise the last value (3 at first) stays.
     */
    private int playerType = 3;
    private boolean useCache;
    private boolean autoPlay;
    /**
     * True when the track is neither cached nor an asset; onPrepared then reads remote tags, and
     * isStreaming reports it only while a track is loaded.
     */
    private boolean streaming;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocus = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onDestroy() {
        // stop releases the player and audio focus and broadcasts Stopped before the cache
        // connection is unbound.
        stop();
        if (cacheConnection != null) {
            unbindService(cacheConnection);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
            // -1 stands for a missing index; play moves the playlist only when hasIndex accepts
            // the index.
            play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
            // A pause by the user gives up the focus, so that no later focus gain resumes it.
            audioFocus.abandonFocus();
            focusState = AudioFocusState.NoFocusNoDuck;
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if ((ACTION_NEXT.equals(action) || ACTION_PREV.equals(action)) && playlist != null && playlist.size() > 0) {
            if (ACTION_NEXT.equals(action)) {
                playlist.advance(TrackAdvance.MANUAL);
            } else {
                playlist.previous();
            }
            startTrack();
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Points the playlist at the track that is loaded and gives it the playback state. */
    public void refreshState() {
        if (playlist != null) {
            // Nothing loaded, a Stopped state, or an entry no longer in the playlist (index -1)
            // leaves the playlist's current track alone.
            int index = playlistItem == null || state == PlaybackState.Stopped ? -1 : playlist.indexOf(playlistItem);
            if (index >= 0) {
                playlist.setCurrentTrack(index);
            }
            playlist.setPlaybackState(state);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Whether tracks that AudioCacheService holds are played from its files. */
    public void setPlaybackMode(boolean useCache) {
        this.useCache = useCache;
        // The service binds only once; turning the mode off keeps the connection until onDestroy.
        if (useCache && cacheConnection == null) {
            cacheConnection = new AudioServiceCacheConnection(this);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return hasCurrentTrack() && streaming;
    }

    public boolean hasCurrentTrack() {
        return state != PlaybackState.Stopped && currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // An untitled track shows its URI instead.
        return title == null || title.length() == 0 ? currentItem.getUri() : title;
    }

    public int getPosition() {
        // Returns -1 in every other state, including Preparing, when a player may exist but is not
        // ready.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getCurrentPosition() : -1;
    }

    /** Rewinds the loaded track to its start. */
    public void resetPlayback() {
        // Does nothing unless a player is Playing or Paused; the broadcast lets screens show
        // position 0.
        if (getPosition() >= 0) {
            player.seekTo(0);
            broadcastPosition();
        }
    }

    @Override
    public void pause() {
        // Only a playing track pauses, so calling this while Preparing or Stopped does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            updater.stop();
            setState(PlaybackState.Paused);
        }
    }

    private void resume() {
        // Playback resumes even if focus is refused; focusState only records the outcome.
        focusState = audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN) ? AudioFocusState.Focused : AudioFocusState.NoFocusNoDuck;
        // Full volume, in case a duck had lowered it to 0.2.
        player.setVolume(1f, 1f);
        player.start();
        setState(PlaybackState.Playing);
        updater.start();
    }

    private void stop() {
        // halt comes first so that no pending load or task can start playback after Stopped is
        // set.
        halt();
        audioFocus.abandonFocus();
        focusState = AudioFocusState.NoFocusNoDuck;
        setState(PlaybackState.Stopped);
    }

    @Override
    public void onFocusGained() {
        // The previous focus state decides. A full loss paused the player, so it resumes. A duck
        // only lowered the volume, so the volume is restored.
        AudioFocusState lost = focusState;
        focusState = AudioFocusState.Focused;
        if (state == PlaybackState.Paused && lost == AudioFocusState.NoFocusNoDuck) {
            resume();
        } else if (state == PlaybackState.Playing && lost == AudioFocusState.NoFocusCanDuck) {
            player.setVolume(1f, 1f);
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        // Ducking applies only while Playing; any other loss, or a duck while not playing, goes to
        // pause, which acts only when Playing.
        if (canDuck && state == PlaybackState.Playing) {
            player.setVolume(0.2f, 0.2f);
        } else {
            pause();
        }
    }

    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (playlist.hasIndex(index)) {
            playlist.setCurrentTrack(index);
        }
        // Asking for the track already loaded resumes it if Paused and otherwise leaves it alone;
        // any other track reloads. Example: paused on entry 2, PLAY with index 2 resumes and PLAY
        // with index 3 calls startTrack.
        if (state != PlaybackState.Stopped && AudioItem.isSameTrack(playlist.getCurrentItem(), playlistItem)) {
            if (state == PlaybackState.Paused) {
                resume();
            }
        } else {
            startTrack();
        }
    }

    /** Loads the playlist's current track from the start. */
    private void startTrack() {
        // halt comes first so the old player and its posted callbacks cannot act on the new item.
        halt();
        playlistItem = playlist.getCurrentItem();
        currentItem = playlistItem;
        if (currentItem == null) {
            // With no current entry, the service stops instead of loading.
            stop();
            return;
        }
        // A new track starts with no retries used and no lookup pending, so loadUrl will look up a
        // live item's status page again.
        retryCount = 0;
        fallbackSource = null;
        updateNowPlaying(getNowPlayingText());
        notifyItemChanged();
        String uri = currentItem.getUri();
        // A cached file is used ahead of the item's own path or URI; an unbound cache service
        // counts as holding nothing.
        boolean cached = useCache && cacheServiceBound && cacheService.isCached(uri);
        // Only cached tracks and assets count as not streaming.
        streaming = !cached && !currentItem.isAsset();
        loadUrl(cached ? cacheService.getPath(uri) : currentItem.getPlaybackUrl());
    }

    /** Stops the player and everything pending, leaving the state as it is. */
    private void halt() {
        cancelled = true;
        // A null token removes every posted runnable, including scheduled retries and position
        // updates.
        handler.removeCallbacksAndMessages(null);
        updater.stop();
        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        releasePlayer();
    }

    /** Loads a URL: a live stream is first resolved through its status page, anything else is played. */
    void loadUrl(String url) {
        cancelled = false;
        availableUrl = null;
        setState(PlaybackState.Preparing);
        // A non-null fallbackSource means the lookup already ran for this load, so the URL is
        // played directly.
        if (currentItem.getMode().isLive() && fallbackSource == null) {
            // Played as it is if the status page gives no stream URL.
            fallbackSource = currentItem;
            StreamInfoTask task = new StreamInfoTask(new StreamResultListener(this));
            streamInfoTask = task;
            task.execute(url);
        } else {
            playUrl(url);
        }
    }

    void playUrl(String url) {
        // Clearing this means the next loadUrl for a live item looks up its status page again.
        fallbackSource = null;
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                // Assets open relative to the playlist's folder, e.g. folder radio and URI
                // song.mp3 open radio/song.mp3.
                AssetFileDescriptor file = getAssets().openFd(playlist.getFolder() + "/" + url);
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                file.close();
            } else {
                player.setDataSource(url);
            }
            // Preparation completes asynchronously; onPrepared or onError continues from there.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A source that cannot be set goes into the same retry path as a player error.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void scheduleLoadUrl(String url, long delayMs) {
        handler.postDelayed(new LoadUrlRunnable(this, url), delayMs);
    }

    void schedulePlayUrl(String url, long delayMs) {
        handler.postDelayed(new PlayUrlRunnable(this, url), delayMs);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts whether or not focus is granted.
        focusState = audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN) ? AudioFocusState.Focused : AudioFocusState.NoFocusNoDuck;
        mp.start();
        setState(PlaybackState.Playing);
        // Live streams skip the position updater and instead get a second StreamInfoTask with
        // StreamErrorListener.
        if (currentItem.getMode().isLive()) {
            StreamInfoTask task = new StreamInfoTask(new StreamErrorListener(this));
            streamInfoTask = task;
            task.execute(currentItem.getUri());
        } else {
            updater.start();
            // Remote files get their tags read in the background; cached files and assets do not.
            if (streaming) {
                RemoteMetadataTask task = new RemoteMetadataTask(new TrackInfoListener(this));
                trackInfoTask = task;
                task.execute(currentItem.getUri());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playlist.advance(TrackAdvance.AUTOMATIC);
        // A current track of -1 after the automatic advance means nothing is left to play, so
        // playback stops.
        if (playlist.getCurrentTrack() == -1) {
            stop();
        } else {
            startTrack();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Retries with the last URL confirmed online (null if none) and the playlist entry's
        // original URI. Returning true marks the error handled, so MediaPlayer does not go on to
        // call onCompletion.
        new RetryLoadListener(this).onRetry(availableUrl, playlistItem.getUri());
        return true;
    }

    void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field makes later releasePlayer calls do nothing and keeps getPosition
            // from touching a released player.
            player = null;
        }
    }

    void finishStreamInfoRequest() {
        streamInfoTask = null;
    }

    /** A stream that played before starts its retries over. */
    void onStreamUrlResolved() {
        retryCount = 0;
    }

    void onRetryHandled() {
        // Example: once retryCount is 5 on a slow network (3 on a fast one), showError stops
        // playback and broadcasts the message.
        if (retryCount >= (NetworkUtils.isFastNetwork(this) ? MAX_RETRIES_FAST : MAX_RETRIES_SLOW)) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    void onStreamAvailable() {
        streamInfoTask = null;
        // The item's URI is remembered as the stream confirmed online, and onError hands it to the
        // retry.
        availableUrl = currentItem.getUri();
    }

    void onTrackInfoHandled() {
        trackInfoTask = null;
    }

    /** Sends the position (positionUpdateTask and the updater run this). */
    void broadcastPosition() {
        Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
        intent.putExtra(PREFIX + "extra.SEEK_POSITION", getPosition());
        broadcast(intent);
    }

    void showError(String message) {
        // Stopping first means STATE_CHANGED (Stopped) goes out before the ERROR broadcast.
        stop();
        Intent intent = new Intent(PREFIX + "broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        broadcast(intent);
    }

    void updateNowPlaying(String text) {
        // Only changed text is broadcast; since nowPlayingText starts as "", an empty first text
        // is not sent.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            Intent intent = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
            intent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", text);
            broadcast(intent);
        }
    }

    void notifyItemChanged() {
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
    }

    private void setState(PlaybackState newState) {
        // The playlist gets every call, even one that repeats the current state, but STATE_CHANGED
        // goes out only on a real change.
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        if (newState == state) {
            return;
        }
        state = newState;
        Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // A receiver's filter must list CATEGORY_DEFAULT to match these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
