/*
 * Tests the playlist model away from any service: saving and loading through PlaylistStore, moving
 * next and previous under each repeat and shuffle mode, spotting a station whose arrays hold a
 * playlist entry, parcelling an AudioItem, and the rows PlaylistAdapter builds.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    private final Application app= RuntimeEnvironment.getApplication();

    /**
     * Builds a list of tracks named track0.mp3 up to track(n-1).mp3; the title, description and
     * type arrays are given empty, so only the file names come from arrays.
     */
    private static Playlist playlist(int tracks)
    {
        String[] files= new String[tracks];
        for (int i= 0; i < tracks; i++)
        {
            files[i]= "track" + i + ".mp3";
        }
        return new PlaylistBuilder("Radio42405/list", "owner").addTracks(files, new String[0], new String[0], new String[0]).build();
    }

    @Test
    public void storeRoundTripsAListAndItsBuildTimeAndFailsOnABrokenFile() throws Exception
    {
        Playlist list= new PlaylistBuilder("Radio42405/list", "owner").setTracksURLPath("http://localhost:8000/")
                .setPlaylistImages(Arrays.asList("a.png")).setFacebookPageID("page")
                .addTracks(new String[] { "intro.mp3", "http://localhost:8000/stream/jazz", "http://localhost:8000/files/interview.mp3" },
                        new String[] { "Intro", "Jazz", "" }, new String[] { "d0", "d1", "d2" },
                        new String[] { "asset", "stream", "file" }).build();
        // Set after build, to check that a field changed on an item, not only those taken from the
        // arrays, is written out.
        list.getItem(0).artist= "Artist";
        // A fixed timestamp shows that the store keeps the list's build time instead of writing
        // the time of saving.
        list.timestamp= 1234L;
        new PlaylistStore(list).save(app, "round.json");

        PlaylistStore store= new PlaylistStore();
        store.load(app, "round.json");
        Playlist loaded= store.getPlaylist(app);
        assertEquals(1234L, store.timestamp);
        assertTrue(loaded.matches(list));
        assertEquals(list.getTracks(), loaded.getTracks());
        assertEquals("Artist", loaded.getItem(0).getArtist());
        assertEquals("d2", loaded.getItem(2).getDescription());
        // The third entry has the file type, which the loaded item still reports as downloadable.
        assertTrue(loaded.getItem(2).isDownloadable());
        assertEquals("http://localhost:8000/", loaded.getTracksURLPath());
        assertEquals(Arrays.asList("a.png"), loaded.getPlaylistImages());
        assertEquals("page", loaded.getFacebookPageID());

        // Mode 0 is Context.MODE_PRIVATE; the content stops inside a JSON array, so parsing fails.
        FileOutputStream out= app.openFileOutput("broken.json", 0);
        out.write("{\"id\": [".getBytes("UTF-8"));
        out.close();
        PlaylistStore broken= new PlaylistStore();
        broken.load(app, "broken.json");
        assertTrue(broken.hasFailed());
        // After a failed load, hasFailed is true and getPlaylist gives null rather than a partial
        // list.
        assertNull(broken.getPlaylist(app));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode()
    {
        Playlist list= playlist(3);
        // From a fresh list the first manual move lands on index 0.
        assertTrue(list.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        // With repeat off, moving past the last track fails and leaves the index at 2.
        assertFalse(list.moveToNext(AdvanceMode.MANUAL));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps an automatic advance on the same track and still reports success.
        assertTrue(list.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from 2 goes to 0, previous from 0 goes back to 2.
        assertTrue(list.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.moveToPrevious());
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.OFF);
        list.setCurrentIndex(0);
        // With repeat off, previous from the first track fails and stays at 0.
        assertFalse(list.moveToPrevious());
        assertEquals(0, list.getCurrentIndex());
    }

    @Test
    public void shuffleMovesToAnotherTrackEveryTime()
    {
        Playlist list= playlist(3);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        boolean[] visited= new boolean[3];
        // 200 shuffled moves over three tracks: each must leave the current index, and over the
        // run every index must be reached.
        for (int i= 0; i < 200; i++)
        {
            int before= list.getCurrentIndex();
            assertTrue(list.moveToNext(AdvanceMode.MANUAL));
            assertNotEquals(before, list.getCurrentIndex());
            visited[list.getCurrentIndex()]= true;
        }
        assertTrue(visited[0] && visited[1] && visited[2]);
    }

    @Test
    public void onlyAStationWithAPlaylistEntryIsExpandable()
    {
        assertTrue(Playlist.isExpandable(app, R.array.Radio42404_track_types, R.array.Radio42404_track_files));
        // Expected true for Radio42404, whose arrays include an entry to expand, and false for
        // Radio42405.
        assertFalse(Playlist.isExpandable(app, R.array.Radio42405_track_types, R.array.Radio42405_track_files));
    }

    @Test
    public void aParcelledItemIsStillTheSameItem()
    {
        AudioItem item= playlist(1).getItem(0);
        item.year= "1999";
        Parcel parcel= Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so the reader sees the bytes just written.
        parcel.setDataPosition(0);
        AudioItem copy= AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSame(item, copy));
        assertEquals("1999", copy.getYear());
        // Two empty items do not count as the same item under isSame.
        assertFalse(AudioItem.isSame(AudioItem.empty(), AudioItem.empty()));
    }

    @Test
    public void rowsShowTheTitleOrElseTheUri()
    {
        Playlist list= new PlaylistBuilder("Radio42410/list", "owner")
                .addTracks(new String[] { "a.mp3", "b.mp3" }, new String[] { "A", "" }, new String[] { "about a", "" },
                        new String[] { "asset", "asset" }).build();
        // The row layout is one station's; the adapter fills R.id.row_title and
        // R.id.row_description from each item.
        PlaylistAdapter adapter= new PlaylistAdapter(app, list, R.layout.audio_list_row_radio42410);
        FrameLayout parent= new FrameLayout(app);
        assertEquals("A", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.row_title)).getText().toString());
        assertEquals("about a", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.row_description)).getText().toString());
        // The second item has an empty title, so its row shows the uri b.mp3 instead.
        assertEquals("b.mp3", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title)).getText().toString());
        // A null playlist gives an adapter with no rows rather than an error.
        adapter.setPlaylist(null);
        assertEquals(0, adapter.getCount());
    }
}
