/*
 * Runs a list screen for one radio playlist. It builds or loads the playlist, shows it in a
 * ListView, and controls playback through an AudioService and downloads through an
 * AudioCacheService. Loading, expanding and saving go through Radio42413_PlaylistManager intents,
 * and the results come back to the broadcast receivers that onStart registers. Playback commands
 * go to the audio service as intents, and state comes back through the audio-service receiver,
 * which calls setTrackTitle, updatePlayPauseButtons, setTimeText and the timer methods here. Play
 * and repeat modes are stored in shared preferences and override the playlist's own values; onStop
 * saves the playlist, unbinds the service and unregisters the receivers.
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
import android.content.res.AssetFileDescriptor;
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

public class Radio42413 extends SherlockListActivity implements View.OnClickListener {
    static boolean flagEnabled = true;
    /**
     * Shared by all instances; onCreate passes its style for "list" to ActionBarHelper.configure.
     */
    private static ActionBarStyler themeHelper = new ActionBarStyler();
    /**
     * -1 means the theme has not been resolved; onCreate fills it once, and it is then used for
     * the action bar theme and for the screen title in share text.
     */
    int themeIndex = -1;
    /**
     * Replaced in every onStart by the default from PodcastPreferences.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * The playlist shown in the list. It stays null until onCreate builds it or a LOADED/EXPANDED
     * broadcast delivers it, and it can be replaced by every such broadcast.
     */
    Playlist playlist;
    /**
     * One toast reused by showToast, so quick mode changes replace its text instead of stacking
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Audio service handle. It is cleared in onDestroy and checked for null before use, directly
     * or through isPlayingPlaylist.
     */
    AudioService audioService;
    private Radio42413$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound decides whether onStop unbinds. serviceBinding stops onStart and playTrack from
     * calling bindService again while a bind is pending. onStop resets both when it unbinds.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Title view looked up lazily by setTrackTitle. playTrack and onStop set it to null, which
     * makes the next updatePlaybackInfo reread the now-playing text.
     */
    private TextView trackTitleText;
    TextView currentTimeText;
    SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; it is saved in the
     * instance state and compared with the no-track string by the service receiver.
     */
    String statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio42413$PlaylistManagerReceiver playlistReceiver;
    private Radio42413$SetRingtoneReceiver ringtoneReceiver;
    /**
     * May be null; the download and delete context actions then send intents to AudioCacheService
     * instead of calling it.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private ExpandTask expandTask;
    /**
     * Feature switches for the row context menu. Ringtone, notification and alarm items appear
     * only when their flag is set, share only with shareEnabled, and onContextItemSelected checks
     * the same flags again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the action-bar share item.
     */
    private boolean shareVisible = false;
    /**
     * When set, the next updateListAdapter call that has a service may start track 0; onCreate
     * resets it to false.
     */
    boolean needsPlaylistSync;
    boolean trackInfoEnabled = false;
    /**
     * True while track-info dialog 2 is showing; saved as ShowingTrackInfo and used by
     * onPrepareDialog and onSaveInstanceState.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Metadata shown in dialog 2; onPrepareDialog hides each heading whose value is null or empty,
     * and all of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched for dialog 3; saved as GettingTrackInfo so a recreated
     * activity knows a lookup was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, cancelled in onDestroy.
     */
    AudioLoadTask trackInfoLoader;
    /**
     * Created with the activity; onPrepareDialog posts its failure runnables through it so they
     * run after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new Radio42413CacheConnection(this);
    /**
     * Whether the options menu keeps the refresh item; it is true for expandable playlists and
     * survives recreation through the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Set when the refresh spinner is requested before the menu exists; onCreateOptionsMenu shows
     * the spinner once refreshMenuItem is found.
     */
    private boolean progressActive;
    private MenuItem refreshMenuItem;
    /**
     * List view state from the bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Whether the playlist is built by the manager's expand step; this decides whether onStop
     * saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Added to every list position to get a playlist index, in row clicks and in context menu
     * creation and selection.
     */
    private int listOffset;
    /**
     * Drives the blinking of the time text while paused, through startProgressTimer and
     * stopProgressTimer.
     */
    ProgressTimer refreshTimer = new ProgressTimer(new TimerTick(this));
    /**
     * Posted on the time view one second after updatePlaybackInfo while playing; onStop and the
     * next updatePlaybackInfo remove it.
     */
    Runnable timeUpdater = new UpdateRunnable(this);

    /**
     * Builds share text as "title (artist, album, year)" with empty parts left out, adding the URI
     * when the item asks for it; an untitled item uses its URI alone. Example: title "Song",
     * artist empty, album "Live", year "1999" gives "Song (Live, 1999)". The label is always
     * wrapped in the listening_to string, so a null item still gives that string with an empty
     * label.
     */
    private String trackLabel(AudioItem audioItem) {
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if ((label != null) && (label.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    label = label + " (";
                    if (hasArtist) {
                        label = label + artist;
                        if (hasAlbum) {
                            label = label + ", " + album;
                        }
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasAlbum) {
                        label = label + album;
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasYear) {
                        label = label + year;
                    }
                    label = label + ")";
                }
                // The URI is appended only in the titled branch; untitled items already use the
                // URI as the whole label.
                if (audioItem.shouldShareUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + audioItem.getUri();
                }
            } else {
                String path = audioItem.getUri();
                if ((path != null) && (path.length() > 0)) {
                    label = audioItem.getUri();
                } else {
                    label = "";
                }
            }
        }
        // getString fills the label into the listening_to format.
        return getString(R.string.listening_to, label);
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index with an item, not a
     * live stream, and a phone radio for TYPE_RINGTONE. Each failure shows a long toast. When all
     * pass, SetRingtoneService receives the item, the playlist's asset folder and the type.
     */
    private void setAsRingtone(int selectedIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(selectedIndex)) {
                    audioItem = playlist.getItem(selectedIndex);
                }
                if (audioItem != null) {
                    // Live streams are refused for every sound type; the toast names the type
                    // through getRingtoneTypeName, which throws for any value that is not one of
                    // the three RingtoneManager types.
                    if (audioItem.getTrackType().isLiveStream()) {
                        String typeName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void refreshPlaylist(long expiredMilliseconds) {
        // Asks the playlist manager to load the saved JSON playlist and passes the maximum age
        // along: one day from onCreate and onRestart, or 0 when track info was involved. The
        // outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.LOAD", null, this, Radio42413_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42413_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", expiredMilliseconds);
        startService(intent);
    }

    /**
     * Binds the playlist to the list and then restores the scroll position that saveListState
     * wrote. If needsPlaylistSync is set and a service exists, track 0 starts when the service is
     * stopped, or paused on another playlist; paused on this playlist, it stays paused.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap the playlist into the
            // existing one, so the list keeps its adapter across reloads.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42413);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is this activity's own file, separate from the AudioActivity file
            // that holds the modes; without saved values the list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, y);
            }
            if (needsPlaylistSync && (playlist != null)) {
                if (audioService != null) {
                    boolean isPlaylistTrack = false;
                    isPlaylistTrack = playlist.matches(audioService.getPlaylist());
                    // Example: service stopped gives playTrack(0); paused on a different playlist
                    // gives playTrack(0); paused on this playlist, or playing, gives no change.
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistTrack)) {
                        playTrack(0);
                    }
                    // Cleared only when a service was available, so a call made before the service
                    // arrives leaves the request pending for a later call.
                    needsPlaylistSync = false;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be
     * different objects, then stores it under PLAYLIST_MODE so getPlayMode returns it on later
     * starts. commit writes synchronously on the calling thread.
     */
    private void setPlayMode(PlaylistMode playMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playMode);
        }
        Playlist adapterPlaylist = null;
        if (audioService != null) {
            adapterPlaylist = audioService.getPlaylist();
        }
        if (adapterPlaylist != null) {
            adapterPlaylist.setPlaylistMode(playMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlayMode, but the service receives the mode through its own
     * setRepeatMode, not through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // The toast is created on first use with empty text, then reused; a null or empty
            // message shows nothing.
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
     * true means playing, so the pause button replaces play. The value is forced to false when the
     * service is not on this playlist, so playback from another screen shows the play button here.
     */
    void updatePlayPauseButtons(boolean show) {
        boolean adjustedShow = show;
        if (adjustedShow) {
            if (!isPlayingPlaylist()) {
                adjustedShow = false;
            }
        }
        // The buttons live in the ViewStub-inflated controls, so they are looked up on first use
        // and cached.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (adjustedShow) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (adjustedShow) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given track already has a file in the audio cache.
    boolean isCached(String uri) {
        // Needs the cache service; without it, and for a null or empty URI, every track counts as
        // not cached. Otherwise the answer is whether the file at the service's local path exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Moves the playlist cursor, gives the playlist to the service and sends the play action with
     * TRACK_INDEX. The item comes from the adapter, so the adapter must exist and the position
     * must be valid for it. A null item or missing service sends nothing, though the playlist
     * index has already moved.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", position);
                startService(intent);
                // Setting the cached title view to null makes updatePlaybackInfo reread the
                // now-playing text for the new track.
                trackTitleText = null;
                // When not yet bound, the same play intent is used to bind; when bound, the screen
                // is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackInfo();
                }
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isDebugEnabled();
                // When the service already holds an equal playlist, the index search is skipped
                // and only the playback state is copied.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    // A service playlist that does not match the new one belongs elsewhere and is
                    // left alone; the method returns without handing anything over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if it points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first with indexOf and then by URI. Example: the service plays URI u, which
                    // is at index 2 of the new list, so the result is 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service has no playlist, so that service simply receives the
            // new one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Stops the blinking and forces the time text visible; nothing happens until setTimeText or
     * onStop-related code has looked the time view up.
     */
    void stopProgressTimer() {
        if (refreshTimer != null && currentTimeText != null) {
            refreshTimer.stopBlinking();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTimer() {
        if (refreshTimer != null) {
            refreshTimer.startBlinking();
        }
    }

    /**
     * Returns the seek bar and time text to the start; the seek bar is looked up if onStop cleared
     * it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * The time view is looked up lazily; if the layout has no such view the text is dropped.
     */
    void setTimeText(String timeText) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Gives the display name used in the ringtone toasts; any value other than the three
     * RingtoneManager types throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * statusText is kept even when the view is not found, so the title survives in the saved state
     * and in the service receiver's Stopped check.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(text);
        }
    }

    /**
     * Starts building the playlist from the resource arrays in the manager. It publishes a
     * playlist with the current modes as the manager's current playlist, then sends EXPAND with
     * the array ids and asks for a save afterwards. The result arrives as PLAYLIST_EXPANDED or
     * ERROR.
     */
    final void expandPlaylist() {
        Context context = getApplicationContext();
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.EXPAND", null, context, Radio42413_PlaylistManager.class);
        // Unlike the builder in onCreate, no track arrays are set here; the arrays go to the
        // manager as resource ids in the intent.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio42413/radio_playlist_301216_315366_42413")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlayMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
        .build();
        if (newPlaylist != null) {
            // The intent carries only resource ids and the file name, so the playlist reaches the
            // manager through this static slot and has to be set before the request is sent.
            Radio42413_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42413_track_files);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42413_track_titles);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42413_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42413_track_types);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42413_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh spinner, or marks it pending when the menu is not built yet.
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast is shown and the list is rebound to whatever
            // playlist is already held.
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
     * playlist's, the service's, and SEQUENTIAL.
     */
    final PlaylistMode getPlayMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored name is not a PlaylistMode
        // constant.
        PlaylistMode playMode = (storedMode != null) ? PlaylistMode.valueOf(storedMode) : null;
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playMode = audioService.getPlaylistMode();
            } else {
                playMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Like getPlayMode: the mode stored under REPEAT_MODE, then the playlist's, the service's, and
     * OFF.
     */
    final RepeatMode getRepeatMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
        // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
        RepeatMode repeatMode = (storedMode != null) ? RepeatMode.valueOf(storedMode) : null;
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if ((audioService != null) && (audioService.getPlaylist() != null)) {
                repeatMode = audioService.getPlaylist().getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Saves the first visible row and its pixel offset for updateListAdapter, plus the playlist's
     * state and index. Example: row 12 scrolled 30 px above the top gives listIndex 12 and listTop
     * -30. An empty list stores offset 0.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int y = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                // The playback fields are written only when a playlist exists; earlier values stay
                // in the file otherwise.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service exists and Playlist.matches accepts its playlist; it does not say
     * whether audio is sounding. The service receiver uses it as the gate for every broadcast it
     * handles.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaylistTrack = false;
        if (audioService != null) {
            if (playlist != null) {
                isPlaylistTrack = playlist.matches(audioService.getPlaylist());
            }
        }
        return isPlaylistTrack;
    }

    private boolean hasTelephony() {
    	TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no
    	// phone radio.
    	if (telephony == null) {
    		return true;
    	}
    	return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text. It uses the service's now-playing text when the service has a current
     * track, and otherwise the trackLabel of the playlist's current item. If both are empty it
     * falls back to "listening to" plus the screen title, and it returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String text = "";
        boolean handled = false;
        if (audioService != null) {
            if (audioService.hasCurrentTrack()) {
                handled = true;
                String nowPlaying = audioService.getNowPlayingText();
                if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                    // The no-track placeholder is not shared, but the item's URI can still be
                    // added after an empty text.
                    if (!nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                }
                AudioItem item = audioService.getCurrentItem();
                if (item != null) {
                    if (item.shouldShareUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + item.getUri();
                    }
                }
            }
        }
        // The playlist is consulted only when the service has no current track; an empty service
        // text goes straight to the title fallback below.
        if (!handled) {
            if (playlist != null) {
                int trackIndex = playlist.getCurrentIndex();
                if (trackIndex != -1) {
                    text = trackLabel(playlist.getCurrentItem());
                }
            }
        }
        if (text.length() == 0) {
            String title = ActionBarHelper.getTitle(this, themeIndex);
            text = getString(R.string.listening_to, title);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * With the menu item present, the spinner replaces it and the pending flag clears; without it,
     * the flag is set so onCreateOptionsMenu applies the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Restores the plain refresh item and drops any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * Updates title, time and buttons from the service, and only while it plays this playlist. A
     * position of -1 shows 0:00, and a service without a current track shows 0:00 too. The buttons
     * are updated whenever the playlist matches.
     */
    final void updatePlaybackInfo() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // The title is read only when the cached view is null, which playTrack and
                    // onStop force, so a new track or a return to the screen rereads it while
                    // ordinary refreshes keep the current text.
                    if (trackTitleText == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (currentTimeText != null) {
                            // Removing before posting keeps at most one pending timeUpdater when
                            // this runs repeatedly.
                            currentTimeText.removeCallbacks(timeUpdater);
                            currentTimeText.postDelayed(timeUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Sends SAVE for the JSON file. As in expandPlaylist, the playlist travels through the
     * manager's static slot, so it is published before the intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.action.SAVE", null, this, Radio42413_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42413_playlist.json");
        Radio42413_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control bar and the mode indicators; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play gives the service the activity's playlist and starts from its current
                    // index, or 0 without a playlist. PLAYER_TYPE 3 is the same value onStart uses
                    // when binding.
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go through the service only when it plays this playlist; otherwise
                // they just move the playlist cursor and redraw the list, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Next in manual mode; what AdvanceMode.MANUAL changes is decided by the playlist.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so one tap turns it off.
                if (getPlayMode() == PlaylistMode.SEQUENTIAL) {
                    setPlayMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlayMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id is the list position and the group id the action, as set in
        // onCreateContextMenu. listOffset turns the position into a playlist index. An id of -1
        // and unknown groups go to the superclass.
        boolean handled = menuItem.getItemId() != -1;
        if (handled) {
            int selectedIndex = menuItem.getItemId() + listOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    // Each sound type checks its flag again before acting, so a menu item shown
                    // earlier cannot act on a disabled feature.
                    if (ringtoneEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the tapped row rather than the current track, using the same text
                    // format and fallback as createShareIntent.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(selectedIndex);
                            if (item != null) {
                                String text = trackLabel(item);
                                if (text.length() == 0) {
                                    String title = ActionBarHelper.getTitle(this, themeIndex);
                                    text = getString(R.string.listening_to, title);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Remembers the item and opens progress dialog 3, whose onPrepareDialog starts the
                // metadata lookup for pendingTrackItem.
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            pendingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            // Only cacheable, non-live items are downloaded. If the cache service
                            // is not bound, the same request is sent as a DOWNLOAD intent; its
                            // AUTOPLAY extra mirrors the last argument of startDownload().
                            if (item.isDownloadable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item.getUri());
                                        intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same as group 11, but the download is requested with autoplay off, both directly
                // and through the intent fallback.
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item.getUri());
                                        intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(selectedIndex);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the selected row through playTrack.
                case 14:
                    playTrack(selectedIndex);
                    break;
                case 15:
                    playTrack(selectedIndex);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; any other row is ignored.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist())) {
                                boolean currentTrack = playlist.isCurrentIndex(selectedIndex);
                                if (currentTrack) {
                                    audioService.syncPlaylist();
                                    audioService.setAutoPlay(false);
                                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist())) {
                                boolean currentTrack = playlist.isCurrentIndex(selectedIndex);
                                if (currentTrack) {
                                    audioService.syncPlaylist();
                                    audioService.setAutoPlay(false);
                                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Resets the row's cached progress to 0. If the row is the playing track of a
                // matching playlist, the service first drops its current track. The list redraws
                // only when something was reset.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean removed = false;
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                                audioService.syncPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.clearCurrentTrack();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
                                }
                                removed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
                                removed = true;
                            }
                            if (removed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, by a direct call or by a DELETE intent when the cache
                // service is missing.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Sets up the layout, controls, theme and background, restores saved flags, then starts the
     * playlist: a load request when the manager is idle and the playlist is expandable, a direct
     * build otherwise. When a load or expand is already running, its broadcast delivers the
     * playlist.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a ViewStub; if inflation gives no view the stub is
        // hidden, and later lookups of the buttons return null.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If the color string cannot be parsed, the exception is caught and the
                    // layout's own title color stays.
                    int textColor = 0;
                    try {
                        textColor = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Only play, pause and stop are given this activity as click listener here.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        // Long-press on a row opens the menu built in onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42413_background_image);
        }
        // A semi-transparent layer is drawn over the background image.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoPending = false;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A lookup in progress or a dialog that was showing both count as track info pending,
            // which later forces a fresh load.
            trackInfoPending = (pendingTrackItem != null) ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These three flags come back so the spinner, the refresh item and the expandable path
            // match the state before recreation.
            progressActive = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Playlist sync is never requested on creation; updateListAdapter therefore never
        // auto-starts a track from this path.
        needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is loaded from its file and arrives by
        // broadcast, while a fixed one is built here from the resource arrays and bound at once.
        if (Radio42413_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42413_track_types, R.array.Radio42413_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before
                // widening to long.
                long maxAgeMilliseconds = 1000 * 60 * 60 * 24;
                // When track info is pending, a maximum age of 0 is passed instead of one day.
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMilliseconds = 0;
                }
                refreshPlaylist(maxAgeMilliseconds);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio42413/radio_playlist_301216_315366_42413")
                        .setTracks(this, R.array.Radio42413_track_files, R.array.Radio42413_track_titles, R.array.Radio42413_track_descriptions, R.array.Radio42413_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlayMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                .build();
                updateListAdapter(listView);
            }
        } else {
            // With a bundle the flags were restored above; a fresh start computes them here, since
            // the idle branch was skipped.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio42413_track_types, R.array.Radio42413_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the spinner; a load in progress does not.
            if (Radio42413_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.initialize(this);
        // The rotation at creation time is stored in displayRotation.
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu. Items use the adapter position as id, and onContextItemSelected adds
     * listOffset again. An invalid index produces a menu with no items and no header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int selectedIndex = adapterMenuInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(selectedIndex)) {
                AudioItem item = playlist.getItem(selectedIndex);
                // Track info is offered only for rows that have an item; a row without an item
                // gets a generic header.
                if (item != null) {
                    contextMenu.setHeaderTitle(item.getTitle());
                    contextMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone item also needs telephony, matching the check in setAsRingtone.
                if (ringtoneEnabled && hasTelephony()) {
                    contextMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    contextMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    contextMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    contextMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 is the about dialog, 2 shows track info and 3 is the indeterminate progress
     * dialog shown during a metadata lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio42413CancelListener(this))
                .create();
                break;
            case 3:
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is kept only when shareVisible is set, and its intent is built at menu
     * creation, so it reflects the track playing at that moment. The refresh item is kept only
     * when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is applied now that the refresh item has
            // been found.
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task and drops references; unbinding the service and
     * unregistering the receivers happen in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        // Only the reference is cleared here.
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int selectedIndex = position + listOffset;
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
    	// Refresh saves the scroll position, then rebuilds the playlist from resources; the result
    	// comes back as PLAYLIST_EXPANDED.
    	case R.id.refresh:
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
        	Intent shareIntent = createShareIntent();
        	startActivity(shareIntent);
        	handled = true;
            break;
        // The shuffle items leave handled false, so after the mode change the item is still passed
        // to ActionBarHelper and the superclass.
        case R.id.shuffle_mode_on:
            setPlayMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlayMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // Repeat items count as handled only with a playlist; without one they fall through to the
        // other handlers.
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
        // Always shows the no-current-track toast.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        default:
            break;
        }
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so updateListAdapter restores it after a
        // reload or a restart.
        saveListState();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 with the stored metadata, or starts the metadata lookup for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Filled only when showingTrackInfo is set and the view exists; the title always
                // shows, using a placeholder when it is empty.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each field (artist, album, year, shoutcast, description) shows its heading,
                    // line and text when it is non-empty, and hides all three otherwise.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistViews[] = new View[2];
                    int index = 0;
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    artistViews[index] = artistLine;
                    index++;
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    artistViews[index] = artistText;
                    index++;
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        // Only TextView entries get the text; the other entry only changes
                        // visibility.
                        for (int i = 0; i < index; i++) {
                            if (artistViews[i] != null) {
                                if (artistViews[i] instanceof TextView) {
                                    ((TextView) artistViews[i]).setText(trackInfoArtist);
                                }
                                artistViews[i].setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (artistViews[i] != null) {
                                artistViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumViews[] = new View[2];
                    index = 0;
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    albumViews[index] = albumLine;
                    index++;
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    albumViews[index] = albumText;
                    index++;
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (albumViews[i] != null) {
                                if (albumViews[i] instanceof TextView) {
                                    ((TextView) albumViews[i]).setText(trackInfoAlbum);
                                }
                                albumViews[i].setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (albumViews[i] != null) {
                                albumViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearViews[] = new View[2];
                    index = 0;
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    yearViews[index] = yearLine;
                    index++;
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    yearViews[index] = yearText;
                    index++;
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (yearViews[i] != null) {
                                if (yearViews[i] instanceof TextView) {
                                    ((TextView) yearViews[i]).setText(trackInfoYear);
                                }
                                yearViews[i].setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (yearViews[i] != null) {
                                yearViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastViews[] = new View[2];
                    index = 0;
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastViews[index] = shoutcastLine;
                    index++;
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    shoutcastViews[index] = shoutcastText;
                    index++;
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (shoutcastViews[i] != null) {
                                if (shoutcastViews[i] instanceof TextView) {
                                    ((TextView) shoutcastViews[i]).setText(trackInfoShoutcast);
                                }
                                shoutcastViews[i].setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (shoutcastViews[i] != null) {
                                shoutcastViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionViews[] = new View[2];
                    index = 0;
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    descriptionViews[index] = descriptionLine;
                    index++;
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    descriptionViews[index] = descriptionText;
                    index++;
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (descriptionViews[i] != null) {
                                if (descriptionViews[i] instanceof TextView) {
                                    ((TextView) descriptionViews[i]).setText(trackInfoDescription);
                                }
                                descriptionViews[i].setVisibility(View.VISIBLE);
                            }
                        }
                        // For a description, a runnable is posted to the scroll view, so it runs
                        // after onPrepareDialog returns.
                        if (descriptionText != null) {
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToTopRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < index; i++) {
                            if (descriptionViews[i] != null) {
                                descriptionViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case 3:
                // The loader depends on the item type. Live streams go to StreamMetadataTask with
                // the URI. Assets go to MetadataTask with an asset descriptor. Everything else
                // goes to FileInfoTask with the URI. Each task is kept in trackInfoLoader so
                // onDestroy can cancel it.
                AudioItem item = pendingTrackItem;
                if (item != null) {
                    // pendingTrackItem is set again so it still names the item when the task
                    // starts.
                    if (item.getTrackType().isLiveStream()) {
                        pendingTrackItem = item;
                        RadioMetadataUpdateListener callback = new RadioMetadataUpdateListener(this, item);
                        StreamMetadataTask task = new StreamMetadataTask(callback);
                        trackInfoLoader = task;
                        String path = item.getUri();
                        task.execute(path);
                    } else {
                        pendingTrackItem = item;
                        Radio42413TrackInfoCallback callback = new Radio42413TrackInfoCallback(this, item);
                        // isAsset selects the asset path, which needs a file descriptor instead of
                        // a URI.
                        boolean isAsset = item.isAsset();
                        if (isAsset) {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoLoader = task;
                            AssetFileDescriptor descriptor = null;
                            try {
                                String path = item.getUri();
                                // Asset URIs are relative to the playlist folder: folder "radio"
                                // with URI "a.mp3" opens "radio/a.mp3". Without a playlist the
                                // folder is unknown, so the lookup is reported as failed.
                                if (playlist == null) {
                                    throw new IOException("No playlist for asset folder");
                                }
                                String folder = playlist.getAssetFolder();
                                if ((folder != null) && (!"".equals(folder))) {
                                    path = folder + "/" + path;
                                }
                                // openFd throws IOException when no asset exists at the combined
                                // path, which leads into the failure branch below.
                                descriptor = getAssets().openFd(path);
                                task.execute(descriptor);
                            }
                            catch (IOException ioe)
                            {
                                // On failure the task and the pending item are cleared before the
                                // failure is reported.
                                ioe.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    // Posted instead of run, so the failure runnable executes
                                    // after onPrepareDialog returns.
                                    handler.post(new TrackInfoFailureRunnable(this, item));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(callback);
                            trackInfoLoader = task;
                            String fileName = item.getUri();
                            task.execute(fileName);
                        }
                    }
                } else {
                    // Without a pending item nothing is loaded, and a runnable is posted instead.
                    if (handler != null) {
                        handler.post(new NoItemRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's last status: EXPANDED starts a new expansion
     * and SAVED a load with a one-day age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio42413_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMilliseconds = 1000 * 60 * 60 * 24;
                refreshPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept in the field until onResume applies it once.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list state is applied once and then dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate and onRestoreInstanceState read back. The dialog's scroll position
     * is saved only while track info is showing; otherwise the old trackInfoScrollY is not
     * written.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // The item is saved only during a lookup, so its presence after recreation is what
        // onCreate treats as a pending lookup.
        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressActive);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, and registers each of the
     * three receivers once, since the null checks skip those already registered.
     * updatePlaybackInfo then brings the screen in line with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeIndex);
        Context context = this;
        // Refreshed on each start so preference changes made elsewhere apply on return.
        playbackSource = PodcastPreferences.getDefaultPlayMode(context);
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        // Filter for the service broadcasts handled by the audio-service receiver; it must list
        // every action the receiver checks.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio42413$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // The ringtone receiver and the playlist receiver are set up the same way, each with its
        // own action list.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio42413$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio42413$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // If the service is not set yet, this does nothing.
        updatePlaybackInfo();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * what onStart set up: expand task, service binding, receivers and the pending time update.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio42413_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        // Unbinding happens only if serviceBound was set, and both binding flags are then reset so
        // the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Stops the pending one-second update that updatePlaybackInfo posted.
        if (currentTimeText != null) {
            currentTimeText.removeCallbacks(timeUpdater);
        }
        // Clearing the cached views forces fresh lookups, and makes the next updatePlaybackInfo
        // reread the title.
        trackTitleText = null;
        seekBar = null;
        // The spinner is removed and its pending request dropped; onCreate or onRestart shows it
        // again if an expansion is still running.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
