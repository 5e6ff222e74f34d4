/*
 * Shows one radio station's playlist as a list and drives playback through a bound audio service:
 * list taps, context-menu entries and the on-screen buttons send play, pause, stop, previous and
 * next requests to it. When the track arrays are expandable, the playlist is not built here but
 * loaded or expanded by a separate playlist manager service, and the result comes back as a
 * broadcast to PlaylistManagerReceiver. AudioServiceReceiver turns the audio service's state,
 * position and text broadcasts into button, time and title updates. The nested receivers read and
 * write the activity's fields directly. onCreate starts the playlist, onStart binds and registers
 * the receivers, and onStop saves, unbinds and unregisters.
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
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity for the station, also acting as the click listener for the play, pause, stop,
 * previous, next, shuffle and repeat controls wired in onCreate.
 */
public class Radio16437 extends SherlockListActivity implements View.OnClickListener {
	boolean audioCacheBound;
	/**
	 * Bound cache service; when it is null, the download and delete-file menu actions send intents
	 * to the cache service instead of calling it directly.
	 */
	AudioCacheService audioCache;
	private ServiceConnection cacheConnection;
	/**
	 * The bound audio service; most controls skip their work while it is null.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioConnection;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Dialog IDs passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int GET_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Context-menu group IDs. onContextItemSelected switches on the group, while the item ID
	 * carries the list position the entry was created for.
	 */
	private static final int RINGTONE_CONTEXTMENU_GROUP = 1;
	private static final int NOTIFICATION_CONTEXTMENU_GROUP = 2;
	private static final int ALARM_CONTEXTMENU_GROUP = 3;
	private static final int SHARE_CONTEXTMENU_GROUP = 4;
	private static final int INFO_CONTEXTMENU_GROUP = 6;
	private static final int DOWNLOAD_CONTEXTMENU_GROUP = 11;
	private static final int DOWNLOAD_ONLY_CONTEXTMENU_GROUP = 12;
	private static final int DELETE_CONTEXTMENU_GROUP = 13;
	private static final int PLAY_CONTEXTMENU_GROUP = 14;
	private static final int RESUME_CONTEXTMENU_GROUP = 15;
	private static final int PAUSE_CONTEXTMENU_GROUP = 16;
	private static final int STOP_CONTEXTMENU_GROUP = 17;
	private static final int RESET_CONTEXTMENU_GROUP = 18;
	private static final int DELETE_FILE_CONTEXTMENU_GROUP = 19;

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), sent as the maximum age of the saved playlist
	 * file when onCreate asks the manager to load it.
	 */
	private static final long REFRESH_PERIOD = 86400000L;
	
	/**
	 * With these three false, onCreateContextMenu adds no ringtone, notification or alarm entries,
	 * and onContextItemSelected ignores those groups.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareMenuEnabled = true;

	/**
	 * A single Toast reused by showToast, so a quick second prompt replaces the text of the first
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested together decide whether onStop must unbind; bindRequested is
	 * set as soon as bindService is called, before any connection exists.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	SeekBar seekBar;
	TextView timeCurrentView;
	String statusText;
	
	private View trackInfoView;
	/**
	 * The track-info fields are written to the saved-state bundle and read back in onCreate, so
	 * the info dialog's contents and scroll position survive recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	/**
	 * Blinks the elapsed-time view while paused; it is started on Paused and stopped on Playing,
	 * Stopped, Preparing and in onDestroy.
	 */
	RepeatingTask repeatingTask;
	/**
	 * Posted on the time view one second later by updateNowPlaying, as long as the service reports
	 * that it is playing.
	 */
	Runnable positionUpdater;
	TrackInfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	Playlist playlist;
	AudioCacheStore audioCacheStore;
	
	/**
	 * Result of Playlist.isExpandable on the track arrays. When true, the playlist comes from the
	 * manager service and is saved again in onStop; when false, it is built from resources in
	 * onCreate.
	 */
	private boolean playlistExpandable;
	
	private CacheSyncTask loadTask;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to get a playlist index; at 0 the two are equal.
	 */
	private int listOffset;
	
	/**
	 * refreshItem is the refresh menu item, which holds a spinner while the playlist expands.
	 * progressVisible asks for that spinner once the menu exists. refreshPending decides whether
	 * the refresh item stays in the menu at all.
	 */
	private MenuItem refreshItem;
	private boolean progressVisible;
	private boolean refreshPending;
	
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareAction = false;

	/**
	 * -1 means the theme has not been read yet; onCreate replaces it with MenuHelper.getThemeId.
	 */
	int themeIndex = -1;
	boolean blinkVisible = false;
	
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	
	/**
	 * Lets onPrepareDialog post error handling to run after it returns, rather than inside the
	 * dialog callback.
	 */
	private final Handler handler = new Handler();
	private PlayerMode playerMode = PlayerMode.STREAM;

	/**
	 * The service connections and timed tasks are created once per instance, so the same objects
	 * are later passed to bindService and unbindService, and to start and stop.
	 */
	public Radio16437() {
		super();
		this.audioConnection = new Radio16437AudioServiceConnection(this);
		this.cacheConnection = new CacheServiceConnection(this);
		this.repeatingTask = new RepeatingTask(new BlinkVisibilityTask(this));
		this.positionUpdater = new ProgressUpdateTask(this);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps the new playlist into the
	 * existing adapter. It then restores the scroll position that saveListPosition stored: the
	 * first visible row and that row's pixel offset from the top.
	 */
	private void setupList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16437));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Adapter position plus listOffset gives the playlist index; a negative result is ignored
		// but the click still reaches super.
		int itemIndex = position + listOffset;
		if (itemIndex >= 0) {
			playTrack(itemIndex);
			Analytics.trackEvent("Radio", "Play", "Radio16437");
		}
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Picks the mode by precedence: this screen's playlist, then the service's playlist, then
	 * SEQUENTIAL. Because value starts as null, the outer test always passes.
	 */
	PlaylistMode getPlaylistMode() {
		PlaylistMode value = null;
		if (value == null) {
			if (playlist != null) {
				value = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				value = audioService.getPlaylistMode();
			}
			else {
				value = PlaylistMode.SEQUENTIAL;
			}
		}
		return value;
	}
	
	/**
	 * Applies the mode to both this screen's playlist and the service's (they can be separate
	 * objects) and stores its name under PLAYLIST_MODE. Menu items pass a null prompt, so only the
	 * shuffle button shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String prompt) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist sp = (audioService != null ? audioService.getPlaylist() : null);
		if (sp != null) {
			sp.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((prompt != null) && (prompt.length() > 0)) {
			showToast(prompt);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode: the service and the local playlist both get the mode, and
	 * REPEAT_MODE is stored in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String prompt) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((prompt != null) && (prompt.length() > 0)) {
			showToast(prompt);
		}
	}
	
	/**
	 * Empty or null prompts show nothing. The toast is created once with empty text, and its text
	 * is replaced on each call.
	 */
	private void showToast(String prompt) {
		if ((prompt != null) && (prompt.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(prompt);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is made visible. Pause shows only when showPause is true and
	 * the service holds this screen's playlist; for example, showPause true while the service
	 * plays another playlist still shows play.
	 */
	private void setPlayingButtons(boolean showPause) {
		boolean visible = showPause && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			int vis = View.VISIBLE;
			if (visible) {
				vis = View.GONE;
			}
			playButton.setVisibility(vis);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			int vis = View.GONE;
			if (visible) {
				vis = View.VISIBLE;
			}
			pauseButton.setVisibility(vis);
		}
	}

	// True when the audio cache holds a file for the given URI.
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache, returns false without asking the cache for a
		// path.
		return (audioCache != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCache.getPath(uri)).exists();
	}

	// Hands the given playlist to the service, keeping the track the service is on.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service has no playlist yet, the new one is handed over as is. If the service's
		// playlist is already this screen's current one, the track index is left to the new
		// playlist and only the playback state is copied.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist sp = audioService.getPlaylist();
			if (sp != null) {
				Playlist.reset();
				if (!sp.isEqualTo(playlist)) {
					// A different playlist owned by the service is left alone, and nothing is
					// handed over.
					if (!sp.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = sp.getCurrentTrack();
					// The service's index is trusted only if it still points at the item being
					// played. Otherwise the item is looked up in the new playlist, first as an
					// item and then by URI; for example, a track at index 3 that moved to index 5
					// after expansion is found again at 5.
					if ((index == -1) || !AudioItem.isSameTrack(sp.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves its current track
					// unchanged.
					if (newPlaylist.hasIndex(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshState();
		}
	}
	
	/**
	 * Marks the track as current locally, gives the whole playlist to the service with autoplay
	 * off, and starts the service's play action with the index as an extra. The item is read from
	 * the adapter, so setupList must already have run.
	 */
	private void playTrack(int itemIndex) {
		if (playlist != null) {
			playlist.setCurrentTrack(itemIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(itemIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshState();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", itemIndex);
				startService(intent);
				// Clearing the cached view makes updateNowPlaying look the title view up again and
				// refresh its text, because it only sets the title when this field is null.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					// If the service is not bound yet, the same play intent binds it;
					// updateNowPlaying then has to wait for the connection.
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Builds a playlist descriptor without track resources and sends it with the resource array
	 * IDs to the manager's EXPAND action. The expanded playlist arrives later as
	 * PLAYLIST_EXPANDED, which also hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.EXPAND", null, 
				this, Radio16437_PlaylistManager.class);
		Playlist pl = new PlaylistBuilder(this)
				.setPath("Radio16437/radio_playlist_232196_248677_16437")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (pl != null) {
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", pl);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio16437_track_files);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio16437_track_titles);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio16437_track_descriptions);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio16437_track_types);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", 
					"Radio16437_playlist.json");
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the descriptor cannot be built, the list is set up with whatever playlist the
			// screen already has.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}
	
	/**
	 * Sends the current playlist to the manager's SAVE action, using the same file name that
	 * onCreate's LOAD request reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.SAVE", null, 
				this, Radio16437_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", 
				"Radio16437_playlist.json");
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * The view is looked up on first use and cached; onStop does not clear this one, unlike the
	 * title view.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	private void setTrackTitle(String text) {
		// statusText is kept even when the view is missing, because onSaveInstanceState stores it
		// and the receivers compare against it.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Only compares playlists; it does not look at whether the service is actually playing.
	 */
	final boolean isServicePlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	/**
	 * With the refresh item present, the spinner is set at once and the pending request cleared.
	 * Without it, progressVisible stays true so onCreateOptionsMenu can apply the spinner when the
	 * menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return name;
	}
	
	/**
	 * Requires mounted external storage and a valid item. Live streams are refused with a message,
	 * and anything else is handed with the playlist folder and type to SetRingtoneService, whose
	 * result broadcasts go to SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.hasIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getMode().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_attached_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Stores the first visible row and that row's top offset, using 0 when the list has no
	 * children, plus the playback state and current track. setupList reads back listIndex and
	 * listTop.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrack());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Does nothing unless the service holds this screen's playlist. The time shows "0:00" when
	 * there is no track or the position is -1; for example, a position of 75000 ms is shown as
	 * whatever TimeFormatter.format gives for 75000.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				// timeCurrentView was just looked up by setTimeText, so the one-second update is
				// scheduled only when that view exists.
				if (audioService.isPlaying() && (timeCurrentView != null)) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			setPlayingButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Chooses the share text in order: the service's now-playing text (skipped when empty or equal
	 * to the no_track string) plus the URI for stream-title items; otherwise the local current
	 * item through nowPlayingText; otherwise "listening to" followed by the app name.
	 */
	private final Intent buildShareIntent() {
		String shareText = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String s = audioService.getNowPlayingText();
			if ((s != null) && (s.length() > 0) && !s.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to) + " " + s;
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isStreamTitle()) {
				if (shareText.length() > 0 ) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else {
			if ((playlist != null) && (playlist.getCurrentTrack() != -1)) {
				AudioItem item = playlist.getCurrentItem();
				shareText = nowPlayingText(item);
			}
		}
		if (shareText.length() == 0) {
			String desc = MenuHelper.getAppName(this, themeIndex);
			shareText = getString(R.string.listening_to) + " " + desc;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}
	
	/**
	 * Formats "<listening_to> Title (Album, Artist, Year)" and drops the parts that are missing.
	 * For example, title "Song", artist "X", year "1999" and no album give "<listening_to> Song
	 * (X, 1999)". Without a title, the URI is used instead, or "" if that is empty too.
	 */
	private String nowPlayingText(AudioItem item) {
		String st = ""; 
		if (item != null) {
			String listening = getString(R.string.listening_to);
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				st = listening + " " + title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				if (haveAlbum || haveArtist || haveYear) {
					st += " (";
					if (haveAlbum) {
						st += album;
						if (haveArtist) {
							st += ", " + artist;
						}
						if (haveYear) {
							st += ", " + year;
						}
					}
					else {
						if (haveArtist) {
							st += artist;
							if (haveYear) {
								st += ", " + year;
							}
						}
						else if (haveYear) {
							st += year;
						}
					}
					st += ")";
				}
				// Stream-title items also get their URI appended after the text.
				if (item.isStreamTitle()) {
					if (st.length() > 0) {
						st += " ";
					}
					st += item.getUri();
				}
			}
			else {
				String trackName = item.getUri();
				if ((trackName != null) && (trackName.length() > 0)) {
					st = listening + " " + item.getUri();
				}
			}
		}
		return st;
	}
	
	/**
	 * The share action is kept only when showShareAction is set, and the refresh item only while
	 * refreshPending is set. A spinner that showRefreshProgress deferred is applied here once
	 * refreshItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		MenuHelper.addCommonItems(inflater, menu);
		if (refreshPending) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {	
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
		// The shuffle cases leave handled false, so after setting the mode the item still goes on
		// to MenuHelper and super.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			// Repeat changes need a local playlist; without one, the item falls through to
			// MenuHelper and super.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
			handled = true;
			break;
		}
		// The scroll position is saved first so that setupList can restore it when the expanded
		// playlist arrives.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio16437");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		default: {
			break;
		}
		}
		// MenuHelper gets items this switch did not handle, and super gets the ones MenuHelper
		// rejects.
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The item ID holds the list position stored by onCreateContextMenu, shifted here by
	 * listOffset into a playlist index. An ID of -1 and unknown groups go to super; every known
	 * group reports handled, even when a null check stops its action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			itemIndex += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case RINGTONE_CONTEXTMENU_GROUP: {
				if (ringtoneEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case NOTIFICATION_CONTEXTMENU_GROUP: {
				if (notificationEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case ALARM_CONTEXTMENU_GROUP: {
				if (alarmEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case SHARE_CONTEXTMENU_GROUP: {
				// A selected item with no usable text falls back to "listening to" plus the app
				// name, the same fallback buildShareIntent uses.
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem mItem = playlist.getItem(itemIndex);
						if (mItem != null) {
							String shareText = nowPlayingText(mItem);
							if (shareText.length() == 0) {
								String desc = MenuHelper.getAppName(this, themeIndex);
								shareText = getString(R.string.listening_to) + " " + desc;
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_attached_playlist, 
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			case INFO_CONTEXTMENU_GROUP: {
				if (playlist != null) {
					AudioItem mItem = playlist.getItem(itemIndex);
					if (mItem != null) {
						mItem.getMode().isLive();
						// onPrepareDialog for GET_TRACK_INFO_DIALOG reads this item to choose and
						// start the fetch task.
						trackInfoItem = mItem;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				break;
			}
			case DOWNLOAD_CONTEXTMENU_GROUP: {
				if (playlist != null) {
					AudioItem mItem = playlist.getItem(itemIndex);
					// Only downloadable, non-live items are fetched. AUTOPLAY is true here and
					// false in the download-only group below; both the bound cache call and the
					// fallback intent use that value.
					if ((mItem != null) && mItem.isDownloadable() && !mItem.getMode().isLive()) {
						if (audioCache != null) {
							audioCache.download(mItem.getUri(), false, true);
						}
						else {
							Intent download = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
							download.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", mItem.getUri());
							download.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", true);
							startService(download);
						}
						Analytics.trackEvent("Radio", "Play", "Radio16437");
					}
				}
				break;
			}
			case DOWNLOAD_ONLY_CONTEXTMENU_GROUP: {
				if (playlist != null) {
					AudioItem mItem = playlist.getItem(itemIndex);
					if ((mItem != null) && mItem.isDownloadable() && !mItem.getMode().isLive()) {
						if (audioCache != null) {
							audioCache.download(mItem.getUri(), false, false);
						}
						else {
							Intent download = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
							download.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", mItem.getUri());
							download.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}
				break;
			}
			case DELETE_CONTEXTMENU_GROUP: {
				// This group needs the bound cache, unlike DELETE_FILE below, which falls back to
				// an intent.
				if ((playlist != null) && (audioCache != null)) {
					AudioItem mItem = playlist.getItem(itemIndex);
					if (mItem != null) {
						audioCache.deleteItem(mItem.getUri());
					}
				}
				break;
			}
			case PLAY_CONTEXTMENU_GROUP: {
				playTrack(itemIndex);
				Analytics.trackEvent("Radio", "Play", "Radio16437");
				break;
			}
			case RESUME_CONTEXTMENU_GROUP: {
				playTrack(itemIndex);
				Analytics.trackEvent("Radio", "Play", "Radio16437");
				break;
			}
			case PAUSE_CONTEXTMENU_GROUP: {
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds.
				if ((audioService != null) && (playlist != null) && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentTrack(itemIndex)) {
					audioService.refreshState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction()));
				}
				break;
			}
			case STOP_CONTEXTMENU_GROUP: {
				if ((audioService != null) && (playlist != null) && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentTrack(itemIndex)) {
					audioService.refreshState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction()));
				}
				break;
			}
			case RESET_CONTEXTMENU_GROUP: {
				// When the row is the service's current track, playback is also reset. In either
				// branch the cached progress for that URI is set to 0 when the cache is bound, and
				// the list is redrawn so the row shows it.
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(itemIndex)) {
						audioService.refreshState();
						audioService.setAutoPlay(false);
						audioService.resetPlayback();
						if (audioCache != null) {
							audioCache.setProgress(playlist.getUri(itemIndex), 0);
						}
						refresh = true;
					}
					else if (audioCache != null) {
						audioCache.setProgress(playlist.getUri(itemIndex), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case DELETE_FILE_CONTEXTMENU_GROUP: {
				if (playlist != null) {
					AudioItem mItem = playlist.getItem(itemIndex);
					if (mItem != null) {
						if (audioCache != null) {
							audioCache.deleteItem(mItem.getUri());
						}
						else {
							Intent delete = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DELETE");
							delete.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", mItem.getUri());
							startService(delete);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the layout and controls, applies the theme, restores saved dialog and menu flags,
	 * and then gets the playlist: either by asking the manager to load it or by building it from
	 * resources. Binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is replaced by the radio controls layout; NO_ID lets the inflated view keep
			// its own ID.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar);
			MenuHelper.applyTheme(themeIndex);
		}

		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio16437_background_image);
		}
		
		boolean gettingAlbumArt = false;
		// gettingAlbumArt becomes true when the info dialog was showing or a fetch was under way,
		// and that shortens the load's maximum age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingAlbumArt = showingTrackInfo;
			if (trackInfoItem != null) {
				gettingAlbumArt = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// If the manager is already loading, no second request is sent. On a fresh start the flags
		// are recomputed, and a spinner is shown only if an expansion is running.
		boolean isExpanding = Radio16437_PlaylistManager.isLoading(this);
		if (!isExpanding) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio16437_track_types, 
					R.array.Radio16437_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				long refreshPeriod = REFRESH_PERIOD;
				if (showingTrackInfo || gettingAlbumArt) {
					// A refresh period of 0 replaces the one-day maximum age while track info is
					// involved.
					refreshPeriod = 0L;
				}
				// The answer comes back to PlaylistManagerReceiver: PLAYLIST_LOADED supplies the
				// playlist, and PLAYLIST_NOT_LOADED triggers expandPlaylist.
				Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.LOAD", null, 
						this, Radio16437_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", 
						"Radio16437_playlist.json");
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshPeriod);
				startService(intent);
			}
			else {
				// Non-expandable playlists are built directly from the four track arrays, so the
				// list can be filled at once.
				playlist = new PlaylistBuilder(this)
						.setPath("Radio16437/radio_playlist_232196_248677_16437")
						.setResources(this, 
								R.array.Radio16437_track_files, 
								R.array.Radio16437_track_titles, 
								R.array.Radio16437_track_descriptions, 
								R.array.Radio16437_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				setupList(list);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio16437_track_types, 
						R.array.Radio16437_track_files);
				refreshPending = playlistExpandable;
			}
			if (Radio16437_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onActivityCreated(this);
		ThemeHelper.apply(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onActivityStarted(this);
		getSupportActionBar();
		playerMode = PodcastPreferences.getPlayerMode(this);
		// Binds only if neither a connection nor a pending request exists, using the START action
		// with player type 3, the same type the play button sends.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent start = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
			start.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so every start registers it exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Refreshes the title, time and buttons in case the service is already bound and holds
		// this playlist.
		updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied here rather than in onRestoreInstanceState, and then dropped so later resumes
		// keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause lets setupList restore the row and offset when the playlist is
		// next attached.
		saveListPosition();
		ActivityHelper.onActivityPaused();
		ActivityHelper.releaseResources();
		retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved unless a save is already in progress.
		if (playlistExpandable && !Radio16437_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds when a bind was even only requested, and resets both flags so onStart binds
		// again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing the cached views makes the next start look them up again; with trackTitleView
		// null, updateNowPlaying also rewrites the title.
		trackTitleView = null;
		seekBar = null;
		// This also clears progressVisible, so a pending spinner request is not carried past
		// onStop.
		hideRefreshProgress();
		ActivityHelper.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The paused time's blinking ends with the screen.
		repeatingTask.stop();
		// Cancels any running track-info fetch and drops the references to the item and the
		// service.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Removing the drawables releases the background image along with the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Play gives the service this playlist and its current index, or 0 without a playlist.
	 * Previous and next go to the service only when it holds this playlist; otherwise the local
	 * current track moves and the list is redrawn.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshState();
					Intent intent = new Intent(audioService.getPlayAction());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentTrack();
					}
					intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio16437");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			}
			else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction()));
				}
				else {
					if (playlist != null) {
						playlist.advance(TrackAdvance.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist it counts
				// as OFF, so the next mode is ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}
	
	/**
	 * The header is the track title, and each entry's item ID is the raw list position that
	 * onContextItemSelected reads back. Nothing is added when the index is outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.hasIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					String trackTitle = item.getTitle();
					menu.setHeaderTitle(trackTitle);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (item != null) {
					menu.add(INFO_CONTEXTMENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
				}
				if (ringtoneEnabled) {
					menu.add(RINGTONE_CONTEXTMENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(NOTIFICATION_CONTEXTMENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(ALARM_CONTEXTMENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(SHARE_CONTEXTMENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}	

	/**
	 * Builds each dialog on first use: an indeterminate progress dialog for fetching info, whose
	 * cancel listener is given this activity, and an alert dialog around trackInfoView for showing
	 * it. onPrepareDialog fills in or starts work on each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}
		case GET_TRACK_INFO_DIALOG: {
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new Radio16437CancelTaskListener(this));
			break;
		}
		case TRACK_INFO_DIALOG: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(R.string.ok, 
					new Radio16437DialogClickListener(this))
			.setOnCancelListener(new Radio16437DialogCancelListener(this))
			.create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}
	
	/**
	 * For the info dialog, each section's heading, divider line and text are shown only when its
	 * value is non-empty, and a missing title becomes the no_title string. For the progress
	 * dialog, this is where the fetch task starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posting defers the scroll task until the newly filled text has been
							// laid out.
							scroller.post(new Radio16437ScrollTask(this, scroller));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == GET_TRACK_INFO_DIALOG) {
			if (trackInfoItem != null) {
				// Live items go to StreamInfoTask, asset items to AssetMetadataTask on an opened
				// file descriptor, and all others to RemoteMetadataTask on the URI. The task is
				// stored in trackInfoTask so onDestroy can cancel it.
				if (trackInfoItem.getMode().isLive()) {
					AudioItem item = trackInfoItem;
					Radio16437StreamInfoListener listener = new Radio16437StreamInfoListener(this, item);
					StreamInfoTask task = new StreamInfoTask(listener);
					this.trackInfoTask = task;
					task.execute(item.getUri());
				}
				else {
					AudioItem item = trackInfoItem;
					Radio16437TrackInfoListener listener = new Radio16437TrackInfoListener(this, item);
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(listener);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed to the asset name; for example,
							// folder "f" and URI "a.mp3" open "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed open, the task and item are cleared so the state is not
							// saved as an ongoing fetch, and the error task is posted to run after
							// this callback returns.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio16437TrackInfoErrorTask(this, item));
							}
						}
					}
					else {
						RemoteMetadataTask remoteTask = new RemoteMetadataTask(listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			}
			else {
				// Without an item there is nothing to fetch, so an error toast task is posted and
				// the event logged.
				if (handler != null) {
					handler.post(new Radio16437TrackInfoErrorToast(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == ABOUT_DIALOG) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, after the list has been attached.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Uses the same keys that onCreate reads. The info scroll offset is taken from the live view
	 * only while the dialog is showing; otherwise it is not stored, and onCreate's default of 0
	 * applies.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() {
		ActivityHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio16437 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling on this screen.
		}
	}

	/**
	 * Acts only while the service holds this screen's playlist, so another playlist's broadcasts
	 * leave this screen alone.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio16437 radio;

		public AudioServiceReceiver(Radio16437 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (radio.isServicePlayingPlaylist()) {
				if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
					String sState = 
							intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE");
					// A missing or unknown state name returns before the list is redrawn.
					if (sState == null) {
						return;
					}
					PlaybackState state;
					try {
						state = PlaybackState.valueOf(sState);
					} catch (IllegalArgumentException e) {
						return;
					}
					switch (state) {
					// Stopping the blink can leave the time hidden mid-blink, so it is forced
					// visible again.
					case Playing: {
						radio.updateNowPlaying();
						radio.setPlayingButtons(true);
						if ((radio.repeatingTask != null) && 
								(radio.timeCurrentView != null)) {
							radio.repeatingTask.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused: {
						radio.setPlayingButtons(false);
						if (radio.repeatingTask != null) {
							radio.repeatingTask.start();
						}
						break;
					}
					case Stopped: {
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.setPlayingButtons(false);
						if ((radio.repeatingTask != null) && 
								(radio.timeCurrentView != null)) {
							radio.repeatingTask.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// Stopping clears the title, unless the title already shows the no_track
						// string.
						if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					}
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.setPlayingButtons(true);
						if ((radio.repeatingTask != null) && 
								(radio.timeCurrentView != null)) {
							radio.repeatingTask.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					}
					default: {
						break;
					}
					}
					// Every recognised state change redraws the rows so they reflect the new
					// playback state.
					BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is moved only when it is already cached; the time text is
					// updated either way.
					if (radio.seekBar != null) {
						int position = 
								intent.getIntExtra(
										"com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					}
					else {
						int position = 
							intent.getIntExtra(
									"com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. Text arriving while the service is
					// stopped and the title already shows something else is replaced by "",
					// matching what the Stopped branch does.
					if ((text == null) || (text.length() == 0)) {
						text = radio.getString(R.string.no_track);
					}
					else {
						if ((radio.audioService != null) && (radio.audioService.getPlaybackState() == PlaybackState.Stopped)
								&& (radio.statusText != null)
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
							text = "";
						}
					}
					radio.setTrackTitle(text);
				}
				else if ("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
					// Error messages are shown in the title slot; a null message changes nothing.
					String message = 
						intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
					if (message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}

	}

	/**
	 * Receives the manager's load, expand, save and error broadcasts. A received playlist replaces
	 * the activity's, is given repeat OFF and the current shuffle mode, is synced to the service
	 * and shown in the list.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio16437 radio;

		public PlaylistManagerReceiver(Radio16437 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service's playlist
				// with the old local one. It is true when the service has no playlist or holds
				// this one.
				boolean playing = radio.audioService != null && (radio.audioService.getPlaylist() == null || 
						radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = radio.getPlaylistMode();
				Playlist playlist = 
						intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(mode);
					radio.syncServicePlaylist(radio.playlist);
					radio.setupList(radio.getListView());
					// The loaded playlist is written back through the manager right away.
					radio.savePlaylist();
					if (playing) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}
					radio.updateNowPlaying();
					if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
						// A service already paused on this playlist starts the blink, which
						// otherwise only starts on a Paused broadcast.
						if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
							if (radio.repeatingTask != null) {
								radio.repeatingTask.start();
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist to load, the playlist is expanded from resources instead.
				radio.expandPlaylist();
			}
			else if ("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playing = radio.audioService != null && (radio.audioService.getPlaylist() == null || 
						radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = radio.getPlaylistMode();
				Playlist playlist = 
						intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(mode);
					radio.syncServicePlaylist(radio.playlist);
					radio.setupList(radio.getListView());
					if (playing) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}
				}
				// The spinner is hidden even when the broadcast carried no playlist.
				radio.hideRefreshProgress();
			}
			else if ("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing or unknown status is ignored; only ERROR_EXPANDING hides the spinner.
				String sStatus = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS");
				if (sStatus != null) {
					PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(sStatus);
					} catch (IllegalArgumentException e) {
						return;
					}
					switch (status) {
					case ERROR_EXPANDING: {
						radio.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		}

	}

	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts; both branches
	 * are empty, so neither changes anything on screen.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio16437 radio;

		public SetRingtoneReceiver(Radio16437 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}
	
}
