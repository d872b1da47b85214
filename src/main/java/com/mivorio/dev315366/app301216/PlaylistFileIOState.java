/*
 * PlaylistStore uses all six states; PlaylistBuilder never sets WRITING or FAILED.
 */
package com.mivorio.dev315366.app301216;

/*
 * The state of a PlaylistStore's file I/O or of a PlaylistBuilder's expansion. CANCELLED is set
 * from the main thread; the worker polls it and stops early.
 */
enum PlaylistFileIOState {
    PENDING,
    READING,
    WRITING,
    FINISHED,
    FAILED,
    CANCELLED
}
