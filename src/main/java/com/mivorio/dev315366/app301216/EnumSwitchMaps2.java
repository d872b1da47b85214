/*
 * Maps the ordinal of each listed enum constant to a small case number, counting up from 1 in the
 * order written, so a switch can index these arrays with ordinal() and branch on the result.
 */
package com.mivorio.dev315366.app301216;

// Lookup tables for switches over PlaylistStatus, PlaybackState and RepeatMode.
final class EnumSwitchMaps2
{

    /**
     * Each array is sized from values().length when the class loads, so every ordinal is in range;
     * constants that are not listed keep 0, which matches no case number.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[];

    static 
    {
        // Each store sits in its own try block, so a constant missing at run time throws
        // NoSuchFieldError for that slot only. That slot stays 0 and the later slots are still
        // filled.
        try
        {
            // For example, if ERROR_SAVING had ordinal 4, index 4 of this array would hold 1 and a
            // switch would take its first case.
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        // This array is created inside the static block after the PlaylistStatus entries are
        // written, and before any of its own entries are stored.
        $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        // The RepeatMode table is built the same way, with OFF, ONE_TRACK and ALL_TRACKS getting
        // case numbers 1, 2 and 3.
        $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
    }
}
