package com.mivorio.dev315366.app301216;

/**
 * Network of a fallback slot that shows no ads: it keeps every AdNetwork default.
 */
public final class SeventhSlotNetwork extends AdNetwork {
}
