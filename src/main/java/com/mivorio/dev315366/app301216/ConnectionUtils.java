/*
 * Static helper that checks a connection's Content-Type header against a set of accepted MIME
 * types.
 */
package com.mivorio.dev315366.app301216;

import java.net.URLConnection;
import java.util.Collection;

// Connection related utility methods.
final class ConnectionUtils
{
    /**
     * True when the response's Content-Type, without parameters such as the charset and in any
     * case, is one of the given MIME types.
     */
    static boolean hasContentType(final URLConnection connection, final Collection<?> mimeTypes)
    {
        final String contentType= connection.getContentType();
        if (contentType == null)
        {
            // A response without a Content-Type header matches nothing.
            return false;
        }
        final int semicolon= contentType.indexOf(';');
        // Drops any parameters: "Text/HTML; charset=UTF-8" becomes "Text/HTML", which then matches
        // "text/html".
        final String mimeType= ((semicolon >= 0)? contentType.substring(0, semicolon) : contentType).trim();
        for (Object type : mimeTypes)
        {
            // Elements are compared by their string form, so a collection of any type can be
            // passed.
            if (mimeType.equalsIgnoreCase(String.valueOf(type))) return true;
        }
        return false;
    }
}
