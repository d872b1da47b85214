/*
 * Holds one shared SentinelTwo, created when this class is first initialized.
 */
package com.mivorio.dev315366.app301216;

final class SentinelTwoHolder {
    public static final SentinelTwo INSTANCE = new SentinelTwo();
}
