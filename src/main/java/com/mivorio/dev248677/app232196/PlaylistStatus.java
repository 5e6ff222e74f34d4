package com.mivorio.dev248677.app232196;

/** Status of a playlist manager's load, expand and save work, broadcast and stored by name. */
public enum PlaylistStatus {
    UNKNOWN,
    FRESH,
    STALE,
    NOT_FOUND,
    LOADING,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_SAVING
}
