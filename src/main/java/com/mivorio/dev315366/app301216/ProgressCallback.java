/*
 * A downloader reports byte counts here and may be told to stop.
 */
package com.mivorio.dev315366.app301216;

// Told of a download's progress by HttpDownloader
interface ProgressCallback
{
    // Returns true when the download is to stop.
    boolean onProgress(long bytes);

    void addBytes(long bytes);
}
