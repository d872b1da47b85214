/*
 * One queued icon lookup: the index into the icon array and the callback that receives the
 * drawable.
 */
package com.mivorio.dev315366.app301216;

final class IconRequest {
    public int iconId;
    public DrawableCallback callback;
    final IconLoader owner;
    IconRequest(IconLoader owner) {
        this.owner = owner;
    }
}
