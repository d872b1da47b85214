/*
 * Reads audio tags from an asset file descriptor on an AsyncTask background thread and hands the
 * resulting TrackInfo to a listener when the task finishes. doInBackground passes the first
 * parameter to extractMetadata, which points a MediaMetadataRetriever at the descriptor's byte
 * range. readTags then builds the TrackInfo, and any caught failure yields TrackInfo.empty().
 * Cancelling the task drops the listener, so no result is delivered.
 */
package com.mivorio.dev315366.app301216;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements AudioLoadTask {
    private TrackInfoListener listener;

    public MetadataTask(TrackInfoListener trackListener) {
        listener = trackListener;
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A null descriptor goes straight to the empty TrackInfo.
        if (params[0] != null) {
            try {
                AssetFileDescriptor descriptor = params[0];
                // The start offset and length limit the retriever to the asset's range within the
                // descriptor's file.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // Runs after the return from readTags as well, so the retriever is released
                // whether the tags were read or an exception was caught.
                release(retriever);
            }
        }
        return TrackInfo.empty();
    }

    // The tags of the retriever's data source; FileInfoTask reads them the same way.
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // The artist falls back to the album artist when the artist tag is missing; any other
        // missing tag reaches the builder as null.
        return new MetadataBuilder()
                .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    // release() declares IOException since API 33; a retriever that fails to release is dropped.
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a cancelled task never reports and no longer keeps the
        // listener referenced.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo tags = (TrackInfo) result;
        // Both checks are needed: a cancelled task or a cleared listener gets no callback.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(tags);
        }
    }
}
