/*
 * Runs every station screen through the same user tasks, one run per screen class, with
 * startService calls handled by the test: AudioService intents go to one bound service, playlist
 * manager intents to newly built managers whose broadcasts come back to the screen. The station's
 * simple class name picks its resource arrays and asset folder, so expected titles, types and
 * expandability come from data. Each task goes through click, menu, tap or contextMenu, and all of
 * these drain started services and the main looper before the assertions run.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import radioserver.RadioServer;

/**
 * The jobs of a station screen, run as a user does them, with the screen joined to a bound
 * AudioService, its playlist manager and the stand-in radio server. Each station adds its screen
 * class to screens(); what differs between stations is read from its arrays.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreenTest {
    private static final String P = "com.mivorio.dev315366.app301216.";

    /**
     * The {0} name labels each run with its screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            { Radio42404.class },
            { Radio42405.class },
            { Radio42406.class },
            { Radio42407.class },
            { Radio42408.class },
            { Radio42409.class },
            { Radio42410.class },
            { Radio42411.class },
            { Radio42412.class },
            { Radio42413.class },
            { Radio42414.class },
        });
    }

    private final Class<? extends SherlockListActivity> screenClass;
    private final String station;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> audio;
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity screen;

    public StationScreenTest(Class<? extends SherlockListActivity> screenClass) {
        this.screenClass = screenClass;
        // The simple class name, such as Radio42404, is the prefix of the station's arrays and the
        // name of its asset folder.
        this.station = screenClass.getSimpleName();
    }

    @Before
    public void setUp() throws Exception {
        // Started before the screen, whose first start already drains the services it launches.
        RadioServer.ensureStarted();
        // Asset sources are keyed by their offset in the apk, the same for every openFd.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Only created, never bound by the test itself; the binder registered next is what every
        // screen's bindService receives, so all screens share this one service.
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.get().onBind(null));
        // start comes last, after the transform and the binding are in place.
        start();
    }

    @After
    public void tearDown() {
        // Clears the transform set in setUp so it does not carry into other tests.
        DataSource.reset();
    }

    private String[] array(String name) {
        // Looks the array up by name, so "types" for Radio42404 finds Radio42404_track_types; an
        // unknown name gives id 0 and getStringArray throws.
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(station + "_track_" + name, "array", app.getPackageName()));
    }

    private boolean expandable() {
        // A station is expandable when any of its entries has the type playlist.
        return Arrays.asList(array("types")).contains("playlist");
    }

    // Starts the screen and runs every service it starts, until nothing is left to run.
    private void start() throws Exception {
        controller = Robolectric.buildActivity(screenClass).setup();
        screen = controller.get();
        drain();
    }

    private void restart() throws Exception {
        // Services started while pausing and stopping are drained before destroy, so their work
        // reaches the old screen before a new one starts.
        controller.pause().stop();
        drain();
        controller.destroy();
        start();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // startService only records the intent: AudioService's go to the bound service, a playlist
    // manager's to a new manager, whose answer the screen then receives.
    @SuppressWarnings("unchecked")
    private void drain() throws Exception {
        idle();
        // Each intent is handled and the looper idled before the next is taken, so services
        // started by a handled answer join the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            // AudioService intents go to the one bound service; any other is taken for a playlist
            // manager, whose class is loaded by name and built with the intent it was sent.
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                audio.get().onStartCommand(intent, 0, 1);
                continue;
            }
            // The manager stops itself once its answer is sent; the next idle() delivers it.
            android.app.Service manager = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(
                    intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
            await(() -> shadowOf(manager).isStoppedBySelf());
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 checks 25 ms apart, about ten seconds, idling the looper each time so posted
        // results reach the screen; the final assertion fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private AudioItem row(int position) {
        return (AudioItem) screen.getListAdapter().getItem(position);
    }

    private int firstRow(boolean stream) {
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            // Picks the first live stream when stream is true, otherwise the first asset entry.
            if (stream ? row(i).getTrackType().isLiveStream() : row(i).isAsset()) {
                return i;
            }
        }
        throw new AssertionError("no row");
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // performClick returns true only when the view has a click listener, so a control without
        // one fails here.
        assertTrue(view(id).performClick());
        drain();
    }

    private void menu(int id) throws Exception {
        shadowOf(screen).clickMenuItem(id);
        drain();
    }

    // Each row's source is known to the media player, as a file or stream it can prepare.
    private void tap(int position) throws Exception {
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            // Each source gets a length of 600,000 ms, ten minutes, and no preparation delay;
            // registering every row covers the tracks that next and previous move to.
            ShadowMediaPlayer.addMediaInfo(source(row(i)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // Clicking through the ListView with no view reaches the screen's item click handler with
        // this position and id.
        screen.getListView().performItemClick(null, position, position);
        drain();
    }

    private DataSource source(AudioItem item) throws Exception {
        if (!item.isAsset()) {
            return DataSource.toDataSource(item.getUri());
        }
        // Asset entries are opened from the station's asset folder, and their source is built from
        // the descriptor's offset and length, which setUp's transform turns into the asset@offset
        // key.
        AssetFileDescriptor afd = app.getAssets().openFd(station + "/" + item.getUri());
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    // Long-presses a row and picks the context menu entry with this title.
    private void contextMenu(int position, int title) throws Exception {
        ListView list = screen.getListView();
        // Selecting the row brings it on screen so it has a child view to long-press; the child
        // index is its position less the first visible position.
        list.setSelection(position);
        idle();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        // The context menu shows as an AlertDialog whose list items are the entry titles, matched
        // here against the string resource.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getAdapter().getItem(i).toString().equals(app.getString(title))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        fail("no " + app.getString(title));
    }

    private Playlist servicePlaylist() {
        return audio.get().getPlaylist();
    }

    @Test
    public void listShowsTheStationsTracks() {
        // shown holds the titles the adapter lists after any expansion.
        String[] titles = array("titles");
        String[] types = array("types");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            shown.add(row(i).getTitle());
        }
        // A playlist entry gives way to the entries it lists.
        int direct = 0;
        for (int i = 0; i < titles.length; i++) {
            if (!types[i].equals("playlist")) {
                assertTrue(titles[i], shown.contains(titles[i]));
                direct++;
            }
        }
        // An expandable station must list more rows than its direct entries; any other must list
        // exactly its entries.
        assertTrue(expandable() ? shown.size() > direct : shown.size() == direct);
    }

    @Test
    public void aTappedRowPlaysWithItsTitleThePauseButtonAndTheClock() throws Exception {
        tap(0);
        assertEquals(PlaybackState.Playing, audio.get().getState());
        assertEquals(row(0), audio.get().getCurrentItem());
        assertEquals(row(0).getTitle(), text(R.id.track_title));
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        assertEquals(View.GONE, view(R.id.play).getVisibility());
        // 2.1 s of main-looper time moves the clock to two whole seconds, shown as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void controlsPausePlayStepAndStop() throws Exception {
        // Away from playback, next and previous only move the selection.
        click(R.id.next);
        assertEquals(PlaybackState.Stopped, audio.get().getState());
        tap(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.get().getState());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        // While paused, after 600 ms the clock is hidden; after play it shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, view(R.id.time_current).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audio.get().getState());
        assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());
        click(R.id.next);
        assertEquals(row(1).getTitle(), text(R.id.track_title));
        click(R.id.prev);
        // prev goes back to the first row's item in the service.
        assertEquals(row(0), audio.get().getCurrentItem());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.get().getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesToggleAndCycleAndStaySetOnTheNextStart() throws Exception {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, servicePlaylist().getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        // A third click leaves shuffle on, so the restart below can check that it stays set.
        click(R.id.indicator_shuffle_box);
        // Each repeat click moves one step: ONE_TRACK, ALL_TRACKS, OFF and back to ONE_TRACK, with
        // a matching toast each time.
        int[] toasts = { R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off,
                R.string.repeating_current_song };
        RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF, RepeatMode.ONE_TRACK };
        for (int i = 0; i < toasts.length; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], servicePlaylist().getRepeatMode());
        }

        restart();
        // After a full stop, destroy and new start, the service's list still holds both modes, and
        // the next click goes on from ONE_TRACK to ALL_TRACKS.
        assertEquals(PlaylistMode.SHUFFLE, servicePlaylist().getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, servicePlaylist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuStopsSetsModesAndOffersAboutAndSettings() throws Exception {
        tap(0);
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.get().getState());
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, servicePlaylist().getPlaylistMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, servicePlaylist().getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, servicePlaylist().getRepeatMode());
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, servicePlaylist().getRepeatMode());
        menu(R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, servicePlaylist().getRepeatMode());
        menu(R.id.goto_current_track);
        // After stop there is no current track to go to, so the screen answers with a toast.
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // The dialog 2 that a finished lookup shows, or null while none shows.
    private Dialog trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the finished lookup's dialog has R.id.title_text, so the waiting dialog or a
        // context menu gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null ? dialog : null;
    }

    @Test
    public void trackInfoShowsAStreamsStatusAndAnAssetsTags() throws Exception {
        int stream = firstRow(true);
        contextMenu(stream, R.string.audio_context_menu_track_info);
        await(() -> trackInfo() != null);
        Dialog dialog = trackInfo();
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().startsWith(row(stream).getTitle()));
        // A live stream's dialog shows a status line that must begin with Online, and hides the
        // artist line.
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().startsWith("Online"));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        assertEquals(row(stream).getDescription(), ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertTrue(((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick());
        idle();
        assertFalse(dialog.isShowing());
        // Android prepares a managed dialog on every show, Robolectric only when it creates one.
        screen.removeDialog(2);

        int asset = firstRow(false);
        // The artist tag is registered under the asset's data source key, the offset-based one set
        // up in setUp.
        ShadowMediaMetadataRetriever.addMetadata(source(row(asset)), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Station");
        contextMenu(asset, R.string.audio_context_menu_track_info);
        await(() -> trackInfo() != null);
        assertEquals("Station", ((TextView) trackInfo().findViewById(R.id.artist_text)).getText().toString());
        // An asset has no stream status, so that line is hidden.
        assertEquals(View.GONE, trackInfo().findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void cancellingTheWaitingDialogDropsTheLookup() throws Exception {
        // The lookup is held back until the waiting dialog has been cancelled.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        contextMenu(firstRow(true), R.string.audio_context_menu_track_info);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waiting.cancel();
        idle();
        // The held tasks run only now, after the cancel has been handled.
        held.forEach(Runnable::run);
        idle();
        assertFalse(waiting.isShowing());
        // The waiting dialog is still the latest one, so the lookup that finished after cancelling
        // never showed its result.
        assertEquals(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAssetLookupWaitingAcrossARotationOutlivesTheListStillLoading() throws Exception {
        // This case needs a list that loads through the playlist manager, so stations without a
        // playlist entry return at once.
        if (!expandable()) {
            return;
        }
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        int asset = firstRow(false);
        contextMenu(asset, R.string.audio_context_menu_track_info);
        controller.recreate();
        // recreate builds a new activity, so screen must be fetched again before use.
        screen = controller.get();
        // Android prepares the restored waiting dialog again, before the list has loaded;
        // Robolectric's recreate leaves that step out.
        screen.showDialog(3);
        // drain lets the playlist manager answer, after which the lookup's result dialog must show
        // with the row's title, read from the new screen's list.
        drain();
        assertTrue(((TextView) trackInfo().findViewById(R.id.title_text)).getText().toString().startsWith(row(asset).getTitle()));
    }

    @Test
    public void theClockStopsWithTheScreenAndGoesOnWhenItStartsAgain() throws Exception {
        tap(0);
        controller.pause().stop();
        ((TextView) view(R.id.time_current)).setText("stopped");
        // The clock's text was overwritten just above, so finding it unchanged after 2.1 s shows
        // nothing updated it while stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("stopped", text(R.id.time_current));
        controller.restart().resume();
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Playback goes on while the screen is stopped: two spans of 2.1 s make 4.2 s, shown as
        // 0:04.
        assertEquals("0:04", text(R.id.time_current));
    }

    @Test
    public void shareSendsTheListeningToText() throws Exception {
        contextMenu(0, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the listening_to string filled with the title, plus a space and the uri when
        // shouldShareUri is true.
        assertEquals(app.getString(R.string.listening_to, row(0).getTitle()
                + (row(0).shouldShareUri() ? " " + row(0).getUri() : "")), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The playlist manager's answers since the first "seen" broadcasts.
    private String answers(int seen) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String answers = "";
        for (Intent intent : sent.subList(seen, sent.size())) {
            // Keeps only the part after the last dot, so an action ending in
            // broadcast.PLAYLIST_LOADED adds "PLAYLIST_LOADED " to the result.
            answers += intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1) + " ";
        }
        return answers;
    }

    @Test
    public void anExpandableListRefreshesAndLoadsFromTheSavedFileOnTheNextStart() throws Exception {
        if (!expandable()) {
            return;
        }
        int count = screen.getListAdapter().getCount();
        int seen = shadowOf(app).getBroadcastIntents().size();
        menu(R.id.refresh);
        // Refresh runs the expansion again and ends with the same number of rows.
        assertTrue(answers(seen).contains("PLAYLIST_EXPANDED"));
        assertEquals(count, screen.getListAdapter().getCount());
        seen = shadowOf(app).getBroadcastIntents().size();
        restart();
        assertEquals(count, screen.getListAdapter().getCount());
        // On the next start the list comes from the saved file: LOADED is sent and no expansion
        // happens, which the EXPANDED check covers for PLAYLIST_EXPANDED too.
        assertTrue(answers(seen).contains("PLAYLIST_LOADED") && !answers(seen).contains("EXPANDED"));
    }
}
