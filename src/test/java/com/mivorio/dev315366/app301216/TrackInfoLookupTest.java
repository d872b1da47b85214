/*
 * Runs the app's three lookup tasks against a local radio server and checks what each hands to its
 * callback. RadioServer.ensureStarted runs before every test so the HTTP lookups have a server to
 * reach, while media tags come from Robolectric's ShadowMediaMetadataRetriever, registered for a
 * DataSource before the task runs. Each callback stores its result in delivered[0], and await
 * pumps the main looper until the task reports FINISHED so the assertions read a delivered value.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLookupTest
{
    /**
     * Written by the task callbacks; JUnit builds a new test instance for each test method, so
     * delivered[0] starts as null in every test.
     */
    private final Object[] delivered= new Object[2];

    @Before
    public void startServer()
    {
        RadioServer.ensureStarted();
    }

    // Runs the main looper until the task's result or cancellation has been handled.
    private static void await(final AsyncTask<?, ?, ?> task) throws InterruptedException
    {
        // Polls up to 1000 times at 10 ms, about ten seconds, because the background work runs on
        // another thread and AsyncTask only becomes FINISHED once the main looper has run what
        // that work posted.
        for (int i= 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here on a timeout instead of letting it show up later as a null result.
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private StreamMetadata lookUpStream(final String url) throws InterruptedException
    {
        final StreamMetadataTask task= new StreamMetadataTask(metadata -> delivered[0]= metadata);
        task.execute(url);
        await(task);
        // Stays null if the task never delivers, so a failed delivery shows as a null in the
        // caller.
        return (StreamMetadata) delivered[0];
    }

    @Test
    public void streamLookupReturnsTheServersStatus() throws Exception
    {
        // Status 1, 32 and 128 follow RadioServer, whose /7.html always reports status 1,
        // MAX_LISTENERS and BITRATE. Listener counts depend on whatever else the shared server is
        // serving, so only their order is checked.
        final StreamMetadata metadata= lookUpStream("http://localhost:8000/stream/jazz");
        assertEquals(1, metadata.getStatus());
        assertEquals(32, metadata.getMaxListeners());
        assertEquals(128, metadata.getBitrate());
        assertTrue(metadata.getCurrentListeners() <= metadata.getPeakListeners());
        // The status line carries the title of the stream most recently joined, which need not be
        // jazz, so only the "<name> - Song <n>" shape is checked.
        assertTrue(metadata.getSongTitle(), metadata.getSongTitle().matches(".+ - Song \\d+"));
    }

    @Test
    public void unreachableStreamGivesTheEmptyResult() throws Exception
    {
        // The server is not on port 1, so the lookup fails and the task must deliver the very
        // instance StreamMetadata.empty() returns, not an equal one.
        assertSame(StreamMetadata.empty(), lookUpStream("http://localhost:1/stream/jazz"));
    }

    @Test
    public void uriLookupReturnsTheFilesTags() throws Exception
    {
        final String uri= "http://localhost:8000/files/morning-show.mp3";
        // The shadow keys tags by DataSource, so they are only found if the task sets its source
        // from this same URI with an equal, empty header map.
        final DataSource source= DataSource.toDataSource(uri, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Morning Crew");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        final FileInfoTask task= new FileInfoTask(info -> delivered[0]= info);
        task.execute(uri);
        await(task);
        final TrackInfo info= (TrackInfo) delivered[0];
        assertEquals("Morning Crew", info.getArtist());
        // No album tag was registered, so a missing tag must come back as an empty string rather
        // than null.
        assertEquals("", info.getAlbum());
        assertEquals("2024", info.getYear());
    }

    @Test
    public void assetLookupReadsOneDescriptor() throws Exception
    {
        final AssetFileDescriptor descriptor= RuntimeEnvironment.getApplication().getAssets().openFd("Radio42404/intro.mp3");
        // Keyed by the asset's file descriptor, start offset and length, the three values that
        // locate the asset inside the package.
        final DataSource source= DataSource.toDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Station");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Idents");
        final MetadataTask task= new MetadataTask(info -> delivered[0]= info);
        task.execute(descriptor);
        await(task);
        final TrackInfo info= (TrackInfo) delivered[0];
        assertEquals("Station", info.getArtist());
        assertEquals("Idents", info.getAlbum());
    }

    @Test
    public void cancelledLookupDeliversNothing() throws Exception
    {
        final StreamMetadataTask task= new StreamMetadataTask(metadata -> delivered[0]= metadata);
        // The cancel goes through the AudioLoadTask reference rather than the concrete task type.
        final AudioLoadTask pending= task;
        task.execute("http://localhost:8000/stream/news");
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, yet still ends
        // FINISHED, so await returns and the callback must not have run.
        pending.cancel(true);
        await(task);
        assertNull(delivered[0]);
    }
}
