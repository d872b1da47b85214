package com.mivorio.dev315366.app301216;

public final class Sentinel {
    private Sentinel() {
    }

    /**
     * The byte argument is ignored; it only gives this constructor its own signature.
     */
    Sentinel(byte unused) {
        this();
    }
}
