/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts and a STATUS value kept in private shared
 * preferences. LOAD reads a file through PlaylistStore and, if it is fresh enough, makes it the
 * static current playlist. EXPAND rebuilds that current playlist with a PlaylistBuilder fed from
 * string-array resources and can then save it; SAVE writes the current playlist to a file. CANCEL
 * is caught in onStartCommand on the main thread, which sets a flag and cancels the store and
 * builder held in volatile fields while the worker may still be using them.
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

/*
 * An {@link android.app.IntentService} that looks after playlists.
 * 
 */
public class Radio42404_PlaylistManager extends IntentService {


    /* STATIC */
    
    private static Playlist currentPlaylist; 
    
    // The playlist the app is currently working with.
    static Playlist getCurrentPlaylist() {
        // Static, so the value is shared by every instance of this service and outlives the
        // service stopping; it is replaced only by a successful LOAD or EXPAND or by
        // setCurrentPlaylist, and both EXPAND and SAVE read it.
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    
    /* MEMBERS */

    private volatile boolean cancelled;
    
    /**
     * The cancelled flag and these fields are written on the worker thread and read by
     * onStartCommand and onDestroy on the main thread, so volatile lets the main thread see the
     * latest store and builder when CANCEL arrives.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Mirrors the last value given to setStatus; broadcastError copies it into the STATUS extra
     * and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by a new store on every load and save, so cancellation targets the most recent file
     * operation.
     */
    private volatile PlaylistStore playlistStore;
    
 
    // Construct a new IntentService
    public Radio42404_PlaylistManager() {
        super("Radio42404_PlaylistManager");
    }

    /* PRIVATE METHODS */
    
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null in every case except a fresh, completed load; the status it sets tells the
        // caller which case occurred.
        Playlist playlist = null;
        
        // Load a playlist from file
        playlistStore = new PlaylistStore();
        if (playlistStore!=null) {
            try {
                // The clock is read before load, so the age does not include the time spent
                // reading the file.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                
                // If the store reports cancellation, the status is left as the caller set it; an
                // error sets ERROR_LOADING. Null is returned in both cases.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Check for staleness
                    long age = now - playlistStore.timestamp; 
                    // A maxAge of zero or less turns the age test off. With the default 86,400,000
                    // ms, a file stamped 3,600,000 ms ago is FRESH, one stamped 90,000,000 ms ago
                    // is STALE, and a timestamp in the future gives a negative age and is also
                    // STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the general one for NOT_FOUND to be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, null filename or empty filename skips the save and falls through to
        // ERROR_SAVING; a null filename also leaves the FILENAME extra out of the error broadcast.
        if (playlist!=null && filename!=null && !"".equals(filename)) {
            // Save the playlist to file
            setStatus(PlaylistStatus.SAVING);
            
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore==null) {
                return;
            }
            
            try {
                // CANCEL or onDestroy can set the store's state to CANCELLED from the main thread
                // while this runs; the check below reads that state afterwards.
                playlistStore.save(this, filename);
                
                // On success the method returns here, so the trailing ERROR_SAVING lines run only
                // on failure, cancellation or invalid input.
                if (!playlistStore.isCancelled()) {
                    // A cancelled save reaches the same trailing lines as a failure, so it is
                    // reported as ERROR_SAVING rather than as a cancelled status.
                    setStatus(PlaylistStatus.SAVED);
                    
                    // Broadcast
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);

                    return;              
                }
            } catch (IOException e) {
                e.printStackTrace();

                // Error saving playlist
            }
        } 
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /* Maintain playlist status in a shared preference so it can be checked from any other context that has a 
     * permission to read the shared preference.
     */
    private void setStatus(PlaylistStatus configuredStatus) {
        // The field is set before the preference write because broadcastError, often called right
        // after setStatus, reads the field. commit writes synchronously, so a getStatus call made
        // after this returns sees the new value.
        this.status = configuredStatus;
        
        SharedPreferences sharedPrefStore =
                getSharedPreferences("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefStore!=null) {
            SharedPreferences.Editor sharedPrefStoreEditor =
                    sharedPrefStore.edit(); 
            if (sharedPrefStoreEditor!=null) {
                sharedPrefStoreEditor.putString("STATUS",
                                                configuredStatus.name());

                // Commit
                sharedPrefStoreEditor.commit();
            }
        }
    }

    /**
     * Reads the value setStatus last committed, from any context of this app; before the first
     * setStatus the key is absent and UNKNOWN is returned. A stored string must match a
     * PlaylistStatus constant name for valueOf to accept it.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus configuredStatus = PlaylistStatus.UNKNOWN;
        
        // Retrieve the playlist status stored in a shared preference
        SharedPreferences sharedPrefStore =
                context.getSharedPreferences("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefStore!=null) {
            if (sharedPrefStore.contains("STATUS")) {
                String status = sharedPrefStore.getString("STATUS",
                                                          PlaylistStatus.UNKNOWN.name());
                configuredStatus = PlaylistStatus.valueOf(status);
            } 
        }
        
        return configuredStatus;        
    }

    /**
     * A null argument leaves its extra out, while the STATUS extra is always taken from the status
     * field, so callers set the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
     
        broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
        
        if (filename!=null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId!=null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);            
    }
    
    /* STATIC */
    
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the shared-preference copy rather than the field, so they work from
        // any context, not only this service instance.
        return (getStatus(context)==PlaylistStatus.EXPANDING);
    }
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        
        // EXPANDING counts for both isLoading and isSaving, so each of them returns true during an
        // expand.
        return (status==PlaylistStatus.LOADING) || (status==PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        
        return (status==PlaylistStatus.SAVING) || (status==PlaylistStatus.EXPANDING);
    }
     
