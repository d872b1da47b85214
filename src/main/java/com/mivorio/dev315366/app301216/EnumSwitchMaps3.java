/*
 * Builds three lookup tables that map enum constants, by ordinal, to small case numbers starting
 * at 1, for use as switch targets. Constants not listed stay 0. Each entry is set in its own try
 * block that ignores NoSuchFieldError. If an enum constant disappears, its entry is skipped
 * instead of breaking class initialisation. Example: repeatModeMap[RepeatMode.ONE_TRACK.ordinal()]
 * is 2.
 */
package com.mivorio.dev315366.app301216;

final class EnumSwitchMaps3
{
  /**
   * Sized to the constant count, so every ordinal of the enum is a valid index.
   */
  static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  static
  {
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Created before its entries are filled, inside the static block.
    playbackStateMap = new int[PlaybackState.values().length];
    try
    {
      playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    repeatModeMap = new int[RepeatMode.values().length];
    try
    {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
