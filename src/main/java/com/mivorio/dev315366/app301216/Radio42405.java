/*
 * Runs the list screen for a radio station. It shows the station's playlist, drives a bound
 * AudioService through start intents, and offers per-track context actions: setting a ringtone,
 * notification or alarm sound, sharing, track info dialogs and cache downloads. onCreate either
 * builds the list straight from resource arrays or, when the list is expandable, loads or expands
 * it through the playlist manager service, whose broadcasts return through the playlist receiver.
 * onStart binds the audio service and registers the three receivers, and onStop unbinds and
 * unregisters them. Repeat and order modes are stored in shared preferences and copied onto both
 * the local and the service playlist.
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

public class Radio42405 extends SherlockListActivity
        implements View.OnClickListener
{
    static boolean firstLaunch = true;
    private static ActionBarStyler styler = new ActionBarStyler();
    private Toast toast = null;
    AudioService audioService = null;
    private Radio42405$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound and bindRequested keep onStart and playTrackAt from binding a second time.
     * onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the list is
     * expandable and restored from saved state after recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when the framework asks to retain a non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    boolean showingTrackInfo;
    /**
     * When true, the next refreshList that has both a playlist and a service starts track 0 if the
     * service is stopped or paused on another list, and then clears the flag.
     */
    boolean pendingSync;
    private Radio42405$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * These flags decide which context menu groups onCreateContextMenu adds and which
     * onContextItemSelected acts on. With the values set here only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate. It stays -1 if no display was returned.
     */
    private int rotation = -1;
    private Radio42405$SetRingtoneReceiver ringtoneReceiver;
    /**
     * The audio connection is used for every bindService and unbindService call on AudioService in
     * this class.
     */
    private ServiceConnection audioConnection = new StreamPlaybackConnection(this);
    private ServiceConnection ringtoneConnection = new StreamCacheConnection(this);
    /**
     * progressTimer blinks the time text while playback is paused. progressRunnable is the tick
     * that refreshPlaybackUi posts on the time view one second ahead.
     */
    ProgressTimer progressTimer = new ProgressTimer(new StreamBlinkRunnable(this));
    Runnable progressRunnable = new StreamProgressRunnable(this);
    /**
     * -1 means the theme has not been resolved; onCreate fills it in from ActionBarHelper.
     */
    int themeId = -1;
    private PlayerType sourceType = PlayerType.STREAM;
    private boolean playlistExpandable;
    /**
     * The track info fields hold the dialog contents between the fetch and onPrepareDialog. They
     * are written to the saved instance state, so an open dialog shows the same data after
     * recreation.
     */
    boolean trackInfoRequested = false;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The list view's scroll state, taken from the saved bundle and applied once in onResume, then
     * dropped.
     */
    private Parcelable listState;
    private View trackInfoView;
    AudioLoadTask infoTask;
    /**
     * The item whose details the progress dialog (id 3) is fetching. It is saved as
     * GettingTrackInfo so the fetch can be restarted after recreation.
     */
    AudioItem pendingTrackItem;
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu applies it once the item is found.
     */
    private boolean progressOnReady;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    /**
     * Added to list view positions in click and context menu handling to turn them into playlist
     * indexes.
     */
    private int positionOffset;
    Playlist playlist;
    AudioCacheStore listLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The text last set as the track title, kept even if the view was not found. The receivers
     * compare it with the no_track placeholder, and it is restored from saved state.
     */
    String statusText;
    private CacheRefreshTask trackInfoTask;

    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share line for one item. Title "Song" with album "A" and year "1999" gives "Song
     * (A, 1999)", and the URI is appended after a space when shouldShareUri is true. With no title
     * the URI alone is used, and a null item gives an empty label. The result is wrapped in the
     * listening_to string.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String trackLabel = "";
        if (item != null)
        {
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0)
            {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();
                boolean hasAlbum = (albumText != null && albumText.length() > 0);
                boolean hasArtist = (artistText != null && artistText.length() > 0);
                boolean hasYear = (yearText != null && yearText.length() > 0);
                // The parentheses are added only when at least one of album, artist and year is
                // non-empty, and the present parts are joined with ", " in that order.
                if (hasAlbum || hasArtist || hasYear)
                {
                    trackLabel += " (";
                    if (hasAlbum)
                    {
                        trackLabel += albumText;
                        if (hasArtist)
                        {
                            trackLabel += ", " + artistText;
                        }
                        if (hasYear)
                        {
                            trackLabel += ", " + yearText;
                        }
                    }
                    else if (hasArtist)
                    {
                        trackLabel += artistText;
                        if (hasYear)
                        {
                            trackLabel += ", " + yearText;
                        }
                    }
                    else if (hasYear)
                    {
                        trackLabel += yearText;
                    }
                    trackLabel += ")";
                }
                if (item.shouldShareUri())
                {
                    if (trackLabel.length() > 0)
                    {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            }
            else
            {
                String trackUri = item.getUri();
                if (trackUri != null && trackUri.length() > 0)
                {
                    trackLabel = item.getUri();
                }
                else
                {
                    trackLabel = "";
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
     * live stream, and the ringtone rule. Each failure shows a long toast and stops. Otherwise
     * SetRingtoneService gets the item, the playlist's asset folder and the RingtoneManager type,
     * and reports back by broadcast.
     */
    private void setTrackAsSound(int position, int type)
    {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null)
                {
                    // Live streams are refused for every sound type, with the type's label in the
                    // message.
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        // getRingtoneTypeLabel throws for anything but the three RingtoneManager
                        // TYPE constants, so type must be one of those.
                        String typeLabel = getRingtoneTypeLabel(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeLabel),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isWifiOnly() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // This branch is taken only for TYPE_RINGTONE when isWifiOnly is false,
                        // which is the case when a telephony manager exists and reports
                        // PHONE_TYPE_NONE.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String ringtoneTypeLabel = getRingtoneTypeLabel(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON list. maxAge goes through unchanged:
     * onRestart passes 86400000 ms (24 hours), and onCreate passes the same value or 0 when track
     * info is showing or pending. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.action.LOAD", null,
                this, Radio42405_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42405_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Does nothing without a list view. It creates the adapter on first use and after that only
     * swaps the playlist into it, so the list keeps its adapter across reloads.
     */
    private void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42405));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the first visible row and its pixel offset that saveListPosition stored in
            // this activity's own preferences, falling back to the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync && playlist != null && audioService != null)
            {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                // A playing service is never interrupted. Track 0 starts only when the service is
                // stopped, or paused while holding a list that does not match this one.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches))
                {
                    playTrackAt(0);
                }
                // Cleared only inside this branch, so without a playlist or service the request
                // waits for a later refresh.
                pendingSync = false;
            }
        }
    }

    static void refreshListOf(Radio42405 radio, ListView listView)
    {
        radio.refreshList(listView);
    }

    /**
     * Applies the order to the local playlist and to the service's playlist, then persists it so
     * currentPlaylistOrder returns it first on the next start. A null or empty message skips the
     * toast, as the options menu does.
     */
    private void setPlaylistOrder(PlaylistMode order, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(order);
        }
        Playlist pl = (audioService != null) ? audioService.getPlaylist() : null;
        if (pl != null)
        {
            pl.setPlaylistMode(order);
        }
        // commit writes synchronously, so the stored value is visible before any later read in the
        // same call chain.
        SharedPreferences playerState = getSharedPreferences(
                "com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
        if (playerState != null)
        {
            SharedPreferences.Editor editor = playerState.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistOrder, but the service gets the mode through its own
     * setRepeatMode rather than through its playlist, and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences playerState = getSharedPreferences(
                "com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
        if (playerState != null)
        {
            SharedPreferences.Editor editor = playerState.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Reuses a single Toast, so quick repeated toggles replace the visible text rather than
     * queuing one toast per tap.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looks up the buttons lazily, because they live in the inflated controls stub and may be
     * missing.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause is shown only when the service is playing a list that matches this one; in every
        // other case play is shown. Exactly one of the two buttons is visible.
        boolean showPause = isPlaying &&
                isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cached copy of the given track exists on disk
    static boolean isCachedFile(Radio42405 radio, String uri)
    {
        // False with no cache service or an empty or null URI; otherwise the file at the cache
        // service's local path for that URI decides.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Marks the index as current, pushes the whole playlist to the service and starts the track
     * with an explicit play intent carrying TRACK_INDEX. If the service is not bound yet, the same
     * intent is also used to bind.
     */
    private void playTrackAt(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter, so the adapter must already be set and hold
        // index; a null adapter throws here.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next refreshPlaybackUi look it up again and
            // set the title from the service.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the new playlist to the service, keeping the track it is currently on
    static void syncServicePlaylist(Radio42405 radio, Playlist newPlaylist)
    {
        // Nothing happens until both the service and the new list exist.
        if (radio.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.isDebugEnabled();
                // When the service list matches the new one, the current index is carried over. A
                // service list that matches neither the activity's list nor the new one makes the
                // method return, so the service keeps that other list.
                if (!servicePlaylist.isEqualTo((Object) radio.playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    // The service's own index is kept when it still points at the current item.
                    // Otherwise the item is searched in the new list, first as an item and then by
                    // URI. For example, if the service has no index but plays X, and X sits at 5
                    // in the new list, the new list's index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = radio.audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the end of the new list, leaves the new list's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the index is not, so the new list reports
                // the same state as the service.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            // Reached also when the service had no playlist at all, so a freshly bound service
            // gets the list here.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.syncPlaylist();
        }
    }

    static void updatePlayPauseButtonsOf(Radio42405 radio, boolean isPlaying)
    {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks up the time view on first use and ignores the call while the layout has no such view.
     */
    void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps a RingtoneManager type to its display label for toasts; setTrackAsSound relies on the
     * throw below for any other value.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String typeLabel;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * statusText is updated before the view lookup, so saved state and receivers see the new title
     * even when the view is missing.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    static AudioItem clearPendingTrackItem(Radio42405 radio)
    {
        radio.pendingTrackItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Radio42405 radio)
    {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioLoadTask clearInfoTask(Radio42405 radio)
    {
        radio.infoTask = null;
        return null;
    }

    /**
     * Builds an empty playlist for the asset folder with the current order and repeat modes and
     * hands it to the manager through the static holder. The manager is then started with the
     * resource array ids that describe the tracks. It is asked to save the list once expanded, and
     * the spinner stays up until the playlist receiver hides it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio42405_PlaylistManager.class);
        Playlist fromFolder = new PlaylistBuilder(this)
                .setPath("Radio42405/radio_playlist_301216_315366_42405")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentPlaylistOrder())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (fromFolder != null)
        {
            // The holder must be set before startService, because the manager works on the list
            // published here.
            Radio42405_PlaylistManager.setCurrentPlaylist(fromFolder);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42405_track_files);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42405_track_titles);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42405_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42405_track_types);
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME",
                    "Radio42405_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // If the builder returns null, a toast is shown and the list view is redrawn with
            // whatever playlist is already loaded.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The order stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
     * local playlist's, the service's, and SEQUENTIAL.
     */
    final PlaylistMode currentPlaylistOrder()
    {
        String storedOrder = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored string is not a PlaylistMode name. A missing key gives null
        // and moves on to the fallbacks below.
        PlaylistMode order = (storedOrder != null) ? PlaylistMode.valueOf(storedOrder) : null;
        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                order = audioService.getPlaylistMode();
            }
            else
            {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Like currentPlaylistOrder: the mode stored under REPEAT_MODE, then the local playlist's, the
     * service's, and OFF.
     */
    final RepeatMode getRepeatMode()
    {
        String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
                MODE_PRIVATE).getString("REPEAT_MODE", null);
        // valueOf throws for a stored string that is not a RepeatMode name; a missing key falls
        // through to the fallbacks.
        RepeatMode repeatMode = (storedMode != null) ? RepeatMode.valueOf(storedMode) : null;
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null && audioService.getPlaylist() != null)
            {
                repeatMode = audioService.getPlaylist().getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Stores the first visible row, the top of its view, and the local playlist's playback state
     * and current index. refreshList reads the two list values back. Called from onPause and
     * before a refresh.
     */
    private void saveListPosition()
    {
        int firstItem = getListView().getFirstVisiblePosition();
        View scratch = getListView().getChildAt(0);
        // The top is negative when the first row is scrolled partly off screen, and 0 when the
        // list has no child views.
        int firstItemTop = (scratch == null) ? 0 : scratch.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstItem);
                editor.putInt("listTop", firstItemTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void setTrackTitleOf(Radio42405 radio, String title)
    {
        radio.setTrackTitle(title);
    }

    static void setCurrentTimeOf(Radio42405 radio, String time)
    {
        radio.setCurrentTime(time);
    }

    /**
     * Compares list contents with matches, not object identity. It is false while unbound or
     * when there is no playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean playlistMatches = false;
        if (audioService != null && playlist != null)
        {
            Playlist pl = audioService.getPlaylist();
            playlistMatches = playlist.matches(pl);
        }
        return playlistMatches;
    }

    /**
     * Only when the time view has been found: blinking stops and the view is forced visible, since
     * the blink may have left it hidden.
     */
    static void stopTimeBlinking(Radio42405 radio)
    {
        if (radio.progressTimer != null && radio.currentTimeView != null)
        {
            radio.progressTimer.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when no telephony manager is available or the phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean isWifiOnly()
    {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order. The first choice is the service's now-playing text, unless it
     * is the no_track placeholder, followed by the current item's URI when it may be shared. The
     * second is the label of the local playlist's current item. The last is "listening to" the
     * station title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        StringBuilder buffer = new StringBuilder();
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0
                    && !name.equals(getString(R.string.no_track)))
            {
                buffer.append(getString(R.string.listening_to, name));
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri())
            {
                if (buffer.length() > 0)
                {
                    buffer.append(" ");
                }
                buffer.append(item.getUri());
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // Used only when the service has no current track, so a list browsed without playing
            // still shares its selected item.
            String label = buildTrackLabel(playlist.getCurrentItem());
            buffer.append(label);
        }
        // An empty buffer is reached, for example, when the service's text is the placeholder and
        // its item has no shareable URI.
        if (buffer.length() == 0)
        {
            String stationName = ActionBarHelper.getTitle(this, themeId);
            buffer.append(getString(R.string.listening_to, stationName));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
        return intent;
    }

    /**
     * The menu item may not exist yet during onCreate, so the request is remembered in
     * progressOnReady and applied when the menu is built.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressOnReady = false;
        }
        else
        {
            progressOnReady = true;
        }
    }

    /**
     * Looks up the seek bar if onStop dropped it, resets it to 0, and resets the time text to 0:00
     * even when no seek bar exists.
     */
    static void resetSeekBar(Radio42405 radio)
    {
        if (radio.seekBar == null)
        {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null)
        {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTime("0:00");
    }

    /**
     * The flag is cleared too, so a menu built later does not bring the spinner back.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressOnReady = false;
    }

    /**
     * Brings the controls in line with the service. It does nothing while audioService is null or
     * the service plays a list that does not match this one.
     */
    final void refreshPlaybackUi()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is set only when the cached view is null. playTrackAt and onStop clear
                // that cache to force an update.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                // A position of -1 means the service has none, and is shown as 0:00.
                if (seekPosition != -1)
                {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else
                {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // Removing the pending tick first keeps repeated refreshes from stacking
                    // several one-second callbacks.
                    currentTimeView.removeCallbacks(progressRunnable);
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
            else
            {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist through the manager's static holder before starting SAVE,
     * which writes it to the shared JSON file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.action.SAVE", null,
                this, Radio42405_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42405_playlist.json");
        Radio42405_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlinking(Radio42405 radio)
    {
        if (radio.progressTimer != null)
        {
            radio.progressTimer.startBlinking();
        }
    }

    static void playFirstTrack(Radio42405 radio)
    {
        radio.playTrackAt(0);
    }

    static boolean clearPendingSync(Radio42405 radio)
    {
        radio.pendingSync = false;
        return false;
    }

    static AudioCacheStore clearListLoader(Radio42405 radio)
    {
        radio.listLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Play, pause and stop act
     * on the service only when it is bound. Prev and next act on the service only when it plays
     * this list; otherwise they just move the local cursor.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The local list is pushed before play, so play always starts within what this
                    // screen shows.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Starts the list's current index, or index 0 when there is no playlist.
                    int trackIndex = 0;
                    if (playlist != null)
                    {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getRewindAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    // With the service on another list, only the local current index moves and the
                    // list is redrawn; playback is not affected.
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Any order other than SEQUENTIAL counts as shuffled, so the tap switches back to
                // SEQUENTIAL.
                if (currentPlaylistOrder() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF, with a toast for each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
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
     * The menu item id carries the list view position and the group id selects the action.
     * onCreateContextMenu uses groups 1 to 4 and 6. Items with id -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean consumed = true;
        int position = item.getItemId();
        if (position != -1)
        {
            // The offset is added here, since onCreateContextMenu stores the position without it.
            position += positionOffset;
            switch (item.getGroupId())
            {
                case 1:
                    // The enable flags are checked again, so an item from a stale menu does
                    // nothing when its feature is off.
                    if (ringtoneEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            // Shares the pressed row rather than the playing track, and uses the
                            // station title when the label comes back empty.
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String label = buildTrackLabel(audioItem);
                                if (label.length() == 0)
                                {
                                    String stationName = ActionBarHelper.getTitle(this, themeId);
                                    label = getString(R.string.listening_to, stationName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, label);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            // Only records the item. Showing dialog 3 lets onPrepareDialog start
                            // the matching metadata fetch.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads are offered only for downloadable items that are not live
                        // streams. With the cache service bound the call is direct; otherwise an
                        // explicit DOWNLOAD intent starts the service. Case 11 passes true both as
                        // the last startDownload argument and as AUTOPLAY, and case 12 passes
                        // false to both.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if (playlist != null && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrackAt(position);
                    break;

                case 15:
                    playTrackAt(position);
                    break;

                case 16:
                    // Pause and stop act only when the pressed row is the current track of the
                    // list the service is playing, so another row's menu cannot stop the service's
                    // track.
                    if (audioService != null
                            && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService
                                .getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 17:
                    if (audioService != null
                            && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService
                                .getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 18:
                {
                    // For the service's current track, the service's current track is cleared and
                    // the cached progress for its URI reset to 0. For any other row only the
                    // progress is reset, and only when the cache service is bound. The list is
                    // redrawn whenever something changed.
                    boolean refresh = false;
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position))
                        {
                            audioService.syncPlaylist();
                            refresh = true;
                            audioService.setAutoPlay(false);
                            audioService.clearCurrentTrack();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(position), 0);
                            }
                        }
                        else if (audioCacheService != null)
                        {
                            refresh = true;
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        if (refresh)
                        {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case 19:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Direct delete when the cache service is bound; otherwise an explicit
                            // DELETE intent starts it.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } // if
        else
        {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Builds the screen, restores the track info dialog state, and starts the playlist. If the
     * manager is already loading, the receiver will deliver the result. An expandable list is
     * requested from the manager. Otherwise the list is built from the resource arrays and shown
     * at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The radio controls are inflated into the stub; if inflation returns null the stub is
        // hidden and the lookups below find no buttons.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated == null)
            {
                musicControls.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    // parseColor throws IllegalArgumentException for a string it cannot read; in
                    // that case the title keeps its default color.
                    try
                    {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configure(actionBar, false, styler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Needed so long presses on rows reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
                    R.drawable.radio42405_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean startTrackInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open dialog from before recreation makes the load below use a
            // max age of 0 instead of 24 hours.
            startTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            // The saved title is shown again at once, before the service reports its own text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressOnReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            startTrackInfo = false;
        }
        // A new activity starts with no pending sync; any restored value is discarded.
        pendingSync = false;
        // While the manager is still loading, a new load is not started; the playlist receiver
        // will get the result. On a fresh start the expandable flag is computed here, because the
        // saved value is not available.
        if (Radio42405_PlaylistManager.isLoading(this))
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio42405_track_types, R.array.Radio42405_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress keeps its spinner across recreation.
            if (Radio42405_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        } // if
        else
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio42405_track_types,
                    R.array.Radio42405_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                requestPlaylistLoad(!showingTrackInfo && !startTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // A list that cannot be expanded is built directly from the four resource arrays
                // with the stored modes, so no manager round trip is needed.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio42405/radio_playlist_301216_315366_42405")
                        .setTracks(this, R.array.Radio42405_track_files,
                                R.array.Radio42405_track_titles,
                                R.array.Radio42405_track_descriptions,
                                R.array.Radio42405_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistOrder())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } // else

        // Makes the hardware volume keys control music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);

        ServiceHelper.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    } // end of onCreate

    /**
     * Offers entries only for rows that map to a valid playlist index. Each entry stores the list
     * view position as its item id, without the offset, and onContextItemSelected adds the offset
     * back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = adapterMenuInfo.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isWifiOnly, matching the check setTrackAsSound makes
            // again when the entry is chosen.
            if (ringtoneEnabled && isWifiOnly())
            {
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    } // end of onCreateContextMenu

    /**
     * Dialog 0 is the about box, dialog 2 shows track info, and dialog 3 is the indeterminate
     * progress shown while that info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case 2:
                // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                new ClickResetListener(this))
                        .setOnCancelListener(new CancelResetListener(this)).create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes through CancelTaskListener with this
                // activity.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the radio menu and then the default menu. The share action and refresh items are
     * removed when their flags are off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean consumed = true;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareActionItem = menu.findItem(R.id.share);
            if (shareActionItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)
                        shareActionItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built once, when the menu is created, so it reflects the
                // track at that moment.
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } // if
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request that was made before this menu item existed.
            if (progressOnReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        consumed = super.onCreateOptionsMenu(menu);
        return consumed;
    } // end of onCreateOptionsMenu

    /**
     * Cancels a running info fetch, forgets the pending item and the service reference, and
     * detaches the background drawables from the image view.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    } // end of onDestroy

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackPosition = position + positionOffset;
        // A negative playlist index, possible only with a negative offset, starts nothing.
        if (trackPosition >= 0)
        {
            playTrackAt(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    } // end of onListItemClick

    /**
     * Handles the activity's own items first; anything not consumed goes to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new list arrives.
                saveListPosition();
                expandPlaylist();
                consumed = true;
                break;

            case R.id.share:
                consumed = true;
                startActivity(createShareIntent());
                break;

            // The shuffle items leave consumed false, so ActionBarHelper and the superclass still
            // see them after the order is set.
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; without one they
                // do nothing here.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            default:
                break;
        }
        if (!consumed && ActionBarHelper.handleOptionsItem(this, item))
        {
            consumed = true;
        }
        if (!consumed)
        {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    } // end of onOptionsItemSelected

    /**
     * The list position is saved on every pause, so it survives the activity being killed in the
     * background.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each optional field's heading, divider and text are hidden when the value is
     * empty; an empty title shows track_has_no_title instead. For dialog 3, a fetch task is chosen
     * for the pending item and started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posting lets the scroll run after the dialog is laid out;
                            // ScrollToRunnable gets the activity and the scroll view.
                            scrollView.post(new ScrollToRunnable(this,
                                    scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } // if
        else if (id == 3)
        {
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null)
            {
                // Live streams use StreamMetadataTask on the URI. Asset items use MetadataTask on
                // an asset file descriptor. Everything else uses FileInfoTask on the URI. Each
                // task is kept in infoTask so onDestroy can cancel it.
                boolean isService = audioItem.getTrackType().isLiveStream();
                if (isService)
                {
                    pendingTrackItem = audioItem;
                    StreamMetadataCallback callback = new StreamMetadataCallback(
                            this, audioItem);
                    StreamMetadataTask task = new StreamMetadataTask(
                            callback);
                    infoTask = task;
                    task.execute(audioItem.getUri());
                }
                else
                {
                    pendingTrackItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this,
                            audioItem);
                    if (audioItem.isAsset())
                    {
                        MetadataTask task = new MetadataTask(
                                        callback);
                        infoTask = task;
                        try
                        {
                            String trackUri = audioItem.getUri();
                            // Example: folder "F" and uri "a.mp3" open "F/a.mp3"; an empty or null
                            // folder, or a playlist still loading, uses the URI alone.
                            String folderPath = playlist != null ? playlist.getAssetFolder() : null;
                            if (folderPath != null && !"".equals(folderPath))
                            {
                                trackUri = folderPath + '/' + trackUri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(trackUri);
                            task.execute(descriptor);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoRunnable is posted to the handler, to run after this method
                            // returns.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoRunnable(this, audioItem));
                            }
                        }
                    } // if
                    else
                    {
                        FileInfoTask task = new FileInfoTask(
                                callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                } // else
            }
            else
            {
                // With no pending item, TrackInfoErrorRunnable2 is posted to the handler.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    } // end of onPrepareDialog

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable lists: a manager status of EXPANDED expands again, and SAVED reloads the
     * stored list if it is under 24 hours old.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio42405_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The saved scroll state is applied once, on the first resume after a restore.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending info item, the dialog contents, the spinner and
     * refresh flags, and the title.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise the last
        // known value is saved.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressOnReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start with a START intent, and registers the three
     * receivers. Each receiver is registered only when its field is null, and onStop clears the
     * fields after unregistering. The closing refreshPlaybackUi has no effect until audioService
     * is set.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);

        // The default play mode is reread on each start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio42405$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio42405$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio42405$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving. It also cancels a running
     * cache refresh task, unbinds the service, and unregisters all three receivers. The progress
     * tick is stopped, and the cached title view and seek bar are dropped so the next start looks
     * them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable &&
                !Radio42405_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (currentTimeView != null)
        {
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // With trackTitleView null, the next refreshPlaybackUi sets the title from the service
        // again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    } // end of onStop

    @Override
    protected void onUserLeaveHint()
    {
    } // end of onUserLeaveHint
}
