/*
 * Robolectric tests that bind AudioService with its START intent and give it a playlist of one
 * asset plus live streams from a local StreamServer. They then steer it with the same play, pause,
 * next, previous and stop intents the screens send. A receiver records state, now-playing text,
 * position, track and error broadcasts in order, and assertions compare one action's extras as
 * strings. Time moves only when a test advances the paused main looper, which await does in
 * growing steps so that delayed retries and position updates get to run. Other tests check a
 * RepeatingTask that stops itself and the pause, duck and resume on audio focus changes.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives AudioService by its intents, as the station screens do, and follows its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev248677.app232196.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private AudioService service;

    @Before
    public void bind() throws Exception {
        DeviceHost.pump();
        StreamServer.start();
        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        for (String action : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Binding uses the START intent with player type 3; send repeats that type, and the first
        // test expects it back on each STATE_CHANGED.
        Intent start = new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 3);
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Waits up to five seconds for the connection callback to hand over the service.
        DeviceHost.waitFor(() -> service != null, 5000);
    }

    @After
    public void stopServer() throws Exception {
        StreamServer.stop();
    }

    /** A playlist under the asset folder Radio16437: its station_id asset, then live streams on the stream server. */
    private Playlist playlist(String... streams) {
        // For playlist("lounge", "news") the tracks are 0 Station ID, 1 lounge and 2 news, which
        // is why tests play index 1 or 2 to reach a stream.
        Playlist playlist = new PlaylistBuilder(app).setPath("Radio16437/test").build();
        playlist.addTrack("station_id.mp3", "Station ID", "", "file");
        for (String stream : streams) {
            playlist.addTrack(StreamServer.BASE_URL + "/live/" + stream, stream, "", "live");
        }
        // These are the same three calls Radio16470ServiceConnection makes to seed an empty
        // service playlist, with false where the screens pass their cache setting.
        service.setPlaylist(playlist);
        service.refreshState();
        service.setPlaybackMode(false);
        return playlist;
    }

    /**
     * Actions that do not pick a track are sent with index -1.
     */
    private void send(String action, int index) {
        app.startService(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index).putExtra(P + "extra.PLAYER_TYPE", 3));
        DeviceHost.pump();
    }

    /** Runs the device, up to five seconds of player time a step, until the condition holds. */
    private boolean await(BooleanSupplier condition) {
        // Up to 120 rounds: the first 20 move the looper 100 ms each and the other 100 move it 5 s
        // each, so at most 2 s + 500 s of player time pass before giving up.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            DeviceHost.waitFor(condition, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 20 ? 100 : 5000));
        }
        return condition.getAsBoolean();
    }

    private List<String> extras(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                // String.valueOf makes numbers such as the player type compare as "3" and a
                // missing extra as "null".
                values.add(String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    private boolean last(String state) {
        List<String> states = extras("STATE_CHANGED", "STATE");
        // Checks only the newest STATE_CHANGED, so earlier states do not count.
        return !states.isEmpty() && states.get(states.size() - 1).equals(state);
    }

    @Test
    public void playsPausesAndStopsAnAssetAndALiveStreamResolvedThroughItsStatusPage() {
        // Track 0 is the asset and track 1 the lounge stream, so next moves from the asset onto
        // the stream.
        playlist("lounge");
        send(service.getPlayAction(), 0);
        assertTrue(await(() -> last("Playing")));
        assertEquals(List.of("Preparing", "Playing"), extras("STATE_CHANGED", "STATE"));
        assertEquals(List.of("3", "3"), extras("STATE_CHANGED", "PLAYER_TYPE"));
        assertEquals(List.of("Station ID"), extras("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertTrue(await(() -> extras("POSITION_CHANGED", "SEEK_POSITION").size() > 1));

        // Pause and resume are checked right after the pump without await, so their state
        // broadcasts must arrive within the pump.
        send(service.getPauseAction(), -1);
        assertTrue(last("Paused"));
        send(service.getPlayAction(), 0);
        assertTrue(last("Playing"));

        // Cleared so the lists below hold only what the next action produced.
        broadcasts.clear();
        send(service.getNextAction(), -1);
        assertTrue(await(() -> last("Playing") && !extras("POSITION_CHANGED", "SEEK_POSITION").isEmpty()));
        assertEquals(List.of("Preparing", "Playing"), extras("STATE_CHANGED", "STATE"));
        assertEquals(List.of("lounge"), extras("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(StreamServer.BASE_URL + "/live/lounge", service.getCurrentItem().getUri());
        assertTrue(service.isStreaming());

        send(service.getStopAction(), -1);
        assertTrue(last("Stopped"));
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextPreviousAndTrackEndFollowRepeatAndShuffle() {
        Playlist playlist = playlist("lounge", "news");
        // Under ALL_TRACKS, next from the last track at index 2 wraps to the asset at 0, and
        // previous wraps back to news.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        assertEquals("Station ID", service.getNowPlayingText());
        send(service.getPrevAction(), -1);
        assertEquals("news", service.getNowPlayingText());

        // The asset ends: played again under ONE_TRACK, and the list ends with it under OFF when it is last.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        broadcasts.clear();
        send(service.getPlayAction(), 0);
        assertTrue(await(() -> extras("STATE_CHANGED", "STATE").size() >= 3));
        // (it was preparing the stream before)
        assertEquals(List.of("Playing", "Preparing", "Playing"), extras("STATE_CHANGED", "STATE").subList(0, 3));
        // The asset ended and was played again, so the current track is still 0.
        assertEquals(0, playlist.getCurrentTrack());
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        service.setRepeatMode(RepeatMode.OFF);
        // In shuffle order the two nexts must visit both streams, in either order; a third next
        // with repeat off then only stops.
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            send(service.getNextAction(), -1);
            played.add(service.getNowPlayingText());
        }
        assertTrue(played.containsAll(List.of("lounge", "news")));
        broadcasts.clear();
        send(service.getNextAction(), -1);
        assertEquals(List.of("Stopped"), extras("STATE_CHANGED", "STATE"));
    }

    @Test
    public void aRepeatingTaskThatStopsItselfRunsNoMore() {
        int[] runs = {0};
        // One-element arrays let the lambda change the counter and reach its own task, which plain
        // locals could not, since lambdas capture only effectively final locals.
        RepeatingTask[] updater = new RepeatingTask[1];
        updater[0] = new RepeatingTask(() -> {
            runs[0]++;
            updater[0].stop();
        });
        updater[0].start();
        // A single run after three seconds of looper time shows that calling stop from inside the
        // run kept the task from being run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, runs[0]);
    }

    @Test
    public void lostFocusPausesOrDucksAndRegainedFocusResumes() {
        playlist("lounge");
        send(service.getPlayAction(), 0);
        assertTrue(await(() -> last("Playing")));
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Ducking keeps playback going, a transient loss pauses it, and regaining focus resumes
        // it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        DeviceHost.pump();
        assertTrue(last("Paused"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        DeviceHost.pump();
        assertTrue(last("Playing"));
    }

    @Test
    public void anOfflineStreamIsReported() {
        // With news set off air, playing it must broadcast the offline message and end Stopped.
        StreamServer.setOnAir("news", false);
        playlist("news");
        send(service.getPlayAction(), 1);
        assertTrue(await(() -> !extras("ERROR", "ERROR_MESSAGE").isEmpty()));
        assertEquals(List.of(app.getString(R.string.shoutcast_stream_offline)), extras("ERROR", "ERROR_MESSAGE"));
        assertTrue(last("Stopped"));
    }

    @Test
    public void anUnreachableStreamIsRetriedThenReported() {
        playlist("gone");
        // Uptime moves with the idled looper, so it measures the retry delays in player time.
        long start = SystemClock.uptimeMillis();
        send(service.getPlayAction(), 1);
        assertTrue(await(() -> !extras("ERROR", "ERROR_MESSAGE").isEmpty()));
        boolean fast = NetworkUtils.isFastNetwork(app);
        // The first attempt is not delayed, so n attempts wait n - 1 delays; for example, 3
        // attempts at 2000 ms must take at least 4000 ms.
        long retries = (fast ? AudioService.MAX_RETRIES_FAST : AudioService.MAX_RETRIES_SLOW) - 1;
        long delay = fast ? AudioService.FAILED_RETRY_DELAY_FAST : AudioService.FAILED_RETRY_DELAY_SLOW;
        assertTrue(SystemClock.uptimeMillis() - start >= retries * delay);
        // The retries add no state changes: only Preparing and then Stopped, with a single error
        // message.
        assertEquals(List.of("Preparing", "Stopped"), extras("STATE_CHANGED", "STATE"));
        assertEquals(List.of(app.getString(R.string.error_accessing_audio_file)), extras("ERROR", "ERROR_MESSAGE"));
    }
}
