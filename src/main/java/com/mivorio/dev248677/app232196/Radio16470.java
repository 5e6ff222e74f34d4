/*
 * Shows one station's playlist as a list with play, pause and stop controls, and drives a bound
 * audio service by sending it start-service intents. onCreate builds a fixed playlist from
 * resource arrays. An expandable playlist is instead requested from the playlist manager: its
 * PLAYLIST_NOT_LOADED answer triggers expandPlaylist, and its LOADED or EXPANDED answer sets the
 * playlist field. onStart binds the service and registers two receivers; onStop saves an
 * expandable playlist, unbinds and unregisters, so the two methods must stay paired. A long press
 * on a live item opens a progress dialog that starts a StreamInfoTask, whose result goes to a
 * Radio16470TrackInfoListener built with this activity.
 */
package com.mivorio.dev248677.app232196;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The station screen whose parts are Radio16470ServiceConnection, Radio16470BlinkRunnable,
 * Radio16470TrackInfoListener, Radio16470CacheConnection and Radio16470_PlaylistManager.
 */
public class Radio16470 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * the info dialog or starts the fetch for the progress dialog.
	 */
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_TRACK_INFO_PROGRESS = 3;

	// Variables used for download and cache feature. The cache is off, as in every station
	// screen: nothing binds audioCacheServiceConnection.
	boolean cacheEnabled = false;
	AudioCacheService audioCacheService = null;
	boolean audioCacheReady;
	private ServiceConnection audioCacheServiceConnection = new Radio16470CacheConnection(this);

	/**
	 * Null until onCreate builds it or PlaylistManagerReceiver delivers it, so every user checks
	 * it for null. When the service already plays the same playlist, the receiver stores the
	 * service's instance here instead.
	 */
	Playlist playlist;
	/**
	 * Set in onCreate. It chooses loading through the playlist manager and makes onStop save the
	 * playlist.
	 */
	private boolean playlistExpandable;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Control information for audio library
	AudioService audioService = null;
	/**
	 * serviceBinding is set just before bindService in onStart, and onStop clears both flags after
	 * unbinding. While either is true, onStart does not bind again.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ServiceConnection audioServiceConnection = new Radio16470ServiceConnection(this);

	private ImageView backgroundImage;
	/**
	 * playTrack and onStop set this to null on purpose, so the next updateProgress looks it up
	 * again and rewrites the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText. It also hosts progressUpdater's delayed posts, so no
	 * progress tick is scheduled before it is found.
	 */
	TextView timeCurrentView;
	/**
	 * stopTrackTimer resets this to false and makes the time view visible again.
	 */
	boolean blinkVisible;

	private View trackInfoView;

	// Variables used to implement track info feature
	AudioItem trackInfoItem;
	/**
	 * Set in onPrepareDialog. Cancelling the progress dialog or destroying the activity cancels
	 * the fetch and clears this field.
	 */
	TrackInfoTask fetchTask;
	/**
	 * The last fetched track info fields. They are saved and restored across recreation, and
	 * onPrepareDialog shows each one or hides it when empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Read from the dialog's scroll view in onSaveInstanceState only while the dialog shows, and
	 * reapplied in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Cancelling the info dialog clears this, and onPrepareDialog fills the fields only while it
	 * is true.
	 */
	boolean showingTrackInfo;

	// Blinks the elapsed time while paused.
	RepeatingTask trackTimer = new RepeatingTask(new Radio16470BlinkRunnable(this));

	/**
	 * Runs updateProgress, which posts this runnable again one second later while playing. The
	 * removeCallbacks before each post keeps at most one copy pending.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	/**
	 * Each is non-null exactly while registered: onStart creates and registers it, and onStop
	 * unregisters it and sets it to null.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

  //*** Code to configure player ***//

	final void expandPlaylist() {
		// The PlaylistManager builds the expanded playlist from these resource arrays and answers
		// with PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.EXPAND", null, this, Radio16470_PlaylistManager.class);
		// Unlike the fixed playlist in onCreate, this builder sets no resources; the resource ids
		// travel to the manager as extras instead.
		Playlist initialPlaylist = new PlaylistBuilder(this)
			.setPath("Radio16470/radio_playlist_232196_248677_16470")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(PlaylistMode.SEQUENTIAL)
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", initialPlaylist);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16470_track_files);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16470_track_titles);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio16470_track_descriptions);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio16470_track_types);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16470_playlist.json");
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	/**
	 * Writes to the same file name that the LOAD request in onCreate reads. onStop calls this for
	 * expandable playlists.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.SAVE", null, this, Radio16470_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16470_playlist.json");
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use; afterwards it only swaps the adapter's playlist, so the
	 * list keeps the same adapter.
	 */
	private void refreshListAdapter() {
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16470));
		} else {
			adapter.setPlaylist(playlist);
		}
	}

	/**
	 * True only when the service is bound and its playlist is this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Ignores positions outside the playlist and does nothing before the service is connected.
	 * Otherwise it sets the chosen track, hands the playlist to the service and sends the play
	 * action; for example, tapping row 3 sends TRACK_INDEX 3.
	 */
	private void playTrack(int position) {
		if (playlist != null && audioService != null && playlist.hasIndex(position)) {
			playlist.setCurrentTrack(position);
			audioService.setPlaylist(playlist);
			audioService.refreshState();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", position);
			startService(intent);

			// The title is taken from the service again by the next updateProgress.
			trackTitleView = null;
			updateProgress();
		}
	}

	/**
	 * Both text setters look their view up lazily and do nothing when the layout lacks it.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}

	private void setTrackTitle(String title) {
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	/**
	 * Called on destroy, on stop and on each non-paused state, so the time view ends up visible
	 * after blinking.
	 */
	private void stopTrackTimer() {
		trackTimer.stop();
		blinkVisible = false;
		if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
	}

	void startTrackTimer() {
		trackTimer.start();
	}

	/**
	 * While the service plays this playlist, progressUpdater runs this again after 1000 ms. A
	 * position of -1 is shown as "0:00".
	 */
	final void updateProgress() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				setTimeText(time != -1 ? TimeFormatter.format(time) : "0:00");
				// Reschedules only while playing, so the one-second loop ends by itself on pause
				// or stop. onStop also removes any pending post.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			// The buttons are refreshed even when the service has no current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	// The pause button is shown only while this activity's playlist plays; otherwise play is shown.
	private void updatePlayPauseButtons(boolean playing) {
		boolean mainActive = playing && isPlayingPlaylist();
		if (playButton != null) playButton.setVisibility(mainActive ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(mainActive ? View.VISIBLE : View.GONE);
	}

  //*** Code to implement onClick method of OnClickListener ***//

	@Override
	public void onClick(View v) {
		// Clicks that arrive before the service connects are ignored.
		if (v == null || audioService == null) return;
		int id = v.getId();
		if (id == R.id.play) {
			// The service is handed this playlist, so it plays this list from its current track.
			audioService.setPlaylist(playlist);
			audioService.refreshState();
			Intent intent = new Intent(audioService.getPlayAction());
			// A null playlist asks for index 0.
			intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrack() : 0);
			// This is the same player type that the bind intent in onStart carries.
			intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			startService(intent);
			Analytics.trackEvent("Radio", "Play", "Radio16470");
		} else if (id == R.id.pause) {
			// Pause and stop go to the service without checking whether it plays this playlist.
			startService(new Intent(audioService.getPauseAction()));
		} else if (id == R.id.stop) {
			startService(new Intent(audioService.getStopAction()));
		}
	}

  //*** Code to implement onContextItemSelected method of OnContextItemSelected activity ***//

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position, and group 6 is Track info.
		if (item.getGroupId() == 6 && playlist != null && playlist.hasIndex(item.getItemId())) {
			trackInfoItem = playlist.getItem(item.getItemId());
			// onPrepareDialog for the progress dialog starts the fetch for trackInfoItem.
			showDialog(DIALOG_TRACK_INFO_PROGRESS);
			return true;
		}
		return super.onContextItemSelected(item);
	}

  //*** Code to implement onCreate method of Activity ***//

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the track-info state after recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		}

		// Inflate audio controls against list activity.
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			stub.inflate();
		}

		// Setup button listeners.
		playButton = (ImageButton)findViewById(R.id.play);
		// Each button is null-checked, so a controls layout without one still works.
		if (playButton != null) playButton.setOnClickListener(this);
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.init(this);

		ListView listView = getListView();
		// Long presses on rows reach onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio16470_background_image);
		}

		// An expandable playlist is loaded through the PlaylistManager (its answer arrives in
		// PlaylistManagerReceiver); a fixed one is built from the resource arrays right away.
		playlistExpandable = Playlist.isExpandable(this, R.array.Radio16470_track_types, R.array.Radio16470_track_files);
		// While a load is already running, no new request is sent, and playlist stays null until
		// the manager's broadcast arrives.
		if (!Radio16470_PlaylistManager.isLoading(this)) {
			if (playlistExpandable) {
				Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.LOAD", null, this, Radio16470_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16470_playlist.json");
				// The saved file's maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
				startService(intent);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath("Radio16470/radio_playlist_232196_248677_16470")
					.setResources(this, R.array.Radio16470_track_files, R.array.Radio16470_track_titles, R.array.Radio16470_track_descriptions, R.array.Radio16470_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(PlaylistMode.SEQUENTIAL)
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter();
			}
		}

		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

  //*** Code to implement onCreateContextMenu method of Activity ***//

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Track info answers from the stream's status page, so it is offered on live items.
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		if (playlist != null && playlist.hasIndex(position)) {
			AudioItem item = playlist.getItem(position);
			menu.setHeaderTitle(item.getTitle());
			if (item.getMode().isLive()) {
				// Group 6 with the position as item id is exactly what onContextItemSelected
				// decodes.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}

  //*** Code to implement onCreateDialog method of Activity ***//

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_TRACK_INFO) {
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields and
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK cancels rather than dismisses, so the cancel listener below clears
						// showingTrackInfo for both OK and back.
						dialog.cancel();
					}
				}
			);
			builder.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}
			);
			dialog = builder.create();
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling drops the pending fetch, whose listener would show the result.
						if (fetchTask != null) {
							fetchTask.cancel(true);
							fetchTask = null;
						}
						// Clearing the item also keeps onSaveInstanceState from saving the
						// cancelled item.
						trackInfoItem = null;
					}
				}
			);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The paused time's blinking ends with the screen.
		stopTrackTimer();

		// A pending track info fetch is cancelled, because its listener calls back into this activity.
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		// onStop has already unbound, so this only drops the references to the service and the
		// item.
		trackInfoItem = null;
		audioService = null;
	}

  //*** Code to implement onListItemClick method of ListActivity ***//

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// When the service is not connected, playTrack ignores the click, but the event is still
		// logged.
		playTrack(position);
		Analytics.trackEvent("Radio", "Play", "Radio16470");

		super.onListItemClick(l, v, position, id);
	}

  //*** Code to implement onPrepareDialog method of Activity ***//

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) textView.setText(trackInfoTitle);
				else textView.setText(getString(R.string.no_title));
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
				// Reapplies the saved scroll offset, which is 0 by default.
				trackInfoView.findViewById(R.id.scrollview).scrollTo(0, trackInfoScrollY);
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			// A live item's track info is its stream's status; Radio16470TrackInfoListener shows it.
			AudioItem item = trackInfoItem;
			if (item != null && item.getMode().isLive()) {
				// The handle is kept in fetchTask, so cancelling the dialog or destroying the
				// activity can stop the fetch.
				StreamInfoTask streamInfoTask = new StreamInfoTask(new Radio16470TrackInfoListener(this, item));
				fetchTask = streamInfoTask;
				// StreamInfoTask adds "/7.html" to this URI; for example, a stream URL ending in
				// ":8000" is fetched at ":8000/7.html".
				streamInfoTask.execute(item.getUri());
			}
		}
	}

	// A field's heading, divider line and text are shown together, or hidden when the value is empty.
	private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
		int visibility = (value != null && value.length() > 0) ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView)trackInfoView.findViewById(textId);
		textView.setText(value);
		textView.setVisibility(visibility);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The item is saved even when it is null. The scroll offset is read from the live view
		// only while the dialog shows; otherwise the last stored value is saved.
		outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
		}
		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Bind to the audio service.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
			intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if it is not running, and
			// audioServiceConnection receives the binding.
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered here and unregistered in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");
			// With CATEGORY_DEFAULT in the filter, broadcasts that carry that category still
			// match.
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, audioIntentFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, playlistIntentFilter);
		}

		// Brings the controls up to date with playback that changed while the screen was stopped;
		// without a connected service this does nothing.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is already saving.
		if (playlistExpandable && playlist != null && !Radio16470_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// The service is unbound if a connection was made or is still pending.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Stops the blinking and the progress loop while the screen is invisible. It also forgets
		// the title view, so updateProgress in onStart rewrites the title.
		stopTrackTimer();
		if (timeCurrentView != null) timeCurrentView.removeCallbacks(progressUpdater);
		trackTitleView = null;
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Reads and updates the activity's fields directly. It is registered only between onStart
		 * and onStop.
		 */
		final Radio16470 radio;

		public AudioServiceReceiver(Radio16470 context) {
			radio = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Another screen's playback never changes these controls.
			if (!radio.isPlayingPlaylist()) return;

			if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
				// Enum valueOf throws on a missing or unknown state name.
				PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE"));
				switch(state) {
				case Preparing:
					// While preparing, the new title shows and the pause button already appears.
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
					radio.updatePlayPauseButtons(true);
					radio.stopTrackTimer();
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					radio.stopTrackTimer();
					radio.setTrackTitle("");
					break;
				case Playing:
					radio.updateProgress();
					radio.updatePlayPauseButtons(true);
					radio.stopTrackTimer();
					break;
				// The elapsed time blinks only while paused.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTrackTimer();
					break;
				default:
					break;
				}

				// The list is redrawn after any state change, so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing extra is shown as position 0.
				int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
				radio.setTimeText(TimeFormatter.format(position));
			} else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
				if (title == null || title.length() == 0) {
					title = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(title);
			} else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// A null message leaves the current title in place.
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Holds the activity and sets its playlist field directly; registered only between onStart
		 * and onStop.
		 */
		final Radio16470 radio;

		public PlaylistManagerReceiver(Radio16470 context) {
			radio = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// No saved playlist was loaded, so it is expanded from resources instead; that answer
			// comes back here as PLAYLIST_EXPANDED.
			if ("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				radio.expandPlaylist();
				return;
			}
			Playlist playlist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				// PLAYLIST_LOADED or PLAYLIST_EXPANDED: the list shows the new playlist. When the
				// service already plays this playlist, the list and controls follow the service's.
				if (radio.audioService != null && playlist.isSamePlaylist(radio.audioService.getPlaylist())) {
					playlist = radio.audioService.getPlaylist();
				}
				radio.playlist = playlist;
				radio.refreshListAdapter();
				radio.updateProgress();
				// If the service is already paused on this playlist, the time starts blinking
				// again.
				if (radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
					radio.startTrackTimer();
				}
			}
		}
	}
}
