/*
 * Drives AudioCacheService through its intent actions under Robolectric, against the local radio
 * server. Each test sends an action straight to onStartCommand, then runs by hand whichever
 * IntentService the service started (FileDownloader, AudioCacheSaver or AudioCacheLoader), and
 * polls the recorded broadcasts for the outcome. Afterwards it checks the cache entries through
 * the service's getters.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * Actions, extras and broadcasts all share this prefix, as in PREFIX +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String PREFIX= "com.mivorio.dev315366.app301216.";
    private static final String FROM_URI= PREFIX + "extra.FROM_URI";
    private static final String FILE_URL= "http://localhost:8000/files/morning-show.mp3";

    private Application app;
    private AudioCacheService service;

    @Before
    public void setUp()
    {
        // The server is started before any download touches localhost:8000.
        RadioServer.ensureStarted();
        // External storage is marked mounted before the service exists, so nothing the service
        // does on create sees it unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app= RuntimeEnvironment.getApplication();
        service= Robolectric.buildService(AudioCacheService.class).create().get();
    }

    private void send(final String action, final String extra, final String value)
    {
        // The intent goes to onStartCommand directly, with flags 0 and start id 1, rather than
        // through startService; the extra key is built like the action, giving for example PREFIX
        // + "extra.FROM_URI".
        service.onStartCommand(new Intent(PREFIX + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(PREFIX + "extra." + extra, value), 0, 1);
    }

    // Runs the IntentService that the last step started, as the system would.
    private <T extends android.app.Service> ServiceController<T> runStarted(final Class<T> type)
    {
        // getNextStartedService removes the oldest recorded start, so each call sees the next
        // service in order, and the assert fails early if something else was started.
        final Intent intent= shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand runs onStartCommand, which for an IntentService queues the intent for its
        // worker thread; the controller is returned so that a test can send it further intents.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    // Waits for the count-th broadcast of an action, delivering broadcasts on the main looper.
    private Intent await(final String action, final int count) throws InterruptedException
    {
        // 200 tries with a 50 ms sleep give the worker about ten seconds.
        for (int tries= 0; tries < 200; tries++)
        {
            // Idling the main looper lets queued work and receivers run before the list is
            // scanned.
            shadowOf(Looper.getMainLooper()).idle();
            int seen= 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents())
            {
                // The whole history is scanned again on each try, so a count of 2 returns the
                // second matching broadcast ever sent, not the second one since the last call.
                if (action.equals(intent.getAction()) && ++seen == count) return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No broadcast " + action);
    }

    @Test
    public void downloadLeavesTheFileAndMarksTheEntryDownloaded() throws Exception
    {
        send("DOWNLOAD", "FROM_URI", FILE_URL);
        runStarted(FileDownloader.class);

        final Intent done= await(PREFIX + "AudioCache.broadcast.DOWNLOADED", 1);
        assertEquals(FILE_URL, done.getStringExtra(FROM_URI));
        final File file= new File(done.getStringExtra(PREFIX + "extra.TO_PATH"));
        // A non-empty file shows the bytes were written, and the service's local path has to name
        // that same file.
        assertTrue(file.length() > 0);
        assertEquals(service.getLocalPath(FILE_URL), file.getPath());
        assertTrue(service.isCached(FILE_URL));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(FILE_URL));
    }

    @Test
    public void anHtmlAnswerIsRefusedWithAnError() throws Exception
    {
        // The server root answers with a page rather than audio, so the download has to end in
        // ERROR and leave no file at the local path.
        final String url= "http://localhost:8000/";
        send("DOWNLOAD", "FROM_URI", url);
        runStarted(FileDownloader.class);

        final Intent error= await(PREFIX + "AudioCache.broadcast.ERROR", 1);
        // The error broadcast names its source under extra.FILE, unlike the extra.FROM_URI of the
        // DOWNLOADED broadcast.
        assertEquals(url, error.getStringExtra(PREFIX + "extra.FILE"));
        assertNotNull(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(new File(service.getLocalPath(url)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception
    {
        final String url= "http://localhost:8000/stream/jazz";
        send("DOWNLOAD", "FROM_URI", url);
        final ServiceController<FileDownloader> downloader= runStarted(FileDownloader.class);
        // Waiting for DOWNLOADING and then for a PROGRESS means the transfer is under way before
        // the cancel.
        await(PREFIX + "AudioCache.broadcast.DOWNLOADING", 1);
        // The downloader takes a cancel once its progress callback exists, which progress shows.
        await(PREFIX + "FileDownloader.broadcast.PROGRESS", 1);

        service.cancelDownload(url);
        // cancelDownload starts the downloader with a cancel intent; the test takes it from the
        // started-services queue and delivers it with start id 2.
        final Intent cancel= shadowOf(app).getNextStartedService();
        downloader.withIntent(cancel).startCommand(0, 2);
        // The downloader stopped itself, so the system destroys it.
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();

        // The second CANCELLED comes from the worker once the download loop has stopped.
        await(PREFIX + "FileDownloader.broadcast.CANCELLED", 2);
        assertEquals(CacheState.CANCELLED, service.getStatus(url));
        // Both the finished file and the .part file must be gone, so a cancel leaves nothing
        // behind under either name.
        assertFalse(new File(service.getLocalPath(url)).exists());
        assertFalse(new File(service.getLocalPath(url) + ".part").exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception
    {
        // The entry is set up by hand, as an empty file at the service's chosen path registered as
        // downloaded, so no download is needed.
        final String path= service.makeLocalPath(FILE_URL);
        new File(service.getCacheDirPath()).mkdirs();
        new FileOutputStream(path).close();
        service.setLocalPath(FILE_URL, path);
        service.setDownloaded(FILE_URL, true);

        // No helper service is run after DELETE; the test only waits for the DELETED broadcast.
        send("DELETE", "FROM_URI", FILE_URL);

        assertEquals(path, await(PREFIX + "AudioCache.broadcast.DELETED", 1).getStringExtra(PREFIX + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(FILE_URL));
        // After a delete the entry reads READY, not missing.
        assertEquals(CacheState.READY, service.getStatus(FILE_URL));
    }

    @Test
    public void aSavedCacheMapLoadsBack() throws Exception
    {
        // The path needs no real file, because only the map's fields are saved and compared.
        service.setLocalPath(FILE_URL, "/sdcard/a.mp3");
        service.setDownloaded(FILE_URL, true);
        service.setProgressStatus(FILE_URL, 42, CacheState.PAUSED);
        // Here the extra is extra.FILENAME, which names the file that the saver writes and the
        // loader reads back.
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        runStarted(AudioCacheSaver.class);
        await(PREFIX + "AudioCache.broadcast.SAVED", 1);

        // A fresh instance loads the file that the first instance saved.
        final AudioCacheService fresh= Robolectric.buildService(AudioCacheService.class).create().get();
        fresh.requestLoad("test_cache.dat");
        runStarted(AudioCacheLoader.class);
        await(PREFIX + "AudioCache.broadcast.LOADED", 1);

        assertEquals("/sdcard/a.mp3", fresh.getLocalPath(FILE_URL));
        assertTrue(fresh.isCached(FILE_URL));
        assertEquals(CacheState.PAUSED, fresh.getStatus(FILE_URL));
        assertEquals(42, fresh.getItem(FILE_URL).progress);
        // The loaded map reports its changes through the service.
        fresh.setStatus(FILE_URL, CacheState.READY);
        // The count includes the first service's broadcasts too, so READY is expected as the
        // second STATUS_CHANGE of the test.
        assertEquals("READY", await(PREFIX + "AudioCache.broadcast.STATUS_CHANGE", 2).getStringExtra(PREFIX + "extra.STATUS"));
    }
}
