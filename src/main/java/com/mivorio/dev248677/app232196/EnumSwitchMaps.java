package com.mivorio.dev248677.app232196;

/**
 * Lookup tables from enum ordinals to switch case numbers for PlaylistStatus, PlaybackState and
 * RepeatMode. Constants not listed keep 0, which selects the default branch.
 */
final class EnumSwitchMaps {
    /**
     * Sized by values().length, so every current ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$mivorio$dev248677$app232196$PlaylistResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode;

    static {
        // NoSuchFieldError is caught per entry, so a constant removed from the enum leaves its
        // slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Case numbers 1 to 4 follow the listing order here, not the ordinals.
        $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev248677$app232196$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
