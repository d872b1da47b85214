/*
 * Three arrays map PlaylistStatus, PlaybackState and RepeatMode constants by ordinal to case
 * numbers starting at 1, and every unlisted constant keeps 0. A switch looks up
 * array[value.ordinal()] and branches on that number, so its cases stay correct if the enum
 * constants are reordered. Each assignment catches NoSuchFieldError, so a constant missing at run
 * time leaves its slot at 0 instead of failing class initialisation.
 */
package com.mivorio.dev315366.app301216;

/**
 * Ordinal lookup tables used by switch statements over enums.
 */
final class SwitchMapHolder
{
    /**
     * Sized by values().length so every ordinal has a slot; ERROR_LOADING, for example, maps to 2.
     */
    static final int[] PLAYLIST = new int[PlaylistStatus.values().length];
    static final int[] SERVICE;
    static final int[] REPEAT_MODE;
    static
    {
        try
        {
            PLAYLIST[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            PLAYLIST[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            PLAYLIST[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {}

        // SERVICE and REPEAT_MODE are final and assigned exactly once in this block, after
        // PLAYLIST is filled.
        SERVICE = new int[PlaybackState.values().length];

        try
        {
            SERVICE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            SERVICE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            SERVICE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            SERVICE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (final NoSuchFieldError e)
        {}

        REPEAT_MODE = new int[RepeatMode.values().length];

        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {}

        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {}
    }
}
