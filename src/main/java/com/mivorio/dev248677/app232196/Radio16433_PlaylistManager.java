/*
 * Handles playlist load, expand and save requests in order on the IntentService worker thread,
 * answering each with a broadcast. Loading reads a stored file through PlaylistStore and refuses
 * it as STALE beyond a maximum age. Expanding fills a playlist with PlaylistExpander from four
 * string-array resources, optionally saving the result. Saving writes a supplied playlist through
 * PlaylistStore. Every step stores a PlaylistStatus in a field and in private SharedPreferences,
 * where the static isLoading, isSaving and isExpanding queries find it. Cancel requests are acted
 * on in onStartCommand, which marks the active store or expander cancelled while onHandleIntent is
 * occupied.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio16433_PlaylistManager extends IntentService {
	/**
	 * Action strings compared in onHandleIntent and onStartCommand; an intent whose action matches
	 * none of them passes through every branch and is ignored.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.action.CANCEL";

	/**
	 * Outgoing broadcast actions; each one sent here also carries CATEGORY_DEFAULT and, where
	 * known, the filename or playlist id so a receiver can tell requests apart.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager.broadcast.ERROR";
	
	/**
	 * These keys omit the per-class segment found in the action strings, so they equal the extra
	 * keys of Radio16432_PlaylistManager.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev248677.app232196.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev248677.app232196.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev248677.app232196.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev248677.app232196.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * SharedPreferences file for the persisted status; its name includes the class segment,
	 * keeping this manager's progress separate.
	 */
	private static final String PREFS_GLOBAL_NAME = "com.mivorio.dev248677.app232196.Radio16433.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	
	/**
	 * Most recent status of this instance; broadcastError and the not-loaded broadcast send its
	 * name, and onDestroy reads it. Fields are volatile because onStartCommand and onDestroy run
	 * on the main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Store for the current load or save, replaced on each loadPlaylist or savePlaylist call so a
	 * cancel reaches the one in progress.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Raised by a cancel request and never cleared in this code, so each later request handled by
	 * this instance sees it as true.
	 */
	private volatile boolean cancelled;
	
	public Radio16433_PlaylistManager() {
		super("Radio16433_PlaylistManager");
	}

	/**
	 * Yields the stored playlist only when it was read, not cancelled and fresh; any other outcome
	 * returns null with the reason left in status as NOT_FOUND, ERROR_LOADING or STALE.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taking the time before load means the duration of the read is not added to the
				// file's age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this,filename);
				// On cancel the status stays LOADING and null is returned. onHandleIntent decides
				// what to broadcast. A read that failed is ERROR_LOADING.
				if (playlistFile.isCancelled()) {
					// Doing nothing yet as caller will deal with this
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Example: with the default limit of 86,400,000 ms, a file stamped 25 hours
					// ago has age 90,000,000 and becomes STALE; one stamped 23 hours ago is read
					// and FRESH.
					final long age = now - playlistFile.timestamp;
					// A limit of zero or less disables the age test; while it is enabled, a
					// negative age, from a timestamp later than now, also counts as stale.
					if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND); // not there
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist or a null or empty filename skips writing and reports ERROR_SAVING with
		// whatever filename was supplied.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field lets onDestroy, which does not cancel the store while status is
			// SAVING, see this write.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					// SAVED is recorded only once save returns without an IOException; the saved
					// broadcast carries only the filename.
					setStatus(PlaylistStatus.SAVED);
					final Intent save_broadcast_intent = new Intent();
					save_broadcast_intent.setAction(BROADCAST_PLAYLIST_SAVED);
					save_broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
					save_broadcast_intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(save_broadcast_intent);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					// broadcastError sends the status field, so ERROR_SAVING must be in place
					// before it is called, here and in the else branch.
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the field and persists the same enum name; commit is synchronous, so a static query
	 * made after this returns reads the new status.
	 */
	private void setStatus(final PlaylistStatus new_status) {
		status = new_status;
		final SharedPreferences status_file = getSharedPreferences(PREFS_GLOBAL_NAME,MODE_PRIVATE);
		if (status_file != null) {
			final SharedPreferences.Editor status_editor = status_file.edit();
			if (status_editor != null) {
				status_editor.putString(PREFS_STATUS, new_status.name());
				status_editor.commit();
			}
		}
	}
	
	/**
	 * Sends BROADCAST_ERROR with the current status name; a null filename or playlist id is
	 * omitted, so either extra can be missing for receivers.
	 */
	private void broadcastError(final String filename, final String playlist_id) {
		final Intent error_broadcast_intent = new Intent();
		error_broadcast_intent.setAction(BROADCAST_ERROR);
		error_broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
		error_broadcast_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			error_broadcast_intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			error_broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(error_broadcast_intent);
	}

	/**
	 * Static queries use the persisted status instead of the field, so any component with a
	 * context can check progress without a service instance.
	 */
	static boolean isExpanding(final ContextWrapper context_wrapper) {
		return getStatus(context_wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING is treated as loading here and as saving in isSaving, so both report true while an
	 * expand runs.
	 */
	static boolean isLoading(final ContextWrapper context_wrapper) {
		final PlaylistStatus status = getStatus(context_wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper context_wrapper) {
		final PlaylistStatus status = getStatus(context_wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Gives UNKNOWN when nothing was stored yet; otherwise turns the name saved by setStatus back
	 * into the enum through valueOf.
	 */
	private static PlaylistStatus getStatus(final ContextWrapper context_wrapper) {
		PlaylistStatus current_status = PlaylistStatus.UNKNOWN;
		final SharedPreferences status_file = context_wrapper.getSharedPreferences(PREFS_GLOBAL_NAME, MODE_PRIVATE);
		if (status_file != null && status_file.contains(PREFS_STATUS)) {
			final String current_status_name = status_file.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
			current_status = PlaylistStatus.valueOf(current_status_name);
		}
		return current_status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Only pending or running tasks are affected, so a completed store or expander keeps its final
	 * state; the expander is cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		// Notify any task that it should cancel - except if we are in the
		// process of writing data to a file.
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to
	 *            {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent is ignored; each handled branch records a starting status first so static
		// queries show the work while it runs.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is 86,400,000 ms, one day; zero or less accepts a file of
				// any age.
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename,max_age_millisecs);
					// Check we have not been cancelled in the meantime
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Cancellation overrides any load result: the flag, a cancelled store, or
						// a cancelled expander left from an earlier expand all make this
						// CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent load_broadcast_intent = new Intent();
							load_broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
							load_broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							load_broadcast_intent.putExtra(EXTRA_PLAYLIST, playlist);
							load_broadcast_intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(load_broadcast_intent);
						}
					} else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING. EXTRA_STATUS tells
						// receivers which one it was.
						final Intent not_loaded_broadcast_intent = new Intent();
						not_loaded_broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						not_loaded_broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
						not_loaded_broadcast_intent.putExtra(EXTRA_STATUS, status.name());
						not_loaded_broadcast_intent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(not_loaded_broadcast_intent);
					}
				} else {
					// A missing or empty filename is never passed to the store and is reported as
					// ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist empty_playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (empty_playlist != null) {
					final String playlist_id = empty_playlist.getId();
					// A missing resource id defaults to 0, which names no resource, so
					// getStringArray throws and the expand fails via the catch below.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename does not equal the empty string, so with the flag set this
					// is true and savePlaylist later refuses the null name with ERROR_SAVING.
					final boolean save_after_expanding = (!("".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist populated_playlist = null;
					// Check we have not been cancelled in the meantime
					if (cancelled) {
						// A cancel that already arrived ends the expand before any resource is
						// read or any expander is created.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, empty_playlist.getId());
						return;
					} else if (empty_playlist != null) {
						final Resources res = this.getResources();
						if (res != null) {
							// Kept in the field rather than a local so onStartCommand and
							// onDestroy can cancel this build from the main thread.
							expander = new PlaylistExpander(empty_playlist.getId(), empty_playlist.getName());
							if (expander != null) {
								try {
									final String[] files = res.getStringArray(files_res_id);
									final String[] titles = res.getStringArray(titles_res_id);
									final String[] descriptions = res.getStringArray(descriptions_res_id);
									final String[] track_types = res.getStringArray(track_types_res_id);
									// Copies description, image URL, type and shuffle from the
									// incoming playlist, then appends tracks from the four arrays
									// before build.
									populated_playlist = expander
										.setDescription(empty_playlist.getDescription())
										.setImageUrl(empty_playlist.getImageUrl())
										.setType(empty_playlist.getType())
										.setShuffle(empty_playlist.isShuffle())
										.addTracks(files,titles,descriptions,track_types)
										.build();
								} catch (final Resources.NotFoundException e) {
									// No such array: no playlist, so ERROR_EXPANDING below.
									e.printStackTrace();
								}
							}
						}
					}
					// The cancel check follows the build, so a cancel arriving mid-build throws
					// away the result even when build produced a playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (populated_playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (populated_playlist != null) {
							final Intent expand_broadcast_intent = new Intent();
							expand_broadcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expand_broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							expand_broadcast_intent.putExtra(EXTRA_PLAYLIST, populated_playlist);
							expand_broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, populated_playlist.getId());
							sendBroadcast(expand_broadcast_intent);
						}
						// The expanded broadcast is sent before any save, so receivers get the
						// playlist even when saving fails; the save then sends its own saved or
						// error broadcast.
						if (save_after_expanding) {
							savePlaylist(populated_playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					// Without a playlist extra the error has neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; the checks there alone decide
				// the outcome.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here - this is handled by onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread for each start request before the intent is queued, letting a cancel
	 * act while onHandleIntent still handles earlier work.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super still queues every intent, cancels included; onHandleIntent then matches the
		// cancel action and does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
