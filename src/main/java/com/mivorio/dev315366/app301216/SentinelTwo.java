/*
 * Marker type with no state; its package-private constructor limits creation to this package, and
 * SentinelTwoHolder holds one instance.
 */
package com.mivorio.dev315366.app301216;

public final class SentinelTwo {
    SentinelTwo() {
    }
}
