/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each result as a broadcast with the default category. Each step records a
 * PlaylistStatus both in the status field and in a private SharedPreferences file, so the static
 * isLoading, isSaving and isExpanding checks can read progress from any context. A cancel intent
 * is caught in onStartCommand on the main thread, where it flags the service and the current store
 * or expander; the worker checks those flags when a job finishes. Expansion builds a new playlist
 * from four string-array resources and can pass the result straight to savePlaylist.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio16437_PlaylistManager extends IntentService {

	/**
	 * Preference file that holds only the STATUS key; getStatus and setStatus must use the same
	 * name, or readers fall back to UNKNOWN.
	 */
	private static final String SHARED_PREF_FILE_NAME = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager"; //$NON-NLS-1$
	private static final String SHARED_PREF_STATUS = "STATUS"; //$NON-NLS-1$

	/**
	 * Intents must carry exactly one of these action strings; onHandleIntent does nothing for any
	 * other action.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.LOAD"; //$NON-NLS-1$
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_CANCEL = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.action.CANCEL"; //$NON-NLS-1$

	/**
	 * Result actions sent back by sendBroadcast; each intent also gets the default category, which
	 * receivers have to match.
	 */
	private static final String PLAYLIST_LOADED_INTENT_ACTION = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	private static final String PLAYLIST_NOT_LOADED_INTENT_ACTION = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	private static final String PLAYLIST_EXPANDED_INTENT_ACTION = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	private static final String PLAYLIST_SAVED_INTENT_ACTION = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	private static final String ERROR_INTENT_ACTION = "com.mivorio.dev248677.app232196.Radio16437.PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$

	private static final String EXTRA_PLAYLIST = "com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST"; //$NON-NLS-1$
	private static final String EXTRA_STATUS = "com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_FILENAME = "com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    
	/**
	 * Written on the worker thread but read in onStartCommand and onDestroy on the main thread,
	 * which is why they are volatile: a cancel must see the current store and expander.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Set by a cancel intent; nothing here clears it, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
	 * broadcast read it, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads a Playlist from a file
	 * Calls setStatus with appropriate PlaylistManager status after the attempt to 
	 * read the file.
	 * 
	 * Returns the Playlist read from file, or null if it failed or is stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	    Playlist playlist = null;
		// Kept in the field rather than a local so onStartCommand and onDestroy can mark this load
		// cancelled while it runs.
		store = new PlaylistStore();

		if(store == null) {
			return null;
		}

		try {
		    // The clock is read before the load so the time the read takes does not count toward
		    // the file's age.
		    long loadStartTimeMillis = System.currentTimeMillis();
			store.load(this, filename);

			// Cancelled reads return null and leave the status as the caller set it. Failed
			// reads return null with ERROR_LOADING.
			if(store.isCancelled()) {
			} else if(store.hasFailed() == true) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			} else {
				// Age is load start minus store.timestamp. With the default limit of 86,400,000
				// ms, a file stamped 90,000,000 ms earlier is STALE, and a timestamp later than
				// the load start (negative age) is STALE too. A maxAgeMillis of zero or less skips
				// the check.
				long ageMillis = loadStartTimeMillis - store.timestamp;
				if(maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
				} else {
				      // Only a fresh file becomes a Playlist; a stale one returns null, so
				      // onHandleIntent sends PLAYLIST_NOT_LOADED with STALE.
				      playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				    }
		    }

		} catch (FileNotFoundException ie) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}


	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty name, ends with ERROR_SAVING and an error broadcast;
		// the filename extra is left out when the name is null.
		if(playlist == null || filename == null || "".equals(filename)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again because the expand path calls in while the status is still EXPANDED; SAVING
		// also stops onDestroy from cancelling the store mid-write.
		setStatus(PlaylistStatus.SAVING);

		store = new PlaylistStore(playlist);

		if(store == null) {
			return;
		}

		try {
			// On success the status becomes SAVED before PLAYLIST_SAVED is broadcast; an
			// IOException leaves ERROR_SAVING and an error broadcast instead.
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			Intent intent = new Intent();
			intent.setAction(PLAYLIST_SAVED_INTENT_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);

			sendBroadcast(intent);

		} catch (IOException ie) {
			ie.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and persists the enum name. commit writes synchronously, so once this
	 * returns, a getStatus call from another component reads the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences(
		    SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if(e != null) {
				e.putString(SHARED_PREF_STATUS, newStatus.name());
				e.commit();
			}
		}
	}

	/**
	 * Builds the ERROR broadcast from the current status field and adds the filename and playlist
	 * id only when non-null, so receivers must treat both extras as optional.
	 */
	private void broadcastError(String sourceFile, 
	        String playlistId) {
		Intent errIntent = new Intent();
		errIntent.setAction(ERROR_INTENT_ACTION);
		errIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errIntent.putExtra(EXTRA_STATUS, status.name());
		if(sourceFile != null) {
			errIntent.putExtra(EXTRA_FILENAME, sourceFile);
		}
		if(playlistId != null) {
			errIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errIntent);
	}


	/**
	 * Reads the persisted status, not the field, so it works from any context without a running
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}


	/**
	 * EXPANDING counts as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}


	/**
	 * EXPANDING also counts as saving; an expand job can go on to call savePlaylist.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Returns UNKNOWN when the key was never written. The stored text comes from name() in
	 * setStatus, so valueOf maps it back to the same constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(SHARED_PREF_STATUS)) {
			returnStatus = PlaylistStatus.valueOf(prefs.getString(
					SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return returnStatus;
	}


	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Radio16437_PlaylistManager() {
		super("Radio16437_PlaylistManager"); //$NON-NLS-1$
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
	    // On teardown a pending or running store is marked cancelled unless the status is SAVING,
	    // so a write in progress may finish. A pending or running expander is cancelled whatever
	    // the status.
	    if(status != PlaylistStatus.SAVING && 
                store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }		
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			return;
		}

		final String action = intent.getAction();

		if(ACTION_LOAD_PLAYLIST.equals(action)) {
			// Load a playlist from file; the status is stored in Shared Preferences
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// The default limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; pass zero or less
			// to accept a file of any age.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
			        24 * 60 * 60 * 1000);
			// An absent or empty filename skips the read and reports ERROR_LOADING; a null name
			// also drops the filename extra.
			if(fileName != null && !"".equals(fileName)) { //$NON-NLS-1$
			    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
			    // Any of three signals counts as cancelled: the service flag, the store marked by
			    // onStartCommand or onDestroy, or an expander left from an earlier expand job in
			    // this instance.
			    boolean cancelBroadcast = (cancelled || 
			            (store != null && store.isCancelled()) ||
			            (expander != null && expander.isCancelled()));
			    if(!cancelBroadcast) {
			        if(playlist != null) {
                        if(playlist != null) {
                            Intent dataIntent = new Intent();
                            dataIntent.setAction(PLAYLIST_LOADED_INTENT_ACTION);
                            dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            dataIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            dataIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(dataIntent);
                        }
			        } else {
			            Intent dataIntent = new Intent();
			            dataIntent.setAction(PLAYLIST_NOT_LOADED_INTENT_ACTION);
			            dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
			            // ERROR_LOADING, which tells receivers why no playlist came.
			            dataIntent.putExtra(EXTRA_STATUS, status.name());
			            dataIntent.putExtra(EXTRA_FILENAME, fileName);
			            sendBroadcast(dataIntent);
			        }
			    } else {
			        // A cancelled load goes out through the error broadcast with
			        // CANCELLED_LOADING, never as PLAYLIST_NOT_LOADED.
			        setStatus(PlaylistStatus.CANCELLED_LOADING);
			        broadcastError(fileName, null);
			    }
			} else {
			    setStatus(PlaylistStatus.ERROR_LOADING);
			    broadcastError(fileName, null);
			}
		} else if(ACTION_EXPAND_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Only the id, name, description, image URL, type and shuffle flag of this playlist go
			// into the expander; the tracks come from the resource arrays.
			Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
			String playlistId = null;
			Playlist expanded = null;
			if(playlist != null) {
			    playlistId = playlist.getId();
			    // A missing id defaults to 0, which getStringArray rejects with
			    // Resources.NotFoundException; the job then ends in ERROR_EXPANDING.
			    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			    // "".equals(null) is false, so a missing filename passes this test when the flag
			    // is true; savePlaylist then reports ERROR_SAVING after the expanded broadcast.
			    final boolean saveAfterExpanding = (!"".equals(fileName) && //$NON-NLS-1$
			    		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));


			    // A cancel that arrived before this point ends the job at once with
			    // CANCELLED_EXPANDING and builds nothing.
			    if(cancelled) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				    broadcastError(null, playlist.getId());
				    return;
			    } else if(playlist != null) {
			    	Resources res = getResources();
			        if(res != null) {
			            // Stored in the field so a cancel from onStartCommand or onDestroy can
			            // reach the build in progress.
			            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
			            if(expander != null) {
			                try {
			                    // Each lookup can throw Resources.NotFoundException; the first
			                    // missing array skips the build and leaves expanded null.
			                    final String[] filenamePrefixes = res.getStringArray(filesResId);
			                    final String[] titles = res.getStringArray(titlesResId);
			                    final String[] descriptions = res.getStringArray(descriptionsResId);
			                    final String[] trackTypes = res.getStringArray(trackTypesResId);

			                    expanded = expander.setDescription(playlist.getDescription())
			                            .setImageUrl(playlist.getImageUrl())
			                            .setType(playlist.getType())
			                            .setShuffle(playlist.isShuffle())
			                            .addTracks(filenamePrefixes, titles, descriptions, trackTypes)
			                            .build();
			                } catch(Resources.NotFoundException e) {
			                    // No such array: no playlist, so ERROR_EXPANDING below.
			                    e.printStackTrace();
			                }
			            }
			        }
			    }
			    
			    // Cancellation is checked after the build, so a build cancelled partway reports
			    // CANCELLED_EXPANDING even if it returned a playlist.
			    if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
			    } else {
			        if(expanded != null) {
			            // The expanded broadcast goes out before any save, so receivers get the
			            // playlist even when the save that follows fails.
			            setStatus(PlaylistStatus.EXPANDED);
			            
			            if(expanded != null) {
			                Intent dataIntent = new Intent();
			                dataIntent.setAction(PLAYLIST_EXPANDED_INTENT_ACTION);
			                dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                dataIntent.putExtra(EXTRA_PLAYLIST, expanded);
			                dataIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());

			                sendBroadcast(dataIntent);
			            }

			            // The save sets SAVING and then SAVED or ERROR_SAVING, replacing EXPANDED
			            // as the persisted status.
			            if(saveAfterExpanding) {
			            	savePlaylist(expanded, fileName);
			            }
			        } else {
			            setStatus(PlaylistStatus.ERROR_EXPANDING);
			            broadcastError(null, playlistId);
			        }
			    }
			} else {
			    // With no playlist extra, playlistId is still null, so the error broadcast carries
			    // only the status.
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, playlistId);
			}
		} else if(ACTION_SAVE_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);

			// savePlaylist rejects a null playlist or a null or empty filename with ERROR_SAVING.
			savePlaylist(playlist, filename);

		} else if(ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    
	    // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
	    // the running job at once instead of waiting behind it.
	    if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	        this.cancelled = true;
	        if(store != null) {
	            store.state = TaskState.CANCELLED;
	        }
	        if(expander != null) {
	            expander.cancel();
	        }
	        // stopSelf ends the service, which leads to onDestroy. The cancel intent still goes to
	        // super.onStartCommand, and onHandleIntent does nothing with it.
	        stopSelf();
	    }
	    
		return super.onStartCommand(intent, flags, startId);
	}
}
