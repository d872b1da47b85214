/*
 * A screen only needs cancel here, so any task with that method fits.
 */
package com.mivorio.dev315366.app301216;

/**
 * A pending track-info lookup that a screen keeps while its progress dialog shows, and cancels
 * when the dialog is cancelled or the screen goes away. AsyncTask's cancel implements it.
 */
interface AudioLoadTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
