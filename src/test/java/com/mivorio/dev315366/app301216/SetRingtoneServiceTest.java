/*
 * Runs SetRingtoneService on a station asset and checks the answer it broadcasts, the system
 * default it sets, the bytes it copies into the media store and the flag on the inserted row, plus
 * the error answer when the asset is missing.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    private final Application app= RuntimeEnvironment.getApplication();

    private String setAsNotificationSound(final String assetName)
    {
        final Intent intent= new Intent(app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(null, assetName, "Station Intro", "", TrackType.ASSET));
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio42404");
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // onHandleIntent is called directly on the test thread, so when it returns the service's
        // answer is already among the recorded broadcasts, and the last one is taken.
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(intent);
        final List<Intent> broadcasts= shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void setsAStationAssetAsTheNotificationSound() throws Exception
    {
        // The first row inserted into the media store is expected at id 1 under the external audio
        // URI.
        final Uri expected= Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        final ByteArrayOutputStream copy= new ByteArrayOutputStream();
        // Anything the service writes to that URI is captured in copy for the byte comparison
        // below.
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
            // The copy must match the asset in Radio42404's asset folder byte for byte.
            assertArrayEquals(original.toByteArray(), copy.toByteArray());
        }
        // The first insert must mark the new row as a notification sound.
        assertEquals(Boolean.TRUE, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
    }

    @Test
    public void answersErrorWhenTheItemsFileCannotBeRead()
    {
        assertEquals(SetRingtoneService.ERROR, setAsNotificationSound("missing.mp3"));
        // On failure no notification default is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
