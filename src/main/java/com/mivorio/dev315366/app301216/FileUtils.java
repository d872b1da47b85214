/*
 * Helpers for local files and paths: reading a file into memory, optionally capped at a byte
 * limit; resolving a path against another file's directory; testing for file: URLs and for
 * existence; adding a trailing separator; and checking external storage state. Read failures are
 * rethrown unchecked through sneakyThrow, so callers get the IOException without a throws clause.
 */
package com.mivorio.dev315366.app301216;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// File related utility methods.
@SuppressWarnings({"unused"}) public final class FileUtils
{
    static ByteArrayInputStream openFileStream(final String path, final int max)
    {
        try
        {
            // A null path gives null rather than a stream; otherwise the whole file, cut off near
            // max when max is positive, is buffered before the stream is returned.
            return (path != null)?
                new ByteArrayInputStream(readStream(new FileInputStream(path), max)) : null;
        }
        catch (IOException e)
        {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    public static String resolvePath(final String path, final String context)
    {
        if (path == null) return "";
        if (FileUtils.isFileUrl(path)) return path;
        // Example: path "a.png" with context "/sdcard/list/index.m3u" gives "/sdcard/list/a.png";
        // a context with no separator, or with one only at index 0 such as "/x.m3u", gives the
        // empty string.
        final int lastSeparator= (context != null)? context.lastIndexOf(File.separator) : -1;
        final String directory= (lastSeparator > 0)? context.substring(0, lastSeparator) : "";
        return (directory.length() > 0)? directory + File.separator + path : "";
    }

    public static boolean isExternalStorageAvailable()
    {
        final String state= Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isFileUrl(final String path)
    {
        return (path != null && path.length() > 4) && "file:".equalsIgnoreCase(path.substring(0, 5));
    }

    private static byte[] readStream(final InputStream source, final int max)
    {
        final InputStream stream= source;
        try
        {
            final ByteArrayOutputStream output= new ByteArrayOutputStream();
            final byte[] buffer= new byte[8192];

            while (true)
            {
                int len= stream.read(buffer);
                if (len == -1) break;

                // write output stream up to max buffer size
                output.write(buffer, 0, len);
                // The cap is checked only after each chunk of up to 8192 bytes, so the result can
                // exceed max by up to 8191 bytes; a max of 0 or less reads to the end.
                if (max > 0 && output.size() >= max) break;
            }
            return output.toByteArray();
        }
        catch (IOException e)
        {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
        finally
        {
            try
            {
                // Closes the stream whether reading succeeded or failed; an error on close is
                // ignored.
                stream.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(final String path)
    {
        if (path == null || path.length() <= 0) return false;
        final String localPath= path.replaceFirst("file://", "/");
        final File file= new File(localPath);
        return file.exists();
    }

    public static String appendSeparator(final String path)
    {
        final String checkedPath= (path != null)? path : File.separator;
        // A null path becomes the bare separator; an empty string comes back unchanged, because
        // lastIndexOf gives -1, which equals length - 1.
        if (checkedPath.lastIndexOf(File.separatorChar) != checkedPath.length() - 1)
                return checkedPath + File.separator;
        return checkedPath;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original checked exception propagates; the
        // RuntimeException return type lets callers write "throw" for flow analysis.
        throw (T) thrown;
    }
}
