/*
 * Shows a radio playlist as a list, lets the user play, pause, stop, skip and switch shuffle or
 * repeat, and offers per-track context actions such as track info, ringtone, share and cache
 * download or delete. Playback itself runs in a bound audio service: onStart binds to it and
 * registers broadcast receivers, and onStop saves, unbinds and unregisters, so those two callbacks
 * must stay paired. onCreate either builds the playlist from resource arrays and fills the list at
 * once, or, when the playlist is expandable, asks the playlist manager service to load a saved
 * copy and leaves the result to the broadcasts that receiver is registered for. Track info is
 * fetched through a progress dialog whose prepare step starts a task; the trackInfo fields hold
 * the request and its result, and the saved-instance bundle carries them across recreation.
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

public class Radio16435 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Label passed as the last argument of every Analytics.trackEvent call made from this screen.
     */
    private static final String LOG_KEY = "Radio16435";

	/**
	 * Joined as ROOT_FOLDER + "/" + PLAYLIST_FILE to form the playlist path given to
	 * PlaylistBuilder, both in onCreate and in expandPlaylist.
	 */
	private static final String ROOT_FOLDER = "Radio16435";
	private static final String PLAYLIST_FILE = "radio_playlist_232196_248677_16435";
	/**
	 * File name handed to the playlist manager service for the LOAD, SAVE and EXPAND requests, so
	 * all three work on the same stored playlist.
	 */
	private static final String PLAYLIST_MANAGER_FILE = "Radio16435_playlist.json";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate or
	 * onRestoreInstanceState; GETTING_TRACK_INFO holds the item whose info was being fetched.
	 */
	private static final String RADIO_LIST_STATE = "listState";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Stores progressRunning, so a refresh spinner that was asked for before the menu existed is
     * started once the refresh item is created.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * onPrepareDialog fills the info view only while this is true, and onCreate also uses it to
     * accept a saved playlist of any age.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog; captured in onSaveInstanceState only while the dialog is
     * showing, and otherwise restored as 0.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Metadata shown in the info dialog; a null or empty value hides that row's heading, line and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is requested from the context menu; onPrepareDialog reads it to choose the
	 * fetch task, and it is saved across recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask pendingTask;
    
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then set
     * back to null.
     */
    private Parcelable listState;
    /**
     * True when a refresh spinner was requested while refreshMenuItem was still null;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressRunning;
    /**
     * Decides whether the refresh item stays in the options menu; it is set only when the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    
    /**
     * Null before the options menu is built and whenever the refresh action is removed; the
     * spinner methods check it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Replaced in onStart with the mode read from PodcastPreferences.
     */
    private PlayerMode playerType = PlayerMode.STREAM;
    private Toast toast = null;
    /**
     * True from a bindService call until onStop, so onStart does not bind twice and onStop unbinds
     * even if the connection has not yet been reported.
     */
    private boolean bindRequested = false;
    /**
     * A value of -1 means the theme has not been read yet; onCreate fills it from MenuHelper.
     */
    int themeId = -1;
    boolean cacheAvailable;

    /**
     * Added to list positions and to context-menu item ids to turn them into playlist indices.
     */
    private int playlistOffset;

    /**
     * Each flag both adds its entry in onCreateContextMenu and gates its action in
     * onContextItemSelected; shareMenuVisible controls only the share provider in the options
     * menu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareMenuVisible = false;

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;

	private Radio16435PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask16435 loadTask;
    boolean blinkVisible = false;
    private boolean playlistExpandable;

    /**
     * Posts info-dialog results and errors back onto the main thread from onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();

    /**
     * playbackConnection is the connection used for every bindService and unbindService call in
     * this class.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection16435(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection16435(this);

	SeekBar seekBar;
    TextView currentTimeView;
    
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Started by the receiver when playback pauses and stopped on the other playback states.
     */
    RepeatingTask progressAnimator = new RepeatingTask(new BlinkRunnable16435(this));
    /**
     * Posted one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable16435(this);

	Playlist playlist;
	/**
	 * Null until the connection delivers the service, and set back to null in onDestroy; most
	 * actions check it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
    boolean serviceBound = false;
   	AudioCacheStore cacheStore;
	private Radio16435AudioServiceReceiver audioServiceReceiver;
	private Radio16435SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text passed to setTrackTitle; it is recorded even when no title view is found, so it
     * can be saved and restored.
     */
    String statusText;

    /**
     * Static bridge so the receiver can format a position in the same way as the activity.
     */
    static String formatPosition(final int position) {
        return TimeFormatter.format(position);
    }

	/**
	 * Builds "<listening_to> Title (Album, Artist, Year)", adding the parentheses only when at
	 * least one of album, artist or year is non-empty and adding a comma only before parts that
	 * follow an earlier one. Example: title "Song", no album, artist "Band", year "1999" gives
	 * "<listening_to> Song (Band, 1999)". With no title it falls back to "<listening_to> <uri>",
	 * and a null item or an empty title and uri gives "".
	 */
	private String formatNowPlaying(final AudioItem audioItem) {

		String text = "";

		if (audioItem != null) {

			String listeningTo = getString(R.string.listening_to);

			String trackTitle = audioItem.getTitle();

			if (trackTitle != null && trackTitle.length() > 0) {

				text = listeningTo + " " + trackTitle;

				String trackAlbum = audioItem.getAlbum();
				String trackArtist = audioItem.getArtist();
				String trackYear = audioItem.getYear();

				boolean isAlbumKnown = trackAlbum != null && trackAlbum.length() > 0;
				boolean isArtistKnown =  trackArtist != null && trackArtist.length() > 0;
				boolean isYearKnown =  trackYear != null && trackYear.length() > 0;

				// Set once the album is written, so artist and year that follow it get a ", "
				// prefix.
				boolean venue = false;
				if (isAlbumKnown || isArtistKnown || isYearKnown) {
					text += " (";
				}

				if (isAlbumKnown) {
					text += trackAlbum;
					venue = true;
				}

				if (venue) {
					if (isArtistKnown) {
						text += ", " + trackArtist;
					}

					if (isYearKnown) {
						text += ", " + trackYear;
					}
				} else if (isArtistKnown) {
					text += trackArtist;
					if (isYearKnown) {
						text += ", " + trackYear;
					}
				} else if (isYearKnown){
					text += trackYear;
				}

				if (isAlbumKnown || isArtistKnown || isYearKnown) {
					text += ")";
				}

				// Stream-title items also get their uri appended after a space, as
				// createShareIntent does for the service's item.
				if (audioItem.isStreamTitle()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}

			} else {

				// No usable title, so the uri stands in for it; an empty uri leaves text as "".
				trackTitle = audioItem.getUri();

				if (trackTitle != null && trackTitle.length() > 0) {
					text = listeningTo + " " + audioItem.getUri();
				}
			}

		}

		return text;
	}

	/**
	 * Hands the item at a playlist index to SetRingtoneService together with the playlist folder
	 * and the RingtoneManager type; the outcome arrives later through the ringtone receiver
	 * registered in onStart. It needs mounted external storage, an attached playlist, a valid
	 * index and an item that is not live, and each failed check shows a toast instead.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {

		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {

           if (playlist != null) {
				AudioItem audioItem;
				// hasIndex guards getItem, so an index out of range ends in the "could not get
				// selected item" toast.
				if (playlist.hasIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					// Live streams cannot be stored as a sound, so they get a toast naming the
					// sound type.
					if (audioItem.getMode().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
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
     * Creates the adapter on the first call and afterwards only swaps the playlist into the
     * existing adapter; it then scrolls to the position and pixel offset that savePreferences
     * stored, defaulting to the top (0, 0). A null listView does nothing.
     */
    private void loadList(final ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio16435);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                final int position = preferences.getInt("listIndex", 0);
                final int offset = preferences.getInt("listTop", 0);
                // Restore position of ListView.
                getListView().setSelectionFromTop(position, offset);
            }
        }
    }

    /**
     * Static bridge so classes outside the activity can refill the list after a new playlist is
     * assigned.
     */
    static void reloadList(final Radio16435 radio, final ListView listView) {
        radio.loadList(listView);
    }

	/**
	 * Applies the mode to both the local playlist and the service's playlist, so they stay in step
	 * whichever one plays next, and persists it under PLAYLIST_MODE; commit() writes
	 * synchronously. A toast appears only for a non-empty message, and options-menu callers pass
	 * null.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Save user's choice of playlist mode.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unlike setPlaylistMode, this sets the mode on the service itself rather than on its
	 * playlist, and on the local playlist; it is persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev248677.app232196.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Save user's choice of repeat mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

    /**
     * Reuses a single Toast, so rapid taps replace the shown text instead of queueing one toast
     * after another.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast  = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // The pause button is shown only while this playlist is playing.
    private void updatePlayPauseButtons(final boolean playing) {

        // A playing service that is on another playlist still leaves the play button visible here.
        boolean showPause = playing && isServicePlayingThisPlaylist();

        // Buttons are looked up lazily because the receiver can call this before the fields are
        // set.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected, the uri is non-empty, and a file exists at
     * the path the service gives for that uri.
     */
    static boolean isCached(final Radio16435 radio, final String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

	/**
	 * Selects the track, hands this playlist to the service and starts the play action with the
	 * track index. If the service is not bound yet, it also binds with the same intent; otherwise
	 * it refreshes the UI at once. The list adapter must already be set, because its item is read
	 * before the null checks.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshState();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateNowPlayingUi write the new title, since it sets
			// the title only while this field is null.
			trackTitleView = null;
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi(); // Service is connected, so update UI.
			}
		}
	}

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    static void applyPlaylist(final Radio16435 radio, final Playlist playlist) {
        // When the service already holds a playlist equal to radio.playlist, the index matching is
        // skipped and only the playback state is copied. A service playing a different playlist is
        // left untouched by the early return. When the service has no playlist, the new one is
        // handed over directly.
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.isEqualTo(radio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Keeps the service's index when its item there is the track it is playing;
                    // otherwise it searches the new playlist first by item and then by uri, and -1
                    // means no match.
                    int index = servicePlaylist.getCurrentTrack();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // hasIndex rejects -1, so an unmatched track leaves the new playlist's current
                    // track as it was.
                    if (playlist.hasIndex(index)) {
                        playlist.setCurrentTrack(index);
                    }
                }
                playlist.setPlaybackState(radio.audioService.getPlaybackState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshState();
        }
    }

    static void setPlayPauseButtons(final Radio16435 radio, final boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * The view is looked up lazily, and nothing is written if the layout has no time view.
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
     * Returns the display name for the three RingtoneManager types this class uses; any other
     * value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(final int type) {

		String sound;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE :
			sound = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			sound = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			sound = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return sound;
	}

	/**
	 * statusText is set before the view lookup, so the text survives in the saved state even
	 * without a title view.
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
     * Static helpers that reset activity state from other classes in the package; each clears its
     * field and returns the cleared value.
     */
    static AudioItem clearTrackInfoItem(final Radio16435 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Returns false in every case.
     */
    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScrollY(final Radio16435 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(final Radio16435 radio) {
        radio.pendingTask = null;
        return null;
    }

    /**
     * Builds an empty playlist with the same path and modes but no resources, and asks the
     * playlist manager to fill it from the resource arrays and save it afterwards; the refresh
     * spinner runs until the result is broadcast back. If the builder returns null, a toast is
     * shown and the list is filled again from the current playlist.
     */
    final void expandPlaylist() {

		final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.EXPAND", null, this, Radio16435_PlaylistManager.class);

		final PlaylistBuilder builder = new PlaylistBuilder(this);
		final Playlist empty = builder.setPath(ROOT_FOLDER + "/" + PLAYLIST_FILE).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (empty != null) {

			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", empty);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", R.array.Radio16435_track_files);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio16435_track_titles);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio16435_track_descriptions);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio16435_track_types);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
            intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();

		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

			loadList(getListView());

		}
	}

	/**
	 * Takes the mode from the local playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

    /**
     * Stores the first visible row and its pixel top under listIndex and listTop for loadList,
     * using 0 when the list has no child, plus the playback state and current track when a
     * playlist exists.
     */
    private void savePreferences() {

        // For listView page number.
        final int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int offset = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    static void showTrackTitle(final Radio16435 radio, final String text) {
        radio.setTrackTitle(text);
    }

    static void showTimeText(final Radio16435 radio, final String text) {
        radio.setTimeText(text);
    }

	/**
	 * False whenever the service or the playlist is null; otherwise it compares the service's
	 * playlist with this one.
	 */
	final boolean isServicePlayingThisPlaylist() {
		return audioService == null || playlist == null ? false : playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Chooses the share text in this order: the service's now-playing text (unless it is the "no
	 * track" string) with any stream uri appended; otherwise the local current item formatted by
	 * formatNowPlaying; and finally "<listening_to> <app name>" when the text is still empty.
	 */
	private Intent createShareIntent() {

		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {

			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to) + " " + trackTitle;
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null) {
				if (audioItem.isStreamTitle()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}

		} else {
			if (playlist != null) {
				if (playlist.getCurrentTrack() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					text = formatNowPlaying(audioItem);
				}
			}
		}

		if (text.length() == 0) {
			String theme = MenuHelper.getAppName(this, themeId);
			text = getString(R.string.listening_to) + " " + theme;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

    /**
     * Only when the time view is known, it stops the blink and then forces the view visible,
     * whichever phase the blink stopped in.
     */
    static void stopProgressAnimation(final Radio16435 radio) {
        if (radio.progressAnimator != null && radio.currentTimeView != null) {
            radio.progressAnimator.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the refresh item exists, it swaps in an indeterminate progress view at once; otherwise it
     * sets progressRunning so onCreateOptionsMenu starts the spinner when the item appears.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
        }
        progressRunning = false;
    }

    /**
     * Zeroes the seek bar, looking it up if needed, and shows "0:00" in the time view.
     */
    static void resetProgress(final Radio16435 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

	/**
	 * Runs only while the service plays this playlist. It writes the title just once per view
	 * lookup, shows the position (-1 becomes "0:00"), schedules the next progress update one
	 * second ahead while playing, and updates the play and pause buttons.
	 */
	final void updateNowPlayingUi() {

		if (audioService != null && isServicePlayingThisPlaylist()) {

			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

                // Despite its name, this holds the current playback position, which is formatted
                // for the time view.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                } else {
                    setTimeText("0:00");
                }
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
                setTimeText("0:00");
            }

			updatePlayPauseButtons(audioService.isPlaying());

		}

	}

	/**
	 * Asks the playlist manager to write the current playlist to PLAYLIST_MANAGER_FILE; completion
	 * is reported through the PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist() {

			final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.SAVE", null, this, Radio16435_PlaylistManager.class);

			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
			intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);

			startService(intent);

	}

    static void startProgressAnimation(final Radio16435 radio) {
        if (radio.progressAnimator != null) {
            radio.progressAnimator.start();
        }
    }

    static AudioCacheStore clearCacheStore(final Radio16435 radio) {
        radio.cacheStore = null;
        return null;
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        ActivityHelper.onActivityBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Play hands this playlist to the service and starts at its current track, or at index 0 when
	 * there is no playlist. Prev and next go through the service only when it plays this playlist;
	 * otherwise they just move the local selection and redraw the list. Shuffle toggles between
	 * SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(final View view) {

		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshState();
					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev248677.app232196.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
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
	        } else if (id == R.id.prev) {
				// When this is true, audioService is known to be non-null, so the intent can use
				// it.
				boolean ours = isServicePlayingThisPlaylist();
				if (ours) {
					Intent intent = new Intent(audioService.getPrevAction());
					startService(intent);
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
				boolean ours = isServicePlayingThisPlaylist();
				if (ours) {
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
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
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// A null playlist counts as OFF, so the first tap turns on ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

    /**
     * The item id holds the list position given in onCreateContextMenu, and playlistOffset turns
     * it into a playlist index; the group id picks the action. Recognised groups return true even
     * when their enabling flag is off, and unknown groups go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {

		boolean handled = false;
		int index = item.getItemId();

		if (index != AdapterView.INVALID_POSITION) {

			index += playlistOffset;
			int group = item.getGroupId();

			switch (group) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = formatNowPlaying(audioItem);
							if (text.length() == 0) {
								String themeName = MenuHelper.getAppName(this, themeId);
								text = getString(R.string.listening_to) + " " + themeName;
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;

			// Stores the item and opens the progress dialog; onPrepareDialog then starts the fetch
			// that matches the item's kind.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
                        audioItem.getMode().isLive();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Downloads with autoplay through the bound cache service, or through a DOWNLOAD
			// intent when that service is not connected; live and non-downloadable items are
			// skipped.
			case 11:

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getMode().isLive()) {
	                            if (audioCacheService != null) {                                
	                                audioCacheService.download(audioItem.getUri(), false, true);                                
                                } else {
									Intent intent = new Intent("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", true);
									startService(intent);
								}
                                Analytics.trackEvent("Radio", "Play", LOG_KEY);
							}
						}
					}
				}
				handled = true;
				break;
			
            // Same path as group 11, but with autoplay off and no analytics event.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable()) {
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
                }
                handled = true;
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
			case 14:
				playTrack(index);
                Analytics.trackEvent("Radio", "Play", LOG_KEY);
				handled = true;
				break;
			case 15:
				playTrack(index);
                Analytics.trackEvent("Radio", "Play", LOG_KEY);
				handled = true;
				break;

			// Pauses only when the service holds this playlist and the chosen index is its current
			// track.
			case 16:
				{
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					playing = playing && playlist.isCurrentTrack(index);
					if (playing) {
						audioService.refreshState();
                        audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
			}
				handled = true;
				break;
			case 17:
				{

				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					playing = playing && playlist.isCurrentTrack(index);
					if (playing) {
						audioService.refreshState();
                        audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}

			}
				handled = true;
				break;
				
			// For the playing track it resets the service's playback as well as the cached
			// progress; for any other track it zeroes the cached progress only when the cache
			// service is connected. The list is redrawn only if something changed.
			case 18: 
				{
				boolean refresh = false;
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					playing = playing && playlist.isCurrentTrack(index);
					if (playing) {
						audioService.refreshState();
                        audioService.setAutoPlay(false);
						audioService.resetPlayback();
						if (audioCacheService != null) {
						    audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						refresh = true;
					} else {
	                    if (audioCacheService != null) {
	                        audioCacheService.setProgress(playlist.getUri(index), 0);
	                        refresh = true;
	                    }						
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				handled = true;
				break;
			// Deletes through the bound cache service, or through a DELETE intent when that
			// service is not connected.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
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
				handled = true;
				break;

			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

    /**
     * Sets up the controls, theme and context menu, then restores the saved state before choosing
     * how to get a playlist. If the playlist manager is idle and the playlist is expandable, it
     * sends a LOAD request; if the manager is idle and the playlist is not expandable, it builds
     * the playlist from resources and fills the list now. If the manager is busy, it only
     * recomputes expandability on a fresh start and shows the spinner while expanding.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // Inflates the radio controls into the stub, and hides the stub if inflation returns
            // null.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }    

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init((Context) this);
        
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar);
			MenuHelper.applyTheme(themeId);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio16435_background_image);
		}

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

            statusText = savedInstanceState.getString(STATUS_TEXT);
            // Restores the title text only when one was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressRunning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);

            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Skipping this branch while the manager is busy avoids sending a second LOAD request, for
        // example after the screen is recreated.
        if (!Radio16435_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio16435_track_types, R.array.Radio16435_track_files);
            if (playlistExpandable) {
                // Expandable playlists keep the refresh action, which runs expandPlaylist.
                needRefreshAction = true;

                long maxAge = 86400000L; // One day in milliseconds
                if (showingTrackInfo || trackInfoItem != null) {
                    // Track info is pending, so accept a saved playlist of any age.
                    maxAge = 0L;
                }

                final Intent intent = new Intent("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.action.LOAD", null, this, Radio16435_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
                intent.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

                startService(intent);

            } else {

                final PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setPath(ROOT_FOLDER + "/" + PLAYLIST_FILE).setResources((Context) this, R.array.Radio16435_track_files, R.array.Radio16435_track_titles,
                        R.array.Radio16435_track_descriptions, R.array.Radio16435_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                loadList(listView);
            }

        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio16435_track_types, R.array.Radio16435_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio16435_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Let the volume buttons control music playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHelper.onActivityCreated(this);
		ThemeHelper.apply(this);
	}

	/**
	 * Adds entries only for an index the playlist holds. Item ids carry the raw list position, and
	 * onContextItemSelected adds playlistOffset back. The track-info entry appears only when the
	 * item exists, and the remaining entries follow their enabling flags.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.hasIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Ids for the managed dialogs built in onCreateDialog and refreshed in onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

        case DIALOG_ABOUT:
        	dialog = AboutDialogHelper.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);

            // The inflated view is kept so onPrepareDialog can fill it on each showing without
            // rebuilding the dialog.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(R.string.ok, new RadioClearFlagClickListener(this))
            .setOnCancelListener(new RadioDismissFlagListener(this));

            dialog = builder.create();
            break;

        case DIALOG_GETTING_TRACK_INFO:

            // Indeterminate progress shown while track info is fetched; the fetch itself starts in
            // onPrepareDialog.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTrackInfoListener(this));

            dialog = progress;
            break;

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

	/**
	 * The share action provider is set up only when shareMenuVisible is true, and otherwise the
	 * item is removed. The refresh item is kept only when needRefreshAction is true, and a spinner
	 * requested earlier is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				shareActionProvider.setShareIntent(intent);
			}

		} else {
			menu.removeItem(R.id.share);
		}

		MenuHelper.addCommonItems(menuInflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				showRefreshProgress();
			}
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the blink, cancels any info task, drops the service and item references, and clears
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The paused time's blinking ends with the screen.
        stopProgressAnimation(this);

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	/**
	 * Maps the row position to a playlist index, skipping negative results.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

		int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", LOG_KEY);
        }

		super.onListItemClick(l, v, position, id);
	}

    /**
     * Shuffle items leave handled false, so they still pass on to MenuHelper and the superclass.
     * Repeat items count as handled only when a playlist exists.
     */
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = false;
        int itemId = item.getItemId();
		switch (itemId) {

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
			handled = true;
			break;

        case R.id.refresh:
            // The list position is saved first, so the list filled after expansion returns to the
            // same rows.
            savePreferences();
            expandPlaylist();

            Analytics.trackEvent("Radio", "Refresh", LOG_KEY);
            Analytics.logEvent("Radio", "Refresh", null);
            handled = true;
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

        case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
		if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
        }
		return false;
    }

    /**
     * Saves the list position on every pause and clears configChanging.
     */
    @Override
	protected void onPause() {
	    super.onPause();

        savePreferences();

        ActivityHelper.onActivityPaused();

        ActivityHelper.releaseResources();

        configChanging = false;
    }

    /**
     * For the info dialog it fills the title, falling back to "no title", and for artist, album,
     * year, shoutcast and description it shows the heading, line and text when the value is
     * non-empty and hides all three otherwise. For the progress dialog it starts a fetch matched
     * to the item's kind and stores it in pendingTask; a null item posts an error toast and logs
     * an event instead.
     */
    @Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {

			if (showingTrackInfo && trackInfoView != null) {

				// Just update the existing view
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}


				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new text has been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

			}

		} else if (id == DIALOG_GETTING_TRACK_INFO) {

		  AudioItem audioItem = trackInfoItem;
  
		  if (audioItem != null) {
			  if (audioItem.getMode().isLive()) {
				  // For live streams use StreamInfoCallback to get the streams meta data.
				  trackInfoItem = audioItem;				
				  RadioStatusCallback16435 callback = new RadioStatusCallback16435(this, audioItem);
				  StreamInfoTask task = new StreamInfoTask(callback);
				  pendingTask = task;
				  task.execute(audioItem.getUri());
			  } else {			  
				  trackInfoItem = audioItem;				
				  RadioMetadataCallback16435 callback = new RadioMetadataCallback16435(this, audioItem);
				  // Asset path example: folder "music" with uri "a.mp3" opens "music/a.mp3"; a
				  // null or empty folder opens "a.mp3" as it is.
				  if (audioItem.isAsset()) {
					  AssetMetadataTask task = new AssetMetadataTask(callback);
					  pendingTask = task;
					  try {
						  String trackPath = audioItem.getUri();
						  String folder = playlist != null ? playlist.getFolder() : null;
						  String path = trackPath;
						  if (folder != null && !"".equals(folder)) {
							  path = folder + "/" + trackPath;
						  }            			  
						  AssetFileDescriptor metaDataFile = getAssets().openFd(path);
						  task.execute(metaDataFile);
					  } catch (IOException e) {
						  // Clears the task and the item, and posts the show runnable for the
						  // item.
						  e.printStackTrace();					  
						  pendingTask = null;
						  trackInfoItem = null;
						  if (uiHandler != null) {
							  uiHandler.post(new TrackInfoShowRunnable16435(this, audioItem));
						  }				
					  }
  
				  } else {				  
					  // Items that are neither live nor assets have their metadata fetched by uri.
					  RemoteMetadataTask task = new RemoteMetadataTask(callback);
					  pendingTask = task;
					  task.execute(audioItem.getUri());
				  }
			  }
		  } else {			  
			  if (uiHandler != null) {
				  uiHandler.post(new TrackInfoErrorToast(this));
			  }
			  Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
		  }

		} else if (id == DIALOG_ABOUT) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);		
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Keeps the list state for onResume, which applies it once the list exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable(RADIO_LIST_STATE);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Restore the saved list position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHelper.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the info-dialog request and its results, the spinner and refresh
     * flags, the expandability flag and the title text for onCreate to read back.
     */
    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(RADIO_LIST_STATE, listState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int y = scrollView.getScrollY();
				trackInfoScrollY = y;
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressRunning);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);

        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);

	}

	/**
	 * Binds with the START action only when neither bound nor already requested, and registers
	 * each receiver only if it is null. onStop clears them, so each start re-registers them. It
	 * then draws the current playback state.
	 */
	@Override
    protected void onStart() {
	    super.onStart();
        ActivityHelper.onActivityStarted(this);
        getSupportActionBar();
        playerType = PodcastPreferences.getPlayerMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev248677.app232196.audio.action.START");
            intent.putExtra("com.mivorio.dev248677.app232196.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);

        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev248677.app232196.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio16435AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio16435SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio16435PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlayingUi();
        Analytics.startSession(this, "Radio");

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * the load task, unbinds if a bind was made or requested, and unregisters the receivers. It
     * also drops the cached title and seek-bar views so the next start looks them up again and
     * rewrites the title.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio16435_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityHelper.onActivityStopped(this);

        Analytics.endSession(this);
    }

	@Override
	protected void onUserLeaveHint() {
    }
}
