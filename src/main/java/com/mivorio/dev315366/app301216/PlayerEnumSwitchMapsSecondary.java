/*
 * Holds ordinal-to-case-number tables for PlaylistStatus, PlaybackState and RepeatMode, with the
 * same numbering as PlayerEnumSwitchMapsPrimary, built separately when this class initializes.
 * Each constant gets a number from 1 up in the order assigned below, not in declaration order, so
 * reordering an enum does not change its numbers.
 */
package com.mivorio.dev315366.app301216;

final class PlayerEnumSwitchMapsSecondary {
    /**
     * Sized by values().length at run time. A slot that is never assigned stays 0, which is
     * outside the 1-based case numbers.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode;

    static {
        // Wrapping each store on its own means that a constant removed from its enum, which raises
        // NoSuchFieldError, skips only its own entry.
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. Adding a constant to
        // RepeatMode leaves its slot at 0 until a line is added here.
        $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
