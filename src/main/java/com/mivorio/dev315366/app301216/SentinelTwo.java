package com.mivorio.dev315366.app301216;

public final class SentinelTwo {
    private SentinelTwo() {
    }

    SentinelTwo(byte unused) {
        this();
    }
}
