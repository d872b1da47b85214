/*
 * Runs fetchStatus on AsyncTask's worker thread with the first URL passed to execute, then gives
 * the result to the listener on the UI thread. Cancelling drops the listener, and onPostExecute
 * checks both isCancelled and the listener, so a result that arrives after cancel is never
 * delivered.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Looks up a live stream's statistics on a background thread: the status page /7.html of the
 * server that the stream URL names. Any failure gives StreamMetadata.empty().
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements AudioLoadTask {
    private MetadataListener2 listener;

    StreamMetadataTask(MetadataListener2 metadataListener) {
        listener = metadataListener;
    }

    private static StreamMetadata fetchStatus(String streamUrl) {
        try {
            URLConnection connection = new URL(new URL(streamUrl), "/7.html").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A SHOUTcast server answers with its status page only to a browser; others get audio.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream input = connection.getInputStream();
            StringBuilder page = new StringBuilder();
            try {
                int c;
                // At most 8192 characters are kept, and each byte becomes one char, so a non-ASCII
                // title arrives as its raw bytes, one char per byte.
                while ((c = input.read()) != -1 && page.length() < 8192) {
                    page.append((char) c);
                }
            } finally {
                input.close();
            }
            // The song title may hold commas, so the line splits into seven fields at most.
            String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            // Fewer than seven fields means the page is not a status line; for
            // "5,1,9,100,4,128,Song, Live" the split gives six numbers and the title "Song, Live".
            if (fields.length < 7) {
                return StreamMetadata.empty();
            }
            int[] numbers = new int[6];
            for (int i = 0; i < numbers.length; i++) {
                // A field that is not a number throws NumberFormatException, which the catch below
                // turns into the empty result.
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
            return new StreamMetadata(numbers, fields[6].trim());
        } catch (IOException e) {
            return StreamMetadata.empty();
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final StreamMetadata doInBackground(String... urls) {
        // Only the first URL passed to execute is read.
        return fetchStatus(urls[0]);
    }

    @Override
    protected final void onCancelled() {
        // Runs on the UI thread after a cancel, in place of onPostExecute; dropping the listener
        // also lets go of whatever the listener holds.
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(result);
        }
    }
}
