/*
 * Downloads one HTTP resource per queued intent to a local file and reports each stage as a
 * broadcast. Start intents are handled one at a time on the IntentService worker thread by
 * onHandleIntent, which calls downloadFile; that method holds a Wi-Fi lock while the transfer
 * runs. A cancel intent is intercepted on the main thread in onStartCommand, which sets the shared
 * volatile flags that the worker checks after the download returns. Every broadcast carries the
 * source URI so receivers can tell which download it concerns.
 */
package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Written by the main thread on cancel or destroy and read by the worker after downloadFile
     * returns, hence volatile; once set, it is never cleared here.
     */
    private volatile boolean cancelled;
    /**
     * Source URI of the intent being processed, read by onStartCommand to match cancel requests
     * against the running download.
     */
    private volatile String currentUri;
    /**
     * Replaced for each download; setting its isDone flag is how cancellation reaches the
     * callback.
     */
    DownloadCallback downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Stopping the service marks the running download as cancelled so the worker reports it as
     * cancelled rather than downloaded.
     */
    @Override
    public void onDestroy() {
        cancelled = true;
        if (downloadTask != null)
            downloadTask.isDone = true;

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with a download. A cancel with no URI extra stops whatever is current;
     * otherwise its URI must equal currentUri.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev315366.app301216.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
                    cancelled = true;
                    if (downloadTask != null)
                        downloadTask.isDone = true;

                    sendCancelled(currentUri);
                    stopSelf();
                }
            }
        }

        // Cancel intents are still passed on and queued; onHandleIntent ignores them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Cancel was already handled in onStartCommand, so it must not be treated as a download
        // request.
        if ("com.mivorio.dev315366.app301216.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;

        currentUri = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev315366.app301216.extra.UNACCEPTABLE_MIME_TYPES");

        // Overwriting is the default when the extra is absent.
        boolean shouldOverwrite = intent.getBooleanExtra("com.mivorio.dev315366.app301216.extra.OVERWRITE", true);

        if (currentUri == null || toPath == null) {
            sendError(currentUri, getString(R.string.error_invalid_parameters));
        } else {
            File result = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, shouldOverwrite);
            // Checked first because a cancelled download can still return a file; a null result
            // means an error was already broadcast.
            if (cancelled) {
                sendCancelled(currentUri);
            } else if (result != null) {
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
                sendDownloaded(currentUri, result, autoPlay);
            }
        }
    }

    /**
     * Returns the target file on completion, or when overwriting is off and it exists, or null
     * after broadcasting an I/O error.
     */
    private File downloadFile(String uriString, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
        if (uriString == null || toPath == null)
            return null;

        File toFile = new File(toPath);
        // For a directory target the file name comes from the URI, e.g. a URI ending in
        // "/song.mp3" into "/sdcard/Music" gives "/sdcard/Music/song.mp3".
        if (toFile.isDirectory()) {
            String url = URLUtil.guessFileName(uriString, null, null);
            if (url == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            toFile = new File(toFile, url);
        }

        // Skips the network entirely; the caller then broadcasts the existing file as downloaded.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }

        WifiManager manager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
        WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in the finally block frees it
                // regardless of how often acquire ran.
                wifiLock.setReferenceCounted(false);
                try {
                    // A failed acquire is only logged; the download proceeds without the lock.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException uoe) {
                    uoe.printStackTrace();
                }
            }

            sendDownloading(uriString, toFile.getAbsolutePath());

            downloadTask = new DownloadCallback(this, uriString);
            try {
                if (uriString == null)
                    throw new IllegalArgumentException("spec cannot be null");

                HttpURLConnection connection = HttpDownloader.openConnection(uriString, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    // FileNotFoundException is an IOException, so a rejected content type takes
                    // the same error broadcast path below.
                    if (unacceptableMimeTypes == null || !HttpDownloader.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        HttpDownloader.download(connection, toFile, downloadTask);
                    } else
                        throw new FileNotFoundException("Unacceptable content-type.");
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendError(uriString, e.getMessage());
                return null;
            }

            return toFile;
        } finally {
            // Releases only when held, since acquire may have failed above.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Error broadcast pairs the source URI with a message, which for I/O failures is the
     * exception's message.
     */
    private void sendError(final String uri, final String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void sendCancelled(final String uri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void sendDownloaded(final String fromUri, final File result, final boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", result.getAbsolutePath());
        intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Not private so other classes in the package can report byte counts for a URI.
     */
    final void sendProgress(final String fromUri, final long progress, final long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.PROGRESS_BYTES", progress);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    /**
     * Sent before the connection opens, telling receivers the resolved absolute target path.
     */
    private void sendDownloading(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app301216.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev315366.app301216.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

}
