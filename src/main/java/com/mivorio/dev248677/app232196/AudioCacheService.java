/*
 * Keeps an in-memory index of cached audio files and hands the slow work to helper services: a
 * loader, a saver and a file downloader. Load, save, download and delete requests arrive through
 * onStartCommand or the public methods. loadCache and saveCache record the file being worked on in
 * loadingFileName or savingFileName, and the inner receivers accept only replies that name that
 * file. Each accepted reply clears the field and is announced again under an AudioCache action. To
 * switch caches, requestLoad stores pendingFileName and saves the current cache, and the saver
 * receiver starts that load once the save ends. Every store method forwards to cacheStore and
 * returns a default once onDestroy has set it to null.
 */
package com.mivorio.dev248677.app232196;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore by forwarding each call to cacheStore, so a client holding the
 * service can use it as the store itself.
 */
public class AudioCacheService extends Service implements AudioCacheStore
{
	/**
	 * Name of the cache file whose load last succeeded. It stays empty until a LOADED reply is
	 * accepted, requestLoad compares against it, and onDestroy saves to it.
	 */
	String cacheFileName = "";
	/**
	 * Only a loader reply naming this file is acted on, and a second load of the same name is
	 * refused while this holds it. It starts null, and onCreate and each handled reply set it to
	 * "".
	 */
	String loadingFileName = null;
	/**
	 * The saver counterpart of loadingFileName: it matches SAVED, CANCELLED and ERROR replies and
	 * blocks a duplicate save of the same file.
	 */
	String savingFileName = null;
	/**
	 * File to load once the current save reply arrives, whether that save succeeded, was cancelled
	 * or failed. An empty string means nothing is waiting.
	 */
	String pendingFileName = "";
	private boolean loading = false;
	private boolean saving = false;
	/**
	 * The live index. A completed load replaces it, and onDestroy sets it to null, which is why
	 * every use checks for null first.
	 */
	AudioCacheStore cacheStore = new AudioCacheMap();
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private final Handler handler = new Handler();

