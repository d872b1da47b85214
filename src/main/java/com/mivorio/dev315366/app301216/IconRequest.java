package com.mivorio.dev315366.app301216;

final class IconRequest {
    public int iconId;
    public DrawableCallback callback;
    final IconLoader owner;
    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; only the owner is stored.
     */
    IconRequest(IconLoader owner, byte unused) {
        this(owner);
    }
}
