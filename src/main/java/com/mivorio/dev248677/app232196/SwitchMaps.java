/*
 * Each table maps an enum constant's ordinal to a case number from 1 upward, for example
 * PlaybackState.Paused to 4. Constants not listed keep 0, which matches no case. Each catch of
 * NoSuchFieldError lets class initialization finish when a constant is absent at run time, and
 * that constant's slot then stays 0. The tables are built once, when the class is initialized.
 */
package com.mivorio.dev248677.app232196;

/**
 * Ordinal-to-case tables for PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by
 * values().length, so every ordinal is a valid index.
 */
final class SwitchMaps
{
  static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
  static final int[] PLAYBACK_STATE;
  static final int[] REPEAT_MODE;

  static
  {
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
    // Final fields are assigned once, here in the same static block, after the previous table is
    // filled.
    PLAYBACK_STATE = new int[PlaybackState.values().length];
    try
    {
      PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) { }
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) { }
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) { }
  }
}
