package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies the asset or the file
 * that its URI names to the shared Ringtones, Notifications or Alarms folder, registers the copy
 * with the media store and sets it in the system settings. Replies with a RINGTONE_SET or ERROR
 * broadcast.
 */
public class SetRingtoneService extends IntentService {
    static final String RINGTONE_SET = "com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR";
    static final String AUDIO_ITEM = "com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        int type = intent.getIntExtra(RINGTONE_TYPE, 0);
        String action = ERROR;
        if (item != null && getDirectory(type) != null) {
            try {
                Uri uri = store(item, open(item, intent.getStringExtra(AUDIO_FOLDER)), type);
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                action = RINGTONE_SET;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // Also a SecurityException when the app may not write the system settings.
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }

    private static String getDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return null;
        }
    }

    // An asset's name is relative to the playlist's asset folder when it has one, as for the
    // track info; any other URI is a URL or a local path.
    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        return uri.contains("://") ? new URL(uri).openStream() : new FileInputStream(uri);
    }

    // Copies the audio into the type's shared folder, named after the track's title, and returns
    // its media store URI.
    private Uri store(AudioItem item, InputStream input, int type) throws IOException {
        String uri = item.getUri();
        int dot = uri.lastIndexOf('.');
        String extension = dot > uri.lastIndexOf('/') ? uri.substring(dot + 1).toLowerCase() : "mp3";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String name = item.getTitle().replaceAll("[^\\w .-]", "_") + "." + extension;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        Uri contentUri;
        OutputStream output = null;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDirectory(type));
                contentUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                output = contentUri != null ? resolver.openOutputStream(contentUri) : null;
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(getDirectory(type)), name);
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // A copy set before under the same name is replaced. Deleting its row deletes its
                // file too, so the new file is opened after that.
                resolver.delete(tableUri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                output = new FileOutputStream(file);
                contentUri = resolver.insert(tableUri, values);
            }
            if (contentUri == null || output == null) {
                throw new IOException("The media store did not take " + name);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            input.close();
            if (output != null) {
                output.close();
            }
        }
        return contentUri;
    }
}
