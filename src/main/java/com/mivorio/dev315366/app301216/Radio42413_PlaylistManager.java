package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker for one radio's playlist, with actions and broadcasts under the Radio42413
 * prefix. onHandleIntent runs on one worker thread and handles intents one at a time, in the order
 * received.
 */
public class Radio42413_PlaylistManager extends IntentService {
	
	/*=========================== PROPERTIES ================================*/
	
	/* Properties */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because the main thread (onStartCommand, onDestroy) writes them
	 * while the worker reads them. cancelled is set only by CANCEL and never cleared, so later
	 * LOAD or EXPAND requests on this instance end as cancelled.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStore loader = null;
	private volatile PlaylistBuilder expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/*========================== LIFECYCLE METHODS ==========================*/
	
	public Radio42413_PlaylistManager() {
		/* IntentService constructor */
		super("Radio42413_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store that is saving is not interrupted while status is SAVING; any other loading or build
	 * work is marked cancelled.
	 */
	@Override
	public void onDestroy() {
		/* Cancel any load or expand operation */
		if (status != PlaylistStatus.SAVING
				&& loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = PlaylistFileIOState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Cancelling here on the main thread lets CANCEL act without queueing behind current work. The
	 * super call still queues the CANCEL intent, which onHandleIntent ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* Allow PlaylistManager to be cancelled */
		if (intent != null
				&& "com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = PlaylistFileIOState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/*======================= IMPLEMENT IntentService =======================*/
	
	@Override
	protected void onHandleIntent(Intent intent) {	
		if (intent != null) {
			final String action = intent.getAction();
            // FILENAME must be non-empty. The default max age of 86400000 ms is one day (24 x 3600
            // x 1000); a value of 0 or less disables staleness.
            if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.LOAD".equals(action)) {
            	Playlist playlist = null;
            	setStatus(PlaylistStatus.LOADING);
            	/* Get the filename to load from */
            	String filename = intent.getStringExtra(
            			"com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
            	/* Get the max age in millisecs below which the loaded
            	 * playlist is considered fresh (default one day)
            	 */
            	long maxAgeMillisecs = intent.getLongExtra(
            			"com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	if (filename == null || "".equals(filename)) {
            		// Set status first: broadcastError reads the status field for its STATUS
            		// extra.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            	else {
	            	/* Load the playlist */
	            	playlist = loadPlaylist(filename, maxAgeMillisecs);
	            	/* If cancelled don't broadcast intent */
	            	if (cancelled || (loader != null && loader.isCancelled())
	            			|| (expander != null && expander.isCancelled())) {
	            		// A cancel from any source overrides the result, and a loaded playlist is
	            		// not made current.
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	            	}
	            	else {
		            	/* Send broadcast intent to signal saved
		            	 * playlist loaded OR not loaded
		            	 */
		            	if (playlist != null && playlist != null) {
		            		Intent playlistLoadedIntent = new Intent();
		                	playlistLoadedIntent.setAction(
		                			"com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                	playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                	/* Set the reference to the loaded playlist */
		                	setCurrentPlaylist(playlist);
		                	/* Indicate the filename that the playlist
		                	 * was loaded from
		                	 */
		                	playlistLoadedIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
		                			filename);
		                	// setCurrentPlaylist runs before this send, so receivers see the new
		                	// playlist via getCurrentPlaylist.
		                	sendBroadcast(playlistLoadedIntent);
		            	}
		            	else {
		            		// Reported STATUS is STALE, NOT_FOUND, ERROR_LOADING, or LOADING if
		            		// loadPlaylist set no status.
		            		Intent playlistNotLoadedIntent = new Intent();
		            		playlistNotLoadedIntent.setAction(
		            				"com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		            		playlistNotLoadedIntent.addCategory(
		            				Intent.CATEGORY_DEFAULT);
		            		/* Indicate why the playlist was NOT loaded */
		            		playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS",
		                			status.name());  
		            		/* Indicate the filename */
		            		playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
		            				filename);
		            		sendBroadcast(playlistNotLoadedIntent);
		            	}
	            	}
            	}
	        }
	        else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.EXPAND".equals(action)) {
	        	// All four resource-id extras are required. The default 0 is no valid resource,
	        	// and getStringArray(0) throws Resources.NotFoundException on the worker thread.
	        	Playlist expandedPlaylist = null;
	        	setStatus(PlaylistStatus.EXPANDING);
	        	/* Get the reference to the current playlist */
	        	Playlist currentPlaylist = getCurrentPlaylist();
	        	if (currentPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null); 
            	}
	        	else {
	        		String currentPlaylistId = currentPlaylist.getId();
		        	/* Read the resource ids for the lists 
		        	 * that make up each track
		        	 */
		        	int filesResId = intent.getIntExtra(
		        			"com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", 0);
		        	int titlesResId = intent.getIntExtra(
		        			"com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	int descriptionsResId = intent.getIntExtra(
		        			"com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	int trackTypesResId = intent.getIntExtra(
		            		"com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		        	/* Get the filename to which to save the playlist
		        	 * after it has been expanded
		        	 */
		        	String filename = intent.getStringExtra(
		        			"com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
		        	/* Decide whether to save the playlist after
		        	 * it has been expanded
		        	 */
		        	boolean saveAfterExpanding 
		        		= (!"".equals(filename)) ? intent.getBooleanExtra(
		        			"com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
		        	/* If cancelled don't broadcast intent */
		        	if (cancelled) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, currentPlaylist.getId());  
		            	return;
		        	}
		        	else {
		        		if (currentPlaylist != null) {
		        			Resources resources = getResources();
		        			if (resources != null) {
		        				/* Expand the current playlist */
		        				expander = new PlaylistBuilder(currentPlaylist.getId(),
		        						currentPlaylist.getOwner());
		        				if (expander != null) {	
		        	            	/* Read resource id and store reference to string array 
		        	            	 * resources */
   		     	        			String[] files = resources.getStringArray(
		        							filesResId);
   		     	        			String[] titles = resources.getStringArray(
		        							titlesResId);
		        					String[] descriptions = resources.getStringArray(
		        							descriptionsResId);
		        					String[] trackTypes = resources.getStringArray(
		        								trackTypesResId);
		        					expandedPlaylist = expander.setTracksURLPath(currentPlaylist.getTracksURLPath())
		        						.setPlaylistImages(currentPlaylist.getPlaylistImages())
		        						.setSocialNetworkLinks(currentPlaylist.getSocialNetworkLinks())
		        						.setFacebookPageID(currentPlaylist.getFacebookPageID())
		        						.addTracks(files, titles, descriptions, trackTypes)
		        						.build();
		        				}
		        			}
		        		}
		        	}
		        	/* If cancelled don't broadcast intent */
		        	if (expander != null && expander.isCancelled()) {
		        		// This is a cancel raised during build() through the builder; the result
		        		// is discarded.
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, currentPlaylistId);  
		        	}
		        	else {
		        		if (expandedPlaylist != null) {		        		
		        			// Expansion is committed and announced before the optional save, which
		        			// reports its own outcome.
		        			setStatus(PlaylistStatus.EXPANDED);            			
		                	/* Send broadcast intent to signal
		                	 * playlist expanded
		                	 */
		                	if (expandedPlaylist != null) {
		                		Intent intentResult = new Intent();
		                		intentResult.setAction(
		                				"com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                		intentResult.addCategory(
		                				Intent.CATEGORY_DEFAULT);
		                		/* Set the new reference to the 
		                		 * expanded playlist
		                		 */
		                		setCurrentPlaylist(expandedPlaylist);             		
		                		intentResult.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID",
		                				expandedPlaylist.getId());
		                		sendBroadcast(intentResult);
		                	}
		            		/* If requested save the expanded playlist to 
		            		 * the filename supplied
		            		 */
		            		if (saveAfterExpanding) {
		            			// A null filename can reach here, because only "" was excluded;
		            			// savePlaylist answers it with ERROR_SAVING.
		            			savePlaylist(expandedPlaylist, filename);
		            		}
		        		}
		        		else {
		        			setStatus(PlaylistStatus.ERROR_EXPANDING);
			            	broadcastError(null, currentPlaylistId);
		        		}         		
	        		}
        		}
	        }
	        else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.SAVE".equals(action)) {
	        	// SAVING set up front stops onDestroy from cancelling the store during this
	        	// request.
	        	setStatus(PlaylistStatus.SAVING);
	        	/* Get the reference to the current playlist 
	        	 * and save it
	        	 */
	        	savePlaylist(getCurrentPlaylist(), 
	        			intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME"));
	        }
	        else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.CANCEL".equals(action)) {
	        	/* Cancelling is handled by the onStartCommand() method */
	        }
		}
	}
	
	/*======================= INSTANCE METHODS ==============================*/

	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistStore();
		if (loader != null) {
    		// The FileNotFoundException catch has to stay before the IOException catch, since it
    		// is a subclass.
    		try {
    			/* Get the current time before we try to 
    		     * start loading the file
    		     */
    			long now = System.currentTimeMillis();
    			/* Load the saved playlist */
    			loader.load(this, filename);
    			/* Ignore if cancelled or failed */
    			if (!loader.isCancelled() && !loader.hasFailed()) {
    				/* If a max age loaded play lists are required
    				 * to be fresher than check the time the file 
    				 * was saved at
    				 */
    				long ageOfSaveMillisecs = now - loader.timestamp;
    				// With a max age of 86,400,000, a save 2 h old (7,200,000 ms) is FRESH and one
    				// 30 h old (108,000,000 ms) is STALE. A timestamp later than now also counts
    				// as stale.
    				if (maxAgeMillisecs > 0 && (ageOfSaveMillisecs < 0
    						|| ageOfSaveMillisecs > maxAgeMillisecs)) {
    					/* DON'T read the playlist
    					 * i.e. ignore it as it's too old
    					 */
    					setStatus(PlaylistStatus.STALE);
    				}
    				else {
    					/* Read the playlist in */
    					playlist = loader.getPlaylist(this);
    	    			setStatus(PlaylistStatus.FRESH); 
    				}
    			} else if (loader.hasFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch (FileNotFoundException fnfe) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException ioe) {
    			/* Playlist not loaded */
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
		return playlist;
	}
	
	/**
	 * Broadcasts PLAYLIST_SAVED on success; otherwise ERROR with ERROR_SAVING for a null playlist,
	 * a missing filename or an IOException.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		boolean saved = false;
        /* Sanity checks */
		if (playlist != null
				&& filename != null && !"".equals(filename)) {
			/* Save the playlist to the filename specified */
			setStatus(PlaylistStatus.SAVING);
			// The new store becomes loader, so CANCEL is delivered to the store doing this save.
			loader = new PlaylistStore(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				if (loader.isCancelled()) {
					throw new IOException("Playlist not saved: " + filename);
				}
				saved = true;
				setStatus(PlaylistStatus.SAVED);
			} catch (IOException ioe) {
    			/* Playlist not saved */
    			ioe.printStackTrace();
			}
		}
		if (saved) {
			/* Broadcast that the playlist was saved */
			Intent intent = new Intent();
        	intent.setAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
        	sendBroadcast(intent);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/*
	 * Updates the current status so that other components
	 * know the current status of the PlaylistManager
	 * Stores the latest state in SharedPreferences
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		// commit() is synchronous, so the stored status is visible to readStatus as soon as this
		// returns, even after the service is gone.
		status = playlistStatus;
		/* Store the status in SharedPreferences */
		SharedPreferences preferences = getSharedPreferences(
    			"com.mivorio.dev315366.app301216.Radio42413.PlaylistManager", MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor prefsEditor = preferences.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putString("STATUS", playlistStatus.name());
	    		prefsEditor.commit();
	    	}
	    }
	}
	
	/**
	 * FILENAME and PLAYLIST_ID are optional extras; only STATUS is always sent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		/* Set extras to inform which 
		 * playlist failed and why 
		 */
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
    	sendBroadcast(intent);
	}
	
	/**
	 * Static: shared across instances in the process and kept after destruction until replaced.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * UNKNOWN when no status has been stored. A stored name that no longer matches an enum
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;		
		/* Get the status from SharedPreferences */
		SharedPreferences preferences = context.getSharedPreferences(
	    			"com.mivorio.dev315366.app301216.Radio42413.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains(
				"STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString(
					"STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * This works from any context with no running service, because it reads the persisted status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}
}
