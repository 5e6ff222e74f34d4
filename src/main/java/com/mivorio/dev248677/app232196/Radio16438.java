/*
 * Shows a radio playlist in a list with play, pause and stop controls and drives playback through
 * a bound audio service, with an optional audio cache service for downloads. In onCreate the
 * playlist is either built straight from resource arrays or requested from the playlist manager
 * service; the manager answers with broadcasts that PlaylistManagerReceiver turns into a new
 * playlist, which is attached to the audio service and pushed into the list adapter. onStart binds
 * the audio service and registers three receivers, and onStop undoes both and saves an expandable
 * playlist. Playback state broadcasts reach AudioServiceReceiver, which updates the title, elapsed
 * time, buttons and rows, but only while the service plays this activity's playlist. Track info
 * runs in two steps: a progress dialog whose preparation starts a fetch task, then an info dialog
 * filled from the trackInfo fields.
 */
package com.mivorio.dev248677.app232196;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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
 * Acts as the click listener for the transport buttons wired in onCreate, and as a list activity
 * whose rows come from PlaylistAdapter over the field playlist.
 */
public class Radio16438 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Managed dialog ids. DIALOG_TRACK_INFO_PROGRESS is shown first and starts the metadata fetch
	 * when prepared; a successful fetch then shows DIALOG_TRACK_INFO.
	 */
	private final static int DIALOG_ABOUT = 0;
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_TRACK_INFO_PROGRESS = 3;
	
	/**
	 * Keys for the fetched track-info strings. They are written in onSaveInstanceState and read in
	 * onCreate, so the info dialog can be filled again after the activity is recreated.
	 */
	private final static String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	
	/**
	 * BUNDLE_TRACK_INFO_ITEM holds the item whose info was being fetched; finding it in the saved
	 * state tells onCreate that a fetch was in progress.
	 */
	private static final String BUNDLE_LIST_STATE = "listState";
	private static final String BUNDLE_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_PROGRESS_STARTED = "StartProgressWhenActionReady";
	private static final String BUNDLE_SHOW_REFRESH_BUTTON = "NeedRefreshAction";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";

	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once from MenuHelper, and
	 * it is later used to get the app name for the default share text.
	 */
	int themeId = -1;
	private PlayerMode streamType = PlayerMode.STREAM;


	// Variables used for Share feature
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action bar item. Sharing a single track
	 * stays available from the context menu while shareEnabled is true.
	 */
	private boolean shareVisible = false;
	
	// Variables used for set as ringtone feature.
	private boolean ringtoneEnabled = false;
	/**
	 * These flags control both whether onCreateContextMenu adds the matching entries and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop; the null
	 * check in onStart keeps it from being registered twice.
	 */
	private SetRingtoneReceiver setRingtoneReceiver = null;

	// Variables used for download and cache feature.
	boolean cacheEnabled = false;
	/**
	 * Set by audioCacheServiceConnection. While it is null, the download and cancel actions send
	 * intents instead of calling the service directly.
	 */
	AudioCacheService audioCacheService = null;
	boolean audioCacheReady;
	
	/**
	 * The playlist shown in the list. onCreate builds it directly for a playlist that cannot be
	 * expanded; otherwise it is replaced by the one carried in the manager's loaded or expanded
	 * broadcasts.
	 */
	Playlist playlist;
	
	/**
	 * Added to every adapter position to get a playlist index. It stays 0 in this class, so list
	 * rows and playlist indexes match one to one.
	 */
	private int positionOffset;
	
	/**
	 * A single Toast is reused, so a new message replaces the one still on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Non-null only while the options menu exists and needRefreshAction is set. progressRequested
	 * keeps a spinner request made before the menu existed, so onCreateOptionsMenu can apply it
	 * later.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressRequested;
	private boolean needRefreshAction;
	
	private boolean playlistExpandable;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	// Control information for audio library
	AudioService audioService = null;
	/**
	 * serviceBound is true after onServiceConnected. serviceBinding is true from bindService until
	 * the connection arrives. Together they stop onStart from binding twice and tell onStop
	 * whether unbindService is needed.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Mirror of the title line. It is saved across recreation and set again on the title view once
	 * the service connects.
	 */
	String statusText;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
    
	/**
	 * Inflated in onCreateDialog and kept so that onPrepareDialog and onSaveInstanceState can
	 * reach the dialog's fields and scroll view.
	 */
	private View trackInfoView;
	
	// Variables used to implement track info feature
	TrackInfoTask trackInfoTask;
	/**
	 * trackInfoItem is the item whose info is being fetched. fetchTask is the running fetch, kept
	 * so that cancelling the progress dialog or onDestroy can stop it.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask fetchTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the description area. It is read in onSaveInstanceState and applied again
	 * after onPrepareDialog has laid out the info dialog.
	 */
	int trackInfoScrollY;
	/**
	 * True while the info dialog is meant to be visible; its cancel listener clears it. onCreate
	 * passes a max age of 0 to the playlist load when this is set.
	 */
	boolean showingTrackInfo;

	// Handler used to post UI updates.
    private final Handler handler = new Handler();
    
  //*** Code to implement service connection for the audio player ***//
    
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// The cast to LocalBinder assumes the service runs in this process and returns its local
		// binder.
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get and keep a reference to the service.
            audioService = (AudioService)((LocalBinder)service).getService();
            serviceBound = true;
            serviceBinding = false;
            
            // The title view may be new after recreation, so the saved status text is applied
            // again once the service is available.
            if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
            
            // Update UI if necessary.
            updateProgress();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        // Runs when the service process goes away. Clearing both flags lets the next onStart bind
        // again, and dropping statusText keeps an old title from being restored on reconnect.
        public void onServiceDisconnected(ComponentName name) {
        	audioService = null;
        	serviceBound = false;
        	serviceBinding = false;
        	
        	statusText = null;
         }
    };
	
	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
		// Marks the cache as ready and redraws the rows so they can show what is downloaded.
		public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
			audioCacheReady = true;
			
			BaseAdapter adapter = (BaseAdapter)getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
        }

        // Clearing the reference sends later downloads and cancels through the intent fallback
        // paths.
        public void onServiceDisconnected(ComponentName className) {
        	audioCacheService = null;
			audioCacheReady = false;
        }
    };

	/**
	 * Toggles the elapsed-time view between visible and invisible each time the task repeats,
	 * which makes the time blink. It is started on a Paused broadcast and stopped on Preparing,
	 * Playing and Stopped.
	 */
	RepeatingTask trackTimer = new RepeatingTask(
		new Runnable() {
			@Override
			public void run() {
				// Blink the elapsed time while paused.
				if (timeCurrentView != null) {
					if (timeCurrentView.getVisibility() == View.VISIBLE) {
						timeCurrentView.setVisibility(View.INVISIBLE);
					} else {
						timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	);
	
	/**
	 * Posted with a one-second delay from updateProgress while the service is playing. Each run
	 * calls updateProgress again, which posts it again, so the time text refreshes once per second
	 * until playback stops or the playlist no longer matches the service.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};
	
  //*** Code to configure player ***//
	
	final void expandPlaylist() {
		// Asks the playlist manager to expand the playlist from the track resource arrays and save
		// the result to the JSON file. The answer comes back as a PLAYLIST_EXPANDED or ERROR
		// broadcast, and both hide the spinner started here. If the builder returns null, a toast
		// is shown and the adapter is rebound to the current playlist.
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.action.EXPAND", null, Radio16438.this, Radio16438_PlaylistManager.class);

		Playlist initialPlaylist = new PlaylistBuilder(this)
			.setPath("Radio16438/radio_playlist_232196_248677_16438")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (initialPlaylist != null) {
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", initialPlaylist);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16438_track_files);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16438_track_titles);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio16438_track_descriptions);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio16438_track_types);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16438_playlist.json");
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Picks the mode in priority order: the activity's playlist, then the service's playlist, then
	 * SEQUENTIAL. Before any playlist is loaded and while the service is not yet bound, this
	 * returns SEQUENTIAL.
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
	 * Sends the current playlist to the manager to be written to the JSON file. It is called from
	 * onStop for expandable playlists and after each PLAYLIST_LOADED broadcast.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.action.SAVE", null, Radio16438.this, Radio16438_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16438_playlist.json");
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * The adapter is created the first time and afterwards only gets the new playlist, so the list
	 * keeps its adapter across reloads. The passed view serves only as a null check.
	 */
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16438);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	/**
	 * True only when the service is bound and its playlist counts as the same as this one. Prev
	 * and next routing, progress updates and the whole AudioServiceReceiver depend on this.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	// Whether a downloaded copy of the given URI exists in the cache.
	boolean isDownloaded(String uri) {
		// False when the cache service is unbound or the URI is null or empty. Otherwise it checks
		// whether the cache's path for that URI exists as a file.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	// Hands the playlist to the service, keeping the current track if the service plays the same playlist.
	private void attachPlaylist(Playlist newPlaylist) {
		// Nothing happens if the service is unbound or the new playlist is null. If the service
		// has no playlist, the new one is handed over directly, without any track or state carried
		// across.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
		    if (currentPlaylist != null) {
		    	Playlist.reset();
		    	
	    		// When the service already holds an object equal to the activity's playlist, only
	    		// the playback state is copied. A service playing a different playlist is left
	    		// untouched by the return below.
	    		if (!currentPlaylist.isEqualTo(playlist)) {
	    			if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
	    				// Current playlist is different; leave the service alone.
	    				return;
	    			}
    				// Carries the playing track over to the new list. It starts from the service
    				// playlist's current index; if that is -1 or no longer matches the service's
    				// current item, it looks the item up in the new list, first as an item and
    				// then by URI. For example, a track playing at index 3 that sits at index 5
    				// after expansion moves the pointer to 5.
    				int index = currentPlaylist.getCurrentTrack();
    				if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
	    				AudioItem item = audioService.getCurrentItem();
	    				if (item != null) {
	    					index = newPlaylist.indexOf(item);
	    					if (index == -1) index = newPlaylist.indexOf(item.getUri());
	    				} else {
	    					index = -1;
	    				}
    				}
	    			// An index that is not found (-1) or out of range leaves the new playlist's
	    			// current track unchanged.
	    			if (newPlaylist.hasIndex(index)) {
	    				newPlaylist.setCurrentTrack(index);
	    			}
	    		}
	    		// Copying the service's state keeps a playing or paused status from looking
	    		// stopped in the new list.
	    		newPlaylist.setPlaybackState(audioService.getPlaybackState());
	    	}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshState();
		}
	}
	
	/**
	 * The mode is set on both the activity's and the service's playlist objects, since they may be
	 * separate instances. It is then saved as the enum name under PLAYLIST_MODE for later
	 * launches. A null or empty message, as used by the menu path, shows no toast.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		// Save for future launches. 
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Same pattern as applyPlaylistMode, except the service is told through setRepeatMode on the
	 * service itself, and the value is stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save for future launches. 
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Messages that are null or empty are dropped. The Toast is created empty once and then only
	 * has its text replaced.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The playlist's current track is set first so that the playlist handed to the service already
	 * points at the chosen row. With no bound service, the click only moves that pointer.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null) {
			// Tell the service to start.			
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshState();
				// Autoplay is turned off before the explicit play intent, and the intent names the
				// track index to start.
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view makes the next updateProgress set the title from
				// the service, because updateProgress sets the title only while this reference is
				// null.
				trackTitleView = null;
				// If the service is not bound yet, the activity binds with the same play intent;
				// progress updates then begin in onServiceConnected.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updateProgress();
				}
			}
		}
	}

    /**
     * The view is looked up lazily because onStop and recreation can leave the reference empty.
     */
    void setTimeText(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }
    
    /**
     * statusText is stored even when the view is missing, so the text can still be saved and
     * applied again later.
     */
    private void setTrackTitle(String title) {
    	statusText = title;
    	
    	if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Does nothing until the time view has been found. Forcing it back to VISIBLE stops the blink
     * from leaving the time hidden.
     */
    private void stopTrackTimer() {
    	if (trackTimer != null && timeCurrentView != null) {
    		trackTimer.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }
    
    void startTrackTimer() {
    	if (trackTimer != null) {
    		trackTimer.start();
    	}
    }
    
    /**
     * Puts the seek bar at 0 and the time at "0:00", as used by the Stopped state.
     */
    private void resetProgress() {
    	if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) seekBar.setProgress(0);
    	setTimeText("0:00");
    }

	/**
	 * With the menu item present, its action view is replaced by an indeterminate progress layout.
	 * Otherwise the request is kept in progressRequested, which onCreateOptionsMenu applies and
	 * onSaveInstanceState preserves.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a later menu creation does not show it
	 * again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		
		progressRequested = false;
	}
	
	/**
	 * Maps the three RingtoneManager types to their display strings. Any other value throws
	 * IllegalArgumentException; the callers here pass only those three constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {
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
	
	/**
	 * Checks in order that external storage is mounted, a playlist is attached, the position is
	 * valid and the item is not a live stream. Each failure shows its own long toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the type, and it reports back
	 * with broadcasts to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.hasIndex(position)) item = playlist.getItem(position);
				if (item != null) {
					if (!item.getMode().isLive()) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prefers the service's now-playing text when it has a current track, skipping the no_track
	 * placeholder, and appends the URI for items whose title is a stream title. Without a service
	 * track it describes the playlist's current item. If both give nothing, the text falls back to
	 * "listening to" plus the app name.
	 */
	private Intent buildShareIntent() {
		String now_playing_text = "";
		
		// Make sure we don't get the wrong track.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				now_playing_text = getString(R.string.listening_to) + " " + title;
			}
	
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isStreamTitle()) {
				if (now_playing_text.length() > 0) now_playing_text += " ";
				now_playing_text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrack() != -1) {
			now_playing_text = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		// If we didn't get a song name or URL, use default info.
		if (now_playing_text.length() == 0) {
			String title = MenuHelper.getAppName(this, themeId);
			now_playing_text = getString(R.string.listening_to) + " " + title;
		}
		
		Intent share_intent = new Intent(Intent.ACTION_SEND);
		share_intent.setType("text/plain");
		share_intent.putExtra(Intent.EXTRA_TEXT, now_playing_text);
		
		return share_intent;
	}
	
	/**
	 * Builds "listening to" plus the title, then any non-empty album, artist and year in
	 * parentheses, separated by commas. For example, title "Song", no album, artist "A" and year
	 * "1999" give "<listening_to> Song (A, 1999)". Without a title the URI is used instead. It
	 * returns an empty string for a null item, so callers can substitute a default.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String stream_info = "";
		
		if (item != null) {
			String now_playing_text = getString(R.string.listening_to);
	
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				stream_info = now_playing_text + " " + title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean bAlbum = album != null && album.length() > 0;
				boolean bArtist = artist != null && artist.length() > 0;
				boolean bYear = year != null && year.length() > 0;
				if (bAlbum || bArtist || bYear) {
					stream_info += " (";
					if (bAlbum) {
						stream_info += album;
						if (bArtist) {
							stream_info += ", " + artist;
						}
						if (bYear) {
							stream_info += ", " + year;
						}
					} else if (bArtist) {
						stream_info += artist;
						if (bYear) {
							stream_info += ", " + year;
						}
					} else if (bYear) {
						stream_info += year;
					}
					stream_info += ")";
				}
				if (item.isStreamTitle()) {
					if (stream_info.length() > 0) stream_info += " ";
					stream_info += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					stream_info = now_playing_text + " " + item.getUri();
				}
			}
		}
		
		return stream_info;
	}
	
	
	/**
	 * listTop is the pixel top of the first child, which is negative when that row is partly
	 * scrolled off. refreshListAdapter reads back only listIndex and listTop; the playback state
	 * name and current track are stored next to them.
	 */
	private void saveListPosition() {
		// Save position
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentTrack());
				}
				prefsEditor.commit();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before super, because the default back handling finishes the activity.
		ActivityHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}

  //*** Code to implement onClick method of OnClickListener ***//
	
    @Override
    public void onClick(View v) {
    	// Dispatches on the id of the clicked view, so one listener serves every control.
    	if (v != null) {
	    	int id = v.getId();
	    	if (id == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is handed to the service before the play intent, so
					// the service plays this list from its current track, or from track 0 when
					// there is no playlist. The player type extra matches the value used when
					// binding in onStart.
					audioService.setPlaylist(playlist);
					
					audioService.refreshState();
					Intent intent = new Intent(audioService.getPlayAction());
					int trackIndex = (playlist != null) ? playlist.getCurrentTrack() : 0;
					intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
					startService(intent);
					
					Analytics.trackEvent("Radio", "Play", "Radio16438");
				}
	    	} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
	    	} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
	    	} else if (id == R.id.prev) {
				// If the service is playing this playlist, the service changes track itself.
				// Otherwise only the local playlist's pointer moves and the rows are redrawn, and
				// nothing starts playing.
				if (isPlayingPlaylist()) {
					// Tell the service to adjust the current track.
					Intent intent = new Intent(audioService.getPrevAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	    	} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					// Tell the service to adjust the current track.
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		// Any mode other than SEQUENTIAL counts as shuffled, so pressing the button
	    		// switches it back to SEQUENTIAL.
	    		PlaylistMode playlistMode = getPlaylistMode();
	    		if (playlistMode == PlaylistMode.SEQUENTIAL) {
		    		applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    		} else {
		    		applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
	    		// current mode counts as OFF, so the first press selects ONE_TRACK.
	    		RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
		    		applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
		    		break;
				case ONE_TRACK:
		    		applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
		    		break;
				case ALL_TRACKS:
		    		applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
		    		break;
				default:
					break;
				}
	    	}
    	}
	}

  //*** Code to implement onContextItemSelected method of OnContextItemSelected activity ***//
    
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each menu item carries the adapter position as its item id and the action as its group
		// id, both set in onCreateContextMenu; positionOffset turns the position into a playlist
		// index.
		boolean bIgnored = false;
		int position = item.getItemId();
		if (position != -1) {
			// Takes a local copy of the service reference so the checks and calls in one case use
			// the same object.
			AudioService s = audioService;
			int realPosition = position + positionOffset;
			switch(item.getGroupId()) {
			case 1: // Set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set as notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set as alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(realPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				// Shares the long-pressed track rather than the one playing, using the same text
				// builder and default as the action bar share.
				if (shareEnabled) {
					Intent share_intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(realPosition);
						if (audioItem != null) {
							String now_playing_text = buildNowPlayingText(audioItem);
							
							// If we didn't get song name or URL, use default message.
							if (now_playing_text.length() == 0) {
								String title = MenuHelper.getAppName(this, themeId);
								now_playing_text = getString(R.string.listening_to) + " " + title;
							}
							
							share_intent = new Intent(Intent.ACTION_SEND);
							share_intent.setType("text/plain");
							share_intent.putExtra(Intent.EXTRA_TEXT, now_playing_text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (share_intent != null) startActivity(share_intent);
				}
				break;
			// Stores the item, then shows the progress dialog; onPrepareDialog reads trackInfoItem
			// to choose and start the fetch.
			case 6: // Show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
			    		if (audioItem.getMode().isLive()) {
			    			trackInfoItem = audioItem;
			    			showDialog(DIALOG_TRACK_INFO_PROGRESS);
			    		} else {
			    			trackInfoItem = audioItem;
							showDialog(DIALOG_TRACK_INFO_PROGRESS);
			    		}
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						// Only items that can be downloaded and are not live are fetched. The
						// fallback intent sets AUTOPLAY true here and false in group 12, and the
						// last download argument differs between the two groups in the same way.
						if (audioItem.isDownloadable() && !audioItem.getMode().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio16438");
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getMode().isLive()) {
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
			case 13: // Delete downloaded item
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						audioCacheService.deleteItem(audioItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(realPosition);
				Analytics.trackEvent("Radio", "Play", "Radio16438");
				break;
			case 15: // Stream
				playTrack(realPosition);
				Analytics.trackEvent("Radio", "Play", "Radio16438");
				break;
			case 16: // Pause
				// Pause and stop act only when the service plays this playlist and the
				// long-pressed row is its current track. Other rows are ignored, but the event
				// still counts as handled.
				if (s != null && playlist != null && playlist.isSamePlaylist(s.getPlaylist()) && playlist.isCurrentTrack(realPosition)) {
					s.refreshState();
					s.setAutoPlay(false);
					Intent intent = new Intent(s.getPauseAction());
					startService(intent);
				}
				break;
			case 17: // Stop
				if (s != null && playlist != null && playlist.isSamePlaylist(s.getPlaylist()) && playlist.isCurrentTrack(realPosition)) {
					s.refreshState();
					s.setAutoPlay(false);
					Intent intent = new Intent(s.getStopAction());
					startService(intent);
				}
				break;
			case 18: // Delete partial download
				// For the current track, playback is reset before the cached progress is set to 0.
				// The rows are redrawn only if some progress was actually reset.
				if (s != null && playlist != null) {
					boolean bRedraw = false;
					if (playlist.isSamePlaylist(s.getPlaylist()) && playlist.isCurrentTrack(realPosition)) {
						s.refreshState();
						s.setAutoPlay(false);
						s.resetPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(realPosition), 0);
						}
						bRedraw = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(realPosition), 0);
						bRedraw = true;
					}
					
					if (bRedraw) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // Download cancel
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						} else {
						    // Without a bound cache service, cancelling is sent as the DELETE
						    // action for that URI.
						    Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DELETE");
						    intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
						    startService(intent);
						}
					}
				}
				break;
			default:
				bIgnored = true;
				break;
			}
		} else {
			bIgnored = true;
		}
		// Unknown groups and an item id of -1 fall through to the default handling.
		if (bIgnored) return super.onContextItemSelected(item);
		return true;
	}

  //*** Code to implement onCreate method of Activity ***//
  	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Inflate audio controls against list activity.
        setContentView(R.layout.audio_list);

		// The stub in the list layout is replaced by the radio controls. An inflated id of -1,
		// which is View.NO_ID, keeps the controls' own root id.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
	    	stub.setLayoutResource(R.layout.radio_controls);
	    	stub.setInflatedId(-1);
	    	View controls = stub.inflate();
	    	if (controls == null) stub.setVisibility(View.GONE);
		}

        // Setup button listeners.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
	    if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
	    if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.init(this);
		
        // Setup action bar based on theme.
		if (themeId == -1) themeId = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar);
	        MenuHelper.applyTheme(themeId);
		}

    	ListView listView = getListView();
    	// Long presses on rows open the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
        
    	// Configure other UI elements.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio16438_background_image);
		}

		// Set when the saved state holds an item whose info was still being fetched.
		boolean bGettingTrackInfo = false;
    	if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(BUNDLE_TRACK_INFO_ITEM);
			if (trackInfoItem != null) {
				bGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean(BUNDLE_PROGRESS_STARTED);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_SHOW_REFRESH_BUTTON);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
				
		// If the manager is not already loading, an expandable playlist is loaded through the
		// manager service, and a plain one is built from the resource arrays and shown at once.
		if (!Radio16438_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio16438_track_types, R.array.Radio16438_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. 0 is passed instead while track
	    		// info is shown or being fetched.
	    		long maxAge = 24 * 60 * 60 * 1000L;
	    		if (showingTrackInfo || bGettingTrackInfo) maxAge = 0;
				// Start PlaylistManager service to load and expand the playlist.
	        	Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.action.LOAD", null, Radio16438.this, Radio16438_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", "Radio16438_playlist.json");
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	    		startService(intent);
	    	}
	    	else {
				playlist = new PlaylistBuilder(this)
					.setPath("Radio16438/radio_playlist_232196_248677_16438")
					.setResources(this, R.array.Radio16438_track_files, R.array.Radio16438_track_titles, R.array.Radio16438_track_descriptions, R.array.Radio16438_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
	    		refreshListAdapter(listView);
	    	}
    	} else {
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Radio16438_track_types, R.array.Radio16438_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		if (Radio16438_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
		
		// Volume keys control the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHelper.onActivityCreated(this);
		ThemeHelper.apply(this);
    }
	
  //*** Code to implement onCreateContextMenu method of Activity ***//
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// acmi.position (the adapter position) is stored as the item id because
    	// onContextItemSelected adds positionOffset itself. No entries are added when the index is
    	// invalid or there is no playlist.
    	super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int realPosition = acmi.position + positionOffset;
    	
		if (playlist != null && playlist.hasIndex(realPosition)) {
    		AudioItem item = playlist.getItem(realPosition);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			// The track info entry (group 6) is added only for a non-null item; the ringtone
    			// and share entries depend only on their flags.
    			menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
			if (ringtoneEnabled)
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
		}
    }

  //*** Code to implement onCreateDialog method of Activity ***//
  	
  	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity creates each managed dialog once and reuses it; onPrepareDialog runs every
		// time a dialog is shown.
		Dialog dialog = null;
		if (id == DIALOG_TRACK_INFO) {
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			// OK cancels rather than dismisses, so the cancel listener runs and clears
			// showingTrackInfo.
			builder.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
			// Cancelling the progress dialog stops the fetch and clears trackInfoItem, so
			// onSaveInstanceState no longer stores an unfinished fetch.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (fetchTask != null) {
							fetchTask.cancel(true);
							fetchTask = null;
						}
						trackInfoItem = null;
					}
				}
			);
		} else if (id == DIALOG_ABOUT) {
			dialog = AboutDialogHelper.createAboutDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

  //*** Code to implement onCreateOptionsMenu method of Activity ***//
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareVisible) {
	        // Needed for Share menu
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        		shareActionProvider.setShareHistoryFileName("share_history.xml");
        		shareActionProvider.setShareIntent(buildShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		
		MenuHelper.addCommonItems(menuInflater, menu);

		// The refresh item stays only for expandable playlists; keeping refreshMenuItem lets a
		// spinner requested before the menu existed appear now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		// Cancelling the fetch keeps its callback from working with dialogs of a destroyed
		// activity. Clearing the background drawables lets the image be released. Unbinding and
		// unregistering receivers happen in onStop.
		super.onDestroy();
		// The paused time's blinking ends with the screen.
		stopTrackTimer();

		AudioService s = audioService;
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

  //*** Code to implement onListItemClick method of ListActivity ***//

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are mapped through positionOffset, and negative indexes do not start playback.
		int realPosition = position + positionOffset;
		if (realPosition >= 0) {
			playTrack(realPosition);
			Analytics.trackEvent("Radio", "Play", "Radio16438");
		}
		
		super.onListItemClick(l, v, position, id);
	}

  //*** Code to process option selection performed by the user ***//
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	boolean handled = false;
    	// Items that leave handled false are also offered to MenuHelper and then to super; the
    	// shuffle items always do so.
    	switch (item.getItemId()) {
    	case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			handled = true;
			break;
	    case R.id.refresh:
			// The position is saved before expanding, so refreshListAdapter can return to the same
			// row once the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio16438");
			Analytics.logEvent("Radio", "Refresh", null);
			return true;
	    case R.id.share:
    		startActivity(buildShareIntent());
    		handled = true;
    		break;
    	case R.id.shuffle_mode_on:
    		applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
    	case R.id.shuffle_mode_off:
    		applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
    	case R.id.repeat_mode_off:
    		if (playlist != null) {
	    		applyRepeatMode(RepeatMode.OFF, null);
	    		handled = true;
    		}
			break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
	    		applyRepeatMode(RepeatMode.ONE_TRACK, null);
	    		handled = true;
    		}
			break;
    	case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		handled = true;
	    	}
			break;
    	case R.id.goto_current_track:
    		if (playlist != null) {
    			AudioService s = audioService;
    		}
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
    		handled = true;
    		break;
		default:
    		break;
    	}
    	
    	if (handled == true || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
    		return true;
    	}

		return false;
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on every pause lets refreshListAdapter restore the scroll after recreation or a
		// reload.
		saveListPosition();
		
		ActivityHelper.onActivityPaused();
		ActivityHelper.releaseResources();
		
		configurationChanging = false;
	}

  //*** Code to implement onPrepareDialog method of Activity ***//
	
	@Override
  	protected void onPrepareDialog(int id, Dialog dialog) {
		// The info dialog's fields are filled only while showingTrackInfo is set. The title falls
		// back to no_title; each optional field shows or hides its heading, divider and text
		// together.
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) textView.setText(trackInfoTitle);
					else textView.setText(getString(R.string.no_title));
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						// Restore the scroll position.
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Runnable() {
								public void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
    		final AudioItem item = trackInfoItem;
    		if (item != null) {
	    		// Live items get a StreamInfoTask with a RadioTrackInfoListener for their URI;
	    		// other items use the metadata callback below.
	    		if (item.getMode().isLive()) {
	    			trackInfoItem = item;
	    			StreamInfoTask streamInfoTask = new StreamInfoTask(new RadioTrackInfoListener(this, item));
	    			fetchTask = streamInfoTask;
	    			streamInfoTask.execute(item.getUri());
	    		} else {
		    		trackInfoItem = item;
	    			TrackInfoCallback metadataListener = 
		    			new TrackInfoCallback() {
	    			    	@Override
				    		public void onTrackInfo(final TrackMetadata metadata) {
			    				trackInfoTitle = item.getTitle();
			    				trackInfoAlbum = metadata.getAlbum();
			    				trackInfoArtist = metadata.getArtist();
			    				trackInfoYear = metadata.getYear();
			    				trackInfoShoutcast = "";
			    				trackInfoDescription = "";
			    				trackInfoScrollY = 0;
			    					
			    				if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
	
											Analytics.logEvent("Radio", "Show Track Info", "Completed");
										}
									});
				    			}
								dismissDialog(DIALOG_TRACK_INFO_PROGRESS);
								fetchTask = null;
								trackInfoItem = null;
				    		}
				    	}
		    		;
		    		// Asset items are opened from the APK assets under the playlist folder when it
		    		// is non-empty; for example, folder "radio" and URI "a.mp3" give
		    		// "radio/a.mp3". If openFd throws, a toast and the progress dismissal are
		    		// posted instead.
		    		if (item.isAsset()) {
						AssetMetadataTask assetInfoTask = new AssetMetadataTask(metadataListener);
						fetchTask = assetInfoTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + uri;
							} else {
								path = uri;
							}
							assetInfoTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							fetchTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Radio16438.this, "Track file not found.", Toast.LENGTH_LONG).show();
										dismissDialog(DIALOG_TRACK_INFO_PROGRESS);
									}
								});
							}
						}
		    		} else {
						// Any other item's metadata is read from its URI.
						RemoteMetadataTask urlInfoTask = new RemoteMetadataTask(metadataListener);
						fetchTask = urlInfoTask;
						urlInfoTask.execute(item.getUri());
		    		}
	    		}
    		} else {
    			// Reached when no item was stored before the progress dialog was shown; an
    			// internal error toast is posted and logged.
    			if (handler != null) {
					handler.post(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    				Toast.makeText(Radio16438.this, R.string.internal_error, Toast.LENGTH_LONG).show();
    					}
    				});
    			}
        		Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
    		}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}
  	
  //*** Code to implement onPrepareOptionsMenu method of Activity ***//
  	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is only stored here and applied in onResume, after onStart and any
		// adapter setup have run.
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
	}
	
	private Parcelable listState;
	
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHelper.onActivityResumed(this);
	}
	
	private boolean configurationChanging;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change; onPause sets it
		// back to false.
		configurationChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Stores the list scroll and all track-info state. The dialog's scroll position is read
		// only while the info dialog is showing; otherwise the last stored value is kept.
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable(BUNDLE_LIST_STATE, listState);
		if (trackInfoItem != null) state.putParcelable(BUNDLE_TRACK_INFO_ITEM, trackInfoItem);
		state.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		state.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		state.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		state.putBoolean(BUNDLE_PROGRESS_STARTED, progressRequested);
		state.putBoolean(BUNDLE_SHOW_REFRESH_BUTTON, needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		// Binding happens only if no connection exists or is pending. The receivers are registered
		// only when their fields are null, so a second onStart without onStop does not register
		// them twice.
		super.onStart();

    	ActivityHelper.onActivityStarted(this);

		getSupportActionBar();

		streamType = PodcastPreferences.getPlayerMode(this);
		
        // Bind to the audio service.
        if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
			// Binds with the START action and the same player type extra that the Play button
			// sends.
			Intent intent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
			intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        
		if (audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, audioIntentFilter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, playlistIntentFilter);
		}
		
		// Refreshes time, title and buttons right away when the service is already bound from
		// earlier.
		updateProgress();
		
		Analytics.startSession(this, "Radio");
	}
	
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Does nothing unless the service plays this playlist. The title is set only when the view
	 * reference was cleared. A position of -1 shows "0:00". While playing, progressUpdater is
	 * posted again one second later, which keeps the loop going.
	 */
	final void updateProgress() {
		if (audioService != null && isPlayingPlaylist()) {	// Make sure we don't get the wrong track manager or track.
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				if (time != -1) {
					String strTime = TimeFormatter.format(time);
					setTimeText(strTime);
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    /**
     * The pause button shows only while playing this playlist, and the play button shows in every
     * other case, so exactly one of them is visible whenever both views exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
		boolean mainActive = playing && isPlayingPlaylist();

    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (mainActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (mainActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }
	
	@Override
	protected void onStop() {
		// An expandable playlist is saved unless a save is already running, and any running cache
		// sync task is cancelled.
		super.onStop();

		if (playlistExpandable) {
			if (!Radio16438_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// The service is unbound if a connection was made or is still pending.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver !=  null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver !=  null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver !=  null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cached views are dropped so the next use looks them up again, and the spinner and
		// any pending spinner request are cleared.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityHelper.onActivityStopped(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService s = audioService;
	}

	private RadioCacheSyncTask loadTask;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Holds the activity explicitly as a static nested class. Every broadcast is ignored unless
	 * the service is playing this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio16438 radio;

		public AudioServiceReceiver(Radio16438 context) {
			radio = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!radio.isPlayingPlaylist()) return;

			if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE");
				// valueOf throws if the state extra is missing or names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch(state) {
				// Preparing shows the new title, shows the pause button, stops the blink and
				// zeroes the progress. Stopped resets the progress and clears the title unless it
				// already shows the no_track placeholder. Playing restarts the progress loop, and
				// Paused starts the blink.
				case Preparing:
					if (radio.audioService != null) radio.setTrackTitle(radio.audioService.getNowPlayingText());
					radio.updatePlayPauseButtons(true);
					radio.stopTrackTimer();
					if (radio.seekBar != null) radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTrackTimer();
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updateProgress();
					radio.updatePlayPauseButtons(true);
					radio.stopTrackTimer();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTrackTimer();
					break;
				default:
					break;
				}
				
				// Rows are redrawn after every state change so the playing row shows the new
				// state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty title becomes the no_track placeholder. While stopped, a real title is
				// blanked whenever the current line is not the placeholder, so the stopped screen
				// does not show an old title.
				String title = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
		    	if (title == null || title.length() == 0) {
		    		title = radio.getString(R.string.no_track);
		    	} else {
		    		if (radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		    			title = "";
		    		}
		    	}
		    	radio.setTrackTitle(title);
			} else if ("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
				// The error message replaces the title line; a missing message leaves the title
				// unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
    
	/**
	 * Handles the playlist manager's answers to the LOAD, SAVE and EXPAND requests sent by the
	 * activity.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio16438 radio;

		public PlaylistManagerReceiver(Radio16438 context) {
			radio = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced, so it compares the service against
				// the old list; a service with no playlist counts as a match.
				boolean matchPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				
				// Every loaded playlist starts with repeat OFF and keeps the current shuffle mode.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
		    	
		    	Playlist playlist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
		    	if (playlist != null) {
			    	radio.playlist = playlist;
			    	radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					// The new list is attached, shown and saved. If the service was on the old
					// list or had none, it is attached again so the service keeps its state.
					radio.attachPlaylist(radio.playlist);

					radio.refreshListAdapter(radio.getListView());
		    		radio.savePlaylist();
		    		
					if (matchPlaylist) {
						// Attach playlist to service without losing state.
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}

					radio.updateProgress();
					// A paused service makes the blink start again on the newly shown list.
					if (radio.audioService != null && radio.isPlayingPlaylist()) {
						if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
							radio.startTrackTimer();
						}
					}
		    	}
			} else if ("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist could be loaded, it is expanded from the resources
				// instead.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean matchPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
		    	
		    	Playlist playlist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
		    	if (playlist != null) {
			    	radio.playlist = playlist;
			    	radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					radio.attachPlaylist(radio.playlist);

					radio.refreshListAdapter(radio.getListView());

					if (matchPlaylist) {
						// Attach playlist to service without losing state.
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshState();
					}
				}
				
				// The spinner is hidden even if the broadcast carried no playlist.
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev248677.app232196.Radio16438.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the status names no PlaylistStatus constant. Only an
					// expansion error clears the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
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
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio16438 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio16438 radio;
		
		public SetRingtoneReceiver(Radio16438 context) {
			radio = context;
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
