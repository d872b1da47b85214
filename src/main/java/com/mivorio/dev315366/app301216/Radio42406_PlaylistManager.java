/*
 * Runs playlist load, expand and save requests as queued intents on a background worker and
 * reports each outcome by broadcast. LOAD reads a stored playlist through PlaylistStore and makes
 * it the static current playlist only when its timestamp is recent enough. EXPAND rebuilds the
 * current playlist with tracks from four string-array resources and may save it. SAVE writes the
 * current playlist to a named file. Each step records a PlaylistStatus in a field and in private
 * shared preferences, so other components can poll progress. A CANCEL intent is caught on the main
 * thread and flags the running store or builder.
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

/**
 * Requests arrive as intents whose action is one of the AC_ action names; results leave as
 * broadcasts with one of the AC_BCAST_ names and the default category.
 */
public class Radio42406_PlaylistManager extends IntentService {
	/**
	 * Extra keys are shared by requests and broadcasts: EX_FILENAME, for example, names the file
	 * to load or save and is echoed back in the result.
	 */
	public static final String
		AC_BCAST_PLAYLIST_SAVED="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_SAVED",
		AC_BCAST_PLAYLIST_LOADED="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_LOADED",
		AC_BCAST_PLAYLIST_NOT_LOADED="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		AC_BCAST_PLAYLIST_EXPANDED="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_EXPANDED",		
		AC_BCAST_ERROR="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.ERROR",
		
		AC_LOAD="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.LOAD",
		AC_EXPAND="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.EXPAND",
		AC_SAVE="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.SAVE",
		AC_CANCEL="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.CANCEL",
		
		EX_FILENAME="com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
		EX_FILES_RES_ID="com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID",
		EX_TITLES_RES_ID="com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID",
		EX_TRACK_TYPES_RES_ID="com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EX_DESCRIPTIONS_RES_ID="com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EX_PLAYLIST_ID="com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID",
		EX_SAVE_AFTER_EXPANDING="com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EX_STATUS="com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS",
		EX_MAX_AGE_MILLISECS="com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Preference file and key holding the name of the last PlaylistStatus, read by readStatus and
	 * written by setStatus.
	 */
	private static final String
		STORE_NAME="com.mivorio.dev315366.app301216.Radio42406.PlaylistManager",
		STORE_STATUS="STATUS";
	
	/**
	 * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
	 * and setCurrentPlaylist in the same process; a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist=null;

	/**
	 * broadcastError copies this value into EX_STATUS, so it must be set before an error is
	 * reported.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Set only in onStartCommand; nothing in this class clears it.
	 */
	private volatile boolean cancelled=false;
	
	static Playlist getCurrentPlaylist() {return currentPlaylist;}
	
