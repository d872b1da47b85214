package com.mivorio.dev315366.app301216;

/**
 * Banner settings handed to AdNetwork.showBanner; the networks here read none.
 */
public final class AdConfig {
}
