/*
 * Shows a radio playlist as a list with play, pause and stop controls, binding to a playback
 * service and listening to its broadcasts to keep the title, elapsed time and buttons in step. The
 * playlist is either built at once from resource arrays or, when those arrays mark it expandable,
 * loaded or expanded by a playlist manager service whose replies arrive in PlaylistManagerReceiver
 * and replace the playlist field. List clicks, the context menu and the options menu become
 * intents started on the playback, cache and ringtone services. Track info, refresh state and
 * status text survive recreation through the saved instance bundle, while scroll position and
 * modes go to shared preferences. onStart binds the service and registers three receivers and
 * onStop undoes both and saves an expandable playlist, so the pair must stay balanced.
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

public class Radio16433 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * A value of -1 means the theme has not been looked up yet; onCreate fills it from MenuHelper
	 * once, and it is later passed to MenuHelper.getAppName when share text falls back to the app
	 * name.
	 */
	int themeId = -1;

	/**
	 * Content view of track info dialog 2, inflated in onCreateDialog and filled in
	 * onPrepareDialog; it stays null until that dialog is first created, and both users check for
	 * that.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the dialog's scroll view, refreshed in onSaveInstanceState only while the
	 * dialog is showing and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The six trackInfo strings feed the track info dialog: a null or empty value hides its
	 * heading, divider and text in onPrepareDialog, and all six are saved and restored under
	 * matching bundle keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Must be true for onPrepareDialog to fill dialog 2; it is also saved across recreation, and
	 * when set it makes onCreate ask the manager for the saved playlist with no age limit.
	 */
	boolean showingTrackInfo;

	/**
	 * Item whose details are being looked up; it is set before showDialog(3) so onPrepareDialog
	 * knows what to fetch, and cleared when an asset cannot be opened or the activity is
	 * destroyed.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running lookup, kept so onDestroy can cancel it; it holds a stream, asset or remote
	 * metadata task depending on the item.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Last text given to setTrackTitle, kept so it can be saved and reapplied after recreation and
	 * compared with the no-track string by AudioServiceReceiver.
	 */
	String statusText;

	/**
	 * Carries the list view's state from onRestoreInstanceState to onResume, where it is applied
	 * once and cleared.
	 */
	private Parcelable listState;

	/**
	 * Set by the playback connection once bound; it is null before binding and after onDestroy, so
	 * each use checks it first.
	 */
	AudioService audioService;
	/**
	 * Together with serviceBinding this keeps onStart from binding twice and lets onStop unbind
	 * both after a completed bind and while one is still pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows it and showRefreshProgress then clears the flag. It is also saved so a pending spinner
	 * survives recreation.
	 */
	private boolean refreshProgressShowing;
	/**
	 * True when the resource arrays describe a playlist that the manager service must load or
	 * expand; it also decides whether onStop asks the manager to save the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed; it follows
	 * playlistExpandable when onCreate computes it.
	 */
	private boolean needRefreshAction;
	/**
	 * These flags gate both the entries added in onCreateContextMenu and their handling in
	 * onContextItemSelected; with the initial values only sharing is offered, and the share action
	 * provider is removed from the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;

	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false at the end of onPause.
	 */
	private boolean configChanging;

	/**
	 * Playlist shown in the list and handed to the playback service; the manager receiver replaces
	 * it wholesale when a loaded or expanded playlist arrives.
	 */
	Playlist playlist;
	/**
	 * When this is null the cache actions fall back to intents started on the cache service, and
	 * isCached answers false.
	 */
	AudioCacheService audioCacheService;
	AudioCacheStore cacheStore;
	boolean cacheBound;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerMode playerType = PlayerMode.STREAM;
	/**
	 * A single Toast reused by showToast, so quick repeated presses replace the text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;

	private ImageView backgroundView;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask16433 cacheSyncTask;

	/**
	 * Added to each adapter position in the click and context menu handlers to get a playlist
	 * index; with an offset of 2, adapter position 3 maps to playlist index 5.
	 */
	private int listOffset;

	/**
	 * Created when the activity is constructed and used to post track info fallback and error
	 * runnables instead of running them inside onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new Radio16433PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio16433CacheConnection(this);
	/**
	 * Repeating task that drives the blinking of the paused time; started for the Paused state and
	 * stopped by stopProgressTimer.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new Radio16433BlinkTask(this));
	Runnable updateTimeRunnable = new Radio16433ProgressUpdater(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
				
		// Swaps the stub's layout for the radio controls before inflating; with View.NO_ID as the
		// inflated id the inflated view keeps the id from its own layout, so the later
		// findViewById calls for play, pause and stop can find its buttons.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			
			// If inflation gives nothing back the stub is hidden rather than leaving an empty
			// placeholder.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each lookup only runs while the field is null, and a button missing from the layout is
		// simply skipped; this activity is the click listener, so onClick dispatches by view id.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);

		// The theme is looked up only once; a value already set is kept.
		if (themeId == -1) {
			this.themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar);
			MenuHelper.applyTheme(themeId);
		}

		ListView listView = getListView();
		this.registerForContextMenu(listView);

		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null) {
			backgroundView.setImageResource(R.drawable.radio16433_background_image);
		}

		// Restores track info and refresh state before the playlist branch below, because
		// showingTrackInfo and trackInfoItem decide the maximum age, and the restored
		// playlistExpandable is kept when the manager is still loading.
		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState;
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = bundle.getParcelable("GettingTrackInfo");

			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			// Puts the last status text back on the title view right away, before any service
			// state arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshProgressShowing = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// When the manager service is not already loading, the playlist source is decided afresh:
		// expandable arrays are requested from the manager, which replies by broadcast, and
		// otherwise the playlist is built here at once.
		if (!Radio16433_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio16433_track_types, R.array.Radio16433_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Passed to the manager as the maximum age in milliseconds of the saved playlist
				// file; 86,400,000 ms is 24 hours.
				long maxAge = 86400000;

				// A pending track info request needs the saved playlist whatever its age
				if (showingTrackInfo || trackInfoItem != null) {
					maxAge = 0;
				}

				// The manager answers with PLAYLIST_LOADED, which installs the playlist, or
				// PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
				Intent expandIntent = new Intent("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.LOAD", null, this,
						Radio16433_PlaylistManager.class);
				expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16433_playlist.json");
				expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(expandIntent);
			} else {
				// The built playlist uses the current playlist mode, which falls back to
				// SEQUENTIAL here because neither the playlist nor the service exists yet.
				playlist = new PlaylistBuilder(this).setPath("Radio16433/radio_playlist_232196_248677_16433")
						.setResources(this, R.array.Radio16433_track_files, R.array.Radio16433_track_titles,
								R.array.Radio16433_track_descriptions, R.array.Radio16433_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start recomputes the flags from the arrays and a
			// recreation keeps the restored ones.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio16433_track_types, R.array.Radio16433_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner is shown, or queued through refreshProgressShowing if the menu is not
			// built yet, so an expansion in progress stays visible.
			if (Radio16433_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Lets the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onActivityCreated(this);
		ThemeHelper.apply(this);
	}

	/**
	 * Creates the adapter on the first call and later only swaps the playlist into the existing
	 * one, then scrolls to the row and pixel offset that savePlaybackPosition stored; with nothing
	 * stored it goes to row 0 at offset 0.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16433));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int position = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHelper.onActivityBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands this playlist to the service first so the intent's track index refers
				// to it; without a playlist index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshState();

					Intent startIntent = new Intent(audioService.getPlayAction());
					startIntent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentTrack() : 0);
					startIntent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
					startService(startIntent);
					Analytics.trackEvent("Radio", "Play", "Radio16433");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPrevAction()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction()));
				} else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL counts as on, so
				// the press turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first press asks for ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items carry the adapter position as their item id and an action code as their group id,
		// set in onCreateContextMenu, so the id is shifted by listOffset into a playlist index
		// before the switch.
		int selectedIndex = item.getItemId();
		// An id of -1 carries no row and goes straight to the superclass.
		if (selectedIndex != -1) {
			selectedIndex += listOffset;

			switch (item.getGroupId()) {
			case 1: // ringtone
				// The enable flags are checked again here, so an entry that was not offered does
				// nothing even if its group id arrives.
				if (ringtoneEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							// An empty text, as for an item with neither title nor URI, falls back
							// to the listening-to string followed by the app name.
							String text = buildTrackText(audioItem);
							if (text.length() == 0) {
								String s = MenuHelper.getAppName(this, themeId);
								text = this.getString(R.string.listening_to) + " " + s;
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				// Stores the item and shows progress dialog 3; its onPrepareDialog starts the
				// lookup, whose callbacks take it from there.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						if (audioItem.getMode().isLive()) {
							trackInfoItem = audioItem;
							showDialog(3);
						} else {
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
				}
				break;
			case 16: // pause
				// Pause and stop act only when the service holds this exact playlist and the
				// chosen row is its current track; autoplay is switched off first.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentTrack(selectedIndex)) {
					audioService.refreshState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction()));
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentTrack(selectedIndex)) {
					audioService.refreshState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction()));
				}
				break;
			// Groups 14 and 15 both play the chosen row.
			case 14: // play
			case 15:
				playTrack(selectedIndex);
				Analytics.trackEvent("Radio", "Play", "Radio16433");
				break;
			case 11: // download and play
				// Live items are never downloaded. With the cache service bound the download is
				// asked for directly, otherwise by intent; the direct call's last argument matches
				// the intent's AUTOPLAY extra, true here and false for download only.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getMode().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.trackEvent("Radio", "Play", "Radio16433");
						}
					}
				}
				break;
			case 12: // download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getMode().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13: // cancel download
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 18: // stop if current, then remove from cache
				// If the row is the service's current track, playback is reset before its cache
				// progress is set to 0; otherwise only the progress is reset, which needs the
				// cache service. The list is redrawn whenever either branch ran.
				if (audioService != null && playlist != null) {
					boolean removed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedIndex)) {
						audioService.refreshState();
						audioService.setAutoPlay(false);
						audioService.resetPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
						}
						removed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
						removed = true;
					}

					if (removed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete from cache
				// Deletion goes to the bound cache service or, failing that, to a DELETE intent
				// carrying the item's URI.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown group ids return the superclass's answer; every handled group returns true.
			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Needs mounted external storage, a playlist, an index within it and a non-live item; each
	 * failed check shows its own toast instead of starting the service, which gets the item, the
	 * playlist folder and the RingtoneManager type.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.hasIndex(index)) {
					audioItem = playlist.getItem(index);
				}

				if (audioItem != null) {
					if (!audioItem.getMode().isLive()) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException, so callers must pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast relies on the menu coming from the list view registered in onCreate, whose info
		// carries the adapter position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int adapterIndex = info.position;
		int index = adapterIndex + listOffset;

		// Rows outside the playlist get no entries at all; each entry's group id is the action
		// code and its item id is the adapter position that onContextItemSelected reads back.
		if (playlist != null && playlist.hasIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry is added only when the item exists, and the header then
				// shows its title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider sap = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				// Gives the provider its own history file for ranking share targets.
				sap.setShareHistoryFileName("share_history.xml");

				Intent shareIntent = createShareIntent();
				sap.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		MenuHelper.addCommonItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressShowing) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the spinner on the refresh item when the menu exists; otherwise it records the request
	 * in refreshProgressShowing so onCreateOptionsMenu can show it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressShowing = false;
		} else {
			refreshProgressShowing = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a request made before the menu existed
	 * is dropped too.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshProgressShowing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioService audioService = this.audioService;
		// The paused time's blinking ends with the screen.
		stopProgressTimer();

		// Cancelling with interruption stops a lookup whose callbacks would otherwise reach a
		// destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		this.audioService = null;

		// Clearing the image and background lets the large drawable be released with the activity.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int positionInList, long id) {
		int index = positionInList + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio16433");
		}

		super.onListItemClick(listView, view, positionInList, id);
	}

	/**
	 * Asks the manager service to expand a playlist built from the path only, passing the resource
	 * arrays, and to save the result; the reply comes as PLAYLIST_EXPANDED, or as an ERROR with
	 * ERROR_EXPANDING, and both hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.EXPAND", null, this,
				Radio16433_PlaylistManager.class);

		Playlist arrayPlaylist = new PlaylistBuilder(this).setPath("Radio16433/radio_playlist_232196_248677_16433")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		// When the playlist cannot be built the user is told and the list is rebound to the
		// current playlist.
		if (arrayPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", arrayPlaylist);
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16433_track_files);
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16433_track_titles);
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio16433_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio16433_track_types);
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16433_playlist.json");
			expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// Saves the scroll position before expanding, so updateListAdapter can return there
			// when the new playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;

			Analytics.trackEvent("Radio", "Refresh", "Radio16433");
			Analytics.logEvent("Radio", "Refresh", null);
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// This item shows the no-current-track toast and is reported as handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = MenuHelper.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be another
	 * object, then stores the enum name under PLAYLIST_MODE; commit writes at once. A null or
	 * empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		if (audioService != null) {
			Playlist p = audioService.getPlaylist();
			if (p != null) {
				p.setPlaylistMode(playlistMode);
			}
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service and the local playlist and stores its enum name under
	 * REPEAT_MODE in the same preferences as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Null or empty text is ignored; otherwise the shared toast is created on first use and shown
	 * with the new text.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The scroll position and playback state are saved on each pause, so they exist even if
		// the activity is killed afterwards.
		savePlaybackPosition();

		ActivityHelper.onActivityPaused();
		ActivityHelper.releaseResources();

		configChanging = false;
	}

	/**
	 * Stores the first visible row and its top pixel offset, 0 when the list has no children, plus
	 * the playback state name and current track; getPreferences is private to this activity.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		int top = -1;

		View view = getListView().getChildAt(0);
		top = (view == null ? 0 : view.getTop());

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Filling needs the dialog's view and showingTrackInfo; otherwise dialog 2 is shown as it
		// was last filled.
		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				// An empty title shows the no-title string instead of a blank line.
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					textView.setText(trackInfoTitle);
				} else {
					textView.setText(getString(R.string.no_title));
				}
			}

			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

			// Each metadata block follows one rule: a non-empty value shows heading, divider and
			// text, and a null or empty value hides all three.
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}

				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}

				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}

				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}

				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}

				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}

				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}

				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}

				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}

				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}

				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}

				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}

				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}

				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}

				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}

				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}

				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}

			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}

				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}

				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);

					// Posting defers the runnable until the scroll view's message queue runs,
					// after the visibility changes above have taken effect.
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Radio16433ScrollRunnable(this, scrollView));
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}

				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}

				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live items use a stream info task on the URI, assets are opened from the app's
			// assets under the playlist folder, and other items use a remote metadata task; each
			// task is stored so onDestroy can cancel it.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getMode().isLive()) {
					trackInfoItem = audioItem;
					Radio16433TrackInfoCallback callback = new Radio16433TrackInfoCallback(this, audioItem);
					StreamInfoTask trackInfoTask = new StreamInfoTask(callback);
					this.trackInfoTask = trackInfoTask;
					trackInfoTask.execute(new String[] { audioItem.getUri() });
				} else {
					trackInfoItem = audioItem;
					Radio16433MetadataCallback callback = new Radio16433MetadataCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetMetadataTask trackInfoTask = new AssetMetadataTask(callback);
						this.trackInfoTask = trackInfoTask;
						try {
							String filename = audioItem.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// With folder "music" and URI "a.mp3" the asset path is "music/a.mp3";
							// a null or empty folder leaves the URI as it is.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}

							AssetFileDescriptor afd = getAssets().openFd(filename);
							trackInfoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio16433TrackInfoFallback(this, audioItem));
							}
						}
					} else {
						RemoteMetadataTask trackInfoTask = new RemoteMetadataTask(callback);
						this.trackInfoTask = trackInfoTask;
						trackInfoTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// A missing item posts an error toast and logs the error event instead of starting
				// a task.
				if (handler != null) {
					handler.post(new Radio16433TrackInfoErrorToast(this));
				}

				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState work on the same views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new Radio16433DismissClickListener(this))
					.setOnCancelListener(new Radio16433DismissListener(this)).create();
			break;
		case 3: // progress while the track info loads
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener that takes the activity, for the
			// running lookup.
			progress.setOnCancelListener(new Radio16433CancelTaskListener(this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHelper.onActivityResumed(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		// The item is written only when set; onCreate then reads null for a missing key.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHelper.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		int themeId = this.themeId;
		playerType = PodcastPreferences.getPlayerMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			// BIND_AUTO_CREATE creates the service if it is not running; the connection sets
			// audioService and the bound flags.
			Intent startIntent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
			startIntent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// clears the field, so one start and stop pair registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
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
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updatePlaybackState();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * True when the service is bound and its playlist is the same as ours by isSamePlaylist;
	 * whether audio is playing is not checked here.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Refreshes the controls only when the service holds this playlist. A position of -1 is shown
	 * as 0:00, and while playing updateTimeRunnable is posted one second ahead on the time view.
	 */
	final void updatePlaybackState() {
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				// The title is reloaded only when the title view has been cleared, as playTrack
				// and onStop do, so an error text set later is not overwritten.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setElapsedTimeText(TimeFormatter.format(position));
				} else {
					setElapsedTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(updateTimeRunnable, 1000);
				}
			} else {
				setElapsedTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Shows exactly one of play and pause; a true argument still shows play when the service holds
	 * another playlist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlaylistPlaying();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current playlist to the manager service to be saved under the same file name that
	 * LOAD and EXPAND use.
	 */
	final void savePlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.SAVE", null, this,
				Radio16433_PlaylistManager.class);
		expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16433_playlist.json");
		expandIntent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
		startService(expandIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// No second save is started while the manager is already saving.
		if (playlistExpandable && !Radio16433_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind still in progress, since onStart sets serviceBinding before
		// bindService.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing the cached views makes the next updatePlaybackState look up the title again and
		// reapply it.
		trackTitleView = null;
		seekBar = null;

		// Drops the spinner and any pending spinner request, since the menu may be rebuilt before
		// the next start.
		hideRefreshProgress();

		ActivityHelper.onActivityStopped(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Builds the listening-to text with the title and a bracket of the non-empty album, artist and
	 * year, adding the URI for stream-title items; without a title it uses the URI, and with
	 * neither it returns an empty string. With title Song, artist Band, year 1999 and no album it
	 * gives listening-to Song (Band, 1999).
	 */
	private String buildTrackText(AudioItem audioItem) {
		String text = "";

		if (audioItem != null) {
			String listeningTo = getString(R.string.listening_to);

			String trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				text = listeningTo + " " + trackTitle;

				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				boolean albumValid = album != null && album.length() > 0;
				boolean artistValid = artist != null && artist.length() > 0;
				boolean yearValid = year != null && year.length() > 0;

				if (albumValid || artistValid || yearValid) {
					text += " (";

					if (albumValid) {
						text += album;

						if (artistValid) {
							text += ", " + artist;
						}

						if (yearValid) {
							text += ", " + year;
						}
					} else if (artistValid) {
						text += artist;

						if (yearValid) {
							text += ", " + year;
						}
					} else if (yearValid) {
						text += year;
					}

					text += ")";
				}

				if (audioItem.isStreamTitle()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += audioItem.getUri();
				}
			} else {
				String beingPlayed = audioItem.getUri();
				if (beingPlayed != null && beingPlayed.length() > 0) {
					text = listeningTo + " " + audioItem.getUri();
				}
			}
		}

		return text;
	}

	/**
	 * Prefers the service's now-playing text, ignoring the no-track string, then the local current
	 * item through buildTrackText, and finally the app name when the text is still empty.
	 */
	private Intent createShareIntent() {
		AudioService service = audioService;
		String text = "";

		if (service != null && service.hasCurrentTrack()) {
			String trackTitle = service.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to) + " " + trackTitle;
			}

			AudioItem audioItem = service.getCurrentItem();
			if (audioItem != null && audioItem.isStreamTitle()) {
				if (text.length() > 0) {
					text += " ";
				}

				text += audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentTrack() != -1) {
			text = buildTrackText(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			String s = MenuHelper.getAppName(this, themeId);
			text = this.getString(R.string.listening_to) + " " + s;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * statusText is recorded even when the view is not found, so the text can still be saved and
	 * restored.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The time view is looked up lazily and cached; when it is missing the text is dropped.
	 */
	void setElapsedTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Resets the seek bar to 0 and the time to 0:00, as for a stopped track.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setElapsedTimeText("0:00");
	}

	/**
	 * Stopping the blink also makes the time view visible again; nothing happens before the time
	 * view has been found.
	 */
	private void stopProgressTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise it checks
	 * that a file exists at the path the cache service gives for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track and state.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist. When the service has no
		// playlist, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Playlist.reset() runs before the comparisons below.
				Playlist.reset();
				// If the service already holds a playlist equal to ours, only the playback state
				// is copied. A different playlist leaves the service untouched.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's current index is kept when its item matches what the service
					// is playing; otherwise the new playlist is searched by item and then by URI.
					// If the service plays an item at index 6 of the new playlist, index 6 becomes
					// current there; -1 sets nothing.
					int index = servicePlaylist.getCurrentTrack();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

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
	 * Sets the local current track, then, if the row exists and the service is bound, hands over
	 * the playlist and starts the play action with the index.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}

		// The row is read through the adapter; a null row plays nothing, though the current track
		// above has already moved.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshState();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the title view makes updatePlaybackState fetch the new now-playing
				// text.
				trackTitleView = null;

				// Without a completed bind the play intent is also used to bind; otherwise the
				// controls are refreshed at once.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackState();
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio16433 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts are not handled.
		}
	}

	/**
	 * Relays playback service broadcasts to the activity held in radio.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio16433 radio;

		public AudioServiceReceiver(Radio16433 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service holds this activity's playlist, so
			// another playlist's events do not touch this screen.
			if (radio.isPlaylistPlaying()) {
				if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE");
					// The STATE extra must be the exact name of a PlaybackState constant, since
					// valueOf accepts nothing else.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state) {
					// Preparing shows the new title and the pause button, stops any blink and
					// resets the seek bar and time.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}

						radio.updatePlayPauseButtons(true);
						radio.stopProgressTimer();

						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}

						radio.setElapsedTimeText("0:00");

						break;

					case Stopped:
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopProgressTimer();

						// Stopping clears the title unless it already shows the no-track string.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}

						break;

					// Playing resyncs title, time and buttons from the service and stops any blink
					// from a pause.
					case Playing:
						radio.updatePlaybackState();
						radio.updatePlayPauseButtons(true);
						radio.stopProgressTimer();

						break;

					// Paused shows play and starts the blink of the elapsed time.
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startProgressTimer();

						break;

					default:
						break;
					}

					// The list is redrawn after each state change so rows can show the new state.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text follows the position even when no seek bar has been found.
					if (radio.seekBar != null) {
						int progress = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(progress);

						radio.setElapsedTimeText(TimeFormatter.format(progress));
					}
					else {
						int progress = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
						radio.setElapsedTimeText(TimeFormatter.format(progress));
					}
				} else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String playingText = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
					// An empty text shows the no-track string; a real text while stopped blanks
					// the title unless it already shows no-track.
					if (playingText == null || playingText.length() == 0) {
						playingText = radio.getString(R.string.no_track);
					}
					else if (radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						playingText = "";
					}

					radio.setTrackTitle(playingText);
				} else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
					// An error message replaces the title; a broadcast with no message changes
					// nothing.
					String errorText = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
					if (errorText != null) {
						radio.setTrackTitle(errorText);
					}
				}
			}
		}
	}

	/**
	 * Handles the manager service's replies and installs loaded or expanded playlists into the
	 * activity.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio16433 radio;

		public PlaylistManagerReceiver(Radio16433 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist is replaced, so it compares the service's
				// playlist with the old one; a service with no playlist counts as holding ours.
				boolean playlistBeingPlayed = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				// A loaded playlist starts with repeat off and keeps the current playlist mode,
				// then is synced to the service, shown, and saved back through the manager.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist loaded = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
				if (loaded != null) {
					radio.playlist = loaded;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					radio.savePlaylist();

					if (playlistBeingPlayed) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}

					radio.updatePlaybackState();

					// When the service is paused on this playlist, the blink is restarted since
					// the state broadcast may have come earlier.
					if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
						radio.startProgressTimer();
					}
				}
			}
			else if ("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist to load, the playlist is expanded from the resources
				// instead.
				radio.expandPlaylist();
			}
			else if ("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Installs the expanded playlist like a loaded one but without saving it here,
				// since the expand request already asked the manager to save.
				boolean playlistBeingPlayed = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist expanded = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
				if (expanded != null) {
					radio.playlist = expanded;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());

					if (playlistBeingPlayed) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}
				}

				// The spinner is hidden even when the broadcast carries no playlist.
				radio.hideRefreshProgress();
			}
			else if ("com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must be the exact name of a PlaylistStatus constant; only
					// ERROR_EXPANDING hides the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio16433 radio;

		public SetRingtoneReceiver(Radio16433 activity) {
			this.radio = activity;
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
