/*
 * Tests AudioService playback with Robolectric's ShadowMediaPlayer. Two asset items and a stream
 * are registered with fake durations, and a receiver turns every state, text and error broadcast
 * into a short string. Each test sends actions named by the service's own getters, then compares
 * the recorded strings and the player state. The service is reached through its local binder, and
 * the main looper is idled after each command so that preparing and broadcasts finish before the
 * asserts.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * P prefixes every action, extra and broadcast name, as in P + "extra.TRACK_INDEX".
     */
    private static final String P = "com.mivorio.dev315366.app301216.";
    private static final String STREAM = "http://localhost:8000/stream/jazz";

    /**
     * Written by the receiver and read by the asserts, both on the main thread, in broadcast
     * order.
     */
    private final List<String> events = new ArrayList<String>();
    private ServiceController<? extends AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asset sources are keyed by their offset in the apk, the same for every openFd.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : new String[] { "intro.mp3", "jingle.mp3" }) {
            AssetFileDescriptor afd = app.getAssets().openFd("Radio42404/" + name);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            afd.close();
        }
        // The stream gets 600000 ms, far longer than any test advances the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // As a screen's receiver does, each state is noted with the now-playing text read at once.
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
            filter.addAction(P + "broadcast." + name);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(P + "extra.STATE");
                // A state gives a string like "Playing:Jingle", an error gives "ERROR:" plus its
                // message, and anything else gives "TEXT:" plus the new text.
                events.add(state != null ? state + ":" + service.getNowPlayingText()
                        : intent.getAction().endsWith("ERROR") ? "ERROR:" + intent.getStringExtra(P + "extra.ERROR_MESSAGE")
                        : "TEXT:" + intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
            }
        }, filter);
        // The asset folder is the station's, as the station arrays name it (Radio42404/intro.mp3).
        playlist = new Playlist("Radio42404", "Radio42404");
        playlist.items.add(new AudioItem(playlist, "intro.mp3", "Intro", null, TrackType.ASSET));
        playlist.items.add(new AudioItem(playlist, "jingle.mp3", "Jingle", null, TrackType.ASSET));
        // The stream is placed last, so that skipping from it tests the end of the list.
        playlist.items.add(new AudioItem(playlist, STREAM, "Jazz", null, TrackType.LIVE_STREAM));
        bind(AudioService.class);
    }

    @After
    public void tearDown() {
        // The descriptor transform is static, so it is reset to keep it out of other tests.
        DataSource.reset();
    }

    // Binds as a screen does and hands over its playlist.
    private void bind(Class<? extends AudioService> type) {
        controller = Robolectric.buildService(type).create();
        Intent start = new Intent(P + "audio.action.START", null, RuntimeEnvironment.getApplication(), type);
        // onBind is called directly, and the binder hands back the service object itself, so the
        // tests call its methods without a real connection.
        service = (AudioService) ((LocalServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(playlist);
        service.syncPlaylist();
        service.setAutoPlay(false);
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), service.getClass());
        // -2 marks a call that sends no TRACK_INDEX extra, as the pause, stop, skip and rewind
        // calls do.
        if (trackIndex != -2) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Idling runs the prepare completion and delivers the broadcasts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishTrack() {
        // Fires the completion listener as if the track had played to the end; the service then
        // picks the next item by the repeat and shuffle rules.
        shadowOf(service.player).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAnAssetFromPreparingToPlayingWithItsTitle() {
        send(service.getPlayAction(), 1);
        // TEXT falls between Preparing and Playing, and the list fixes that order.
        assertEquals("[Preparing:Jingle, TEXT:Jingle, Playing:Jingle]", events.toString());
        assertTrue(shadowOf(service.player).isReallyPlaying());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        assertEquals(1, playlist.getCurrentIndex());
        assertFalse(service.isStreaming());
        // The foreground notification text is the title followed by the state in parentheses.
        assertEquals("Jingle (Playing)",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
    }

    @Test
    public void pausesResumesAndStops() {
        send(service.getPlayAction(), 0);
        // Advancing the looper clock by 1500 ms moves the shadow player's position, so the pause
        // has a position of at least 1000 to keep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        send(service.getPauseAction(), -2);
        assertEquals(PlaybackState.Paused, service.getState());
        assertFalse(shadowOf(service.player).isReallyPlaying());
        int position = service.getPosition();
        assertTrue(position >= 1000);
        // Play of the paused item resumes it where it was, without preparing it again.
        events.clear();
        send(service.getPlayAction(), 0);
        assertEquals("[Playing:Intro]", events.toString());
        assertEquals(position, service.getPosition());
        send(service.getStopAction(), -2);
        assertEquals(PlaybackState.Stopped, service.getState());
        // -1 is the position with no current track, which UpdateRunnable shows as 0:00.
        assertEquals(-1, service.getPosition());
        assertFalse(service.hasCurrentTrack());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        send(service.getPlayAction(), 0);
        send(service.getSkipAction(), -2);
        assertEquals("Jingle", service.getCurrentItem().getTitle());
        send(service.getSkipAction(), -2);
        assertTrue(service.isStreaming());
        // Without repeat, next stops at the last item and previous at the first.
        send(service.getSkipAction(), -2);
        assertEquals("Jazz", service.getNowPlayingText());
        // Three rewinds from index 2 reach 0, and the third one stays there.
        send(service.getRewindAction(), -2);
        send(service.getRewindAction(), -2);
        send(service.getRewindAction(), -2);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Intro", service.getNowPlayingText());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatAndShuffleRules() {
        send(service.getPlayAction(), 1);
        finishTrack();
        // Without repeat, the end of Jingle at index 1 moves on to index 2.
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        // ONE_TRACK replays the same index and keeps playing.
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        finishTrack();
        // ALL_TRACKS wraps from the last index, 2, back to 0.
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        finishTrack();
        // Shuffle from index 0 picks some other index; the assert only needs it to differ.
        assertTrue(playlist.getCurrentIndex() != 0);
        playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 2);
        finishTrack();
        // With repeat off, the end of the last item stops playback.
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aSourceThatCannotBeOpenedStopsWithAnError() {
        playlist.items.add(new AudioItem(playlist, "missing.mp3", "Missing", null, TrackType.ASSET));
        send(service.getPlayAction(), 3);
        // An asset that cannot be opened goes straight to Stopped with no Preparing, and the error
        // message names the item's title.
        assertEquals("[Stopped:Missing, ERROR:Unable to play Missing]", events.toString());
        assertFalse(service.hasCurrentTrack());
    }

    @Test
    public void aTransientPauseResumesOnlyForItsItem() {
        send(service.getPlayAction(), 0);
        // PAUSE_IF_PLAYING and PLAY_IF_PAUSED are built from P directly, because no getter for
        // them is used here.
        send(P + "audio.action.PAUSE_IF_PLAYING", -2);
        Intent other = new Intent(P + "audio.action.PLAY_IF_PAUSED", null, RuntimeEnvironment.getApplication(), AudioService.class);
        other.putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(1));
        controller.withIntent(other).startCommand(0, 2);
        // The resume names item 1 rather than the paused item 0, so nothing plays.
        assertEquals(PlaybackState.Paused, service.getState());
        other.putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(0));
        controller.withIntent(other).startCommand(0, 3);
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void theSoundboardRestartsAPlayingSound() {
        // Rebinding replaces controller and service with a SoundboardService that has the same
        // playlist.
        bind(SoundboardService.class);
        send(service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(service.getPosition() >= 2000);
        // The soundboard's own PLAY action, sent for the item already playing at 2000 ms or more,
        // seeks back to 0 and keeps playing.
        send("com.mivorio.dev315366.app301216.soundboard.action.PLAY", 0);
        assertEquals(0, service.getPosition());
        assertEquals(PlaybackState.Playing, service.getState());
    }
}
