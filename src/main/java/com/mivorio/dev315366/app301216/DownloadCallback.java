/*
 * Counts the bytes written for one file and passes each read-progress report, with that count, to
 * its FileDownloader until the callback is marked done.
 */
package com.mivorio.dev315366.app301216;

// Reports the download progress of one file to the FileDownloader
final class DownloadCallback implements ProgressCallback
{
    boolean isDone;
    private String fileName;
    private long bytesWritten;
    final FileDownloader downloader;

    DownloadCallback(final FileDownloader downloader, final String fileName)
    {
        this.downloader= downloader;
        this.fileName= fileName;
    }

    @Override
    public final boolean onProgress(final long bytesRead)
    {
        // Once isDone is set, reports stop being forwarded, and the returned flag tells the caller
        // the transfer is flagged done.
        if (!isDone) this.downloader.sendProgress(fileName, bytesRead, bytesWritten);
        return isDone;
    }

    @Override
    public final void addBytes(final long bytesAdded)
    {
        bytesWritten+= bytesAdded;
    }
}