	/**
	 * Returns the playlist only when the load succeeds and the stored timestamp is within maxAge;
	 * otherwise it returns null and leaves the reason in status (ERROR_LOADING, STALE or
	 * NOT_FOUND).
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result=null;
		playlistStore=new PlaylistStore();
		if (playlistStore==null) {
			return result;
		}

		try {
			// The time is taken before loading, so the load's own duration is not counted as age.
			final long currentTimeMillis=System.currentTimeMillis();
			playlistStore.load(Radio42406_PlaylistManager.this, filename);

			// A cancelled load is reported here as ERROR_LOADING; onHandleIntent then sees the
			// cancelled store and changes it to CANCELLED_LOADING.
			if ((playlistStore.isCancelled())||(playlistStore.hasFailed())) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return result;
			}

			// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, the playlist is
			// STALE and null is returned; a timestamp in the future gives a negative age, which is
			// also STALE.
			final long age=currentTimeMillis-playlistStore.timestamp;

			// A non-positive maxAge disables the age check.
			if ((maxAge<=0)||((age>=0)&&(age<=maxAge))) {
				result=playlistStore.getPlaylist(Radio42406_PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Gives UNKNOWN when nothing has been stored yet; PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result=PlaylistStatus.UNKNOWN;
		final SharedPreferences store=context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		if ((store!=null)&&(store.contains(STORE_STATUS))) {
			final String strStatus=store.getString(STORE_STATUS, PlaylistStatus.UNKNOWN.name());
			result=PlaylistStatus.valueOf(strStatus);
		}

		return result;
	}

	static void setCurrentPlaylist(final Playlist value) {currentPlaylist=value;}

	/**
	 * Writes p2 to filename and announces PLAYLIST_SAVED, or sets ERROR_SAVING and broadcasts an
	 * error carrying the filename.
	 */
	private void savePlaylist(final Playlist p2, final String filename) {
		if (
				(p2==null)
				||
				(filename==null)
				||
				("".equals(filename))
			) 
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		playlistStore=new PlaylistStore(p2);
		if (playlistStore==null) {
			return;
		}

		try {
			playlistStore.save(Radio42406_PlaylistManager.this, filename);
			// Turning a cancelled save into an IOException routes it through the same ERROR_SAVING
			// report as a write failure.
			if (playlistStore.isCancelled()) {
				throw new IOException("Playlist not saved: " + filename);
			}

			setStatus(PlaylistStatus.SAVED);

			final Intent bcastIntent=new Intent();
			bcastIntent.setAction(AC_BCAST_PLAYLIST_SAVED);
			bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			bcastIntent.putExtra(EX_FILENAME, filename);
			sendBroadcast(bcastIntent);
		} catch (IOException ioe) {
			ioe.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(final PlaylistStatus value) {
		status=value;
		final SharedPreferences store=getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		if (store!=null) {
			final SharedPreferences.Editor editor=store.edit();
			if (editor!=null) {
				editor.putString(STORE_STATUS, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlist_id) {
		final Intent bcastIntent=new Intent();
		bcastIntent.setAction(Radio42406_PlaylistManager.AC_BCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(Radio42406_PlaylistManager.EX_STATUS, status.name());
		if (filename!=null) {
			bcastIntent.putExtra(Radio42406_PlaylistManager.EX_FILENAME, filename);
		}
		if (playlist_id!=null) {
			bcastIntent.putExtra(Radio42406_PlaylistManager.EX_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(bcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context)==PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
	 * expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus currentStatus=readStatus(context);
		return (
				(currentStatus==PlaylistStatus.LOADING)
				||
				(currentStatus==PlaylistStatus.EXPANDING)
			);
	}
	
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus currentStatus=readStatus(context);
		return (
				(currentStatus==PlaylistStatus.SAVING)
				||
				(currentStatus==PlaylistStatus.EXPANDING)
			);
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio42406_PlaylistManager() {super("Radio42406_PlaylistManager");}

	/**
	 * Runs on the main thread, so a CANCEL takes effect at once rather than waiting in the queue
	 * behind the work it should stop. The intent is still passed on and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (
        (intent!=null)
        &&
        (AC_CANCEL.equals(intent.getAction()))
      ) 
    {
      cancelled=true;
      if (playlistStore!=null) {
        playlistStore.state=PlaylistFileIOState.CANCELLED;
      }
      if (playlistExpander!=null) {
        playlistExpander.cancel();
      }
      // Stop the service once cancellation is requested.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left alone while the status is SAVING, so destroying the service does not
		// interrupt a write; a pending or running load is cancelled.
		if (
				(status!=PlaylistStatus.SAVING)
				&&
				(playlistStore!=null)
				&&
				(
					(playlistStore.isPending())
					||
					(playlistStore.isRunning())
				)
			) 
		{
			playlistStore.state=PlaylistFileIOState.CANCELLED;
		}
		if (
				(playlistExpander!=null)
				&&
				(
					(playlistExpander.isPending())
					||
					(playlistExpander.isRunning())
				)
			) 
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Runs on the single worker thread, one intent at a time in arrival order.
		if (intent!=null) {
			final String action=intent.getAction();
			if (AC_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename=intent.getStringExtra(EX_FILENAME);
				// The default age limit is one day: 24*60*60*1000 = 86,400,000 ms.
				final long maxAgeMilliseconds=intent.getLongExtra(EX_MAX_AGE_MILLISECS, 24*60*60*1000);

				if (
						(filename==null)||("".equals(filename))
					) 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist p;

					p=loadPlaylist(filename, maxAgeMilliseconds);

					// Cancellation is checked after the load and outranks its result, so a
					// playlist loaded just before a CANCEL is dropped. The builder check covers
					// one left by an earlier EXPAND in this instance.
					if (
							(cancelled)
							||
							((playlistStore!=null)&&(playlistStore.isCancelled()))
							||
							((playlistExpander!=null)&&(playlistExpander.isCancelled()))
						) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else {
						if (p!=null) {
							if (p!=null) {
								final Intent bcastIntent=new Intent();
								bcastIntent.setAction(Radio42406_PlaylistManager.AC_BCAST_PLAYLIST_LOADED);
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist=p;
								bcastIntent.putExtra(EX_FILENAME, filename);
								sendBroadcast(bcastIntent);
							}
						} else {
							// EX_STATUS carries the reason set by loadPlaylist, such as STALE or
							// NOT_FOUND.
							final Intent bcastIntent=new Intent();
							bcastIntent.setAction(Radio42406_PlaylistManager.AC_BCAST_PLAYLIST_NOT_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							bcastIntent.putExtra(EX_STATUS, status.name());
							bcastIntent.putExtra(EX_FILENAME, filename);
							sendBroadcast(bcastIntent);
						}
					}
				}
			} else if (AC_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Works on a local copy, so a later setCurrentPlaylist call cannot swap the
				// playlist mid-build.
				final Playlist p=currentPlaylist;
				if (p==null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				} else {
					final String p_id=p.getId();

					// An absent resource ID extra reads as 0.
					final int files_res_id=intent.getIntExtra(EX_FILES_RES_ID, 0);
					final int titles_res_id=intent.getIntExtra(EX_TITLES_RES_ID, 0);
					final int descriptions_res_id=intent.getIntExtra(EX_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id=intent.getIntExtra(EX_TRACK_TYPES_RES_ID, 0);
					final String filename=intent.getStringExtra(EX_FILENAME);
					// An empty filename forces no save; a null filename passes through, and
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean save_after_expanding=(
						("".equals(filename))
						?
						false
						:
						intent.getBooleanExtra(EX_SAVE_AFTER_EXPANDING, false)
					);

					Playlist p2=null;
					// A cancel that arrived before building returns before any builder is made, so
					// the check after the build does not run.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else {
						if (p!=null) {
							final Resources res=getResources();
							if (res!=null) {
								playlistExpander=new PlaylistBuilder(p.getId(), p.getOwner());
								if (playlistExpander!=null) {
									final String[]
											files=res.getStringArray(files_res_id),
											titles=res.getStringArray(titles_res_id),
											descriptions=res.getStringArray(descriptions_res_id),
											track_types=res.getStringArray(track_types_res_id)
										;
									// The result keeps the id, owner, tracks URL path, images, links and page ID
									// of the current playlist and takes its tracks from the four
									// resource arrays.
									p2=playlistExpander.setTracksURLPath(p.getTracksURLPath()).setPlaylistImages(p.getPlaylistImages()).setSocialNetworkLinks(p.getSocialNetworkLinks()).setFacebookPageID(p.getFacebookPageID()).addTracks(files, titles, descriptions, track_types).build();
								}
							}
						}
					}

					// The builder's own cancel flag decides whether a finished or partial build is
					// reported as CANCELLED_EXPANDING instead of being used.
					if (
							(playlistExpander!=null)
							&&
							(playlistExpander.isCancelled())
						) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p_id);
					} else {
						if (p2!=null) {
							// EXPANDED is broadcast and the current playlist replaced before the
							// optional save, so listeners get the new playlist even if saving then
							// fails.
							setStatus(PlaylistStatus.EXPANDED);

							if (p2!=null) {
								final Intent bcastIntent=new Intent();
								bcastIntent.setAction(Radio42406_PlaylistManager.AC_BCAST_PLAYLIST_EXPANDED);
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist=p2;
								bcastIntent.putExtra(EX_PLAYLIST_ID, p2.getId());
								sendBroadcast(bcastIntent);
							}

							if (save_after_expanding) {
								savePlaylist(p2, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, p_id);
						}
					}
				}
			} else if (AC_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, but this earlier call makes isSaving true from
				// the start of the request.
				setStatus(PlaylistStatus.SAVING);

				final String filename=intent.getStringExtra(EX_FILENAME);
				savePlaylist(currentPlaylist,filename);
			} else if (AC_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
}
