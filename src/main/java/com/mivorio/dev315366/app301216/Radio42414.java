/*
 * Radio track list screen that keeps a Playlist, shows it in the list and drives a bound
 * AudioService with intents. onCreate builds the playlist from resource arrays, or asks
 * Radio42414_PlaylistManager to load or expand it, and the manager's broadcasts come back through
 * Radio42414$PlaylistManagerReceiver. onStart binds the service and registers the three receivers
 * that onStop unregisters. Playback commands go out as startService intents built from the
 * service's own action strings, and service broadcasts return through
 * Radio42414$AudioServiceReceiver. The playlist, audioService, statusText and seek bar fields are
 * shared with those receivers, and repeat and shuffle modes persist in SharedPreferences.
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

public class Radio42414 extends SherlockListActivity implements android.view.View.OnClickListener {
    
    /**
     * Registered in onStart and unregistered and nulled in onStop, so a null value means no
     * playlist receiver is active.
     */
    private Radio42414$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private com.mivorio.dev315366.app301216.PlaylistLoadTask loadTask;
    static boolean enabled = true;
    private View trackInfoView;
    /**
     * Track info dialog contents. onSaveInstanceState writes them under the TrackInfo keys and
     * onCreate reads them back. onPrepareDialog for dialog 2 shows each one only when it is
     * non-empty.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Context group 6 sets it, onPrepareDialog for dialog 3
     * reads it, and onDestroy clears it. It is saved as GettingTrackInfo, so a recreated screen
     * knows a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * The running details task, cancelled in onDestroy. It is set back to null when the asset file
     * cannot be opened.
     */
    AudioLoadTask trackInfoTask;
    private static ActionBarStyler themeHelper = new ActionBarStyler();
    /**
     * True when the track arrays call for expansion by the manager. It decides between loading
     * through the manager and building the playlist in place, and it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList that finds both a playlist and a service may start track 0
     * and then clears it.
     */
    boolean pendingAutoStart;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state saved in onSaveInstanceState and read in onRestoreInstanceState, then
     * applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * The refresh action item. It is null until onCreateOptionsMenu finds it, and stays null when
     * the menu has no refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu can show
     * the spinner then. It also survives recreation through the saved state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh entry; onCreate sets it true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open. onPrepareDialog fills dialog 2 only when it is
     * set, and onCreate uses it to choose the playlist load limit.
     */
    boolean showingTrackInfo;
    
    /**
     * Builds the "listening to" share text. Example: name "Song", album "T", artist "A" and empty
     * year give "Song (T, A)". When shouldShareUri() holds, a space and the URI follow. With an
     * empty name, the URI alone is used.
     */
    private String describeItem(AudioItem audioItemIn) {
        // A null item leaves the text empty, and that empty text is still passed through the
        // listening_to format at the end.
        String text = "";
        if(audioItemIn != null) {
            text = audioItemIn.getTitle();
            if(text != null && text.length() > 0) {
                String album = audioItemIn.getAlbum();
                String artist = audioItemIn.getArtist();
                String year = audioItemIn.getYear();
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                if(album != null && album.length() > 0)
                    hasAlbum = true;
                if(artist != null && artist.length() > 0)
                    hasArtist = true;
                if(year != null && year.length() > 0)
                    hasYear = true;
                if(hasAlbum || hasArtist || hasYear) {
                    // Parts are joined in the fixed order album, artist, year, and an absent part
                    // adds no comma.
                    String description = text + " (";
                    if(hasAlbum) {
                        description += album;
                        if(hasArtist) {
                            description += ", " + artist;
                        }
                        if(hasYear) {
                            description += ", " + year;
                        }
                    }else
                    if(hasArtist) {
                        // Example: no album, artist "A" and year "1999" give "Song (A, 1999)".
                        description += artist;
                        if(hasYear) {
                            description += ", " + year;
                        }
                    }else
                    if(hasYear) {
                        description += year;
                    }
                    description += ")";
                    text = description;
                }
                // The URI is appended only on this titled path; for an untitled item the URI
                // already forms the whole text.
                if(audioItemIn.shouldShareUri()) {
                    if(text.length() > 0)
                        text += " ";
                    text += audioItemIn.getUri();
                }
            } else
            {
                // An untitled item with no URI yields empty text.
                String uri = audioItemIn.getUri();
                if(uri != null && uri.length() > 0)
                    text = audioItemIn.getUri();
                else
                    text = "";
            }
        }
        return getString(com.mivorio.dev315366.app301216.R.string.listening_to, text);
    }
    
    /**
     * index is the playlist index. type is the ringtone type (1, 2 or 4), and getRingtoneTypeName
     * throws on any other value.
     */
    private void setAsRingtone(int index, int type) {
        // Checks run in order, and the first failure shows a long toast and returns: storage
        // mounted, a playlist, a valid index with an item, not a live stream, and a phone radio
        // when the type is TYPE_RINGTONE.
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this, getString(com.mivorio.dev315366.app301216.R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        } else
        if(playlist != null) {
            AudioItem audioItem = null;
            // An invalid index leaves the item null, which leads to the could-not-get-item toast.
            if(playlist.isValidIndex(index))
                audioItem = playlist.getItem(index);
            if(audioItem != null) {
                // Live streams cannot be set.
                if(audioItem.getTrackType().isLiveStream()) {
                    String typeName = getRingtoneTypeName(type);
                    Toast.makeText(this, getString(com.mivorio.dev315366.app301216.R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                } else
                if(!hasPhoneType() && type == RingtoneManager.TYPE_RINGTONE) {
                    // Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds still
                    // go ahead on such devices.
                    Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    // The service gets the item, the playlist's asset folder and the type. Its
                    // outcome arrives as a RINGTONE_SET or ERROR broadcast, which the receiver
                    // registered in onStart listens for.
                    Intent intent = new Intent(this, com.mivorio.dev315366.app301216.SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                    intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else
            {
                Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * maxAge is the largest accepted age, in milliseconds, of the saved playlist file. The
     * filename must match the one used by savePlaylist and expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        // The manager replies by broadcast. On PLAYLIST_LOADED the receiver installs the manager's
        // current playlist, and on PLAYLIST_NOT_LOADED it falls back to expandPlaylist.
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.LOAD", null, this, com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42414_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Shows this.playlist in the list and does nothing when listView is null. The first call
     * creates a PlaylistAdapter with the radio row layout, and later calls give the same adapter
     * the new playlist. It then restores the saved scroll spot and may start an auto play.
     */
    void updateList(ListView listView) {
        if(listView != null) {
            if(getListAdapter() == null) {
                setListAdapter(new com.mivorio.dev315366.app301216.PlaylistAdapter(this, this.playlist, com.mivorio.dev315366.app301216.R.layout.audio_list_row_radio42414));
            } else
            {
                com.mivorio.dev315366.app301216.PlaylistAdapter playlistadapter = (com.mivorio.dev315366.app301216.PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(this.playlist);
            }
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                // Restores the spot savePlayerState stored, defaulting to row 0 at offset 0.
                // Example: listIndex 7 and listTop -12 put row 7 twelve pixels above the list's
                // top edge, as it was when saved.
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if(pendingAutoStart && this.playlist != null && audioService != null) {
                // foundPlaylist is true when the service already holds this playlist, so a service
                // paused on it stays paused.
                boolean foundPlaylist = this.playlist.matches(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is paused and not on this
                // playlist.
                if(audioService.isStopped() || audioService.isPaused() && !foundPlaylist)
                    playTrack(0);
                // Cleared whether or not a track started, so the auto start is tried at most once
                // per request.
                pendingAutoStart = false;
            }
        }
    }
    
    /**
     * Sets the mode on the activity's playlist and on the service's playlist, either of which may
     * be null. It then stores the mode's name under PLAYLIST_MODE so getPlaylistMode returns it on
     * later starts, and toasts a non-empty text.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String text) {
        if(this.playlist != null)
            this.playlist.setPlaylistMode(playlistMode);
        Playlist playlist = null;
        if(this.audioService != null)
            playlist = this.audioService.getPlaylist();
        if(playlist != null)
            playlist.setPlaylistMode(playlistMode);
        // This preference file name is shared with getPlaylistMode, getRepeatMode and
        // setRepeatMode; changing it in one place alone loses the stored modes.
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the stored mode is in place before any later
                // getPlaylistMode call.
                editor.commit();
            }
        }
        if(text != null && text.length() > 0)
            showToast(text);
    }
    
    /**
     * Same pattern as setPlaylistMode, but the service gets the mode through its own setRepeatMode
     * rather than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatmode, String text) {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(text != null && text.length() > 0)
            showToast(text);
    }
    
    /**
     * One Toast is created on first use and reused, so quick repeated toggles change the text of
     * that single toast. Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if(text != null && text.length() > 0) {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    private Toast toast;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * The bound playback service, cleared in onDestroy. While it is null, the play, pause and stop
     * controls send nothing.
     */
    AudioService audioService;
    private Radio42414$AudioServiceReceiver audioReceiver;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * onStart binds only when both this and bindingStarted are false. onStop clears both after
     * unbinding, so the next start binds again.
     */
    boolean serviceConnected;
    private boolean bindingStarted;
    boolean cacheServiceConnected;
    /**
     * Bound cache service. When it is null, downloads and deletes go to AudioCacheService as
     * intents instead, and a cancel is skipped.
     */
    AudioCacheService cacheService;
    /**
     * Switches for the context and options menu entries. The menus add an entry, and the handlers
     * act on it, only when its switch is on.
     */
    private boolean contextRingtoneEnabled;
    private boolean contextNotificationEnabled;
    private boolean contextAlarmEnabled;
    private boolean contextShareEnabled;
    private boolean optionsShareEnabled;
    boolean stopped;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    private Radio42414$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private com.mivorio.dev315366.app301216.PlayerType playerType;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    Playlist playlist;
    AudioCacheStore pendingTask;
    private TextView trackTitleView;
    /**
     * Blinks the elapsed time while paused. pauseProgressTicker starts the blink and
     * showCurrentTime stops it.
     */
    ProgressTimer progressTicker;
    /**
     * Posted on currentTimeView one second ahead by updateNowPlaying, and removed in onStop so no
     * update stays queued after the screen stops.
     */
    Runnable progressUpdater;
    /**
     * Action bar theme; -1 means not yet resolved, and onCreate looks it up only in that case.
     */
    int themeId;
    /**
     * Added to a list row position to get the playlist index; with 0, row 3 is index 3.
     * onCreateContextMenu, onContextItemSelected and onListItemClick all apply it.
     */
    private int positionOffset;
    
    /**
     * Sets field defaults and builds the service connections, the ticker and the progress updater
     * with this activity, so they exist before onStart binds.
     */
    public Radio42414() {
        super();
        toast = null;
        themeId = -1;
        serviceConnected = false;
        bindingStarted = false;
        playerType = com.mivorio.dev315366.app301216.PlayerType.STREAM;
        contextRingtoneEnabled = false;
        contextNotificationEnabled = false;
        contextAlarmEnabled = false;
        contextShareEnabled = true;
        optionsShareEnabled = false;
        stopped = false;
        lastRotation = -1;
        audioConnection = new Radio42414AudioServiceConnection(this);
        cacheConnection = new AudioCacheConnection(this);
        progressTicker = new ProgressTimer(new ProgressTickListener(this));
        progressUpdater = new Radio42414ProgressUpdater(this);
    }
    
    /**
     * Maps a RingtoneManager type to its display string for toasts. Any other value throws; for
     * example, type 3 gives "Invalid type: 3".
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(com.mivorio.dev315366.app301216.R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(com.mivorio.dev315366.app301216.R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(com.mivorio.dev315366.app301216.R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    /**
     * The view is looked up once and cached. onStop and playTrack clear the cache, so the next
     * call finds the view again.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.mivorio.dev315366.app301216.R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }
    
    // Hands the new playlist to the audio service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if(audioPlaylist != null) {
                Playlist.isDebugEnabled();
                // The selection is carried over only when the service's playlist fails isEqualTo
                // against the activity's current playlist. A false matches(newPlaylist) returns
                // without handing anything to the service.
                if(!audioPlaylist.isEqualTo((Object)playlist)) {
                    if(!audioPlaylist.matches(newPlaylist))
                        return;
                    int newIndex = audioPlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise the item is searched in the new playlist, first as an item
                    // and then by its URI. The result is -1 when there is no match.
                    if(newIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null) {
                            // Example: the service is at index 4, but that entry is no longer its
                            // current item. If the item is found at index 6 of newPlaylist, 6
                            // becomes the new selection.
                            newIndex = newPlaylist.indexOf(currentItem);
                            if(newIndex == -1)
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else
                        {
                            newIndex = -1;
                        }
                    }
                    // isValidIndex guards the range, so an index of -1 leaves the new playlist's
                    // selection unchanged.
                    if(newPlaylist.isValidIndex(newIndex))
                        newPlaylist.setCurrentIndex(newIndex);
                }
                // Unless matches failed above, the new playlist takes the service's playback
                // state, whether or not the selection was carried over.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // With no service playlist, the new playlist is handed over as it is, with no
            // selection or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }
    
    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * Ends the paused blink and makes the time visible. It needs currentTimeView, which only
     * setElapsedText assigns, so it does nothing before the first elapsed text is set.
     */
    void showCurrentTime() {
        if(progressTicker != null && currentTimeView != null) {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * seekBar is looked up again here because onStop clears it. The bar and the text both return
     * to zero.
     */
    void resetProgress() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(com.mivorio.dev315366.app301216.R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setElapsedText("0:00");
    }
    
    void pauseProgressTicker() {
        if(progressTicker != null)
            progressTicker.startBlinking();
    }
    
    final void expandPlaylist() {
        // The new playlist has only the path, load mode, current modes and owner. It becomes the
        // manager's current playlist, and EXPAND is started with the four track array resource ids
        // and the file name loadPlaylist reads. The manager's PLAYLIST_EXPANDED broadcast then
        // makes the receiver adopt its current playlist.
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.class);
        Playlist newPlaylist = (new PlaylistBuilder(this)).setPath("Radio42414/radio_playlist_301216_315366_42414").setLoadMode(com.mivorio.dev315366.app301216.PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if(newPlaylist != null) {
            Radio42414_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app301216.R.array.Radio42414_track_files);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app301216.R.array.Radio42414_track_titles);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app301216.R.array.Radio42414_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app301216.R.array.Radio42414_track_types);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42414_playlist.json");
            // The manager is asked to write the expanded playlist to that same file name
            // afterwards.
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Without a new playlist, the list is redrawn from whatever playlist the activity
            // already holds.
            updateList(getListView());
        }
    }
    
    /**
     * Mode applied to newly built or reloaded playlists. The shuffle toggle also reads it. The
     * mode stored under PLAYLIST_MODE comes first, so it holds on the next start.
     */
    final com.mivorio.dev315366.app301216.PlaylistMode getPlaylistMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // Enum valueOf throws IllegalArgumentException when the stored name matches no constant.
        // Example: nothing stored, no local playlist and a bound service give the service's mode.
        PlaylistMode playlistMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
        if(playlistMode == null)
            if(playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = com.mivorio.dev315366.app301216.PlaylistMode.SEQUENTIAL;
        return playlistMode;
    }
    
    /**
     * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
     * service's, and OFF.
     */
    final RepeatMode getRepeatMode() {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
        // A stored name that matches no constant throws here. The service fallback reads its
        // playlist's mode and needs that playlist to be non-null.
        RepeatMode repeatMode = storedMode != null ? RepeatMode.valueOf(storedMode) : null;
        if(repeatMode == null)
            if(playlist != null)
                repeatMode = playlist.getRepeatMode();
            else
            if(audioService != null && audioService.getPlaylist() != null)
                repeatMode = audioService.getPlaylist().getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        return repeatMode;
    }
    
    /**
     * Writes the list scroll spot into this activity's own preference file, not the shared modes
     * file. With a playlist, it also writes the playback state by enum name and the current index.
     * updateList reads listIndex and listTop back.
     */
    private void savePlayerState() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        // listTop is the first visible row's top edge, negative when that row is scrolled partly
        // out, and stays 0 for an empty list.
        View firstChild = getListView().getChildAt(0);
        if(firstChild != null)
            listTop = firstChild.getTop();
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True when a service is bound and its playlist matches the activity's; it does not say
     * whether audio is playing. The receivers drop service broadcasts when it is false.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;
        if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
            playing = true;
        return playing;
    }
    
    /**
     * Used to hide the ringtone menu entry and to refuse TYPE_RINGTONE on devices whose phone type
     * is none.
     */
    private boolean hasPhoneType() {
        boolean hasPhone = true;
        // A missing TelephonyManager counts as having a phone.
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonymanager != null && telephonymanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            hasPhone = false;
        return hasPhone;
    }
    
    /**
     * The share text comes from the service's now-playing title first, then from the playlist's
     * selected item. Failing both, the fallback is built from ActionBarHelper.getTitle(this, themeId).
     */
    private Intent createShareIntent() {
        String shareText = "";
        // hasCurrentTrack is tested, so a bound service with no track falls through to the
        // playlist's selection.
        if(audioService != null && audioService.hasCurrentTrack()) {
            String currentTitle = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title, though the item's URI may still
            // be appended.
            if(currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(com.mivorio.dev315366.app301216.R.string.no_track)))
                shareText = getString(com.mivorio.dev315366.app301216.R.string.listening_to, currentTitle);
            AudioItem currentItem = audioService.getCurrentItem();
            if(currentItem != null && currentItem.shouldShareUri()) {
                if(shareText.length() > 0)
                    shareText += " ";
                shareText += currentItem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            shareText = describeItem(audioItem);
        }
        if(shareText.length() == 0)
            shareText = getString(com.mivorio.dev315366.app301216.R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }
    
    /**
     * When the menu is not built yet, the request is kept in progressPending, and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(com.mivorio.dev315366.app301216.R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears a pending request, so a later menu build shows no spinner.
     */
    final void hideRefreshProgress() {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }
    
    /**
     * Refreshes the elapsed time and the play and pause buttons only while the service plays this
     * playlist. The title is set only when the title view is not cached, which playTrack and
     * onStop arrange by clearing it.
     */
    final void updateNowPlaying() {
        if(audioService != null && isPlayingPlaylist()) {
            if(audioService.hasCurrentTrack()) {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int currentPos = audioService.getPosition();
                // getPosition() gives -1 when there is no position, shown as 0:00.
                if(currentPos != -1) {
                    setElapsedText(com.mivorio.dev315366.app301216.TimeFormatter.format(currentPos));
                } else
                {
                    setElapsedText("0:00");
                }
                // Schedules one progress update one second later, only while the service plays.
                if(audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else
            {
                setElapsedText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The SAVE intent carries only the file name; the playlist itself is made the manager's
     * current playlist just before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.action.SAVE", null, this, com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42414_playlist.json");
        com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The tracker is told before super, which finishes the activity by default.
     */
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the control buttons and the shuffle and repeat indicators by view id; a null view is
     * ignored.
     */
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == com.mivorio.dev315366.app301216.R.id.play) {
                if(audioService != null) {
                    // The current playlist is pushed to the service before play, so the index sent
                    // refers to it. With no playlist the index is 0, and a playlist with no
                    // selection sends -1.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // The intent is addressed to the service's own class with its play action;
                    // PLAYER_TYPE 3 is the same value onStart binds with.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if(playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.prev) {
                // When the service plays this playlist, prev and next go to it as rewind and skip
                // actions. Otherwise only the local selection moves, and the list redraws to show
                // it.
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.next) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL turns shuffle on; any other mode switches to SEQUENTIAL.
                if(getPlaylistMode() == com.mivorio.dev315366.app301216.PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(com.mivorio.dev315366.app301216.PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(com.mivorio.dev315366.app301216.PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else
            if(id == com.mivorio.dev315366.app301216.R.id.indicator_repeat_box) {
                RepeatMode repeatmode;
                // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the
                // new mode.
                repeatmode = getRepeatMode();
                switch(repeatmode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app301216.R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app301216.R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev315366.app301216.R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Menu items carry the list row as their item id and the action as their group id, and the row
     * plus positionOffset gives the playlist index. Items with id -1 and unknown groups go to
     * super.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if(position != -1) {
            position += positionOffset;
            switch(item.getGroupId()) {
            default:
                handled = super.onContextItemSelected(item);
                break;

            // Groups 15 and 14 both play the chosen track.
            case 15:
                playTrack(position);
                handled = true;
                break;

            case 14:
                playTrack(position);
                handled = true;
                break;

            case 16:
                if(audioService != null && playlist != null) {
                    boolean doneSomething = false;
                    // Pause (16) and stop (17) act only when the service plays this playlist and
                    // position is its current index.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        doneSomething = true;
                    if(doneSomething) {
                        // Before the pause is sent, the service resyncs its playlist and autoplay
                        // is turned off.
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;

            // Same check as pause, but the stop action is sent.
            case 17:
                if(audioService != null && playlist != null) {
                    boolean doneSomething = false;
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        doneSomething = true;
                    if(doneSomething) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                handled = true;
                break;

            // Resets the item's stored playback progress to 0 in the cache service. When the item
            // is the service's current track, the service also drops that track first. Either way
            // the list redraws when something changed.
            case 18:
                if(audioService != null && playlist != null) {
                    boolean doneSomething = false;
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        doneSomething = true;
                    if(doneSomething) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.clearCurrentTrack();
                        if(cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        doneSomething = true;
                    } else
                    if(cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                        doneSomething = true;
                    }
                    if(doneSomething) {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                handled = true;
                break;

            case 11:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Download is offered only for downloadable items that are not live streams.
                    // Group 11 sets autoplay, group 12 does not.
                    if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        // A bound cache service starts the download directly. Otherwise an intent
                        // to AudioCacheService carries the URI and the autoplay flag.
                        if(cacheService != null) {
                            cacheService.startDownload(audioItem.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app301216.AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            case 12:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if(cacheService != null) {
                            cacheService.startDownload(audioItem.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app301216.AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            // Deletes the item's cached file, directly or by a DELETE intent when the cache
            // service is not bound.
            case 19:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null) {
                        if(cacheService != null) {
                            cacheService.deleteCached(audioItem.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev315366.app301216.AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            // Cancelling needs a bound cache service; without one nothing happens.
            case 13:
                if(playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;

            // Remembers the item and opens dialog 3, whose onPrepareDialog starts fetching the
            // details.
            case 6:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                handled = true;
                break;

            // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only when
            // its menu switch is on.
            case 1:
                if(contextRingtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case 2:
                if(contextNotificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case 3:
                if(contextAlarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            // Shares the item's description, or the title text from ActionBarHelper when that is
            // empty. A missing playlist or item shows a toast and starts nothing.
            case 4:
                if(contextShareEnabled) {
                    Intent intent = null;
                    String text = "";
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if(audioItem != null) {
                            text = describeItem(audioItem);
                            if(text.length() == 0)
                                text = getString(com.mivorio.dev315366.app301216.R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else
                        {
                            Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;
            }
        } else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.mivorio.dev315366.app301216.R.layout.audio_list);

        // The music controls stub is replaced by the radio controls layout; if inflation yields
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(com.mivorio.dev315366.app301216.R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(com.mivorio.dev315366.app301216.R.layout.radio_controls);
            // With no inflated id, the inflated controls keep the ids from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if(inflated  == null)
            {
                stub.setVisibility(View.GONE);
            }else
            {
                TextView trackTitle = (TextView)inflated.findViewById(com.mivorio.dev315366.app301216.R.id.track_title);
                if(trackTitle != null)
                    try
                    {
                        // The parse is wrapped because ColorParser.parseColor can throw
                        // IllegalArgumentException. The title then keeps its default color.
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        // The buttons are looked up once and cached, then routed to onClick.
        if(playButton == null)
            playButton = (ImageButton)findViewById(com.mivorio.dev315366.app301216.R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app301216.R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(com.mivorio.dev315366.app301216.R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        // Resolved only when still -1, so a value set earlier is kept.
        if(themeId == -1) themeId = com.mivorio.dev315366.app301216.ActionBarHelper.getThemeId((Context)this);
        
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            ActionBarHelper.configure(actionbar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(com.mivorio.dev315366.app301216.R.id.background_image);
        if(backgroundImage != null)
            com.mivorio.dev315366.app301216.BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), com.mivorio.dev315366.app301216.R.drawable.radio42414_background_image);
        View view = findViewById(com.mivorio.dev315366.app301216.R.id.background_frosting);
        // A fixed color value painted behind the list over the background image.
        int frostingColor = 2134061875;        
        if(view != null) view.setBackgroundColor(frostingColor);
        boolean loadingTrackInfo = false;
        // A recreated screen restores the track info dialog fields, the title text and the refresh
        // flags; a pending item means a details fetch was under way. Missing keys read as false,
        // null or 0.
        if(bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(pendingTrackItem != null)
                loadingTrackInfo = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Auto start is off on every create; only updateList acts on it.
        pendingAutoStart = false;
        // When the manager is idle, an expandable playlist is requested through it, and any other
        // playlist is built here from the track arrays and shown at once. When the manager is
        // busy, no new request is started; only the refresh flags and the spinner are set up.
        if(!com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = com.mivorio.dev315366.app301216.Playlist.isExpandable(this, com.mivorio.dev315366.app301216.R.array.Radio42414_track_types, com.mivorio.dev315366.app301216.R.array.Radio42414_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // The limit drops to 0 while track info is shown or loading, and is the fixed
                // constant otherwise.
                long maxAge = showingTrackInfo || loadingTrackInfo ? 0L : 0x5265c00L;
                loadPlaylist(maxAge);
            } else
            {
                // Built synchronously from the four track arrays with the current modes, so the
                // list can be filled right away.
                playlist = (new PlaylistBuilder(this)).setPath("Radio42414/radio_playlist_301216_315366_42414").setTracks(this, com.mivorio.dev315366.app301216.R.array.Radio42414_track_files, com.mivorio.dev315366.app301216.R.array.Radio42414_track_titles, com.mivorio.dev315366.app301216.R.array.Radio42414_track_descriptions, com.mivorio.dev315366.app301216.R.array.Radio42414_track_types).setLoadMode(com.mivorio.dev315366.app301216.PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // A fresh start has no saved flags, so they are computed from the track arrays.
            if(bundle == null) {
                playlistExpandable = com.mivorio.dev315366.app301216.Playlist.isExpandable(this, com.mivorio.dev315366.app301216.R.array.Radio42414_track_types, com.mivorio.dev315366.app301216.R.array.Radio42414_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Before the menu exists, this only sets progressPending, and the spinner appears once
            // the menu is built.
            if(com.mivorio.dev315366.app301216.Radio42414_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys control playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        com.mivorio.dev315366.app301216.ServiceHelper.initialize(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            lastRotation = display.getRotation();
    }
    
    /**
     * Each entry's item id is the raw list row, and onContextItemSelected adds positionOffset
     * again. Rows outside the playlist get no entries.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int pos = adaptercontextmenuinfo.position + positionOffset;
        if(playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if(audioItem != null) {
                // An item with a title becomes the header and gets the track info entry; with no
                // item, a generic header is used.
                contextmenu.setHeaderTitle(audioItem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app301216.R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(com.mivorio.dev315366.app301216.R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
            if(contextRingtoneEnabled && hasPhoneType())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app301216.R.string.audio_context_menu_ringtone);
            if(contextNotificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app301216.R.string.audio_context_menu_notification_sound);
            if(contextAlarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app301216.R.string.audio_context_menu_alarm_sound);
            if(contextShareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app301216.R.string.audio_context_menu_share);
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track info view and 3 the indeterminate loading dialog. The
     * inflated info view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app301216.R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(com.mivorio.dev315366.app301216.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio42414ClickListener(this)).setOnCancelListener(new Radio42414CancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(com.mivorio.dev315366.app301216.R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            // Cancelling the loading dialog goes to a listener built with this activity.
            progressdialog.setOnCancelListener(new LoadingCancelListener(this));
            dialog = progressdialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev315366.app301216.R.menu.radio_list_options_menu, menu);
        // The share provider is set up only when optionsShareEnabled is on, with its intent built
        // from the current track; otherwise the share entry is removed.
        if(optionsShareEnabled) {
            MenuItem item = menu.findItem(com.mivorio.dev315366.app301216.R.id.share);
            if(item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else
        {
            menu.removeItem(com.mivorio.dev315366.app301216.R.id.share);
        }
        inflater.inflate(com.mivorio.dev315366.app301216.R.menu.default_options_menu, menu);
        // The refresh entry is kept only when needRefreshAction is set, and a spinner requested
        // before this point is shown now.
        if(needRefreshAction) {
            refreshItem = menu.findItem(com.mivorio.dev315366.app301216.R.id.refresh);
            if(progressPending)
                showRefreshProgress();
        } else
        {
            refreshItem = null;
            menu.removeItem(com.mivorio.dev315366.app301216.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any details fetch and drops the service and item references. The background image's
     * drawables are cleared so the view no longer holds its bitmap.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * A tap on a row plays the track at the row plus positionOffset; negative indexes are skipped.
     */
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        int trackIndex = position + positionOffset;
        if(trackIndex >= 0)
            playTrack(trackIndex);
        super.onListItemClick(listview, view, position, id);
    }
    
    /**
     * Items handled here return true. Any other item goes to ActionBarHelper.handleOptionsItem and
     * then to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
        default:
            break;

        case com.mivorio.dev315366.app301216.R.id.stop:
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;

        case com.mivorio.dev315366.app301216.R.id.refresh:
            // The scroll spot is saved first, so updateList can restore it once the expanded
            // playlist arrives.
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;

        case com.mivorio.dev315366.app301216.R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case com.mivorio.dev315366.app301216.R.id.repeat_mode_off:
            // The repeat entries act only with a playlist; without one they fall through to the
            // helper.
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app301216.R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app301216.R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app301216.R.id.shuffle_mode_on:
            // Shuffle items leave handled false, so ActionBarHelper.handleOptionsItem and super
            // also see them.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case com.mivorio.dev315366.app301216.R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case com.mivorio.dev315366.app301216.R.id.goto_current_track:
            // Always answers with the no_current_track toast.
            Toast.makeText(this, com.mivorio.dev315366.app301216.R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if(!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
    
    /**
     * Saves the scroll spot and playback state on every pause, and ends the configuration change
     * window opened in onRetainNonConfigurationInstance.
     */
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlayerState();
        configChanging = false;
    }
    
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each show of dialog 2 refreshes it from the trackInfo fields. The title falls back to
        // track_has_no_title, and the artist, album, year, shoutcast and description groups appear
        // with their heading and line only when their field is non-empty.
        if(id == 2) {
            // Nothing is filled unless the dialog is marked as showing and its view exists.
            if(showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.title_text);
                if(view != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        view.setText(trackInfoTitle);
                    else
                        view.setText(getString(com.mivorio.dev315366.app301216.R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.scrollview);
                        // Posted, so the runnable runs on a later pass of the UI thread, after the
                        // new text is set.
                        if(scrollview != null)
                            scrollview.post(new ScrollToBottomRunnable(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(id == 3) {
            // Each show of dialog 3 starts one fetch for pendingTrackItem and keeps the task in
            // trackInfoTask so onDestroy can cancel it.
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null) {
                // Live streams are loaded by StreamMetadataTask from their URI. Asset items go
                // through MetadataTask, and all others through FileInfoTask.
                if(audioitem.getTrackType().isLiveStream()) {
                    pendingTrackItem = audioitem;
                    RemoteInfoCallback remoteinfocallback = new RemoteInfoCallback(this, audioitem);
                    StreamMetadataTask asyncloader = new StreamMetadataTask(remoteinfocallback);
                    trackInfoTask = asyncloader;
                    String uri = audioitem.getUri();
                    asyncloader.execute(uri);
                } else {
                    pendingTrackItem = audioitem;
                    Radio42414TrackInfoCallback trackinfocallback = new Radio42414TrackInfoCallback(this, audioitem);
                    if(audioitem.isAsset()) {
                        MetadataTask metadatatask = new MetadataTask(trackinfocallback);
                        trackInfoTask = metadatatask;
                        try {
                            AssetFileDescriptor assetfiledescriptor = null;
                            String fileName = audioitem.getUri();
                            // The folder comes from the playlist, and there is none when the
                            // playlist is null.
                            String assetPath = playlist != null ? playlist.getAssetFolder() : null;
                            // Asset path is folder plus "/" plus the URI, or the URI alone with no
                            // folder.
                            // Example: "Radio42414" and "a.mp3" give "Radio42414/a.mp3".
                            if(assetPath == null || "".equals(assetPath))
                                assetPath = fileName;
                            else
                                assetPath = assetPath + "/" + fileName;
                            assetfiledescriptor = getAssets().openFd(assetPath);
                            metadatatask.execute(assetfiledescriptor);
                        }
                        catch(IOException ioexception) {
                            // When the asset cannot be opened, the fetch is abandoned and the
                            // error is reported through a runnable posted to the handler, which
                            // runs after this method returns.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(handler != null) {
                                handler.post(new FileInfoErrorRunnable(this, audioitem));
                            }
                        }
                    } else {
                        FileInfoTask fileinfotask = new FileInfoTask(trackinfocallback);
                        trackInfoTask = fileinfotask;
                        String uri = audioitem.getUri();
                        fileinfotask.execute(uri);
                    }
                }
            } else
            if(handler != null) {
                // With no item to fetch, a posted runnable handles the empty case.
                handler.post(new NoTrackRunnable(this));
            }
        }
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status starts another expansion,
        // and a SAVED status reloads the file with the usual age limit.
        if(playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio42414_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else
            if(status == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }
    
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is only kept here; onResume applies it.
        listState = bundle.getParcelable("listState");
    }
    
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the current scroll.
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; the next onPause
        // clears the mark.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Key names must match the ones onCreate and onRestoreInstanceState read. The dialog's scroll
     * offset is written only while the dialog is showing.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(com.mivorio.dev315366.app301216.R.id.scrollview);
            if(view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }
    
    /**
     * Binds the service once per start cycle, registers each receiver that is not yet registered,
     * and refreshes the now playing display.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = com.mivorio.dev315366.app301216.PodcastPreferences.getDefaultPlayMode(this);
        if(!serviceConnected && !bindingStarted) {
            bindingStarted = true;
            // PLAYER_TYPE 3 matches the value the play button sends.
            Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, com.mivorio.dev315366.app301216.AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
            // Binding creates the service if needed.
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        // Each receiver is created and registered only when null, and onStop unregisters and nulls
        // it, so no receiver is registered twice.
        if(audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio42414$AudioServiceReceiver(this);
            if(audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        if(ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio42414$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if(playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio42414$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // With no bound service, this call changes nothing.
        updateNowPlaying();
    }
    
    protected void onStop() {
        super.onStop();
        // An expandable playlist is written back on stop unless the manager is saving or
        // expanding.
        if(playlistExpandable && !Radio42414_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds only when connected, then clears both flags so the next onStart binds again.
        if(serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindingStarted = false;
        }
        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Removes a queued progress update so it does not run after the stop.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // The cached views are dropped; setTrackTitle and resetProgress look them up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears a pending spinner request.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
    
    protected void onUserLeaveHint() {
    }
    
    /**
     * Selects the index in the playlist. When the adapter has an item there and a service exists,
     * it pushes the playlist to the service and starts the play action for that index. The same
     * intent is used to bind when not yet connected; otherwise the display is refreshed at once.
     */
    void playTrack(int index) {
        if(playlist != null)
            playlist.setCurrentIndex(index);
        // The list adapter must already exist here; updateList creates it.
        if((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view lets updateNowPlaying set the new track's title.
            trackTitleView = null;
            if(!serviceConnected) {
                bindingStarted = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else
            {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * Pause shows only when playing is true and the service plays this playlist. Otherwise play
     * shows, so exactly one of the two is visible.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingThis = false;
        if(playing) {
            if(isPlayingPlaylist())
                playingThis = true;
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(com.mivorio.dev315366.app301216.R.id.play);
        if(playButton != null)
            if(playingThis)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app301216.R.id.pause);
        if(pauseButton != null)
            if(playingThis)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }
    
    /**
     * The only place currentTimeView is assigned; it is looked up on first use and then cached.
     */
    void setElapsedText(String text) {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(com.mivorio.dev315366.app301216.R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(text);
    }
    
}
