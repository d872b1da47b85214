/*
 * Runs playlist jobs on an IntentService worker thread: LOAD reads a playlist file through
 * PlaylistStore and keeps it only if its stored timestamp is young enough, EXPAND rebuilds the
 * current playlist with tracks from four string-array resources via PlaylistBuilder, and SAVE
 * writes the current playlist to a file. Each step records its PlaylistStatus both in a field and
 * in a private SharedPreferences file, so the static status helpers can answer from any component
 * without a service instance. The loaded or expanded playlist is held in a static field that
 * callers reach through the static accessors, and results go out as broadcasts carrying the
 * filename, status or playlist id. A CANCEL intent is acted on in onStartCommand on the main
 * thread, which sets the flag and marks any running store or builder as cancelled.
 */
package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42408_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by the static accessors, so a playlist loaded by one job stays
     * available to later EXPAND and SAVE jobs for as long as the process lives.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent; volatile makes the write visible across the two threads. Once set it stays
     * true for this instance, so every later LOAD reports CANCELLED_LOADING and every later EXPAND
     * stops early.
     */
    private volatile boolean cancelled;

    /**
     * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, and onDestroy uses it to decide whether a running store is cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The store of the most recent load or save, replaced on each call to loadPlaylist or
     * savePlaylist and cancelled from the main thread through its state field.
     */
    private volatile PlaylistStore storage;

    /**
     * The builder of the most recent EXPAND job, kept in a field so onStartCommand and onDestroy
     * can cancel it while build runs.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Answers from the persisted status in SharedPreferences, not from a live instance, so it
     * works when no service is running.
     */
    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding (ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING is included here, and an EXPAND job with SAVE_AFTER_EXPANDING set goes on to save
     * within the same job.
     */
    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Reads the value setStatus writes under the key STATUS in the same preferences file, and
     * returns UNKNOWN when nothing has been stored yet. The stored name is turned back into the
     * enum with valueOf, so it must be an exact constant name.
     */
    static PlaylistStatus readStatus (ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one in setStatus, or the
        // writer and the readers would use different files.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev315366.app301216.Radio42408.PlaylistManager",
                0);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String name = prefs.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }

        return status;
    }

    public Radio42408_PlaylistManager () {
        // The string names the worker thread IntentService creates for onHandleIntent.
        super("Radio42408_PlaylistManager");
    }

    /*
     * Returns the current playlist of the service.
     */
    static Playlist getCurrentPlaylist () {
        return currentPlaylist;
    }

    /*
     * Updates the playlist that will be expanded or saved by the service.
     */
    static void setCurrentPlaylist (Playlist playlist) {
        Radio42408_PlaylistManager.currentPlaylist = playlist;
    }

    /*
     * Loads the playlist with the specified filename,
     * but only if its stored timestamp is within the max age.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistStore();

        if (storage != null) {
            try {
                // The time is taken before the load, so the age is measured against the moment the
                // load began.
                long now = System.currentTimeMillis();
                storage.load(this, filename);

                // A cancelled load gets no new status here, a failed one is marked ERROR_LOADING,
                // and null is returned.
                if (!(storage.isCancelled() || storage.hasFailed())) {
                    long age = now - storage.timestamp;

                    // A maxAgeMillis of zero or less turns the age check off. With the default
                    // 86400000, a file stamped 90000000 ms ago has age 90000000, which is larger,
                    // so the result is STALE and no playlist is read; a timestamp in the future
                    // gives a negative age and is STALE as well.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file is turned into a Playlist; the caller tells success
                        // from failure by whether null comes back.
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, and receivers
                // see it in the STATUS extra of PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /*
     * Saves the specified playlist to the specified filename.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        // No playlist, or a null or empty filename, fails at once with ERROR_SAVING and an ERROR
        // broadcast, before any store is created.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {

            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);

            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // A cancelled save is turned into an IOException so it takes the same
                    // ERROR_SAVING path as a write failure instead of reaching SAVED.
                    if (storage.isCancelled()) {
                        throw new IOException("Playlist not saved: " + filename);
                    }
                    setStatus(PlaylistStatus.SAVED);

                    // PLAYLIST_SAVED is sent only after SAVED has been committed, so a receiver
                    // that calls readStatus sees SAVED.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /*
     * Updates the current status of the playlist manager.
     */
    private void setStatus (PlaylistStatus status) {
        // The field is set before the preferences write, and broadcastError reads this field, so
        // each caller sets the status first and then broadcasts.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app301216.Radio42408.PlaylistManager",
                0);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(
                        "STATUS",
                        status.name());
                // commit writes synchronously, so a readStatus call made after this returns
                // already sees the new status.
                editor.commit();
            }
        }
    }

    /*
     * Broadcasts an error message with the specified context.
     */
    private void broadcastError (String filename, String playlistId) {
        // The STATUS extra is taken from the field, so it reports whatever setStatus last stored;
        // filename and playlist id are added only when they are non-null.
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone, so destroying the service does not
        // mark a running save as cancelled; a running load is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((storage != null) && (storage.isPending() || storage.isRunning())) {
                storage.state = PlaylistFileIOState.CANCELLED;
            }
        }

        // A pending or running expand is cancelled on destroy whatever the status.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is committed first, so readStatus reports the job as busy for its whole
                // run.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age defaults to 86400000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if ((filename == null) || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // A cancel seen after the load overrides the status loadPlaylist left, so
                    // receivers get CANCELLED_LOADING rather than STALE or NOT_FOUND. The builder
                    // field may still hold the builder of an earlier EXPAND, and if that one was
                    // cancelled this load is reported as cancelled too.
                    if (cancelled || ((storage != null) && storage.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist == null) {

                        // A null playlist here means the file was stale, missing or failed to
                        // load; the STATUS extra tells which, using the value loadPlaylist
                        // committed.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);

                    } else if (playlist != null) {

                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is set before sending, so a receiver that calls
                        // getCurrentPlaylist gets the new playlist; the broadcast itself carries
                        // only the filename.
                        Radio42408_PlaylistManager.currentPlaylist = playlist;
                        broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);

                    }
                }

            } else if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist the static field holds when this job starts.
                final Playlist playlist = Radio42408_PlaylistManager.currentPlaylist;

                if (playlist != null) {

                    Playlist copy = null;
                    String playlistId = playlist.getId();
                    // Each of the four resource ids defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");

                    // Saving after expanding needs both the flag and a non-empty filename; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel that arrived before this job started ends it here with
                    // CANCELLED_EXPANDING, and the return skips the result handling below.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;

                    } else if (playlist != null) {

                        Resources resources = getResources();

                        if (resources != null) {

                            // The builder is stored in the field before build runs, so a CANCEL
                            // handled on the main thread can reach it.
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getOwner());

                            if (expander != null) {

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The copy keeps the source's id, owner, track URL path, images,
                                // social links and page id, and gets its tracks from the four
                                // string arrays passed together.
                                copy = expander.setTracksURLPath(playlist.getTracksURLPath())
                                        .setPlaylistImages(playlist.getPlaylistImages())
                                        .setSocialNetworkLinks(playlist.getSocialNetworkLinks())
                                        .setFacebookPageID(playlist.getFacebookPageID())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before a null copy, so a cancelled build is reported
                    // as CANCELLED_EXPANDING, not ERROR_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (copy == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    } else {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (copy != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded copy replaces the static playlist, so a later SAVE job
                            // writes the expanded version.
                            Radio42408_PlaylistManager.currentPlaylist = copy;
                            broadcast.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.PLAYLIST_ID", copy.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs in this same worker call, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(copy, filename);
                        }
                    }

                } else {

                    // With no current playlist there is no id to report, so the ERROR broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                // SAVE writes the static playlist; if none was set, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = Radio42408_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancellation is handled in onStartCommand.

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread before IntentService queues the intent, so a
            // CANCEL takes effect while an earlier job is still running on the worker instead of
            // waiting behind it.
            if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (storage != null) {
                    // The state field is written directly, and unlike onDestroy this is done even
                    // while a save is in progress.
                    storage.state = PlaylistFileIOState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf asks the system to stop the service, which leads to onDestroy and its
                // own cancellation of a pending or running builder.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