	public AudioCacheService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new LocalBinder built around this service instance.
		return new LocalBinder(this);
	}

	/**
	 * The overload that takes flags exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts
	 * from other apps away from these receivers, while older versions register without a flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	private void saveCache(String fileName) {
		// The name check stops repeated save requests for the same file from starting more than
		// one saver while one is still running. An empty name, such as cacheFileName before any
		// load, saves nothing.
		if (fileName != null && fileName.length() > 0 && cacheStore != null && !fileName.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);

			// The cast needs the store to be an AudioCacheMap, which is what the field initializer
			// and onCreate set up. The whole map travels to the saver as an extra.
			intent.putExtra("com.mivorio.dev248677.app232196.extra.AUDIO_CACHE", (AudioCacheMap)cacheStore);

			intent.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);

			// The state is recorded before the saver starts, so that the reply naming this file
			// can be matched by AudioCacheSaverReceiver.
			saving = true;
			savingFileName = fileName;

			startService(intent);
		}
	}

	/**
	 * Tells this service's own listeners that a load or a save was cancelled. Both receivers call
	 * it with the file name taken from the reply.
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * All three branches follow the same path: match the file against savingFileName, announce the
	 * outcome, clear the saving state and start any pending load. For example,
	 * requestLoad("b.dat") while "a.dat" is current sets pending to b and saves a; the SAVED reply
	 * for a then broadcasts SAVED and calls loadCache("b.dat").
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename =
					intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(savingFileName)) {
					broadcastSaved(filename);
					saving = false;
					// Clearing the name lets a later save of the same file pass the duplicate
					// check in saveCache.
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						// When loadCache starts the load, it clears the pending name itself. This
						// line matters when it does not start one, for example when that file is
						// already loading.
						pendingFileName = "";
					}
				}
			}
			else if ("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename =
					intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(savingFileName)) {
					broadcastCancelled(filename);
					saving = false;
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(savingFileName)) {
					// This error broadcast carries an empty FILE extra, so listeners do not learn
					// which save failed.
					broadcastError();
					saving = false;
					savingFileName = "";

					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}

	@Override
	public void onCreate()
	{
		IntentFilter filter;

		// A missing store, or one equal to AudioCacheMap.EMPTY, is replaced by a new map, so
		// status writes go into a map owned by this service.
		if (cacheStore == null || cacheStore == AudioCacheMap.EMPTY) {
			cacheStore = new AudioCacheMap();
		}

		// The store needs this forwarder to report back to the service. It has to be attached
		// again whenever cacheStore is swapped, as the loader receiver does.
		cacheStore.setListener(new LoadStateForwarder(this));

		if (downloaderReceiver == null) {
			filter =
				new IntentFilter("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev248677.app232196.FileDownloader.broadcast.ERROR");
			// An intent matches a filter only if the filter lists every category the intent
			// carries. The outgoing broadcasts in this file all add CATEGORY_DEFAULT.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();

			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			filter =
				new IntentFilter("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev248677.app232196.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();

			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// The name fields start null, so registering also resets the matching state to a
				// known empty value.
				saving = false;
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			filter =
				new IntentFilter("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();

			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered first, so no reply can reach a service that is shutting down.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// savingFileName was just cleared, so this final save cannot be blocked by the duplicate
		// check. Its reply goes unheard because the saver receiver is gone.
		saveCache(cacheFileName);

		if (cacheStore != null) {
			cacheStore.setListener(null);
		}

		// From here on, every store method returns its default value: empty item, false, "" or
		// NONE.
		cacheStore = null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind, rather than onBind, when clients bind
		// again after all of them have unbound.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int startFlags, int id)
	{
		// Dispatches on the action string. LOAD_CACHE and SAVE_CACHE fall back to a default cache
		// file name, and DOWNLOAD and DELETE ignore a missing or empty uri.
		String actionString = intent.getAction();

		if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.START")) {
			// Starting the service needs no further work.
		}
		else if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev248677.app232196_cache.dat";
			}

			saveCache(filename);
		}
		else if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev248677.app232196_cache.dat";
			}

			loadCache(filename);
		}
		else if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.SET_ITEM")) {
			// Setting an item is not handled here.
		}
		else if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");
			// Both flags default to false when the extra is absent.
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev248677.app232196.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);

			if (uri != null && uri.length() > 0) {
				download(uri, overwrite, autoPlay);
			}
		}
		else if (actionString.equals("com.mivorio.dev248677.app232196.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");

			if (uri != null && uri.length() > 0) {
				deleteItem(uri);
			}
		}

		// START_NOT_STICKY means the system does not recreate the service for these commands after
		// killing it.
		return START_NOT_STICKY;
	}

	public final void requestLoad(String filename)
	{
		// Three cases. With no cache loaded yet, the file loads directly. With a different file
		// loaded, it is queued and the current cache is saved first. Asking for the current file
		// drops any queued switch and loads nothing.
		if (filename != null && filename.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				// No cache yet. Load it.
				loadCache(filename);
			}
			else if (filename.equals(cacheFileName) == false) {
				// A new cache is wanted. Save current cache and switch.
				pendingFileName = filename;
				// The save reply triggers the queued load; see AudioCacheSaverReceiver.
				saveCache(cacheFileName);
			}
			else {
				pendingFileName = "";
			}
		}
	}

	public final void cancelDownload(String uri)
	{
		// Only a DOWNLOADING entry sends a cancel to the downloader. The status changes later,
		// when the downloader's CANCELLED broadcast sets it to CANCELLED.
		if (cacheStore != null && uri != null && uri.length() > 0) {
			CacheState status = cacheStore.getStatus(uri);

			if (status == CacheState.QUEUED) {
				// Queued items are left as they are.
			}
			else if (status == CacheState.DOWNLOADING) {
				// Send intent to cancel the download task.
				Intent i = new Intent("com.mivorio.dev248677.app232196.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				i.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", uri);
				startService(i);
			}
		}
	}

	/**
	 * Relays a downloader progress report to this service's listeners with the source uri and
	 * target path.
	 */
	final void broadcastDownloading(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String uri, String path, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", path);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastError()
	{
		// broadcastError, broadcastFileError and broadcastErrorMessage share one ERROR action and
		// differ only in extras: an empty FILE, FILE holding the message, or ERROR_MESSAGE
		// together with FILE.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastFileError(String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILE", message);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String filename, String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String uri, CacheState state)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.STATUS_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", uri);
		// The state is sent as its enum name, which CacheState.valueOf maps back to the constant.
		intent.putExtra("com.mivorio.dev248677.app232196.extra.STATE", state.name());
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	/**
	 * @return true if the file is already cached or its download was started.
	 */
	public final boolean download(String url, boolean overwrite, boolean autoPlay)
	{
		// Returns false with no side effects when there is no store or url. A storage check
		// further down can also return false.
		if (cacheStore == null) {
			return false;
		}

		if (url == null || url.length() == 0) {
			return false;
		}

		// The shortcut applies only when the index lists the url and the file is still on disk. An
		// entry whose file is gone falls through to a fresh download.
		if (overwrite == false && cacheStore.isCached(url)) {
			String path = cacheStore.getPath(url);
			File localFile = new File(path);

			if (localFile.exists()) {
				// File already exists. No need to overwrite it.
				cacheStore.setStatus(url, CacheState.READY);
				// ALREADY_IN_CACHE carries the same uri, path and autoplay extras as DOWNLOADED,
				// so a listener can handle both alike.
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev248677.app232196.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", url);
				intent.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", autoPlay);
				sendBroadcast(intent);
				return true;
			}
		}

		if (CacheSettings.isStorageAvailable() == false) {
			return false;
		}

		// The entry stays QUEUED until the downloader reports DOWNLOADING.
		cacheStore.setStatus(url, CacheState.QUEUED);
		File f = new File(cacheStore.getCacheDirectory());
		// The mkdirs result is not checked, and a directory that already exists is left as it is.
		f.mkdirs();
		// The path is built and stored first, then read back for the intent, so the downloader
		// writes to exactly the path the index holds.
		String path = cacheStore.buildPath(url);
		cacheStore.setPath(url, path);

		Intent i = new Intent(this, FileDownloader.class);

		i.putExtra("com.mivorio.dev248677.app232196.extra.FROM_URI", url);
		i.putExtra("com.mivorio.dev248677.app232196.extra.TO_PATH", cacheStore.getPath(url));
		i.putExtra("com.mivorio.dev248677.app232196.extra.ACCEPT_HEADER", "audio/*");
		i.putExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", autoPlay);
		// The downloader always receives false here. The caller's overwrite flag only decides
		// whether the cached shortcut above is skipped.
		i.putExtra("com.mivorio.dev248677.app232196.extra.OVERWRITE", false);

		ArrayList<String> list = new ArrayList<String>();
		list.add("text/html");
		i.putStringArrayListExtra("com.mivorio.dev248677.app232196.extra.UNACCEPTABLE_MIME_TYPES", list);

		startService(i);
		return true;
	}

	public final boolean deleteItem(String uri)
	{
		boolean ret = false;

		// Returns true as soon as the entry is cached and storage is present. The file may still
		// be deleted asynchronously, and nothing is done when the path is empty.
		if (cacheStore != null && uri != null && uri.length() > 0 && CacheSettings.isStorageAvailable() &&
			cacheStore.isCached(uri)) {
			ret = true;
			String path = cacheStore.getPath(uri);

			if (path != null && path.length() > 0) {
				File f = new File(path);

				if (f.exists()) {
					// FileDeleteTask deletes the file asynchronously and reports to
					// DeleteFileCallback, which holds the service, uri and path.
					DeleteFileCallback callback = new DeleteFileCallback(this, uri, path);
					FileDeleteTask task = new FileDeleteTask(callback);
					task.execute(path);
				}
				else {
					// With the file already gone, the entry is only marked unavailable and READY
					// locally, and no DELETED broadcast is sent.
					cacheStore.setAvailable(uri, false);
					cacheStore.setStatus(uri, CacheState.READY);
				}
			}
		}

		return ret;
	}

	final void loadCache(String filename) {
		// Refuses a second load of the file already loading, as saveCache does for saves.
		if (filename != null && filename.length() > 0 && cacheStore != null && !filename.equals(loadingFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);

			intent.putExtra("com.mivorio.dev248677.app232196.extra.FILENAME", filename);

			loading = true;
			loadingFileName = filename;
			startService(intent);

			// Clearing the pending name here keeps the saver receiver from starting this same load
			// a second time.
			if (filename.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename;

			if ("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				filename =
					intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(loadingFileName)) {
					cacheFileName = filename;

					// The map from the loader replaces the whole store, and cacheFileName now
					// names the file it came from.
					cacheStore = intent.getParcelableExtra(
						"com.mivorio.dev248677.app232196.extra.AUDIO_CACHE");

					if (filename.equals(pendingFileName)) {
						pendingFileName = "";
					}

					// The forwarder is attached before LOADED goes out, so store changes made in
					// reaction to that broadcast are still forwarded.
					cacheStore.setListener(new LoadStateForwarder(AudioCacheService.this));
					broadcastLoaded(filename);
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				filename =
					intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(loadingFileName)) {
					broadcastCancelled(filename);
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev248677.app232196.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				filename =
					intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FILENAME");

				if (filename != null && filename.equals(loadingFileName)) {
					broadcastError();
					loading = false;
					loadingFileName = "";
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Reports for a uri absent from the current store are ignored, for example after a
			// load has replaced the store.
			final String action = intent.getAction();

			if ("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && cacheStore.contains(uri)) {
					String path = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.TO_PATH");

					cacheStore.setStatus(uri, CacheState.DOWNLOADING);
					broadcastDownloading(uri, path);
				}
			}

			// This chain starts with its own if, not else if. Because the actions differ, each
			// broadcast still runs at most one branch.
			if ("com.mivorio.dev248677.app232196.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && cacheStore.contains(uri)) {
					String path = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.TO_PATH");

					// The entry is marked available before its status becomes DOWNLOADED.
					cacheStore.setAvailable(uri, true);
					cacheStore.setStatus(uri, CacheState.DOWNLOADED);

					boolean autoplay =
						intent.getBooleanExtra("com.mivorio.dev248677.app232196.extra.AUTOPLAY", false);

					broadcastDownloaded(uri, path, autoplay);
				}
			}
			else if ("com.mivorio.dev248677.app232196.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && cacheStore.contains(uri)) {
					cacheStore.setStatus(uri, CacheState.CANCELLED);
				}
			}
			else if ("com.mivorio.dev248677.app232196.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && cacheStore.contains(uri)) {
					cacheStore.setStatus(uri, CacheState.ERROR);

					String message =
						intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");

					// A non-empty downloader message goes out in the FILE extra. Otherwise an
					// error with an empty FILE is sent.
					if (message != null && message.length() > 0) {
						broadcastFileError(message);
					}
					else {
						broadcastError();
					}
				}
			}
		}
	}

	@Override
	public final void setListener(final CacheListener listener)
	{
		// The listener is kept only in this field. cacheStore keeps its LoadStateForwarder.
		this.listener = listener;
	}

	@Override
	public final CacheItem getItem(String uri)
	{
		// When the store is null, an empty CacheItem is returned instead of null.
		if (cacheStore != null) {
			return cacheStore.getItem(uri);
		}
		else {
			return CacheItem.empty();
		}
	}

	@Override
	public final boolean isCached(String uri)
	{
		boolean result = false;
		if (cacheStore != null) {
			result = cacheStore.isCached(uri);
		}
		return result;
	}

	@Override
	public final boolean contains(String uri)
	{
		boolean result = false;
		if (cacheStore != null) {
			result = cacheStore.contains(uri);
		}
		return result;
	}

	@Override
	public final String getLabel(String uri)
	{
		String label = "";
		if (cacheStore != null) {
			label = cacheStore.getLabel(uri);
		}
		return label;
	}

	@Override
	public final String getCacheDirectory()
	{
		String cacheDir = "";

		if (cacheStore != null) {
			cacheDir = cacheStore.getCacheDirectory();
		}

		return cacheDir;
	}

	@Override
	public final String getPath(String uri)
	{
		String path = "";
		if (cacheStore != null) {
			path = cacheStore.getPath(uri);
		}
		return path;
	}

	@Override
	public final String buildPath(String uri)
	{
		String path = "";
		if (cacheStore != null) {
			path = cacheStore.buildPath(uri);
		}
		return path;
	}

	@Override
	public final void setPath(String uri, String path)
	{
		if (cacheStore != null) {
			cacheStore.setPath(uri, path);
		}
	}

	@Override
	public final void setProgress(String uri, int progress)
	{
		if (cacheStore != null) {
			cacheStore.setProgress(uri, progress);
		}
	}

	@Override
	public final void setItemProgress(String uri, int progress, CacheState state)
	{
		if (cacheStore != null) {
			cacheStore.setItemProgress(uri, progress, state);
		}
	}

	@Override
	public final CacheState getStatus(String uri)
	{
		// NONE is the answer when no store exists.
		CacheState state = CacheState.NONE;

		if (cacheStore != null) {
			state = cacheStore.getStatus(uri);
		}

		return state;
	}

	@Override
	public final void setStatus(String uri, CacheState state)
	{
		if (cacheStore != null) {
			cacheStore.setStatus(uri, state);
		}
	}

	@Override
	public final void setAvailable(String uri, boolean isAvailable)
	{
		if (cacheStore != null) {
			cacheStore.setAvailable(uri, isAvailable);
		}
	}
}
