/*
 * Holds one shared Sentinel, created when this class is first initialized.
 */
package com.mivorio.dev315366.app301216;

final class SentinelHolder {
    public static final Sentinel INSTANCE = new Sentinel();
}
