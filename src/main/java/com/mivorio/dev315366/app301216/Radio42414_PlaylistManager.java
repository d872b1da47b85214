/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts. The playlist being worked on lives in the static
 * currentPlaylist: a load or expand replaces it, a save writes whatever it holds, and an expand
 * needs one to be there already. Every step records a PlaylistStatus both in the volatile field
 * and in private shared preferences, so the static is... helpers can answer from any component. A
 * CANCEL intent takes effect at once on the UI thread by flagging the live store and builder, and
 * the worker checks those flags after each step.
 */
package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42414_PlaylistManager extends IntentService {
	/**
	 * Latest status, matching what setStatus writes to preferences; it is sent as the STATUS extra
	 * in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only from onStartCommand on the UI thread and read on the worker thread, hence volatile;
	 * nothing resets it, so every later LOAD or EXPAND handled by this instance reports a cancel.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced at the start of each expand and kept here so a cancel or onDestroy can stop the
	 * running build.
	 */
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Replaced by each load or save so a cancel or onDestroy can mark the file operation in
	 * progress as CANCELLED.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Shared by all instances and callers; written by LOAD, EXPAND and setCurrentPlaylist, and
	 * read by SAVE and EXPAND.
	 */
	static private Playlist currentPlaylist;

	public Radio42414_PlaylistManager() {
		super("Radio42414_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the saved playlist from filename and returns it only when the file's timestamp is
	 * within maxAgeMillis of now; otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist	playlist = null;
		
		this.playlistStore = new PlaylistStore();
		if (this.playlistStore != null) {
			try {
				// Taking the time before the load means slow reading does not add to the
				// playlist's age.
				long	nowMillis = System.currentTimeMillis();
				this.playlistStore.load(this, filename);
				// A cancelled or failed load returns null with ERROR_LOADING; the caller then reports
				// a cancel as CANCELLED_LOADING.
				if (this.playlistStore.isCancelled() || this.playlistStore.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				long	savedMillis = this.playlistStore.timestamp;
				long	ageMillis = nowMillis - savedMillis;
				// A non-positive maxAgeMillis turns the age check off. With the 24-hour default of
				// 86,400,000 ms, a file saved 7,200,000 ms ago is FRESH; one saved 90,000,000 ms
				// ago is STALE, and so is a timestamp later than now, because its age is negative.
				if ((maxAgeMillis <= 0L) || ((ageMillis >= 0L) && (ageMillis <= maxAgeMillis))) {
					playlist = this.playlistStore.getPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
				}
				else {
					this.setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so it works from any component; with no stored
	 * value it returns UNKNOWN, and valueOf throws IllegalArgumentException if the stored text is
	 * not an enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus	status = PlaylistStatus.UNKNOWN;
		SharedPreferences	sharedPreferences = context.getSharedPreferences("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager",
																				Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
			String	statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio42414_PlaylistManager.currentPlaylist = playlist;
	}

	// Executed by the worker thread
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an
		// error broadcast.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.playlistStore = new PlaylistStore(playlist);
			if (this.playlistStore != null) {
				try {
					this.playlistStore.save(this, filename);
					// A cancelled save is turned into an IOException so that it takes the same
					// error path as a failed write.
					if (this.playlistStore.isCancelled()) {
						throw new IOException("Playlist not saved: " + filename);
					}
					this.setStatus(PlaylistStatus.SAVED);
					Intent	intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);

					this.sendBroadcast(intent);
					// Returning here keeps the success path from reaching the error status below.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	// Executed by the worker thread
	private void setStatus(PlaylistStatus newStatus) {
		// commit() writes synchronously, so readStatus on another thread sees the new value as
		// soon as this returns.
		this.status = newStatus;
		SharedPreferences	sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager",
																				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor	ed = sharedPreferences.edit();
			if (ed != null) {
				ed.putString("STATUS", newStatus.name());
				ed.commit();
			}
		}
	}
	
	// Executed by the worker thread
	private void broadcastError(String filename, String playlistName) {
		Intent	intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before the call, so callers must set the error status first.
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistName != null) {
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlistName);
		}
		
		this.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	// Executed by the UI thread
	@Override
	public void onCreate() {
		super.onCreate();
	}

	// Executed by the UI thread
	@Override
	public void onDestroy() {
		// A save under way is left to finish; when the service is destroyed, only a pending or
		// running load is marked cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if ((this.playlistStore != null) &&
					(this.playlistStore.isPending() || this.playlistStore.isRunning())) {
				this.playlistStore.state = PlaylistFileIOState.CANCELLED;
			}
		}
		if ((this.playlistBuilder != null) &&
				(this.playlistBuilder.isPending() || this.playlistBuilder.isRunning())) {
			this.playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	// Executed by the worker thread
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000L);	// Default of 24 hours
				// An empty or missing filename ends as ERROR_LOADING without touching storage.
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancel that arrives after a
					// successful read still reports CANCELLED_LOADING and leaves currentPlaylist
					// unchanged.
					if (cancelled ||
							((this.playlistStore != null) && this.playlistStore.isCancelled()) ||
							((this.playlistBuilder != null) && this.playlistBuilder.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);	// Send broadcast error
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent	intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							intent2.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(intent2);
						}
					}
					else {
						// A null result without a cancel means STALE, NOT_FOUND or ERROR_LOADING;
						// the status extra tells receivers which.
						Intent	intent2 = new Intent();
						intent2.setAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
						intent2.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(intent2);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);	// Send broadcast error
				}
			}
			else if ("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.EXPAND".equals(action)) {
				// Expanding works on the playlist an earlier load, expand or setCurrentPlaylist
				// left in currentPlaylist; without one it ends as ERROR_EXPANDING.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistName = null;
				if (playlist != null) {
					playlistName = playlist.getId();
					int filesAssetId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesAssetId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsAssetId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesAssetId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A missing filename is not equal to the empty string, so the flag is still
					// read; savePlaylist then ends with ERROR_SAVING for it.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist expandedPlaylist = null;
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());	// Send broadcast error
						return;
					}
					else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getOwner());
							if (this.playlistBuilder != null) {
								String[]	files = resources.getStringArray(filesAssetId);
								String[]	titles = resources.getStringArray(titlesAssetId);
								String[]	descriptions = resources.getStringArray(descriptionsAssetId);
								String[]	trackTypes = resources.getStringArray(trackTypesAssetId);
								// The new playlist keeps the id, owner, URL path, images, links,
								// page ID and tracks of the current one, then gains tracks built
								// from the four resource string arrays.
								expandedPlaylist = this.playlistBuilder.setTracksURLPath(playlist.getTracksURLPath()).setPlaylistImages(playlist.getPlaylistImages()).setSocialNetworkLinks(playlist.getSocialNetworkLinks()).setFacebookPageID(playlist.getFacebookPageID()).setTracks(playlist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					if ((this.playlistBuilder != null) && this.playlistBuilder.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistName);	// Send broadcast error
					}
					else if (expandedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent	intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							intent2.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							this.sendBroadcast(intent2);
						}

		/**
		 * Save to previously used filename
		 */
		
						if (saveAfterExpanding) {
							// Saving runs on this same worker thread after the EXPANDED broadcast,
							// so the status moves from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							this.savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistName);	// Send broadcast error
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);	// Send broadcast error
				}
			}
			else if ("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds when this intent is handled; a null
				// playlist or filename ends as ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	// Executed by the UI thread
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the UI thread before the intent is queued, so a cancel reaches the work in
		// progress instead of waiting behind it; super.onStartCommand still queues the CANCEL
		// intent, and onHandleIntent ignores it.
		if ((intent != null) && "com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.playlistStore != null) {
				this.playlistStore.state = PlaylistFileIOState.CANCELLED;
			}
			if (this.playlistBuilder != null) {
				this.playlistBuilder.cancel();
			}
			this.stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
