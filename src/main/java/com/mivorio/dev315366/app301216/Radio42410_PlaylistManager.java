/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. onHandleIntent picks the work from the intent action. LOAD
 * reads a file through a PlaylistStore and checks its age. EXPAND builds a larger playlist from
 * the current one plus four string-array resources using a PlaylistBuilder. SAVE writes the
 * current playlist through a new PlaylistStore. A loaded or expanded playlist is kept in a static
 * field that receivers read after the broadcast. Each setStatus call also writes the status to
 * private SharedPreferences, where the static checks read it. A CANCEL request is handled in
 * onStartCommand on the main thread: it flags the instance and cancels whatever store or builder
 * is in flight.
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

public class Radio42410_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by callers of the static accessors; this service replaces it
	 * only after a successful load or expand, so a failed request leaves the previous playlist in
	 * place.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Store of the most recent load or save. onStartCommand and onDestroy read it on the main
	 * thread while the worker thread may be replacing it, hence volatile.
	 */
	private volatile PlaylistStore store;
	/**
	 * Builder from the most recent expand, kept so the main thread can cancel it; nothing clears
	 * it after use.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last status; the static checks read the persisted copy instead.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so once it is set every later LOAD
	 * or EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Radio42410_PlaylistManager() {
		super("Radio42410_PlaylistManager");
		// Only the field is set here; the persisted status keeps whatever was last stored until
		// the first setStatus call.
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Load playlist from a file.
	 * 
	 * @param maxAge - the max. age (in milliseconds) a file can be before it is deemed stale,
	 *                 or 0 for no maximum age
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		// A fresh store for each load, published to the field before load starts so that a cancel
		// arriving meanwhile reaches this store.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before the read. Example with the default maxAge of 86,400,000
				// ms: a file stamped 90,000,000 ms before now is STALE, and one stamped 3,600,000
				// ms before now is FRESH.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// On cancel no status is set here, so it stays LOADING and null is returned. A
				// failure without an exception sets ERROR_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = now - store.timestamp;
					// A negative age means the stored timestamp lies in the future, which also
					// counts as stale; a maxAge of 0 or less turns off both checks.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						// A stale file yields no playlist, so the caller sends
						// PLAYLIST_NOT_LOADED.
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Obtain the last saved PlaylistManager Status from SharedPreferences
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		// Falls back to UNKNOWN when nothing has been stored yet. valueOf throws
		// IllegalArgumentException for a string that names no constant; setStatus only stores
		// name() values, so its own writes round-trip.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Set the current playlist.
	 */
	static void setCurrentPlaylist(final Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Save playlist to a file.
	 */
	private void savePlaylist(final Playlist thisPlaylist, final String filename) {
		// A null playlist or a null or empty filename goes straight to the error path below.
		if ((thisPlaylist != null) && ( !

		(filename == null || "".equals(filename)) ) ) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field so that onStartCommand can cancel this save.
			store = new PlaylistStore(thisPlaylist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				// A cancelled save throws nothing, so it drops out of the try block and reaches
				// the error path below.
				if (!store.isCancelled()) {
					setStatus(PlaylistStatus.SAVED);
					Intent response = new Intent();
					response.setAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_SAVED");
					response.addCategory(Intent.CATEGORY_DEFAULT);
					response.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(response);
					return;
				}
			}
			catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or a failed or cancelled save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Save the current PlaylistManager Status to SharedPreferences
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it for the STATUS extra.
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
				se.putString("STATUS", status.name());
				// commit blocks until the value is written, so the persisted status is updated
				// before the worker goes on to broadcast.
				se.commit();
			}
		}
	}
	
	/**
	 * Send broadcast with last error status
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field as it stands, so callers set the error status before calling
		// this.
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	/**
	 * Static playlist expander status check
	 */
	static boolean isExpanding(ContextWrapper cw) {
		// Reads the persisted value rather than a live instance, so it returns whatever the last
		// setStatus stored, even after the service instance is gone.
		return (getStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static playlist loading or expander status check
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Static playlist saving or expander status check
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; other pending work is cancelled
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
			store.state = PlaylistFileIOState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD sets LOADING first, so isLoadingOrExpanding reports the work while it runs.
			if ("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24); // default 24 hrs.
				if ((filename != null) && ( !
				
				"".equals(filename)) ) {
					Playlist p = loadPlaylist(filename, maxAge);
					// Any of the three cancel signals overrides the load result, even a playlist
					// that was read. The builder check looks at whatever expander the last EXPAND
					// left behind.
					if (cancelled || 
					   ((store != null) && store.isCancelled()) || 
					   ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (p != null) {
							if (p != null) {
								Intent response = new Intent();
								response.setAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_LOADED");
								response.addCategory(Intent.CATEGORY_DEFAULT);
								// The static is set before the broadcast goes out, so a receiver
								// that reads it gets the new playlist.
								currentPlaylist = p;
								// Receivers fetch the playlist itself through getCurrentPlaylist()
								response.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(response);
							}
						} else {
							Intent response = new Intent();
							response.setAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							response.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
							response.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(response);
						}
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot of the static, so a later change to it does not affect this
				// request.
				final Playlist thisPlaylist = currentPlaylist;
				String playlistId = null;
				if (thisPlaylist != null) {
					playlistId = thisPlaylist.getId();
					// Each resource id extra defaults to 0 when absent.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename still passes this check;
					// savePlaylist then ends with ERROR_SAVING.
					boolean saveAfterExpand = (
						("".equals(filename) == false) && 
						intent.getBooleanExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
					);
					Playlist p = null;
					// A cancel that arrived earlier ends the request before any builder is made,
					// and return skips the status checks below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thisPlaylist.getId());
						return;
					}
					else if (thisPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before building, so onStartCommand or onDestroy
							// can cancel it mid-build.
							expander = new PlaylistBuilder(thisPlaylist.getId(), thisPlaylist.getOwner());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies the tracks and settings of the current playlist, then
								// appends the tracks named by the four resource arrays.
								p = expander.setTracks(thisPlaylist.getTracks())
								.setTracksURLPath(thisPlaylist.getTracksURLPath())
								.setPlaylistImages(thisPlaylist.getPlaylistImages())
								.setSocialNetworkLinks(thisPlaylist.getSocialNetworkLinks())
								.setFacebookPageID(thisPlaylist.getFacebookPageID())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					// A builder cancelled during build overrides its result, even when build
					// returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							Intent response = new Intent();
							response.setAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							// Receivers fetch the playlist itself through getCurrentPlaylist()
							response.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							sendBroadcast(response);
						}
						// Saving follows the EXPANDED broadcast, so the status moves on to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(p, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static holds at this moment, which may be a playlist set
				// through setCurrentPlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier intent instead of waiting its turn.
		if (intent != null && "com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = PlaylistFileIOState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Requests a stop, which leads to onDestroy; the CANCEL intent is still passed on to
			// the queue below, and onHandleIntent does nothing with it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
