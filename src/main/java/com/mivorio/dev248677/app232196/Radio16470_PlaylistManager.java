/*
 * Runs playlist jobs on a background worker, one queued intent at a time: LOAD reads a saved
 * playlist and checks its age, EXPAND builds a full playlist from string-array resources and can
 * save it afterwards, and SAVE writes a playlist to a file. Each step records a PlaylistStatus
 * both in a field and in private shared preferences, so the static query methods can report
 * progress to other components. Results and failures go out as broadcasts. A CANCEL intent is
 * acted on in onStartCommand rather than in the worker, which lets it reach the current store or
 * expander while a job is still running.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio16470_PlaylistManager extends IntentService {
	
	/**
	 * Mirrors the last value passed to setStatus. It is volatile because onDestroy reads it on the
	 * main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and nothing here clears it, so later LOAD and EXPAND intents
	 * handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Holds the most recent load or save task so that onStartCommand and onDestroy can mark it
	 * cancelled from the main thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	
	public Radio16470_PlaylistManager() {
		super("Radio16470_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when it is fresh. A stale, missing or unreadable file gives null and
	 * leaves the reason in status. A maxAge of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		playlistStore = new PlaylistStore();
		Playlist playlist = null;
		if (playlistStore != null) {
			try {
				// The time is taken before the read, so age is measured from the start of the
				// load.
				long loaded = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null. A failed one
				// gives ERROR_LOADING and null.
				if (! playlistStore.isCancelled() && ! playlistStore.hasFailed()) {
					long age = loaded - playlistStore.timestamp;
					// && binds tighter than ||, so this reads maxAge <= 0 || (0 <= age <= maxAge).
					// For example, with maxAge 86400000 and a timestamp 1000 ms old, age is 1000
					// and the playlist is FRESH. A timestamp later than loaded gives a negative
					// age and STALE.
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
						playlist = playlistStore.getPlaylist(this); 
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, since FileNotFoundException is
				// a subclass and would otherwise never be reached.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING. A failed write ends the same way, with the ERROR broadcast carrying whatever
	 * filename was given.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				// No point carrying on
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent si = new Intent();
				si.setAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_SAVED");
				si.addCategory(Intent.CATEGORY_DEFAULT);
				si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(si);
				// Returning here keeps the success path away from the error status and broadcast
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// Fall through
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString("STATUS", status.name());
				settingsEditor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the field, so callers must call setStatus before this method.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent si = new Intent();
		si.setAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.ERROR");
		si.addCategory(Intent.CATEGORY_DEFAULT);
		si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(si);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading, and it counts as saving too in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gives UNKNOWN when no status has been stored yet. A stored name that matches no constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager", MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString(
					"STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A load that is pending or running is cancelled, but a save is left alone. A pending or
		// running expansion is always cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			// Cancel loading
			playlistStore.state = TaskState.CANCELLED;
		}
		if (	playlistExpander != null &&
					(playlistExpander.isPending() || playlistExpander.isRunning())) {
			// Cancel expansion
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			/**************** LOAD ****************/
			if ("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.LOAD".equals(action)) {
				final String filename;
				final long maxAge;
				final Playlist playlist;
				
				// LOADING is set before the filename is checked, so a bad request shows a move
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME");
				// When the caller gives no maximum age, it defaults to 86400000 ms, which is 24
				// hours.
				maxAge = intent.getLongExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns. The expander is
					// checked as well because the fields keep objects from earlier intents.
					if (cancelRequested || 
							(playlistStore != null && playlistStore.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent si = new Intent();
							si.setAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_LOADED");
							si.addCategory(Intent.CATEGORY_DEFAULT);
							si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
							si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(si);
						}
					} else {
						// The STATUS extra tells receivers why the load failed: STALE, NOT_FOUND
						// or ERROR_LOADING.
						Intent si = new Intent();
						si.setAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						si.addCategory(Intent.CATEGORY_DEFAULT);
						si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS", status.name());
						si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(si);
					}
					
				}
			/**************** EXPAND ****************/
			} else if ("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.EXPAND".equals(action)) {
				final Playlist unexpandedPlaylist;
				final int filesId;
				final int titlesId;
				final int descriptionsId;
				final int trackTypesId;
				final String playlistId;
				final String filename;
				final boolean saveAfterExpanding;
				Playlist playlist;
				
				// The resource ids default to 0. getStringArray(0) throws NotFoundException, which
				// is caught below, so a missing id ends as ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				// Load intent data
				unexpandedPlaylist = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
				filesId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID", 0);
				titlesId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID", 0);
				descriptionsId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				trackTypesId = intent.getIntExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				playlistId = (unexpandedPlaylist != null ? unexpandedPlaylist.getId() : null);
				filename = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME");
				// Only an empty filename turns saving off here. A missing filename is null, passes
				// this test, and then fails inside savePlaylist with ERROR_SAVING.
				saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);				
				
				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					if (cancelRequested) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						// The early return skips the status checks below, which would otherwise
						// report a second outcome.
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (playlistExpander != null) {
								try {
									playlist = playlistExpander.
											setDescription(unexpandedPlaylist.getDescription()).
											setType(unexpandedPlaylist.getType()).
											setImageUrl(unexpandedPlaylist.getImageUrl()).
											setShuffle(unexpandedPlaylist.isShuffle()).
											addTracks(
													resources.getStringArray(filesId),
													resources.getStringArray(titlesId),
													resources.getStringArray(descriptionsId),
													resources.getStringArray(trackTypesId)).build();
								} catch (Resources.NotFoundException e) {
									// No such array: no playlist, so ERROR_EXPANDING below.
									e.printStackTrace();
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Cancellation is checked first, so a cancelled expander reports
					// CANCELLED_EXPANDING even when build() returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// The expanded playlist is broadcast before any save, so receivers get it
						// even if the save then fails.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent si = new Intent();
							si.setAction("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							si.addCategory(Intent.CATEGORY_DEFAULT);
							si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST", playlist);
							si.putExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(si);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				}
			/**************** SAVE ****************/
			} else if ("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid, and sets ERROR_SAVING
				// when they are not.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST"),
						intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME"));
			/**************** CANCEL ****************/
			} else if ("com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here because it's handled by onStartCommand
			}
		}
	}
	
	/**
	 * This runs on the main thread when the intent arrives, before super queues it, so a CANCEL
	 * reaches a job that is already running on the worker. stopSelf then leads to onDestroy, which
	 * cancels any pending task again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev248677.app232196.Radio16470.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelRequested = true;			
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}			
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
