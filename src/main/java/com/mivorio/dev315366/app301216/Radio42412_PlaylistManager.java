package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker for one radio's playlist. LOAD, EXPAND, SAVE and CANCEL arrive as intents, and
 * results go out as broadcasts whose actions carry the Radio42412 prefix. IntentService runs
 * onHandleIntent on one worker thread, one intent at a time, in arrival order.
 */
public class Radio42412_PlaylistManager extends IntentService {
	
	/*=========================== PROPERTIES ================================*/
	
	/* Properties */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker. Only CANCEL sets cancelled, and nothing clears it, so
	 * every later LOAD or EXPAND on this instance reports as cancelled.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStore loader = null;
	private volatile PlaylistBuilder expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/*========================== LIFECYCLE METHODS ==========================*/
	
	public Radio42412_PlaylistManager() {
		/* IntentService constructor */
		super("Radio42412_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While status is SAVING, a busy store is left to finish its save. Otherwise load or build
	 * work is flagged cancelled so the worker's checks see it.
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
	 * This runs on the main thread before the intent is queued, so CANCEL acts at once instead of
	 * waiting behind the LOAD or EXPAND in progress. The super call still queues the CANCEL
	 * intent, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* Allow PlaylistManager to be cancelled */
		if (intent != null
				&& "com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
            // LOAD needs a non-empty FILENAME extra. MAX_AGE_MILLISECS defaults to 86400000 (24 h
            // x 60 min x 60 s x 1000 ms); zero or a negative value turns the age check off.
            if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.LOAD".equals(action)) {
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
            		// Status must be set before broadcastError, which copies the status field into
            		// its STATUS extra.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            	else {
	            	/* Load the playlist */
	            	playlist = loadPlaylist(filename, maxAgeMillisecs);
	            	/* If cancelled don't broadcast intent */
	            	if (cancelled || (loader != null && loader.isCancelled())
	            			|| (expander != null && expander.isCancelled())) {
	            		// A cancel from the flag, the store or the builder wins over the result,
	            		// so a playlist that did load is dropped and not made current.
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
		                			"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                	playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                	/* Set the reference to the loaded playlist */
		                	setCurrentPlaylist(playlist);
		                	/* Indicate the filename that the playlist
		                	 * was loaded from
		                	 */
		                	playlistLoadedIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
		                			filename);
		                	// The current playlist is set before sending, so receivers calling
		                	// getCurrentPlaylist see the loaded one.
		                	sendBroadcast(playlistLoadedIntent);
		            	}
		            	else {
		            		// STATUS gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
		            		// when loadPlaylist returned null without setting a status.
		            		Intent playlistNotLoadedIntent = new Intent();
		            		playlistNotLoadedIntent.setAction(
		            				"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
	        else if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.EXPAND".equals(action)) {
	        	// EXPAND builds a new playlist from the current one plus four string-array
	        	// resources whose ids arrive as extras. Each id defaults to 0, which is no valid
	        	// resource, so getStringArray throws Resources.NotFoundException if an extra is
	        	// missing.
	        	Playlist expandedPlaylist = null;
	        	setStatus(PlaylistStatus.EXPANDING);
	        	/* Get the reference to the current playlist */
	        	Playlist currentPlaylist = getCurrentPlaylist();
	        	if (currentPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null); 
            	}
	        	else {
	        		// The id is kept for the error broadcasts below.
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
		        		// This catches a cancel from onStartCommand or onDestroy that arrived
		        		// while build() ran; the built playlist is then discarded.
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, currentPlaylistId);  
		        	}
		        	else {
		        		if (expandedPlaylist != null) {		        		
		        			// EXPANDED is set and broadcast before any save, so a save failure
		        			// does not undo the expansion. The save then moves status on to SAVED
		        			// or ERROR_SAVING with its own broadcast.
		        			setStatus(PlaylistStatus.EXPANDED);            			
		                	/* Send broadcast intent to signal
		                	 * playlist expanded
		                	 */
		                	if (expandedPlaylist != null) {
		                		Intent intentResult = new Intent();
		                		intentResult.setAction(
		                				"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
		            			// filename may be null here, because only the empty string was
		            			// excluded above; savePlaylist then reports ERROR_SAVING.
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
	        else if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.SAVE".equals(action)) {
	        	// Setting SAVING first keeps onDestroy from cancelling the store for the whole
	        	// request.
	        	setStatus(PlaylistStatus.SAVING);
	        	/* Get the reference to the current playlist 
	        	 * and save it
	        	 */
	        	savePlaylist(getCurrentPlaylist(), 
	        			intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME"));
	        }
	        else if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.CANCEL".equals(action)) {
	        	/* Cancelling is handled by the onStartCommand() method */
	        }
		}
	}
	
	/*======================= INSTANCE METHODS ==============================*/

	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		// Returns the playlist, or null when the file is missing, unreadable, too old, or the
		// store reports cancelled or failed; status records which.
		Playlist playlist = null;
		loader = new PlaylistStore();
		if (loader != null) {
    		// FileNotFoundException must be caught before IOException, its superclass, or this
    		// does not compile.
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
    				// The example uses the default max age. A file saved 25 h ago is 90,000,000 ms
    				// old, more than 86,400,000, so it is STALE. A negative age (save time after
    				// now) is also stale. now is taken before load, so load time does not add to
    				// the age.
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
	 * Sends one result broadcast: PLAYLIST_SAVED with the filename, or ERROR with ERROR_SAVING for
	 * a null playlist, a null or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		boolean saved = false;
        /* Sanity checks */
		if (playlist != null
				&& filename != null && !"".equals(filename)) {
			/* Save the playlist to the filename specified */
			setStatus(PlaylistStatus.SAVING);
			// This replaces loader, so a later CANCEL reaches the store doing this save.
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
        	intent.setAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		// commit() writes synchronously on the worker thread, so readStatus in another component
		// sees the new value once this returns. The stored value outlives this service instance.
		status = playlistStatus;
		/* Store the status in SharedPreferences */
		SharedPreferences preferences = getSharedPreferences(
    			"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager", MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor prefsEditor = preferences.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putString("STATUS", playlistStatus.name());
	    		prefsEditor.commit();
	    	}
	    }
	}
	
	/**
	 * STATUS is always present. FILENAME and PLAYLIST_ID are added only when non-null, so
	 * receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.ERROR");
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
	 * This is static, so all instances in the process share it and it survives onDestroy. A
	 * successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a name
	 * that is not a PlaylistStatus constant; setStatus stores only name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;		
		/* Get the status from SharedPreferences */
		SharedPreferences preferences = context.getSharedPreferences(
	    			"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains(
				"STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString(
					"STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These read the stored status, not the field, so any component with a ContextWrapper can call
	 * them without a service instance.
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
