package com.mivorio.dev248677.app232196;

/**
 * Ordinal-to-case tables for PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by
 * values().length, so every ordinal is a valid index.
 */
final class SwitchMaps
{
  static final int[] $SwitchMap$com$mivorio$dev248677$app232196$ErrorType = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode;

  /**
   * Listed constants map to 1, 2, 3 (and 4 for PlaybackState). Unlisted constants keep 0, which
   * matches no case. If a constant no longer exists, the NoSuchFieldError is swallowed, so the
   * class still loads and that slot stays 0.
   */
  static
  {
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
    $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) { }
    $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
  }
}
