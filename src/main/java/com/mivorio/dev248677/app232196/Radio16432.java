/*
 * Activity that lists a radio playlist with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to a bound audio service. The playlist is
 * either built straight from string-array resources or, when expandable, loaded or expanded by a
 * playlist manager service. That service reports back by broadcast to
 * Radio16432PlaylistManagerReceiver, which installs the result in the playlist field. onStart
 * binds the audio service and registers three receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so broadcast-driven UI updates arrive only between those calls. Track info
 * is fetched while a progress dialog is shown; the fetch's callback fills the trackInfo fields
 * that the track info dialog then displays.
 */
package com.mivorio.dev248677.app232196;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Radio16432 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog: showing DIALOG_GETTING_TRACK_INFO
	 * starts a metadata fetch, and DIALOG_TRACK_INFO displays what the fetch produced.
	 */
	private static final int DIALOG_ABOUT=0;
	static final int DIALOG_TRACK_INFO=2;
	static final int DIALOG_GETTING_TRACK_INFO=3;
	
	/**
	 * Playlist shown in the list. It stays null until onCreate builds it or a playlist manager
	 * broadcast delivers it, which is why nearly every method checks it first.
	 */
	Playlist playlist;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerMode playerType=PlayerMode.STREAM;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Radio16432CacheRefreshTask loadTask;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Feature switches that decide which context menu entries onCreateContextMenu adds and which
	 * groups onContextItemSelected acts on. The share provider switch decides whether the share
	 * action item stays in the options menu.
	 */
	private boolean ringtoneEnabled=false;
	private boolean notificationSoundEnabled=false;
	private boolean alarmSoundEnabled=false;
	private boolean shareEnabled=true;
	private boolean shareProviderEnabled=false;
	/**
	 * True when the resource arrays describe a playlist the manager service can expand; the
	 * playlist is then loaded through the service and saved again in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to a list row to get the playlist index (row plus offset). This class never assigns
	 * it, so here it keeps its default of 0.
	 */
	private int playlistOffset;
	/**
	 * Set when progress should show but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu checks it and calls showProgress once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Refresh item whose action view is swapped for an indeterminate progress layout by
	 * showProgress and cleared by hideProgress.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * State of the track info flow: the running fetch task, the scroll offset of the info dialog,
	 * the metadata strings it shows and the item being queried. All of it is saved in
	 * onSaveInstanceState and read back in onCreate.
	 */
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	AudioCacheStore cacheStore;
	/**
	 * Started by startBlinking when playback pauses and stopped by stopBlinking for the other
	 * states; stopBlinking also makes the time view visible again.
	 */
	RepeatingTask blinkTask=new RepeatingTask(new Radio16432BlinkTask(this));
	/**
	 * Posted one second ahead on the time view by updateNowPlaying while the service is playing.
	 */
	Runnable progressRunnable=new Radio16432ProgressRunnable(this);
	/**
	 * Registered in onStart and unregistered then nulled in onStop; the null checks in onStart
	 * keep each receiver registered at most once.
	 */
	private Radio16432AudioServiceReceiver audioServiceReceiver;
	private Radio16432SetRingtoneReceiver setRingtoneReceiver;
	private Radio16432PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Last text given to setTrackTitle, saved across recreation and compared with the no-track
	 * string by the audio receiver.
	 */
	String statusText;
	private View trackInfoView;
	boolean blinkVisible=false;
	/**
	 * Used by onPrepareDialog to post the fallback and error runnables instead of running them
	 * during dialog preparation.
	 */
	private final Handler handler = new Handler();
	/**
	 * Single toast reused by showToast, so each new message updates the same toast.
	 */
	private Toast toast=null;
	boolean cacheBound;
	/**
	 * Bound audio cache service. When it is null, download and delete requests are sent as
	 * startService intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Audio service reached through audioServiceConnection; onDestroy sets it back to null.
	 */
	AudioService audioService;
	boolean serviceBound=false;
	/**
	 * Marks a bind that has been requested but may not be connected yet. onStart skips a second
	 * bind while it is set, and onStop unbinds in that case as well.
	 */
	private boolean bindingRequested=false;
	private ServiceConnection audioServiceConnection=new Radio16432AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection=new Radio16432CacheServiceConnection(this);
	/**
	 * -1 until onCreate reads the theme id from MenuHelper; used for the app name in share text.
	 */
	int themeId=-1;
	
	
	/**
	 * Builds the share text for one item. The result is the prefix plus the title, followed by any
	 * non-empty album, artist and year in parentheses joined by commas, followed by the uri for
	 * stream-title items. With no title it falls back to the prefix plus the uri. It returns ""
	 * for a null item or when both the title and the uri are empty. Example: title "Song", artist
	 * "Band", year "1999" and no album give prefix + " Song (Band, 1999)".
	 */
	private String buildTrackText(AudioItem item) {
		String text="";
		if (item!=null) {
			String prefix=getString(R.string.listening_to);
			String title=item.getTitle();
			if (title==null || title.length()<=0) {
				String url=item.getUri();
				if (url!=null && url.length()>0) {
					text=prefix+" "+item.getUri();
				}
			}
			else {
				text=prefix+" "+title;
				
				String album=item.getAlbum();
				String artist=item.getArtist();
				String year=item.getYear();
				
				boolean hasAlbum=album!=null && album.length()>0;
				boolean hasArtist=artist!=null && artist.length()>0;
				boolean hasYear=year!=null && year.length()>0;
				
				if (hasAlbum || hasArtist || hasYear) {
					text+=" (";
					if (hasAlbum) {
						text+=album;
						if (hasArtist) {
							text+=", "+artist;
						}
						if (hasYear) {
							text+=", "+year;
						}
					}
					else if (hasArtist) {
						text+=artist;
						if (hasYear) {
							text+=", "+year;
						}
					}
					else if (hasYear) {
						text+=year;
					}
					text+=")";
				}
				
				if (item.isStreamTitle()) {
					if (text.length()>0)
						text+=" ";
					text+=item.getUri();
				}
			}
		}
		return text;
	} 
	
	/**
	 * Checks, then hands the item to SetRingtoneService. It needs mounted external storage, an
	 * attached playlist, a valid index and a non-live item, and it shows a toast and returns at
	 * the first check that fails. Radio16432SetRingtoneReceiver listens for that service's
	 * RINGTONE_SET and ERROR broadcasts.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
    	boolean externalStorageReady=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    	if (!externalStorageReady) {
			String message;
	    	message=getString(R.string.unable_to_set_no_external_storage,getRingtoneTypeName(ringtoneType));
			Toast.makeText(Radio16432.this, message, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if (playlist==null) {
    		Toast.makeText(Radio16432.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	AudioItem audioItem=null;
    	// hasIndex guards getItem, so an out-of-range position ends in the "could not get selected
    	// item" toast rather than a failed lookup.
    	if (playlist.hasIndex(position)) {
    		audioItem=playlist.getItem(position);
    	}
    	if (audioItem==null) {
    		Toast.makeText(Radio16432.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// Live stream items are refused, with the type name inserted into the message.
    	if (audioItem.getMode().isLive()) {
			String message=getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
			Toast.makeText(Radio16432.this, message, Toast.LENGTH_LONG).show();
			return;
    	}
    	
		Intent intent;
        // The service receives the item, the playlist folder and the ringtone type code (1, 2 or
        // 4) as extras.
        intent=new Intent(Radio16432.this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
	}
	
	/**
	 * Bind the ListView control to the playlist adapter.
	 * 
	 * If there is no adapter yet, a new one is created; otherwise the
	 * existing adapter gets the current playlist. The saved list
	 * position is then restored.
	 * 
	 * @param lv
	 */
	void bindListAdapter(ListView lv) {
		if (lv!=null) {
			// The first call creates the adapter. Later calls, such as those after a playlist
			// broadcast, put the new playlist into the existing adapter.
			if (this.getListAdapter()==null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16432));
			}
			else {
				PlaylistAdapter arrayAdapter=(PlaylistAdapter)getListAdapter();
				if (arrayAdapter!=null) {
					arrayAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position stored by saveListPosition; with nothing stored it goes
			// to row 0 with offset 0.
			SharedPreferences prefs=getPreferences(Context.MODE_PRIVATE);
			if (prefs!=null) {
				int listIndex=prefs.getInt("listIndex", 0);
				int listTop=prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Check whether the audio cache holds a file for the given uri.
	 */
	boolean isCached(String uri) {
		// False when no cache service is bound or the uri is null or empty. Otherwise the file at
		// the service's path for that uri must exist.
		return audioCacheService!=null && uri!=null && uri.length()>0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Dispatches the control buttons. Play, pause and stop need a bound audio service and do
	 * nothing without one. Previous and next go to the service only when it holds this playlist;
	 * otherwise they move the local playlist's current track and redraw the list. The shuffle and
	 * repeat indicators step to the next mode.
	 */
	@Override
	public void onClick(View view) {
    	if (view==null)
    		return;
    	
    	int id=view.getId();
    	
		if (id==R.id.play) {
	    	if (audioService==null)
	    		return;

			// Set current playlist
			audioService.setPlaylist(playlist);
			
			// Refresh state of AudioService
			audioService.refreshState();
			
			// The play intent carries the playlist's current track (0 when there is no playlist)
			// and player type 3 as extras.
			Intent intent = new Intent(audioService.getPlayAction());
			
			intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", playlist!=null?playlist.getCurrentTrack():0);
			intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			startService(intent);

			Analytics.trackEvent("Radio", "Play", "Radio16432");
		}
		else if (id==R.id.pause) {
			if (audioService==null)
				return;

			Intent intent = new Intent(audioService.getPauseAction());
			startService(intent);
		}
		else if (id==R.id.stop) {
			if (audioService==null)
				return;

			Intent intent = new Intent(audioService.getStopAction());
			startService(intent);
		}
		else if (id==R.id.prev) {
			// Without an active service playlist the step is made locally, so the list highlights
			// the new track while nothing plays.
			if (isPlaylistActive()) {
				Intent intent=new Intent(audioService.getPrevAction());
				startService(intent);
			}
			else if (playlist!=null) {
				playlist.previous();
				
				// Notify the list view that the current track changed.
				BaseAdapter arrayAdapter=(BaseAdapter) getListAdapter();
				if (arrayAdapter!=null)
					arrayAdapter.notifyDataSetChanged();
			}
			else {
	    		Toast.makeText(Radio16432.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		}
		else if (id==R.id.next) {
			if (isPlaylistActive()) {
				Intent intent=new Intent(audioService.getNextAction());
				startService(intent);
			}
			else if (playlist!=null) {
				playlist.advance(TrackAdvance.MANUAL);
				
				// Notify the list view that the current track changed.
				BaseAdapter arrayAdapter=(BaseAdapter) getListAdapter();
				if (arrayAdapter!=null)
					arrayAdapter.notifyDataSetChanged();
			}
			else {
	    		Toast.makeText(Radio16432.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		}
		else if (id==R.id.indicator_shuffle_box) {
			// Toggles between sequential and shuffle; any mode other than SEQUENTIAL switches to
			// SEQUENTIAL.
			if (getPlaylistMode()==PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		}
		else if (id==R.id.indicator_repeat_box) {
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
			// mode counts as OFF, so the next mode is ONE_TRACK.
			RepeatMode repeatMode=(playlist!=null)?playlist.getRepeatMode():RepeatMode.OFF;
			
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
	
    /**
     * Applies the mode to the local playlist and to the service's playlist, which can be a
     * different object. It then stores the mode's name under PLAYLIST_MODE in the shared
     * AudioActivity preferences and shows the toast if there is one. The menu callers pass null to
     * skip the toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
    	if (playlist!=null)
    		playlist.setPlaylistMode(playlistMode);
		
		Playlist pl=null;
		if (audioService!=null) {
			pl=audioService.getPlaylist();
		}
		if (pl!=null) {
			pl.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences prefs=getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor!=null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage!=null && toastMessage.length()>0) {
			showToast(toastMessage);
		}
    }
    
    /**
     * Follows the same pattern as setPlaylistMode, except that the service takes the mode through
     * its own setRepeatMode and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    	if (audioService!=null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	
    	if (playlist!=null) {
	    	playlist.setRepeatMode(repeatMode);
    	}
    	
		SharedPreferences prefs=getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor!=null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage!=null && toastMessage.length()>0) {
			showToast(toastMessage);
		}
    }
    
    /**
     * The toast is created once with empty text; after that only its text changes, so a quick run
     * of mode changes reuses the same toast.
     */
    private void showToast(String message) {
		if (message!=null && message.length()>0) {
			if (toast==null)
				toast=Toast.makeText(Radio16432.this, "", Toast.LENGTH_SHORT);
			if (toast!=null) {
				toast.setText(message);
				toast.show();
			}
		}
    }
    
	/**
	 * Shows pause instead of play only when showPause is true and the service holds this playlist;
	 * in every other case play is visible and pause is gone. The buttons are looked up on demand
	 * because the fields may not be set yet.
	 */
	void updatePlayPauseButtons(boolean showPause) {
    	boolean isPlaying=showPause && isPlaylistActive();
		
    	if (playButton==null) {
			playButton=(ImageButton)findViewById(R.id.play);
		}
		if (playButton!=null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton==null) {
			pauseButton=(ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton!=null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
    
    /**
     * Play the given item in the current playlist.
     * 
     * @param position The index of the item in the complete playlist.
     */
	private void playTrack(int position) {
		if (playlist!=null) {
			playlist.setCurrentTrack(position);
		}
		
		// The item comes from the adapter at the same index that was set as the playlist's current
		// track, so the two indexes must refer to the same row.
		AudioItem audioItem=(AudioItem)getListAdapter().getItem(position);
		
		if (audioItem!=null) {
			if (audioService!=null) {
				// Set current playlist
				audioService.setPlaylist(playlist);
				
				// Refresh state of AudioService
				audioService.refreshState();

				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction());

				// Specify the index of the track to be played.  
				intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", position);
				startService(intent);
				
    			// Clearing the cached title view makes updateNowPlaying set the title again,
    			// because it calls setTrackTitle only while this field is null.
    			trackTitleView=null;
				
				// If the service is not bound yet, the play intent is also used to bind and the
				// request is marked as pending; if it is bound, the display refreshes at once.
				if (!serviceBound) {
					bindingRequested=true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}
    
	/**
	 * Hand the given playlist to the audio service, keeping the current
	 * track when the service already holds the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService!=null && newPlaylist!=null) {
			Playlist servicePlaylist=audioService.getPlaylist();
			if (servicePlaylist!=null) {
				Playlist.reset();
				// When the service's playlist is not the activity's current one, the current track
				// is carried over only if both are the same playlist. A different playlist ends
				// the method here and leaves the service untouched.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					
					// Attempt to get the old index
					int newIndex=servicePlaylist.getCurrentTrack();
					if (newIndex==-1 || !AudioItem.isSameTrack(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem audioItem=audioService.getCurrentItem();
						if (audioItem!=null) {
							newIndex=newPlaylist.indexOf(audioItem);
							if (newIndex==-1) {
								newIndex=newPlaylist.indexOf(audioItem.getUri());
							}
						}
						else {
							newIndex=-1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current track
					// as it was.
					if (newPlaylist.hasIndex(newIndex)) {
						newPlaylist.setCurrentTrack(newIndex);
					}
				}
				
				// The service's playback state is copied so that the list rows of the new playlist
				// show the real state.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refreshState();
		}
	}
	
	void setCurrentTime(String text) {
		// The time view is looked up on first use and cached; when it is missing, the text is
		// dropped.
		if (currentTimeView==null) {
			currentTimeView=(TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView!=null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Maps the type codes used in this activity (1 ringtone, 2 notification sound, 4 alarm sound)
	 * to display names; any other code throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
    	String name;
    	switch (ringtoneType) {
    		case 1:
    			name=getString(R.string.ringtone);
    			break;
    		case 2:
    			name=getString(R.string.notification_sound);
    			break;
    		case 4:
    			name=getString(R.string.alarm_sound);
    			break;
			default:
				throw new IllegalArgumentException("Invalid type: "+ringtoneType);
    	}
    	return name;
	}
	
	void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState still saves
		// the latest title.
		statusText=title;

		if (trackTitleView==null) {
			trackTitleView=(TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView!=null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Contact the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent=new Intent("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.action.EXPAND", null, this, Radio16432_PlaylistManager.class);
		
		String uri="Radio16432/radio_playlist_232196_248677_16432";
		
		// The playlist sent to the manager carries only the path, modes and owner; the four
		// resource array ids travel as separate extras.
		Playlist playlist=new PlaylistBuilder(
				this
			)
			.setPath(uri)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		
		if (playlist!=null) {
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
			
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16432_track_files);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16432_track_titles);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio16432_track_descriptions);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio16432_track_types);
			
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME","Radio16432_playlist.json");
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
			// The progress indicator stays up until Radio16432PlaylistManagerReceiver calls
			// hideProgress on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
			startService(intent);
			showProgress();
		}
		else {
			// If the build fails, the adapter is rebound to whatever playlist is already held.
			Toast.makeText(Radio16432.this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Reads the mode from the local playlist first, then from the audio service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode=null;
		if (mode==null) {
			if (playlist!=null) {
				mode=playlist.getPlaylistMode();
			}
			else if (audioService!=null) {
				mode=audioService.getPlaylistMode();
			}
			else {
				mode=PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset for bindListAdapter, plus the playback
	 * state and current track when a playlist exists. An empty list stores an offset of 0.
	 */
	private void saveListPosition() {
		int listIndex=getListView().getFirstVisiblePosition();
		
		View view=getListView().getChildAt(0);
		int listTop=(view==null)?0:view.getTop();
		
		SharedPreferences prefs=getPreferences(Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor!=null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist!=null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrack());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and the activity's playlist is the same playlist as the
	 * service's. The receivers and updateNowPlaying use this to ignore playback of another
	 * playlist.
	 */
	final boolean isPlaylistActive() {
		return audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Build an intent for sending the currently playing track.
	 * 
	 * @return The share intent.
	 */
	private Intent buildShareIntent() {
		String text="";
		String prefix="";
		
		// Prefers the service's now-playing text, skipping the no-track placeholder, and appends
		// the uri for stream-title items.
		if (audioService!=null && audioService.hasCurrentTrack()) {
			String nowPlayingText=audioService.getNowPlayingText();
			if (nowPlayingText!=null && nowPlayingText.length()>0) {
				String noTrack=getString(R.string.no_track);
				if (!nowPlayingText.equals(noTrack)) {
					prefix=getString(R.string.listening_to);
					text=prefix+" "+nowPlayingText;
				}
			}
			
			AudioItem audioItem=audioService.getCurrentItem();
			if (audioItem!=null && audioItem.isStreamTitle()) {
				if (text.length()>0)
					text+=" ";
				text+=audioItem.getUri();
				
			}
		}
		else if (playlist!=null && playlist.getCurrentTrack()!=-1) {
			text=buildTrackText(playlist.getCurrentItem());
		}
		// Empty text becomes the prefix plus the app name, so the share intent never carries an
		// empty string.
		if (text.length()==0) {
			String name=MenuHelper.getAppName(this, themeId);
			text=getString(R.string.listening_to)+" "+name;
		}
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Display an indeterminate progress indicator in the action bar if possible.
	 */
	private void showProgress() {
		if (refreshMenuItem!=null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady=false;
		}
		else {
			// The menu item does not exist yet; onCreateOptionsMenu sees this flag and shows
			// progress once it has found the item.
			startProgressWhenReady=true;
		}
	}

	/**
	 * Hide the progress indicator in the action bar, if there is one,
	 * and reset startProgressWhenReady.
	 */
	final void hideProgress() {
		if (refreshMenuItem!=null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady=false;
	}
	
	/**
	 * Stop the position updates and show the current time.
	 */
	void stopBlinking() {
		// Both the task and a looked-up time view are needed; after stopping, the view is forced
		// visible.
		if (blinkTask!=null && currentTimeView!=null) {
			blinkTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startBlinking() {
		// Called when playback pauses, from both the audio receiver and the playlist receiver.
		if (blinkTask!=null) {
			blinkTask.start();
		}
	}
	
	void resetProgress() {
		// Puts the seek bar at 0 and the time at 0:00; used when playback stops.
		if (seekBar==null) {
			seekBar=(SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar!=null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Refreshes the title, time and buttons from the service, but only for this playlist, and
	 * returns at once when no service is bound. A position of -1, or no current track, shows 0:00.
	 * While playing, progressRunnable is posted one second ahead on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService==null || !isPlaylistActive()) {
			return;
		}
		
		if (audioService.hasCurrentTrack()) {
			if (trackTitleView==null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int position=audioService.getPosition();
			if (position!=-1) {
				String text=TimeFormatter.format(position);
				setCurrentTime(text);
			}
			else {
				setCurrentTime("0:00");
			}
			
			// Set the time for the next update
			// if currently playing
			if (audioService.isPlaying() && currentTimeView!=null) {
				currentTimeView.postDelayed(progressRunnable,1000);
			}
		}
		else {
			setCurrentTime("0:00");
		}
		
		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	/**
	 * Asks the playlist manager to write the current playlist to Radio16432_playlist.json; the
	 * receiver takes no action on the PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist() {
		Intent intent=new Intent("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.action.SAVE", null, this, Radio16432_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME","Radio16432_playlist.json");
		intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
        // ActivityHelper is told before the default back handling runs.
        ActivityHelper.onActivityBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Handles context menu items. The item id is the adapter row, and the group id picks the
	 * action. The row plus playlistOffset gives the playlist index. onCreateContextMenu adds
	 * groups 1 to 4 and 6; groups 11 to 19 are also handled here. Unknown groups and an id of -1
	 * go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = true;
		
		// The item id holds the adapter position of the selected row.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int group=item.getGroupId();

			int position=itemId+playlistOffset;

			switch (group) {
				// Track info remembers the item and shows the progress dialog; onPrepareDialog
				// starts the fetch from trackInfoItem.
				case 6:
					// Show Track Info
					if (playlist!=null) {
						AudioItem audioItem=playlist.getItem(position);
						if (audioItem!=null) {
							audioItem.getMode().isLive();
							trackInfoItem=audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 1:
					if (ringtoneEnabled) {
						setRingtoneFromItem(position, 1);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setRingtoneFromItem(position, 2);
					}
					break;
				// Menu group 3 maps to ringtone type 4, which is the alarm sound.
				case 3:
					if (alarmSoundEnabled) {
						setRingtoneFromItem(position, 4);
					}
					break;
				// Shares the text of this row rather than that of the playing track, and falls
				// back to the app name when the row gives no text.
				case 4:
					if (shareEnabled) {
						Intent intent=null;
						
				    	if (playlist==null) {
				    		Toast.makeText(Radio16432.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
				    		break;
				    	}
				    	
				    	AudioItem audioItem=playlist.getItem(position);
				    	if (audioItem==null) {
				    		Toast.makeText(Radio16432.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    		break;
				    	}
						
						String text=buildTrackText(audioItem);
						if (text.length()==0) {
							String name=MenuHelper.getAppName(this, themeId);
							text=getString(R.string.listening_to)+" "+name;
						}
						
						intent=new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
						
						startActivity(intent);
					}
					break;
				case 12:
					// Download audio
					if (playlist!=null) {
						AudioItem audioItem=playlist.getItem(position);
						if (audioItem!=null && audioItem.isDownloadable()) {
							PlayerMode playerType=audioItem.getMode();
							if (!playerType.isLive()) { 
								if (audioCacheService!=null) {
									String uri=audioItem.getUri();
									audioCacheService.download(uri, false, false);
								}
								else {
									Intent intent=new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 11:
					// Download and play audio
					if (playlist!=null) {
						AudioItem audioItem=playlist.getItem(position);
						if (audioItem!=null && audioItem.isDownloadable()) {
							PlayerMode playerType=audioItem.getMode();
							if (!playerType.isLive()) { 
								if (audioCacheService!=null) {
									String uri=audioItem.getUri();
									audioCacheService.download(uri,false,true);
								}
								else {
									Intent intent=new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Radio", "Play", "Radio16432");
							}
						}
					}
					break;
				case 13:
					// Cancel download
					if (playlist!=null && audioCacheService!=null) {
						AudioItem audioItem=playlist.getItem(position);
						if (audioItem!=null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Play audio
					playTrack(position);
					
					Analytics.trackEvent("Radio", "Play", "Radio16432");
					break;
				case 15:
					// Play audio now.
					playTrack(position);
					
					Analytics.trackEvent("Radio", "Play", "Radio16432");
					break;
				case 16:
					// Pause audio
					if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentTrack(position)) {
							audioService.refreshState();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction());
							startService(intent);
						}
					}
					break;
				case 17:
					// Stop audio
					if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentTrack(position)) {
							audioService.refreshState();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction());
							startService(intent);
						}
					}
					break;
				case 18:
					// Clear the queue.
					boolean update=false;
					if (audioService!=null && playlist!=null ) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
							audioService.refreshState();
							audioService.setAutoPlay(false);
							
							// Clear the queue in the service.
							audioService.resetPlayback();
							
							if (audioCacheService!=null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							
							update=true;
						}
						else if (audioCacheService!=null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							update=true;
						}
						if (update) {
							BaseAdapter arrayAdapter=(BaseAdapter) getListAdapter();
							if (arrayAdapter!=null)
								arrayAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
		    		// Delete item from cache service.
					if (playlist!=null) {
						AudioItem audioItem=playlist.getItem(position);
						if (audioItem!=null) {
							if (audioCacheService!=null) {
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent intent=new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DELETE");
								intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					itemHandled=false;
			}
		}
		else {
			itemHandled=false;
		}
		if (!itemHandled) {
			itemHandled=super.onContextItemSelected(item);
		}
		return itemHandled;
	}
		
	/**
	 * Inflates the radio controls into the stub, wires the transport buttons, applies the theme
	 * and restores the track info and progress state. It then gets the playlist in one of three
	 * ways. If the manager is not loading and the playlist is expandable, it sends a load request.
	 * If the manager is not loading and the playlist is not expandable, it builds the playlist
	 * from resources. If the manager is already loading, it waits for the manager's broadcast.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub!=null) {
    		stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v==null) {
				stub.setVisibility(View.GONE);
			}
    	}

		if (playButton==null) {
			playButton=(ImageButton)findViewById(R.id.play);
		}
		if (playButton!=null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton==null) {
			pauseButton=(ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton!=null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton==null) {
			stopButton=(ImageButton)findViewById(R.id.stop);
		}
		if (stopButton!=null) {
			stopButton.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
		// Cache the theme id.
		if (themeId==-1) {
			themeId=MenuHelper.getThemeId(this);
		}
		
		// Setup the action bar.
		ActionBar actionBar=getSupportActionBar();
		
		if (actionBar!=null) {
			MenuHelper.setupActionBar(actionBar);
			
			// Apply the selected theme
			MenuHelper.applyTheme(themeId);
		}
		
		ListView lv=getListView();
		
		registerForContextMenu(lv);
		
		backgroundImage=(ImageView)findViewById(R.id.background_image);
		if (backgroundImage!=null) {
			backgroundImage.setImageResource(R.drawable.radio16432_background_image);
		}
		
		boolean createTrackInfoDialog=false;
		
		// Either a dialog that was showing or a fetch that was pending counts as needing track
		// info again, which also forces a fresh playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				createTrackInfoDialog=true;
			}
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				createTrackInfoDialog=true;
			}
			trackInfoTitle=savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum=savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist=savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear=savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY=savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady=savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction=savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable=savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		if (!Radio16432_PlaylistManager.isLoading(this)) {
			playlistIsExpandable=Playlist.isExpandable(this, R.array.Radio16432_track_types, R.array.Radio16432_track_files);
			if (playlistIsExpandable) {
				needRefreshAction=true;
				// maxAge is 0 when track info is being restored and one day otherwise
				// (1000*60*60*24 = 86400000 ms); the manager receives it as the maximum age of the
				// saved playlist file.
				long maxAge=showingTrackInfo || createTrackInfoDialog ?0:1000*60*60*24L;
				
				Intent intent=new Intent("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.action.LOAD", null, this, Radio16432_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME","Radio16432_playlist.json");
				intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);
				startService(intent);
			}
			else {
				String uri="Radio16432/radio_playlist_232196_248677_16432";
				
				playlist=new PlaylistBuilder(
						this
					)
					.setPath(uri)
					.setResources(this, R.array.Radio16432_track_files, R.array.Radio16432_track_titles, R.array.Radio16432_track_descriptions, R.array.Radio16432_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
	
				bindListAdapter(lv);
			}
		}
		else {
			// While the manager is loading, the flags are recomputed only on a fresh start,
			// because a restored bundle already carried them.
			if (savedInstanceState==null) {
				playlistIsExpandable=Playlist.isExpandable(this, R.array.Radio16432_track_types, R.array.Radio16432_track_files);
				if (playlistIsExpandable) {
					needRefreshAction=true;
				}
			}
			if (Radio16432_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onActivityCreated(this);
		
		ThemeHelper.apply(this);
	}
	
	/**
	 * Create a context menu for each item in the playlist.
	 * 
	 * @param menu The menu to be added to.
	 * @param view The view that the menu is being added to.
	 * @param menuInfo Information of the menu being added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The bounds check uses the playlist index, but each menu item stores the raw row as its
		// id, and onContextItemSelected adds the offset again.
		int position=info.position+playlistOffset;
		if (playlist!=null && playlist.hasIndex(position)) {
			
			AudioItem audioItem=playlist.getItem(position);
			// A null item gets the generic header and no track info entry.
			if (audioItem!=null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Create a dialog.
	 * 
	 * @param dialogId The id of the dialog to create.
	 * 
	 * @return The created dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog=null;
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
				// its fields later.
				trackInfoView=factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new Radio16432DismissClickListener(this))
					.setOnCancelListener(new Radio16432DismissListener(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new Radio16432CancelTaskListener(this));
				break;
			case DIALOG_ABOUT:
				dialog=AboutDialogHelper.createAboutDialog(this);
				break;
			default:
				dialog=super.onCreateDialog(dialogId);
		}
		return dialog;
	}
	
	/**
	 * Create the option menu.
	 * 
	 * @param menu The options menu to be added to.
	 * 
	 * @return True if menu created, otherwise false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is removed unless shareProviderEnabled is set. When kept, it gets the
        // intent built at the time the menu is created.
        if (shareProviderEnabled) {
	        MenuItem item=menu.findItem(R.id.share);
	        if (item!=null) {
	        	ShareActionProvider provider=(ShareActionProvider)item.getActionProvider();
	    		provider.setShareHistoryFileName("share_history.xml");
	    		provider.setShareIntent(buildShareIntent());
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        
        MenuHelper.addCommonItems(inflater, menu);
        
        // The refresh item is kept only when needRefreshAction is set, and a progress request made
        // before the menu existed is shown now.
        if (needRefreshAction) {
			refreshMenuItem=menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
        }
        else {
        	refreshMenuItem=null;
			menu.removeItem(R.id.refresh);
        }
		
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}
	
	/**
	 * Called when the activity is being removed from service.
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AudioService audioService=this.audioService;
		// The paused time's blinking ends with the screen.
		stopBlinking();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (backgroundImage!=null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage=null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row's track; the row plus playlistOffset is the playlist index, and
		// negative results are ignored.
		int trackIndex=playlistOffset+position;
		
		if (trackIndex>=0) {
			playTrack(trackIndex);

			Analytics.trackEvent("Radio", "Play", "Radio16432");
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Called when an options menu item is clicked.
	 * 
	 * @param item The item clicked on.
	 * 
	 * @return True if processed, otherwise false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService!=null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
				result=true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so that bindListAdapter can restore it when
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				
				Analytics.trackEvent("Radio", "Refresh", "Radio16432");
				Analytics.logEvent("Radio", "Refresh", null);
				
				result=true;
				break;
			case R.id.share:
				{
					Intent intent=buildShareIntent();
					startActivity(intent);
				}
				result=true;
				break;
			// The shuffle items leave result false, so the item is still offered to MenuHelper and
			// then to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Each repeat item counts as handled only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist!=null) {
					setRepeatMode(RepeatMode.OFF, null);
					result=true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist!=null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result=true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist!=null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result=true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist!=null) {
					AudioService audioService=this.audioService;
				}
				Toast.makeText(Radio16432.this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				result=true;
				break;
		}
		
		if (!result) {
			result=MenuHelper.handleOptionsItem(this, item);
		}
		
		// If nothing was handled by the above code then pass it on
		// to the super class.
		if (!result) {
			result=super.onOptionsItemSelected(item);
		}
		
        return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The list position is saved on every pause so that bindListAdapter can restore it later.
		saveListPosition();
		
		ActivityHelper.onActivityPaused();
		
		ActivityHelper.releaseResources();
		
		retainingInstance = false;
	}
	
	/**
	 * For DIALOG_TRACK_INFO, fills the kept view from the trackInfo fields, hiding the heading,
	 * line and text of each empty value. For DIALOG_GETTING_TRACK_INFO, starts the metadata task
	 * that fits the item. For DIALOG_ABOUT, refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		if (dialogId==DIALOG_TRACK_INFO) {
			// Populate title, artist, album, year, shoutcast and description.
			if (showingTrackInfo && trackInfoView!=null) {
				// Title
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows the no-title string instead of a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.no_title));
					}
				}
				
				// Artist
				boolean show;
				View artistHeading=trackInfoView.findViewById(R.id.artist_heading);
				View artistLine=trackInfoView.findViewById(R.id.artist_line);
				textView=(TextView)trackInfoView.findViewById(R.id.artist_text);
				
				show=trackInfoArtist!=null && trackInfoArtist.length()>0;
				if (show) {
					if (artistHeading!=null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine!=null)
						artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading!=null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine!=null)
						artistLine.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Album
				View albumHeading=trackInfoView.findViewById(R.id.album_heading);
				View albumLine=trackInfoView.findViewById(R.id.album_line);
				textView=(TextView)trackInfoView.findViewById(R.id.album_text);

				show=trackInfoAlbum!=null && trackInfoAlbum.length()>0;
				if (show) {
					if (albumHeading!=null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine!=null)
						albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading!=null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine!=null)
						albumLine.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Year
				View yearHeading=trackInfoView.findViewById(R.id.year_heading);
				View yearLine=trackInfoView.findViewById(R.id.year_line);
				textView=(TextView)trackInfoView.findViewById(R.id.year_text);

				show=trackInfoYear!=null && trackInfoYear.length()>0;
				if (show) {
					if (yearHeading!=null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine!=null)
						yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading!=null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine!=null)
						yearLine.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				View shoutcastHeading=trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine=trackInfoView.findViewById(R.id.shoutcast_line);
				textView=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				show=trackInfoShoutcast!=null && trackInfoShoutcast.length()>0;
				if (show) {
					if (shoutcastHeading!=null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine!=null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading!=null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine!=null)
						shoutcastLine.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Description
				View descriptionHeading=trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine=trackInfoView.findViewById(R.id.description_line);
				textView=(TextView)trackInfoView.findViewById(R.id.description_text);
				
				show=trackInfoDescription!=null && trackInfoDescription.length()>0;
				if (show) {
					if (descriptionHeading!=null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine!=null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
		
						// Posting defers the scroll runnable to a later pass of the scroll view's
						// message queue.
						ScrollView scrollView=(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView!=null) {
							scrollView.post(new Radio16432ScrollRunnable(this,scrollView));
						}
					}
				}
				else {
					if (descriptionHeading!=null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine!=null)
						descriptionLine.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (dialogId==DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem=trackInfoItem;
			if (audioItem!=null) {
				PlayerMode playerType=audioItem.getMode();
				// Live items are queried as streams by uri. Other items have their file metadata
				// read, from the assets for asset items and from the uri otherwise.
				if (playerType.isLive()) {
					trackInfoItem=audioItem;
					UrlTrackInfoCallback callback=new UrlTrackInfoCallback(this, audioItem);
					StreamInfoTask task=new StreamInfoTask(callback);
					trackInfoTask=task;
					task.execute(audioItem.getUri());
				}
				else {
					trackInfoItem=audioItem;

					Radio16432TrackInfoCallback callback=new Radio16432TrackInfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetMetadataTask task=new AssetMetadataTask(callback);
						trackInfoTask=task;
						AssetFileDescriptor afd=null;
						try {
							String uri=audioItem.getUri();
							String folder=(playlist!=null)?playlist.getFolder():null;
							// Asset paths get the playlist folder as a prefix when one is set; for
							// example, folder "a" and uri "b.mp3" open "a/b.mp3".
							if (folder!=null && !"".equals(folder)) {
								uri=folder+"/"+uri;
							}
							afd=getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask=null;
							trackInfoItem=null;
							
							if (handler != null) {
								handler.post(new Radio16432TrackInfoFallback(this, audioItem));
							}
						}
					}
					else {
						RemoteMetadataTask task=new RemoteMetadataTask(callback);
						trackInfoTask=task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else {
				// With no pending item an error toast is posted and the failure is logged.
				if (handler != null) {
					handler.post(new Radio16432TrackInfoErrorToast(this));
				}

				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (dialogId==DIALOG_ABOUT) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result=super.onPrepareOptionsMenu(menu);
		
		return result;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only held here and is applied in onResume, once the list exists.
		listState=savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved scroll state is applied once and then cleared, so later resumes keep the
		// current scroll.
		if (listState!=null) {
			getListView().onRestoreInstanceState(listState);
			listState=null;
		}
		
		ActivityHelper.onActivityResumed(this);
	}
	
	/**
	 * Called when a configuration change occurs.
	 * 
	 * @return The object to use to restore non-configuration data.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set flag indicating that this activity has been asked to
		// retain data for the configuration change.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves everything that onCreate and onRestoreInstanceState read back: the list state, the
	 * track info item and fields, the dialog's scroll offset when it is showing, the progress and
	 * refresh flags, expandability and the status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState=getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Save information about the track info if it is being shown.
		if (trackInfoItem!=null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView!=null) {
			View v=trackInfoView.findViewById(R.id.scrollview);
			if (v!=null) {
				trackInfoScrollY=v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Initialize the activity when started.
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHelper.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();
		
		int themeId = this.themeId;
		
		playerType=PodcastPreferences.getPlayerMode(this);
		
		// Bind to the audio service if not already bound.
		if (!serviceBound && !bindingRequested) {
			// The flag is set before bindService, so a repeated onStart cannot bind a second time
			// while the first bind is pending.
			bindingRequested=true;
			Intent intent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
			// Player type 3 goes with the bind, as it does in the play button's intent.
			intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register an event listener for when state 
		// of the audio service changes.
		if (audioServiceReceiver==null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver=new Radio16432AudioServiceReceiver(this);
			if (audioServiceReceiver!=null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver==null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver=new Radio16432SetRingtoneReceiver(this);
			if (setRingtoneReceiver!=null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver==null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver=new Radio16432PlaylistManagerReceiver(this);
			if (playlistManagerReceiver!=null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Returns at once while no service is bound; otherwise it brings the display up to date.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}
		
	/**
	 * Clean up the audio activity when it stops.
	 * 
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving.
		if (playlistIsExpandable && !Radio16432_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask!=null) {
			loadTask.cancel(true);
			loadTask=null;
		}
		
		// Unbind from audio service, also while the bind is still pending.
		if (serviceBound || bindingRequested) {
			unbindService(audioServiceConnection);
			serviceBound=false;
			bindingRequested=false;
		}
		
		if (audioServiceReceiver!=null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver=null;
		}
		if (setRingtoneReceiver!=null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver=null;
		}
		if (playlistManagerReceiver!=null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver=null;
		}
		
		// The cached views are dropped, so the next start looks them up again.
		trackTitleView=null;
		seekBar=null;
		
		hideProgress();
		
		ActivityHelper.onActivityStopped(this);

		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
        AudioService audioService=this.audioService;
	}
}
