/*
 * Static HTTP helpers: open a connection and check its status, test its content type, and stream
 * its body into a file. download writes to a ".part" file and only renames it to the target after
 * the whole body is read, so a target file is never half written.
 */
package com.mivorio.dev315366.app301216;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

// Opens HTTP connections and downloads their content to files, for the FileDownloader
final class HttpDownloader
{
    // Connects and checks the answer; a status other than 2xx is an IOException.
    static HttpURLConnection openConnection(final String url, final String accept, final String userAgent,
            final int connectTimeout, final int readTimeout) throws IOException
    {
        final HttpURLConnection connection= (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) connection.setRequestProperty("Accept", accept);
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        // getResponseCode sends the request and waits for the status, so both timeouts apply here.
        final int status= connection.getResponseCode();
        if (status < 200 || status > 299)
        {
            // The connection is closed before the exception, since the caller receives no
            // connection to close.
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
        }
        return connection;
    }

    // True when the answer's content type, parameters aside, is one of the given types.
    static boolean isUnacceptableContentType(final HttpURLConnection connection, final Collection mimeTypes)
    {
        // Delegates to ConnectionUtils.hasContentType, so it is true exactly when the type matches
        // one of mimeTypes.
        return ConnectionUtils.hasContentType(connection, mimeTypes);
    }

    // Writes the content to a file beside the target, which takes the target's name once complete.
    // When the callback asks to stop, or reading fails, the partial file is deleted and the target
    // is left as it was.
    static void download(final HttpURLConnection connection, final File target, final ProgressCallback callback)
            throws IOException
    {
        // For target "song.mp3" the partial file is "song.mp3.part" in the same folder.
        final File part= new File(target.getPath() + ".part");
        final long length= connection.getContentLength();
        // An unknown length (-1) or an empty body adds nothing to the expected total.
        if (length > 0) callback.addBytes(length);
        boolean complete= false;
        try (InputStream in= connection.getInputStream(); OutputStream out= new FileOutputStream(part))
        {
            final byte[] buffer= new byte[8192];
            long done= 0;
            int len;
            while ((len= in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
                done+= len;
                // A true answer from the callback returns at once: complete stays false, so the
                // finally block deletes the partial file and the rename is never reached.
                if (callback.onProgress(done)) return;
            }
            complete= true;
        }
        finally
        {
            connection.disconnect();
            // Removes the partial file after a read or write error as well as after a stop.
            if (!complete) part.delete();
        }
        // An existing target is deleted first so the rename can take its name. If either step
        // fails, the partial file is removed and an IOException is thrown.
        if ((target.exists() && !target.delete()) || !part.renameTo(target))
        {
            part.delete();
            throw new IOException("Unable to write " + target);
        }
    }
}
