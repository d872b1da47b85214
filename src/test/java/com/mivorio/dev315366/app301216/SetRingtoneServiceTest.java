/*
 * Runs SetRingtoneService under Robolectric with a station asset as the notification sound, then
 * checks the reply broadcast, the default sound URI and the copied bytes. Each test calls
 * onHandleIntent directly through one helper, which returns the action of the last broadcast sent.
 * One test installs a media store that deletes files along with their rows and forces the path
 * used before SDK 29. The other relies on the shadow content resolver's registered output stream,
 * which only the SDK 29 path writes to.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    private final Application app= RuntimeEnvironment.getApplication();

    /**
     * The asset is looked up under the Radio42404 folder, so "intro.mp3" opens
     * Radio42404/intro.mp3. The title "Station Intro" passes the service's name filter unchanged
     * and gives the file name "Station Intro.mp3".
     */
    private String setAsNotificationSound(final String assetName)
    {
        final Intent intent= new Intent(app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(null, assetName, "Station Intro", "", TrackType.ASSET));
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio42404");
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(intent);
        final List<Intent> broadcasts= shadowOf(app).getBroadcastIntents();
        // Broadcasts pile up over the test, so only the last one answers this call; a test that
        // sets the sound twice sees the second reply here.
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    /** A media store as older devices have it: deleting a row deletes the file that it names. */
    public static class FileDeletingMediaStore extends ContentProvider
    {
        /**
         * Paths that insert recorded and that delete may remove; a path that was never recorded
         * deletes nothing.
         */
        private final List<String> paths= new ArrayList<>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values)
        {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] selectionArgs)
        {
            final boolean removed= paths.remove(selectionArgs[0]);
            // Returns 1 only when the path was recorded and its file was removed; on the first set
            // nothing is recorded yet, so no file is deleted.
            return removed && new File(selectionArgs[0]).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
        {
            return null;
        }

        @Override
        public String getType(final Uri uri)
        {
            return null;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
        {
            return 0;
        }
    }

    @Test
    public void settingTheSameSoundAgainOnAnOlderDeviceKeepsItsFile() throws Exception
    {
        Robolectric.setupContentProvider(FileDeletingMediaStore.class, MediaStore.AUTHORITY);
        final int sdk= Build.VERSION.SDK_INT;
        // Forces the service onto its file and DATA path used before SDK 29; the finally block
        // restores the value so later tests see the runner's own level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try
        {
            assertEquals(SetRingtoneService.RINGTONE_SET, setAsNotificationSound("intro.mp3"));
            assertEquals(SetRingtoneService.RINGTONE_SET, setAsNotificationSound("intro.mp3"));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        final File copy= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "Station Intro.mp3");
        // The second set deletes the first row and its file before opening the new file. If it
        // opened the file first, the delete would remove the new copy and the lengths would
        // differ.
        assertEquals(app.getAssets().openFd("Radio42404/intro.mp3").getLength(), copy.length());
    }

    @Test
    public void setsAStationAssetAsTheNotificationSound() throws Exception
    {
        // Expects the first insert to get the id 1. The registered stream is only written when the
        // service takes the SDK 29 path, which opens the inserted URI.
        final Uri expected= Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        final ByteArrayOutputStream copy= new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(expected, copy);

        assertEquals(SetRingtoneService.RINGTONE_SET, setAsNotificationSound("intro.mp3"));
        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        try (InputStream asset= app.getAssets().open("Radio42404/intro.mp3"))
        {
            final ByteArrayOutputStream original= new ByteArrayOutputStream();
            for (int b; (b= asset.read()) != -1; )
            {
                original.write(b);
            }
            assertArrayEquals(original.toByteArray(), copy.toByteArray());
        }
        // The notification type makes IS_NOTIFICATION true in the values of the first insert.
        assertEquals(Boolean.TRUE, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
    }

    @Test
    public void answersErrorWhenTheItemsFileCannotBeRead()
    {
        // No such asset exists, so opening it throws an IOException, the service answers ERROR and
        // the default sound stays unset.
        assertEquals(SetRingtoneService.ERROR, setAsNotificationSound("missing.mp3"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
