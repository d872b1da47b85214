/*
 * Names the stages of loading, expanding and saving, each with success and failure outcomes, plus
 * cancelled outcomes for loading and expanding.
 */
package com.mivorio.dev315366.app301216;

/*
 * The state of a playlist manager's last request. It is stored by name in the manager's
 * preferences and in the STATUS extra of its broadcasts.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
