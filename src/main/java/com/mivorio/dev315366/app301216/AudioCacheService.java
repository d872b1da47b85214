/*
 * Keeps an in-memory audio cache, serves it to callers through the AudioCacheStore methods and
 * hands slow work to other services by intent: FileDownloader fetches audio, AudioCacheSaver
 * writes the cache map to a file and AudioCacheLoader reads one back. Each store method forwards
 * to the cache field and returns a neutral default once that field is null. Three receivers,
 * registered in onCreate and unregistered in onDestroy, take the workers' reply broadcasts. They
 * update the cache and rebroadcast the outcome under AudioCache actions. A load of a different
 * cache file is chained behind a save of the current one through pendingLoadFileName, and
 * onDestroy starts a final save before dropping the cache.
 */
package com.mivorio.dev315366.app301216;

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
 * Bound clients receive a LocalServiceBinder built around this instance; started clients drive it
 * through the actions in onStartCommand.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	private com.mivorio.dev315366.app301216.AudioCacheService.AudioCacheSaverReceiver saverReceiver;
	private com.mivorio.dev315366.app301216.AudioCacheService.FileDownloaderReceiver downloaderReceiver;
	private com.mivorio.dev315366.app301216.AudioCacheService.AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Replaced wholesale by the map delivered in a LOADED reply, and set to null in onDestroy,
	 * which is why every store method checks it first.
	 */
	AudioCacheStore cache;
	CacheListener listener;
	/**
	 * Name of the file the current cache was loaded from, set only when a matching LOADED reply
	 * arrives; while it is empty, requestLoad loads straight away instead of saving first.
	 */
	String cacheFileName;
	/**
	 * File to load once the save in flight ends; the saver receiver starts that load on SAVED,
	 * CANCELLED or ERROR and then empties this field.
	 */
	String pendingLoadFileName;
	/**
	 * Name of the save in flight, used to drop a second request for the same file and to ignore
	 * saver replies about other files. It is null until onCreate sets it to empty; equals(null) is
	 * false, so null behaves like empty.
	 */
	String savingFileName;
	/**
	 * Name of the load in flight; it plays the same two roles for loads and loader replies.
	 */
	String loadingFileName;
	boolean saving;
	boolean loading;
	
	private final Handler handler;
	
	
	/**
	 * Creates a new AudioCacheService
	 */
	public AudioCacheService() {
		handler = new Handler();
		cacheFileName = "";
		pendingLoadFileName = "";
		// Created here so the store methods work before onCreate runs; onCreate replaces it only
		// when it is null or the EMPTY instance.
		cache = new AudioCacheMap();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public CacheItem getItem(String url) {
		// Every store method follows this pattern: forward while the cache exists, otherwise
		// return an empty item, false, NONE or "", so calls made after onDestroy do not throw.
		if (cache != null) {
			return cache.getItem(url);
		}
		return CacheItem.empty();
	}
	
	@Override
	public boolean contains(String url) {
		if (cache != null) {
			return cache.contains(url);
		}
		return false;
	}
	
	@Override
	public void setDownloaded(String url, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(url, downloaded);
		}
	}
	
	@Override
	public boolean isCached(String url) {
		if (cache != null) {
			return cache.isCached(url);
		}
		return false;
	}
	
	@Override
	public CacheState getStatus(String url) {
		if (cache != null) {
			return cache.getStatus(url);
		}
		return CacheState.NONE;
	}
	
	@Override
	public void setStatus(String url, CacheState status) {
		if (cache != null) {
			cache.setStatus(url, status);
		}
	}
	
	@Override
	public void setProgress(String url, int progress) {
		if (cache != null) {
			cache.setProgress(url, progress);
		}
	}
	
	@Override
	public void setProgressStatus(String url, int progress, 
			CacheState status) {
		if (cache != null) {
			cache.setProgressStatus(url, progress, status);
		}
	}
	
	@Override
	public String getLocalPath(String url) {
		if (cache != null) {
			return cache.getLocalPath(url);
		}
		return "";
	}
	
	@Override
	public void setLocalPath(String url, String path) {
		if (cache != null) {
			cache.setLocalPath(url, path);
		}
	}
	
	@Override
	public String getFileName(String url) {
		if (cache != null) {
			return cache.getFileName(url);
		}
		return "";
	}
	
	@Override
	public String makeLocalPath(String url) {
		if (cache != null) {
			return cache.makeLocalPath(url);
		}
		return "";
	}
	
	@Override
	public String getCacheDirPath() {
		if (cache != null) {
			return cache.getCacheDirPath();
		}
		return "";
	}
	
	
	/**
	 * Starts an asynchronous load; the cache and cacheFileName stay unchanged until the loader's
	 * LOADED reply passes the loadingFileName check. An empty name, a null cache or a repeat of
	 * the load already running does nothing.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null ) {
			if (fileName.equals(loadingFileName)) {
				return;
			}
			Intent intent = new Intent(this, 
					AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", fileName);
			loading = true;
			loadingFileName = fileName;
			startService(intent);
			// If this load is the one queued by requestLoad, the queue is emptied so the saver
			// receiver does not start it a second time.
			if (fileName.equals(pendingLoadFileName)) {
				pendingLoadFileName = "";
			}
		}
	}
	
	/**
	 * Three cases: nothing loaded yet means load now; a different file means save first, for
	 * example cacheFileName "a.dat" and a request for "b.dat" sets pending to "b.dat", saves
	 * "a.dat", and the SAVED reply for "a.dat" then calls loadCache("b.dat"); the same file means
	 * nothing to load, so only the pending name is cleared.
	 */
	public void requestLoad(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			}
			else if (!fileName.equals(cacheFileName)) {
				// Save the current cache first; the load follows once saving ends.
				pendingLoadFileName = fileName;
				startSaving(cacheFileName);
			}
			else {
				pendingLoadFileName = "";
			}
		}
	}
	
	/**
	 * The cache goes into the intent as an AudioCacheMap extra, so this cast requires the field to
	 * hold that type. A save for the name already being saved is dropped, while a save for another
	 * name replaces savingFileName, and replies about the older name are then ignored.
	 */
	private void startSaving(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null) {
			if (fileName.equals(savingFileName)) {
				return;
			}
			Intent intent = new Intent(this, 
					AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", fileName);
			saving = true;
			savingFileName = fileName;
			startService(intent);
		}
	}
	
	
	/**
	 * Returns true when the file is already cached on disk (ALREADY_IN_CACHE is broadcast and the
	 * status set to READY) or when a download was handed to FileDownloader. It returns false for a
	 * null cache, an empty url, or unmounted external storage.
	 */
	public boolean startDownload(String url, boolean overwrite, 
			boolean autoplay) {
		if (cache == null || url == null || url.length() == 0) {
			return false;
		}
		// A cached entry whose file no longer exists falls through and is downloaded again, as an
		// overwrite does.
		if (!overwrite && cache.isCached(url)) {
			String path = cache.getLocalPath(url);
			File out = new File(path);
			if (out.exists()) {
				cache.setStatus(url, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", url);
				intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		if (FileUtils.isExternalStorageMounted()) {
			cache.setStatus(url, CacheState.QUEUED);
			File cachedir = new File(cache.getCacheDirPath());
			// The cache directory is made before the target path, so the downloader can write into
			// it; if the directory already exists, mkdirs returns false, which is harmless here.
			cachedir.mkdirs();
			String path = cache.makeLocalPath(url);
			// The path is stored in the entry before the download starts, and TO_PATH is read back
			// from the entry, so later getLocalPath and isCached calls see the same path the
			// downloader writes to.
			cache.setLocalPath(url, path);
			Intent intent = new Intent(this, 
					FileDownloader.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", url);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", 
					cache.getLocalPath(url));
			intent.putExtra("com.mivorio.dev315366.app301216.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", autoplay);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.OVERWRITE", overwrite);
			ArrayList<String> unacmimes = new ArrayList<String>();
			unacmimes.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev315366.app301216.extra.UNACCEPTABLE_MIME_TYPES", unacmimes);
			startService(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Cancels the download of a file.
	 * @param url The URI of the file to cease downloading
	 */
	public void cancelDownload(String url) {
		// A QUEUED entry is left alone, and only a DOWNLOADING entry gets a CANCEL intent; other
		// states need nothing. The entry becomes CANCELLED only when the downloader's CANCELLED
		// reply arrives.
		if (cache == null || url == null || url.length() == 0) {
			return;
		}
		CacheState status = cache.getStatus(url);
		if (status == CacheState.QUEUED) {
			return;
		}
		if (status == CacheState.DOWNLOADING) {
			Intent intent = new Intent("com.mivorio.dev315366.app301216.FileDownloader.action.CANCEL",
					null, this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", url);
			startService(intent);
		}
	}
	
	/**
	 * Deletes a cached file.
	 * @param url The URI of the file to delete.
	 * @return false if the URI is empty, storage is not mounted or the file
	 * is not cached, otherwise true.
	 */
	public boolean deleteCached(String url) {
		// Returns true whenever these checks pass, even if the stored path is empty and nothing is
		// deleted.
		if (cache == null || url == null || url.length() == 0 || 
				!FileUtils.isExternalStorageMounted() || 
				!cache.isCached(url)) {
			return false;
		}
		String path = cache.getLocalPath(url);
		if (path != null && path.length() > 0) {
			File out = new File(path);
			// An existing file is removed on a DeleteCacheTask, whose DeleteCallback gets this
			// service, the url and the path. A file already gone is handled at once: the entry is
			// marked not downloaded and READY.
			if (out.exists()) {
				DeleteCacheTask deletetask = new DeleteCacheTask(
						new DeleteCallback(this, url, path));
				deletetask.execute(path);
			}
			else {
				cache.setDownloaded(url, false);
				cache.setStatus(url, CacheState.READY);
			}
		}
		return true;
	}
	
	/**
	 * Each broadcast helper sends an implicit intent with the default category, matching the
	 * category the receivers' filters require. DELETED, DOWNLOADED and DOWNLOADING carry FROM_URI
	 * and TO_PATH, while LOADED, SAVED and CANCELLED carry the name under FILENAME.
	 */
	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String uri, String path, 
			boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", path);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state goes out as its enum name string, and the url goes under FILE rather than
		// FROM_URI.
		intent.putExtra("com.mivorio.dev315366.app301216.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String url, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILE", url);
		sendBroadcast(intent);
	}
	
	/**
	 * Carries an empty FILE and no message; the loader and saver receivers use it for their ERROR
	 * replies, and the downloader receiver uses it when no error text came back.
	 */
	final void broadcastEmptyError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String url) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILE", url);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String url) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", url);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String url) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", url);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String url) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", url);
		sendBroadcast(intent);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder object wrapping this service.
		return new LocalServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// Keeps the map made in the constructor, replacing it only when it is null or the shared
		// EMPTY instance, so the listener below is never attached to EMPTY.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
		// The system creates the app's external directories, in which the cache directory lies;
		// from Android 11 on the app cannot create them itself.
		getExternalCacheDir();
		
		// Each receiver is created and registered once; the null check stops a second registration
		// while one is still held.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Clears any save state before replies can arrive, so the duplicate guard in
				// startSaving starts from empty.
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From API 33 on, the receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach them; older platforms lack that flag and use the plain
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Receivers go first so no late reply touches the cache while it is being torn down.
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
		// This runs after savingFileName is cleared, so the duplicate guard cannot block it, and
		// before cache is nulled, since startSaving returns early on a null cache. With an empty
		// cacheFileName, no save starts.
		startSaving(cacheFileName);
		if (cache != null) {
			cache.setListener((CacheListener) null);
		}
		cache = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the action string; START_NOT_STICKY asks the system not to recreate the
		// service after it is killed, unless intents are still pending.
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.START")) {
			// Starting the service needs no further work.
		}
		else if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				// SAVE_CACHE and LOAD_CACHE both fall back to the same default file name when
				// FILENAME is missing or empty.
				fileName = "com.mivorio.dev315366.app301216_cache.dat";
			}
			startSaving(fileName);
		}
		else if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev315366.app301216_cache.dat";
			}
			loadCache(fileName);
		}
		else if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.SET_ITEM")) {
			// Setting an item is not handled here.
		}
		else if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD")) {
			String url = 
				intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app301216.extra.OVERWRITE",
					false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY",
					false);
			// OVERWRITE and AUTOPLAY default to false, and the boolean result is not used here.
			startDownload(url, overwrite, autoplay);
		}
		else if (action.equals("com.mivorio.dev315366.app301216.AudioCache.action.DELETE")) {
			String url = 
				intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
			deleteCached(url);
		}
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Acts on a loader reply only when its FILENAME equals loadingFileName, so replies about other
	 * loads leave the state alone.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		private final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		AudioCacheService getService() {
			return service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.loadingFileName)) {
					// The loaded map from the reply replaces the service's cache, and
					// cacheFileName is recorded only now. The new map gets a LoaderCacheListener
					// instead of the ServiceCacheListener set in onCreate.
					service.cacheFileName = fileName;
					service.cache = (AudioCacheMap) intent.getParcelableExtra(
							"com.mivorio.dev315366.app301216.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingLoadFileName)) {
						service.pendingLoadFileName = "";
					}
					service.cache.setListener(new LoaderCacheListener(
							this));
					// LOADED is broadcast before the loading state is cleared.
					service.broadcastLoaded(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.loadingFileName)) {
					service.broadcastCancelled(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.loadingFileName)) {
					// A failed load is reported with the empty-file error, not the file name;
					// cacheFileName and the cache stay as they were.
					service.broadcastEmptyError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}
	
	/**
	 * A save reply, whether SAVED, CANCELLED or ERROR, is matched against savingFileName and
	 * clears the save state. Each outcome then starts the pending load, so switching cache files
	 * goes on even when the save failed or was cancelled.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		private final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.savingFileName)) {
					service.broadcastSaved(fileName);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingLoadFileName != null &&
							service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			}
			else if ("com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.savingFileName)) {
					service.broadcastCancelled(fileName);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingLoadFileName != null &&
							service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			}
			else if ("com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String fileName = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
				if (fileName != null && fileName.equals(
						service.savingFileName)) {
					service.broadcastEmptyError();
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingLoadFileName != null &&
							service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			}
		}
	}
	
	/**
	 * Reacts only to urls that already have an entry in the cache, because startDownload creates
	 * the entry before it starts the download.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		private final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String fromuri = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && 
						service.cache.contains(fromuri)) {
					final String path = 
						intent.getStringExtra("com.mivorio.dev315366.app301216.extra.TO_PATH");
					service.cache.setStatus(fromuri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromuri, path);
				}
			}
			// This starts a new if rather than an else-if, but the action strings differ, so at
			// most one branch runs for each broadcast.
			if ("com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromuri = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && 
						service.cache.contains(fromuri)) {
					final String path = 
						intent.getStringExtra("com.mivorio.dev315366.app301216.extra.TO_PATH");
					// The downloaded flag is set before the DOWNLOADED state, then the autoplay
					// choice from the request is passed on in the rebroadcast.
					service.cache.setDownloaded(fromuri, true);
					service.cache.setStatus(fromuri, CacheState.DOWNLOADED);
					final boolean autoplay = 
						intent.getBooleanExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", 
								false);
					service.broadcastDownloaded(fromuri, path, autoplay);
				}
			}
			else if ("com.mivorio.dev315366.app301216.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromuri = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && 
						service.cache.contains(fromuri)) {
					// A cancelled download only changes the entry's state; no AudioCache broadcast
					// is sent here.
					service.cache.setStatus(fromuri, CacheState.CANCELLED);
				}
			}
			else if ("com.mivorio.dev315366.app301216.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromuri = 
					intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
				if (fromuri != null && fromuri.length() > 0 && 
						service.cache.contains(fromuri)) {
					service.cache.setStatus(fromuri, CacheState.ERROR);
					String errmsg = intent.getStringExtra(
							"com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
					// A non-empty error text is forwarded with the url; otherwise the generic
					// empty-file error is sent, which does not name the url.
					if (errmsg != null && errmsg.length() > 0) {
						service.broadcastErrorMessage(fromuri, errmsg);
					}
					else {
						service.broadcastEmptyError();
					}
				}
			}
		}
	}
}
