/*
 * A screen binds, hands over its Playlist with setPlaylist, and then starts the service with PLAY,
 * PAUSE, SKIP and the other actions, which onStartCommand routes to the matching methods. playItem
 * builds a new AudioPlayer for each item and prepares it asynchronously, and onPrepared,
 * onCompletion and onError move the state on from there. Every state change goes through
 * setPlaybackState, which copies it into the shared playlist and broadcasts it. Audio focus
 * decides, through startPlayer, whether the player runs and how loud.
 */
package com.mivorio.dev315366.app301216;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

/*
 * Plays the items of the playlist a screen hands it, bound with the action audio.action.START and
 * driven by the audio.action.* intents. It tells the screens what it does through the broadcast.*
 * intents, each screen keeping only those about its own playlist.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Every action, extra and broadcast name below is built from this prefix.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app301216.";
    private static final String ACTION = PREFIX + "audio.action.";
    private static final String EXTRA = PREFIX + "extra.";
    private static final String NOTIFICATION_CHANNEL = "audio";
    /**
     * Used while another app holds focus but allows ducking.
     */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Starts as Stopped and changes only through setPlaybackState, so the playlist and the screens
     * hear of every change.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Null when no item is loaded; hasCurrentTrack and isStreaming rely on that, and releasePlayer
     * resets it.
     */
    AudioPlayer player;
    /**
     * Starts without focus, so nothing plays until requestAudioFocus is granted.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /**
     * The object a screen hands over; the service moves its current index and pushes its state
     * into it.
     */
    private Playlist playlist;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    // A resume remembered after a pause the user did not ask for (focus loss, an ad).
    private boolean autoPlay;
    private boolean debug;
    /**
     * Records whether startForeground has run: the first notification calls it, later ones only
     * replace it, and stop clears the flag.
     */
    private boolean foreground;

    public AudioService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here rather than in a field initializer, because the helper looks up the
        // AudioManager through the service, which has no context before onCreate.
        audioFocusHelper = new AudioFocusHelper(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        abandonAudioFocus();
        unregisterRemoteControl();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unrecognised action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ((ACTION + "URL").equals(action)) {
                playUrl(intent);
            } else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
                pauseIfPlaying();
            } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
                playIfPaused(intent);
            }
        }
        // Not sticky: a service the system kills is not restarted, though the null check above
        // still guards against a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state becomes Playing before startPlayer runs. Without focus, startPlayer returns,
        // and a later focus gain starts the player through onAudioFocusChanged.
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        trackStarted(currentItem.getUri());
        updateRemoteControlMetadata();
        startPlayer();
    }

    // A finished track makes way for the next one by the playlist's shuffle and repeat rules.
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            playItem(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    // The stop goes out before the error, whose message the screens then show as the title.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        sendBroadcast(newBroadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.audio_error, nowPlayingText)));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Plays the item at TRACK_INDEX, or the playlist's current one (else the first) when it is -1
     * or missing. The item already loaded is resumed when paused and left alone otherwise.
     */
    void play(Intent intent) {
        // Any explicit play cancels a remembered automatic resume.
        autoPlay = false;
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        // For example, with no TRACK_INDEX and a current index of -1 the first item plays; with a
        // current index of 3, item 3 plays.
        if (index == -1) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        // An index for which getItem gives null changes nothing, since the current index is moved
        // only after the item is found.
        if (item == null) {
            return;
        }
        playlist.setCurrentIndex(index);
        // An item that is asked for again while Playing or Preparing is left as it is instead of
        // being restarted.
        if (player != null && item.isSameAs(currentItem)) {
            if (playbackState == PlaybackState.Paused) {
                resume();
            }
        } else {
            playItem(item);
        }
    }

    // The current item is set, and the now-playing text tells of it, before Preparing goes out.
    private void playItem(AudioItem item) {
        // The old player is released first, so its listeners cannot fire for the new item.
        releasePlayer();
        currentItem = item;
        nowPlayingText = item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        // The index is -1 when there is no playlist, and otherwise whatever indexOf reports for
        // the item.
        sendBroadcast(newBroadcast("TRACK_CHANGED")
                .putExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.indexOf(item) : -1));
        trackAdded(item.getUri(), System.currentTimeMillis());
        // Focus is asked for before preparing, so by onPrepared startPlayer knows whether it may
        // start.
        requestAudioFocus();
        // A live stream gets a player that refuses SEEK_TO.
        player = new AudioPlayer(!item.getTrackType().isLiveStream());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist != null ? playlist.getAssetFolder() : null;
                // For example, folder audio and URI intro.mp3 open audio/intro.mp3; an empty or
                // missing folder opens the URI as it is.
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor may be closed once setDataSource has returned.
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
        } catch (Exception e) {
            // onError stops the service and broadcasts the error, so nothing is prepared for an
            // item whose source failed.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        setPlaybackState(PlaybackState.Preparing);
        sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        registerRemoteControl();
        // onPrepared follows later, and until then the state stays Preparing.
        player.prepareAsync();
    }

    private void resume() {
        autoPlay = false;
        // If focus is refused, the state still becomes Playing, but startPlayer does not start the
        // player.
        requestAudioFocus();
        setPlaybackState(PlaybackState.Playing);
        startPlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // A pause the user asked for forgets any automatic resume; another one remembers it.
    void pause(boolean userRequested) {
        if (userRequested) {
            autoPlay = false;
        }
        // Pausing while not Playing changes nothing, except that a user pause still clears
        // autoPlay.
        if (playbackState == PlaybackState.Playing) {
            // For example, a focus loss sets autoPlay to true, so a later focus gain or
            // PLAY_IF_PAUSED resumes playback; a user pause sets it to false.
            autoPlay = !userRequested;
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            // The position goes out with the pause so screens can show where the track stopped.
            sendBroadcast(newBroadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", player.getCurrentPosition()));
        }
    }

    void skip() {
        autoPlay = false;
        // When the playlist cannot move on, nothing changes and the current item keeps playing;
        // the same holds for moveToPrevious in rewind.
        if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
            playItem(playlist.getCurrentItem());
        }
    }

    void rewind() {
        autoPlay = false;
        if (playlist != null && playlist.moveToPrevious()) {
            playItem(playlist.getCurrentItem());
        }
    }

    void stop() {
        autoPlay = false;
        releasePlayer();
        // Stopped is broadcast before the notification is removed and the service stops itself; a
        // screen that is still bound keeps the service alive until it unbinds.
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        foreground = false;
        abandonAudioFocus();
        unregisterRemoteControl();
        stopSelf();
    }

    // Plays the URL in the intent's data, outside the playlist.
    void playUrl(Intent intent) {
        autoPlay = false;
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            // The playlist and its current index are left unchanged.
            playItem(new AudioItem(null, url, url, null, TrackType.parse(null, url)));
        }
    }

    void pauseIfPlaying() {
        // This counts as an automatic pause, so a later PLAY_IF_PAUSED can resume it.
        pause(false);
    }

    // Resumes a pause that was not the user's, when AUDIO_ITEM, if given, is the current item.
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
        // For example, after a focus-loss pause, PLAY_IF_PAUSED resumes only if no item is given
        // or the item is the loaded one; after a user pause it does nothing.
        if (playbackState == PlaybackState.Paused && autoPlay && (item == null || item.isSameAs(currentItem))) {
            resume();
        }
    }

    void requestAudioFocus() {
        if (this.audioFocus != AudioFocus.Focused) {
            // A refused request leaves the focus as it was, so startPlayer keeps the player silent
            // or ducked accordingly.
            if ((this.audioFocusHelper != null) && this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                this.audioFocus = AudioFocus.Focused;
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        // The focus is reset even when none was held, so the next play asks again.
        audioFocus = AudioFocus.NoFocusNoDuck;
    }

    // Called by the focus helper: a loss pauses or lowers the volume, a gain restores it.
    void onAudioFocusChanged(AudioFocus focus) {
        audioFocus = focus;
        // While playing, a full loss pauses and remembers the resume; a duck or a gain goes to
        // startPlayer, which sets a volume of 0.1 or full volume.
        if (playbackState == PlaybackState.Playing) {
            if (focus == AudioFocus.NoFocusNoDuck) {
                pause(false);
            } else {
                startPlayer();
            }
        } else if (playbackState == PlaybackState.Paused && autoPlay && focus == AudioFocus.Focused) {
            // A paused player comes back only on a full gain, and only after a pause that was not
            // the user's.
            resume();
        }
    }

    // Starts the prepared player at the volume the audio focus allows; without focus it waits.
    void startPlayer() {
        if (player == null) {
            return;
        }
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            // Without focus, a running player is paused while playbackState stays as it was.
            if (player.isPlaying()) {
                player.pause();
            }
            return;
        }
        // For example, NoFocusCanDuck gives 0.1 on both channels and Focused gives 1.0.
        float volume = audioFocus == AudioFocus.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        player.setVolume(volume, volume);
        // start is called only when the player is not already playing, so raising the volume after
        // ducking restarts nothing.
        if (!player.isPlaying()) {
            player.start();
        }
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            // The shared playlist is updated before the broadcast, so a screen that reads it on
            // receiving the broadcast sees the new state.
            playlist.setPlaybackState(state);
        }
        sendBroadcast(newBroadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", getServiceType()));
        updateRemoteControlState();
    }

    private Intent newBroadcast(String name) {
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery of the broadcasts to this app.
        intent.setPackage(getPackageName());
        return intent;
    }

    // The ongoing notification: the service goes to the foreground with the first one.
    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating the channel on every call is allowed, because a channel that already exists
            // is not duplicated.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // Newer Android versions reject a PendingIntent without a mutability flag; without a
            // launch intent, tapping the notification does nothing.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        if (foreground) {
            manager.notify(getNotificationId(), builder.build());
        } else {
            startForeground(getNotificationId(), builder.build());
            foreground = true;
        }
    }

    int getNotificationId() {
        // The same id serves both startForeground and notify, so each update replaces the one
        // notification.
        return 2;
    }

    // The PLAYER_TYPE of the state broadcasts, the value the screens send when they bind.
    int getServiceType() {
        return 3;
    }

    // Hooks for a subclass: an item is loaded, and it starts playing.
    protected void trackAdded(String tag, long addTime) {
    }

    protected void trackStarted(String tag) {
    }

    // Lock-screen and media-button hooks; the app declares no media-button receiver.
    protected void registerRemoteControl() {
    }

    protected void unregisterRemoteControl() {
    }

    protected void updateRemoteControlState() {
    }

    protected void updateRemoteControlMetadata() {
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getSkipAction() {
        return ACTION + "SKIP";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    // The same object is handed back by getPlaylist, so screen and service share it.
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        // The playback state is not pushed into the playlist here; syncPlaylist does that.
        this.playlist = playlist;
    }

    // Pushes the playback state into the playlist a screen has just handed over.
    public void syncPlaylist() {
        if (playlist != null) {
            playlist.setPlaybackState(playbackState);
        }
    }

    // false cancels a remembered automatic resume.
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        // Preparing counts as playing, so an item that is still loading is reported as playing.
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    // The loaded item comes over the network rather than from the app's assets.
    public boolean isStreaming() {
        // A non-null player implies a current item, since playItem sets currentItem before
        // creating the player and clearCurrentTrack releases the player first.
        return player != null && !currentItem.isAsset();
    }

    public boolean hasCurrentTrack() {
        return player != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    String getTrackTitle() {
        return getNowPlayingText();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    // Milliseconds, or -1 while no prepared player holds a position.
    public int getPosition() {
        // For example, during Preparing or Stopped this returns -1 without touching the player.
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused
                ? player.getCurrentPosition() : -1;
    }

    // Lets go of the current item, whose cached file is about to be deleted.
    public void clearCurrentTrack() {
        // stop runs first, so the player is released before the item is forgotten and isStreaming
        // never reads a null item.
        stop();
        currentItem = null;
    }
}
