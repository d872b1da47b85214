/*
 * Drives the station playlist manager service through intents as the station screen does, and
 * reads its answers from the broadcasts it sends. One test follows a list from not found, through
 * expansion of its playlist entry and saving, to a fresh load and then a stale one; the other
 * gives it a file that is not a playlist. The manager's current list is static state, set and read
 * directly by the test between requests.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * Request actions, answer broadcasts and extras are these prefixes plus a suffix such as LOAD,
     * PLAYLIST_LOADED or STATUS.
     */
    private static final String ACTION= "com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.";
    private static final String BROADCAST= "com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.";
    private static final String EXTRA= "com.mivorio.dev315366.app301216.PlaylistManager.extra.";
    private static final String FILENAME= "Radio42404_playlist.json";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY= 86400000L;

    private final Application app= RuntimeEnvironment.getApplication();

    // Starts the manager with one request, as the screen does, and waits for its broadcast.
    private Intent request(String action, Intent extras, String... answers) throws InterruptedException
    {
        // An explicit intent to the manager class; the extras are copied from a holder Intent so
        // callers can build them with putExtra.
        Intent intent= new Intent(ACTION + action, null, app, Radio42404_PlaylistManager.class);
        intent.putExtras(extras);
        // The broadcast count is taken before the service starts, so answers sent for earlier
        // requests are never taken for this one's.
        int seen= shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(Radio42404_PlaylistManager.class, intent).create().startCommand(0, 1);
        return await(seen, answers);
    }

    // The first of these broadcasts sent after the first "seen" ones.
    private Intent await(int seen, String... answers) throws InterruptedException
    {
        // Polls up to 400 times at 50 ms, about 20 seconds, since the manager answers from another
        // thread; the answer is the earliest matching broadcast in send order.
        for (int wait= 0; wait < 400; wait++)
        {
            List<Intent> sent= shadowOf(app).getBroadcastIntents();
            for (int i= seen; i < sent.size(); i++)
            {
                for (String answer : answers)
                {
                    if ((BROADCAST + answer).equals(sent.get(i).getAction()))
                    {
                        return sent.get(i);
                    }
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached; the message names only the first
        // expected answer.
        fail("no " + answers[0]);
        return null;
    }

    private Intent load(long maxAge) throws InterruptedException
    {
        Intent extras= new Intent();
        extras.putExtra(EXTRA + "FILENAME", FILENAME);
        extras.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        // All three outcomes are listed, so a failed load comes back at once instead of waiting
        // out the poll.
        return request("LOAD", extras, "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "ERROR");
    }

    @Test
    public void expandsSavesAndLoadsAStationPlaylistWithTheAgeRule() throws Exception
    {
        // Started before any request, so the radio server is up when the manager expands the list.
        RadioServer.ensureStarted();
        Intent notLoaded= load(DAY);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
        // The app's files start empty for each test, so the first load finds no file and reports
        // NOT_FOUND.
        assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));

        // The screen hands over a track-less shell, then asks for the expansion.
        Playlist shell= new PlaylistBuilder(app).setPath("Radio42404/radio_playlist_301216_315366_42404")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.mivorio.dev315366.app301216.Radio42404").build();
        Radio42404_PlaylistManager.setCurrentPlaylist(shell);
        Intent extras= new Intent();
        extras.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio42404_track_files);
        extras.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio42404_track_titles);
        extras.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio42404_track_descriptions);
        extras.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio42404_track_types);
        extras.putExtra(EXTRA + "FILENAME", FILENAME);
        extras.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // Taken before EXPAND so that PLAYLIST_SAVED, sent after PLAYLIST_EXPANDED, is searched
        // for from the same point.
        int seen= shadowOf(app).getBroadcastIntents().size();
        assertEquals(shell.getId(), request("EXPAND", extras, "PLAYLIST_EXPANDED", "ERROR").getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", await(seen, "PLAYLIST_SAVED", "ERROR").getAction());

        // The M3U entry gives way to the three entries it lists, with their own titles and types.
        Playlist expanded= Radio42404_PlaylistManager.getCurrentPlaylist();
        assertEquals(6, expanded.size());
        assertEquals("intro.mp3", expanded.getItem(0).getUri());
        assertTrue(expanded.getItem(3).getUri().endsWith("/stream/jazz"));
        assertTrue(expanded.getItem(3).getTrackType().isLiveStream());
        assertTrue(expanded.getItem(5).isDownloadable());
        assertEquals("M3U playlist of streams and shows", expanded.getItem(5).getDescription());

        // Clearing the static list means the next LOAD can only succeed by reading the saved file.
        Radio42404_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", load(DAY).getAction());
        Playlist loaded= Radio42404_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.matches(shell));
        // matches against the track-less shell succeeds, so the tracks are compared separately
        // against the expanded list.
        assertEquals(expanded.getTracks(), loaded.getTracks());
        assertEquals(PlaylistStatus.FRESH, Radio42404_PlaylistManager.getStatus(app));

        // Saving again keeps the build time, so a list built 25 hours ago is stale however
        // recently it was saved, except when the age check is off.
        loaded.timestamp= System.currentTimeMillis() - 25 * 3600 * 1000L;
        Radio42404_PlaylistManager.setCurrentPlaylist(loaded);
        Intent save= new Intent();
        save.putExtra(EXTRA + "FILENAME", FILENAME);
        // Only the file name is passed; SAVE writes the current list set just above, with the
        // timestamp moved back.
        request("SAVE", save, "PLAYLIST_SAVED", "ERROR");
        Intent stale= load(DAY);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        // A maximum age of 0 loads the same 25-hour-old file.
        assertEquals(BROADCAST + "PLAYLIST_LOADED", load(0).getAction());
    }

    @Test
    public void aFileWithoutAPlaylistEndsAsALoadingError() throws Exception
    {
        // Writes plain text under the playlist file name into the app's private files, so the file
        // exists but cannot be parsed.
        FileOutputStream out= app.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        Intent notLoaded= load(DAY);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
        // ERROR_LOADING rather than NOT_FOUND, because the file was there.
        assertEquals("ERROR_LOADING", notLoaded.getStringExtra(EXTRA + "STATUS"));
        // A failed load must leave the manager's loading flag cleared.
        assertFalse(Radio42404_PlaylistManager.isLoading(app));
    }
}