    /* PUBLIC METHODS */
    
    /* Called when the service is created, before
     * onStartCommand() or onBind()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /* Called when the service is no longer used and is
     * being destroyed 
     */
    @Override
    public void onDestroy() {
        // While a save is running the store is left alone, so onDestroy does not cancel a save in
        // progress; a store reporting any other read or write is marked cancelled.
        if (status!=PlaylistStatus.SAVING) {
            // Cancel pending file I/O
            if (playlistStore!=null) {
                if (playlistStore.isReading() || playlistStore.isWriting()) {
                    playlistStore.state = PlaylistFileIOState.CANCELLED;
                }
            }
        }        
        if (playlistExpander!=null) {
            // The builder is cancelled only while running or pending; the worker's post-build
            // check then reports CANCELLED_EXPANDING.
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }        
        
        super.onDestroy();
    }
    
    /*
     * onHandleIntent
     * 
     * All incoming requests at a single request queue, run on the worker thread,
     * and stop itself when it runs out of work.
     * 
     * This "work queue processor" pattern is commonly used to offload tasks
     * from an application's main thread. The IntentService class exists to 
     * simplify this pattern and take care of the mechanics. To use it,
     * extend IntentService and implement onHandleIntent(). IntentService receives
     * the Intents, launches the worker thread and stops  the service as
     * appropriate.
     * 
     * All requests are handled on a single worker thread -- they may take as long
     * as necessary (and will not block the application's main loop), but
     * only one request will be processed at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only by EXPAND, when the intent asks for it.
        boolean saveAfterExpanding = false;
        
        if (intent!=null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 3600 * 1000 = 86,400,000 ms, one day, and the
                // product fits in an int.
                long maxAge = intent.getLongExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);

                if (filename!=null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    
                    // This overrides whatever status loadPlaylist set, even after a good load. The
                    // builder field persists from any earlier EXPAND in this instance, so a
                    // cancelled builder also yields CANCELLED_LOADING, as does the cancelled flag,
                    // which this class never resets.
                    if (cancelled || (playlistStore!=null && playlistStore.isCancelled()) || (playlistExpander!=null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        
                        broadcastError(filename, null);
                    } else {
                        // Broadcast the play list, success or not
                        if (playlist!=null) {
                            // currentPlaylist changes only on this path and in EXPAND, so a stale
                            // or failed load keeps the previous current playlist.
                            if (playlist!=null) {
                                // Broadcast
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Store current playlist
                                currentPlaylist = playlist;

                                // Append extras
                                broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast
                            Intent broadcastIntent = new Intent();
                            // The STATUS extra is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.setAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Append extras
                            broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is committed first, so isExpanding, isLoading and isSaving all report
                // true for the rest of this request.
                setStatus(PlaylistStatus.EXPANDING);
           
                Playlist playlist = null;
                Resources res = null;
                
                // The static is copied into a local so the whole expand works from one playlist
                // even if setCurrentPlaylist is called meanwhile from another thread.
                Playlist loadedPlaylist = currentPlaylist;
                if (loadedPlaylist!=null) {
                    String loadedPlaylistId = loadedPlaylist.getId();

                    // The four resource ids default to 0 when absent; each must name a
                    // string-array resource for the lookups below to succeed.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
                    
                    // A null filename passes this test, because "".equals(null) is false; a save
                    // requested with it then ends in ERROR_SAVING inside savePlaylist.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL received before the builder exists skips building entirely; the
                    // return keeps the later check from reporting the cancellation a second time.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, loadedPlaylist.getId());
                        return;
                    } else {
                        if (loadedPlaylist!=null) {
                            res = getResources();
                            if (res!=null) {
                                // The builder is stored in the field before building, so a CANCEL
                                // arriving meanwhile can call cancel on it.
                                playlistExpander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getOwner());
                                if (playlistExpander!=null) {
                                    // The four arrays are handed to addTracks together, in the
                                    // order files, titles, descriptions, track types.
                                    String[] fileClips = res.getStringArray(filesResId);
                                    String[] titleClips = res.getStringArray(titlesResId);
                                    String[] descriptionClips = res.getStringArray(descriptionsResId);
                                    String[] trackTypeClips = res.getStringArray(trackTypesResId);
                                                                                                        
                                    // The result keeps the loaded playlist's id and owner and
                                    // copies its tracks URL path, images, social links and
                                    // Facebook page id; only the tracks come from the resources.
                                    playlist = playlistExpander.
                                                    setTracksURLPath(loadedPlaylist.getTracksURLPath()).
                                                    setPlaylistImages(loadedPlaylist.getPlaylistImages()).
                                                    setSocialNetworkLinks(loadedPlaylist.getSocialNetworkLinks()).
                                                    setFacebookPageID(loadedPlaylist.getFacebookPageID()).
                                                    addTracks(fileClips, titleClips, descriptionClips, trackTypeClips).
                                                    build();
                                }
                            }
                        }
                    }
                                        
                    // This second check catches a cancel call made while build() ran.
                    if (playlistExpander!=null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        
                        broadcastError(null, loadedPlaylistId);
                    } else {
                        if (playlist!=null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Broadcast the play list
                            if (playlist!=null) {
                                // Broadcast
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Store current/expanded playlist
                                currentPlaylist = playlist;

                                // Append extras
                                broadcastIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                                sendBroadcast(broadcastIntent);
                            }
                            
                            // The save starts only after PLAYLIST_EXPANDED has been sent;
                            // savePlaylist then sets SAVING and its own final status, replacing
                            // EXPANDED.
                            if (saveAfterExpanding) {
                                // Save after expanding
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            // A null result without cancellation, for example when getResources
                            // returns null, is reported as ERROR_EXPANDING with the loaded
                            // playlist's id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            broadcastError(null, loadedPlaylistId);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.SAVE".equals(action)) {
                // Save the current playlist to file
                setStatus(PlaylistStatus.SAVING);
     
                String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
                
                // SAVE always writes the static current playlist; with none loaded, or with no
                // filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }            
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for each start request before IntentService
        // queues the intent, so CANCEL takes effect while the worker is still inside an earlier
        // request rather than waiting its turn.
        if (intent!=null) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.CANCEL".equals(action)) {
                // LOAD and EXPAND check this flag on the worker; marking the store and cancelling
                // the builder cover work already under way.
                cancelled = true;
                if (playlistStore!=null) {
                    playlistStore.state = PlaylistFileIOState.CANCELLED;
                }
                if (playlistExpander!=null) {
                    playlistExpander.cancel();
                }
                
                // stopSelf asks the service to stop; onDestroy then repeats the store and builder
                // cancellation for whatever is still running.
                stopSelf();
            }
        }
        
        // Every intent, CANCEL included, is still passed on and queued; the CANCEL branch in
        // onHandleIntent does nothing when it is reached.
        return super.onStartCommand(intent, flags, startId);
    }
}
