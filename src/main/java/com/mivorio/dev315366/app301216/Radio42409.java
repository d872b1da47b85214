/*
 * Shows one fixed radio playlist in a list, drives playback through a bound AudioService and
 * mirrors its state in play, pause and elapsed-time controls. The playlist is either built
 * straight from resource arrays or, when expandable, loaded, expanded and saved as a JSON file by
 * Radio42409_PlaylistManager; results return as broadcasts to the receivers registered in onStart
 * and dropped in onStop. Playback commands go to the service as start intents naming its actions,
 * while the playlist, modes and auto-play are set on the bound service directly. Repeat and
 * playlist modes persist in shared preferences and the scroll position in activity preferences.
 */
package com.mivorio.dev315366.app301216;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Clicks on the play, pause, stop, shuffle and repeat controls, plus any prev or next views given
 * this listener, arrive at onClick; the list's context menu and the options menu lead to the same
 * playback and cache actions.
 */
public class Radio42409 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids; onContextItemSelected picks the action by group and reads the row
     * position from the item id.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_NEXT = 15;
    private static final int MENU_GROUP_PLAY_FINISH = 16;
    private static final int MENU_GROUP_PLAY_STOP = 17;
    private static final int MENU_GROUP_PLAY_SET_BOOKMARK = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOADED_FILE = 19;
    /**
     * Added to a list row position to give the playlist index in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * Decides whether the options menu keeps its refresh item; carried across recreation in the
     * saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when the track arrays describe a list the playlist manager must expand; it picks the
     * load path in onCreate and gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request for refreshList to sync playback with this list once both the playlist and
     * the service exist; onCreate sets it false.
     */
    boolean startupSyncPending;
    /**
     * Pending spinner request: true when showRefreshSpinner ran before the refresh item existed,
     * applied by onCreateOptionsMenu and cleared by hideRefreshSpinner.
     */
    private boolean progressShowing;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from the saved bundle; onResume applies it once and then sets it to null.
     */
    private Parcelable listState;
    /**
     * The refresh action item, null while the menu lacks it; the spinner is shown as its action
     * view.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 until onCreate resolves it through ActionBarHelper; onStart reuses the resolved id.
     */
    int themeId = -1;
    /**
     * Scroll offset of the track info dialog, written to the saved state only while that dialog
     * shows.
     */
    int trackInfoScrollY;
    static boolean isFirstLaunch = true;
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    /**
     * One toast reused by showToast, so a new message replaces the text on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The three sound flags and shareEnabled gate the context-menu entries, checked both when the
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true the share item gets a ShareActionProvider with the current share intent; otherwise
     * the item is removed from the menu.
     */
    private boolean shareActionEnabled = false;
    /**
     * The list this screen shows; it is replaced whenever the playlist manager reports a loaded or
     * expanded list.
     */
    Playlist playlist;
    /**
     * Null whenever no service is held, including after onDestroy; callers test it before use.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
     * onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Optional cache service; when it is null, download and delete fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    boolean resumePending = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    private Radio42409$AudioServiceReceiver audioServiceReceiver;
    private Radio42409$SetRingtoneReceiver setRingtoneReceiver;
    private Radio42409$PlaylistManagerReceiver playlistReceiver;
    private Radio42409CacheSyncTask cacheSyncTask;
    AudioCacheStore playlistLoader;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    private View trackInfoView;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Track whose details the progress dialog is loading; it is saved in the instance state so the
     * load can start again after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task, cancelled and dropped in onDestroy.
     */
    AudioLoadTask trackInfoLoader;
    boolean showingTrackInfo;
    /**
     * Last text passed to setTrackTitle; the receiver compares it with the no-track string, and it
     * is saved with the instance state.
     */
    String statusText;
    /**
     * Created with the activity on the main thread; posts the track info reset and error runnables
     * so they run after the current dialog preparation returns.
     */
    private final Handler handler = new Handler();
    boolean isVisible = false;
    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;


    private ServiceConnection audioServiceConnection =
            new Radio42409AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection =
            new Radio42409CacheServiceConnection(this);

    /**
     * Blinks the elapsed time while paused; the receivers and startTimeBlinking start it, and the
     * Preparing, Stopped and Playing broadcasts stop it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio42409BlinkRunnable(this));

    /**
     * Posted one second ahead by updateNowPlaying while the service plays; onStop removes it from
     * the time view.
     */
    Runnable progressRunnable = new Radio42409ProgressRunnable(this);

    /**
     * Builds the label for one item: its title with album, artist and year in parentheses,
     * skipping empty parts, then the URI when the item asks to share it. For example title "Song",
     * empty album, artist "Band" and year "1999" give "Song (Band, 1999)". With no title the URI
     * alone is used, with no parentheses and no second URI. The result is passed to the
     * listening_to format, so a null item still yields that string with an empty argument.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Separators are written only between present parts, so album and year alone give
                // "Title (Album, Year)" and year alone gives "Title (Year)".
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if (hasArtist) {
                            nowPlaying = nowPlaying + ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }
                    nowPlaying = nowPlaying + ")";
                }

                // The space is added only when text precedes the URI.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + item.getUri();
                }
            } else {
                String combinedTitle;
                String title = item.getUri();
                if (title != null && title.length() > 0) {
                    combinedTitle = item.getUri();
                } else {
                    combinedTitle = "";
                }
                nowPlaying = combinedTitle;
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks SetRingtoneService to install one playlist track as ringtone, notification or alarm
     * sound. The checks run in order: external storage mounted, a playlist, a valid index with an
     * item, not a live stream, and for ringtones a telephony radio; each failure shows its own
     * toast and starts nothing. The item, the playlist's asset folder and the sound type go as
     * extras, and the service's answer reaches SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            AudioItem selectedAudioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selectedAudioItem = playlist.getItem(position);
                }
                if (selectedAudioItem != null) {
                    if (selectedAudioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent iSetRingtone = new Intent(this, SetRingtoneService.class);
                        iSetRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM",
                                selectedAudioItem);
                        iSetRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        iSetRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(iSetRingtone);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON list, passing maxAgeMillis as
     * MAX_AGE_MILLISECS; the manager answers by broadcast, handled in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent iManager = new Intent("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.action.LOAD",
                null,
                this,
                Radio42409_PlaylistManager.class);
        iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
                "Radio42409_playlist.json");
        iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(iManager);
    }

    /**
     * Shows the current playlist: the adapter is created on the first call and later only given
     * the new playlist. It then restores the scroll position stored by saveListPosition and runs
     * the startup sync. A null ListView makes the call do nothing, including the sync.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio42409));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Activity-private preferences, separate from the shared AudioActivity file used for
            // modes; with no saved keys the list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // One-shot startup sync. It starts track 0 if the service is stopped, or if it is
            // paused on a different list. The flag is cleared only when both
            // playlist and service are present, so an earlier call leaves it for a later one.
            if (startupSyncPending && playlist != null && audioService != null) {
                boolean playingThisList = playlist.matches(audioService.getPlaylist());
                boolean stopped = audioService.isStopped();
                if (stopped
                        || (audioService.isPaused() && !playingThisList)) {
                    playTrack(0);
                }
                startupSyncPending = false;
            }
        }
    }

    /**
     * Sets the mode on this list and on the service's list object, persists it with commit so
     * getPlaylistMode reads it back at once, and shows message only when non-empty; the options
     * menu passes null and so shows nothing.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        if (audioService != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                serviceList.setPlaylistMode(newMode);
            }
        }
        SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE",
                        newMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same steps as setPlaylistMode, but the service takes the repeat mode through its own setter
     * rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE",
                        newMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages show nothing and do not create the toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when the caller reports playing and the
     * service holds this list, so a service playing another list leaves play visible. Each button
     * is looked up on first use if not yet found.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is held, the URI is non-empty and a file exists at the
     * local path the cache service gives for it; without the service it is false even if the file
     * exists.
     */
    boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Starts one row: sets the playlist index, hands the list to the service with auto-play off
     * and sends the play action with TRACK_INDEX. The item is read from the list adapter, so the
     * adapter must already be set by refreshList. Without a service only the playlist index moves.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem selectedTrack = (AudioItem)getListAdapter().getItem(trackIndex);
        if (selectedTrack != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent startPlayer = new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                startPlayer.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);
                startService(startPlayer);
                // Dropping the cached title view makes the next updateNowPlaying look it up again
                // and set the title from the service.
                trackTitleView = null;
                // Before the first bind completes, the same intent is used to bind and
                // serviceBinding stops onStart from binding again; once bound, the labels are
                // refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(startPlayer, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /** Hands a newly loaded playlist to the audio service, keeping its current track. */
    void handOverPlaylist(Playlist newPlaylist) {
        // A missing service or new list makes this a no-op.
        if (audioService != null && newPlaylist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.isDebugEnabled();
                // When the service already plays the activity's own list, only the playback state
                // is copied. Otherwise the new list must be the same list as the service's
                // (matches), or nothing is handed over.
                if (!playingPlaylist.isEqualTo((Object) playlist)) {
                    if (!playingPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Example: the service's list holds index 3 but its item 3 is not the
                    // service's current item; the track is then looked up in the new list by item,
                    // then by URI, giving -1 when neither finds it.
                    int newTrackIndex = playingPlaylist.getCurrentIndex();
                    if (newTrackIndex == -1
                            || !AudioItem.isSame(playingPlaylist.getItem(newTrackIndex),
                            audioService.getCurrentItem())) {
                        // The stored index is out of date, so look the track up by item.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newTrackIndex = newPlaylist.indexOf(currentItem);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own index unchanged.
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The new list takes the service's playback state, so that state travels with the
                // list the service holds next.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no list, so a first list is handed over as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /** Blinks the elapsed time while playback of this list is paused. */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * The time view is looked up once and kept; onStop does not clear it, and a layout without it
     * makes the call a no-op.
     */
    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException,
     * and the private setAsSound is only called with the three handled types.
     */
    private String getRingtoneLabel(int ringtoneType) {
        String ringtoneLabel = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "+ringtoneType);
        }
        return ringtoneLabel;
    }

    /**
     * statusText is updated even when no title view is found, so the text is still saved and
     * restored in onCreate.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from resource arrays through the playlist manager. A fresh list with
     * this activity's modes and owner goes into the manager's static slot, the EXPAND request
     * names the four arrays and the file to save to, and the spinner starts. PLAYLIST_EXPANDED, or
     * ERROR with ERROR_EXPANDING, hides it again.
     */
    final void expandPlaylist() {
        Intent iManager = new Intent("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio42409_PlaylistManager.class);
        Playlist po = new PlaylistBuilder(this).
                setPath("Radio42409/radio_playlist_301216_315366_42409").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(this.getClass().getName()).
                build();
        if (po != null) {
            // Set before the request is sent; the receiver later reads the expanded list back from
            // this same slot.
            Radio42409_PlaylistManager.setCurrentPlaylist(po);
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42409_track_files);
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42409_track_titles);
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42409_track_descriptions);
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42409_track_types);
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
                    "Radio42409_playlist.json");
            iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(iManager);
            showRefreshSpinner();
        } else {
            // Without a built list, the current one is shown again and the spinner is not started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
     * local playlist's, the service's, and SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored string is not a PlaylistMode name.
        PlaylistMode playlistMode = (storedMode != null) ? PlaylistMode.valueOf(storedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
     * service's, and OFF.
     */
    final RepeatMode getRepeatMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE).getString("REPEAT_MODE", null);
        // Same rule as for the playlist mode: a stored string that is not a RepeatMode name
        // throws.
        RepeatMode repeatMode = (storedMode != null) ? RepeatMode.valueOf(storedMode) : null;
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null && audioService.getPlaylist() != null) {
                repeatMode = audioService.getPlaylist().getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge, which refreshList hands
     * to setSelectionFromTop to come back to the same place; for example row 12 scrolled 30 px out
     * of view stores 12 and -30. With no child view the offset is 0. With a playlist, its playback
     * state and current index are stored as well.
     */
    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null)? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before the method returns.
                editor.commit();
            }
        }
    }

    /**
     * True only when service and playlist are present and the service's list matches this one; the
     * receivers ignore service broadcasts, and prev and next act on this list alone, when it is
     * false.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Reports telephony unless the device reports PHONE_TYPE_NONE; when no TelephonyManager is
     * returned it assumes telephony, so ringtone entries stay available.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = false;
        TelephonyManager telephoneManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephoneManager != null) {
            int phoneType = telephoneManager.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = true;
            }
        } else {
            hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text comes first from the service's current
     * track (listening_to with its now-playing text, plus the URI when the item shares it), then
     * from this list's current item through getNowPlayingText, and last from listening_to with the
     * action bar title when still empty. A now-playing text equal to the no-track string is left
     * out.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
                if (trackItem.shouldShareUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += trackItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem trackItem = playlist.getCurrentItem();
            shareText = getNowPlayingText(trackItem);
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * Puts the indeterminate progress layout into the refresh item; with no item yet, only the
     * pending request is recorded.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Refreshes title, elapsed time and play/pause buttons from the service, but only when the
     * service holds this list. A position of -1 shows 0:00. While playing, progressRunnable is
     * posted one second ahead; removing it first keeps at most one pending copy however often this
     * runs.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only set here when the cached title view is null: before first use,
                // or after playTrack or onStop dropped it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressRunnable);
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Writes this activity's list to the JSON file through the playlist manager; the list travels
     * through the manager's static slot and replaces what was there.
     */
    final void savePlaylist() {
        Intent iManager = new Intent("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.action.SAVE",
                null,
                this,
                Radio42409_PlaylistManager.class);
        iManager.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
                "Radio42409_playlist.json");
        Radio42409_PlaylistManager.setCurrentPlaylist(playlist);
        startService(iManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /** Called when one of the player control buttons is clicked. */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Play hands this list to the service and starts it at the list's current index, or 0
            // without a list.
            if (id == R.id.play) { //Button Start was clicked
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent startPlayer = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    startPlayer.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX",
                            ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    startPlayer.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
                    startService(startPlayer);
                }
            } else if (id == R.id.pause) { //Button Pause was clicked
                if (audioService != null) {
                    Intent stopPlayer = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopPlayer);
                }
            } else if (id == R.id.stop) { //Button Stop was clicked
                if (audioService != null) {
                    Intent stopPlayer = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopPlayer);
                }
            } else if (id == R.id.prev) { //Button Prev was clicked
                // Prev and next go to the service only when it plays this list; otherwise they
                // just move this list's index and repaint the rows, leaving playback untouched.
                if (isPlayingThisPlaylist()) {
                    Intent prevPlayer = new Intent(audioService.getRewindAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(prevPlayer);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) { //Button Next was clicked
                if (isPlayingThisPlaylist()) {
                    Intent nextPlayer = new Intent(audioService.getSkipAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(nextPlayer);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) { //Play Shuffle icon was clicked
                // Any mode other than SEQUENTIAL counts as on, so this click turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) { //Play Repeat icon was clicked
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the chosen context action. The item id holds the row's adapter position, set when the
     * menu was built, and listOffset turns it into a playlist index. Each listed group reports
     * handled even when its action is skipped for a missing list or a disabled option; other
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        // AdapterView.INVALID_POSITION is -1; such an item is passed on unhandled.
        if (position != AdapterView.INVALID_POSITION) {
            position += listOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (notificationSoundEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case MENU_GROUP_ALARM:
                    if (alarmSoundEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case MENU_GROUP_SHARE:
                    // Shares one item's label, built as for now playing, with the app title as the
                    // fallback; sharing starts only when an intent was built.
                    Intent sendIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String shareText = getNowPlayingText(item1);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                    handled = true;
                    break;
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            item1.getTrackType().isLiveStream();
                            // Stored for onPrepareDialog, which starts the loader for this item
                            // when the progress dialog is shown.
                            pendingTrackItem = item1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case MENU_GROUP_CACHE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(position);
                        // Only downloadable, non-stream items are cached; the held cache service
                        // is called directly, otherwise AudioCacheService is started with the URI
                        // and AUTOPLAY true.
                        if (cacheItem != null && cacheItem.isDownloadable()
                                && !cacheItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(cacheItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Same path as cache-and-play, with auto-play false in both the direct call and
                // the intent.
                case MENU_GROUP_CACHE:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(position);
                        if (cacheItem != null && cacheItem.isDownloadable()
                                && !cacheItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(cacheItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the held cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cacheItem = playlist.getItem(position);
                        if (cacheItem != null) {
                            audioCacheService.cancelDownload(cacheItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case MENU_GROUP_DELETE_DOWNLOADED_FILE:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(position);
                        if (deleteItem != null) {
                            // Deleting falls back to a DELETE intent with the URI when no cache
                            // service is held.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(deleteItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", deleteItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case MENU_GROUP_PLAY:
                    playTrack(position);
                    handled = true;
                    break;
                // Play next does the same as play here.
                case MENU_GROUP_PLAY_NEXT:
                    playTrack(position);
                    handled = true;
                    break;
                case MENU_GROUP_PLAY_FINISH:
                {
                    // Only the track that is current in the list the service plays can be
                    // finished; it gets the pause action with auto-play off.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            Intent finishIntent = new Intent(audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(finishIntent);
                        }
                    }
                    handled = true;
                }
                break;
                case MENU_GROUP_PLAY_STOP:
                {
                    // Same guard as finish, but the stop action is sent.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                }
                break;
                // Resets a track's saved progress to 0. For the service's current track the
                // service also drops it; for any other track this needs the cache service. The
                // rows are repainted only when something changed.
                case MENU_GROUP_PLAY_SET_BOOKMARK:
                {
                    if (audioService != null && playlist != null) {
                        boolean trackChanged = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.clearCurrentTrack();
                            if (audioCacheService != null) {
                                String mediaUri = playlist.getItemUri(position);
                                audioCacheService.setProgress(mediaUri, 0);
                            }
                            trackChanged = true;
                        } else if (audioCacheService != null) {
                            String mediaUri = playlist.getItemUri(position);
                            audioCacheService.setProgress(mediaUri, 0);
                            trackChanged = true;
                        }
                        if (trackChanged) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                }
                break;
                default:
                    break;
            }
        }
        return (handled) ? true : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The radio control layout is inflated into the music_controls stub; if inflation returns
        // no view the stub is hidden.
        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // With no inflated id, the inflated controls keep the id set in their own layout.
            controlStub.setInflatedId(View.NO_ID);
            View stubControls = controlStub.inflate();
            if (stubControls == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)stubControls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        // The buttons are found once here and clicks go to this activity's onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Resolved once and then reused by onStart through updateTheme.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            String extraCode = actionBarStyler.getStyle(this, "list");
            ActionBarHelper.configure(bar, false, extraCode);
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView lv = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42409_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean startWithProgress = false; //Will come from bundle

        // Keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) { //Restore UI state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info load or an open track info dialog both count as starting with
            // progress.
            startWithProgress = (pendingTrackItem != null ? true : showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner wanted before recreation is applied again once the options menu exists.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        startupSyncPending = false;
        // While the manager is loading or expanding, no new request is sent; its broadcast brings
        // the list.
        if (!Radio42409_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio42409_track_types,
                            R.array.Radio42409_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is one day; a restored track info dialog or pending load passes 0
                // instead.
                long minPlaylistAgeMillis = ((showingTrackInfo || startWithProgress) ? 0L : 86400000L);
                loadPlaylist(minPlaylistAgeMillis);
            } else {
                // A non-expandable list is built straight from the four resource arrays and shown
                // at once.
                playlist =
                        new PlaylistBuilder(this).
                                setPath("Radio42409/radio_playlist_301216_315366_42409").
                                setTracks(this, R.array.Radio42409_track_files,
                                        R.array.Radio42409_track_titles,
                                        R.array.Radio42409_track_descriptions,
                                        R.array.Radio42409_track_types).
                                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                                setPlaylistMode(getPlaylistMode()).
                                setRepeatMode(getRepeatMode()).
                                setOwner(this.getClass().getName()).
                                build();
                refreshList(lv);
            }
        } else {
            // After recreation these flags came from the bundle; only a fresh start works them out
            // again.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio42409_track_types,
                                R.array.Radio42409_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio42409_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.initialize(this);

        // displayRotation stays -1 when no default display is returned.
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio42409ClickListener(this))
                        .setOnCancelListener(new Radio42409CancelListener(this))
                        .create();
            }
            break;
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new Radio42409TaskCancelListener(this));
            }
            break;
            case DIALOG_ERROR:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
                share.setShareHistoryFileName("share_history.xml");
                share.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner asked for earlier
        // is applied now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int itemPosition = position + listOffset;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can return to it when the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            default:
                break;
        }
        return (handled) ? true : (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View infoView = trackInfoView.findViewById(R.id.artist_heading);
                View barView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                infoView = trackInfoView.findViewById(R.id.album_heading);
                barView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                infoView = trackInfoView.findViewById(R.id.year_heading);
                barView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
                barView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                infoView = trackInfoView.findViewById(R.id.description_heading);
                barView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the view's queue, so it runs after onPrepareDialog
                            // returns.
                            scrollView.post(new Radio42409ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (barView != null) {
                        barView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            if (pendingTrackItem != null) {
                AudioItem item = pendingTrackItem;
                // Live streams get stream metadata by URI; other items are read as assets from the
                // playlist folder, or as files by URI.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    Radio42409MetadataCallback callback =
                            new Radio42409MetadataCallback(this, item);
                    StreamMetadataTask remoteLoader = new StreamMetadataTask(callback);
                    trackInfoLoader = remoteLoader;
                    remoteLoader.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    Radio42409TrackInfoCallback trackInfoCallback =
                            new Radio42409TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
                        trackInfoLoader = metadataTask;
                        try {
                            String assetFilename = item.getUri();
                            String folder = playlist != null ? playlist.getAssetFolder() : null;
                            String relPath = null;
                            // Asset path: "folder/file" when the folder is non-empty, so folder
                            // "tracks" and file "a.mp3" give "tracks/a.mp3"; otherwise the file
                            // name alone.
                            if (folder != null && !"".equals(folder)) {
                                relPath = folder + "/" + assetFilename;
                            } else {
                                relPath = assetFilename;
                            }
                            metadataTask.execute(getAssets().openFd(relPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio42409TrackResetRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileLoader = new FileInfoTask(trackInfoCallback);
                        trackInfoLoader = fileLoader;
                        fileLoader.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item nothing can load, so the error runnable is posted.
                handler.post(new Radio42409TrackErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus loadStatus = Radio42409_PlaylistManager.readStatus(this);
            if (loadStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (loadStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Written only when present; onCreate then reads null and does not start with progress on
        // its account.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is written only while the dialog shows and its scroll view exists; otherwise
        // the key is absent and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY",
                            trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startPlayer = new Intent("com.mivorio.dev315366.app301216.audio.action.START",
                    null,
                    Radio42409.this,
                    AudioService.class);
            startPlayer.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
            bindService(startPlayer, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio42409$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio42409$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio42409$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio42409_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressRunnable);
        }
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
