/*
 * Wraps findViewById so that callers can pass a missing anchor or an unset id of 0 without
 * checking first.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

public final class ViewUtil {
    /**
     * Returns the view with the id under the anchor, or null without an anchor or for id 0.
     */
    public static View findView(View anchor, int id) {
        if (anchor == null || id == 0) {
            return null;
        }
        return anchor.findViewById(id);
    }
}
