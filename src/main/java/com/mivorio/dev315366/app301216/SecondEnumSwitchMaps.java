/*
 * Holds three static int tables from enum ordinals to case numbers, matching EnumSwitchMaps4 entry
 * for entry, filled once at class initialization.
 */
package com.mivorio.dev315366.app301216;

// Ordinal lookup tables used by switches over these enums.
final class SecondEnumSwitchMaps
{
  /**
   * Length follows PlaylistStatus.values(); ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1,
   * 2 and 3, and every other slot stays 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app301216$FileOperationResult = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode;

  static
  {
    // A per-entry try keeps one missing constant, which raises NoSuchFieldError, from aborting the
    // block; its slot just stays 0.
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$FileOperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$FileOperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$FileOperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    // Allocated in the static block after the first table, since this final field is assigned only
    // here.
    $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      // Preparing, Stopped, Playing and Paused get 1, 2, 3 and 4; e.g. Stopped's slot holds 2.
      $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    // OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3; unlisted constants keep the default 0.
    $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev315366$app301216$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
