/*
 * AsyncTask that reads the tags of one audio URI on a worker thread and passes them to a listener
 * on the UI thread. Cancelling it drops the listener, so a cancelled lookup never reports.
 */
package com.mivorio.dev315366.app301216;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of the audio file that a URI names on a background thread: a local path, a
 * file: URL or an http URL. Any failure gives TrackInfo.empty().
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements AudioLoadTask {
    private TrackInfoListener listener;

    FileInfoTask(TrackInfoListener trackListener) {
        listener = trackListener;
    }

    private static TrackInfo extractMetadata(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (FileUtils.isFileUrl(uri)) {
                retriever.setDataSource(Uri.parse(uri).getPath());
            } else if (uri.contains("://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return MetadataTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            // The retriever is released on every path, including the failure return.
            MetadataTask.release(retriever);
        }
    }

    @Override
    protected final TrackInfo doInBackground(String... uris) {
        // Only the first URI is read; any other arguments are ignored.
        return extractMetadata(uris[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener keeps a result from reaching it after cancellation.
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(result);
        }
    }
}
