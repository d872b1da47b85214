/*
 * Callback interface that receives one TrackInfo for each completed lookup.
 */
package com.mivorio.dev315366.app301216;

public interface TrackInfoListener {
    /**
     * Called from onPostExecute on the UI thread, unless the lookup was cancelled. A failed lookup
     * gives TrackInfo.empty().
     */
    public void onTrackInfo(TrackInfo info);
}
