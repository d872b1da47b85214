/*
 * Callback that receives the result of a stream metadata lookup.
 */
package com.mivorio.dev315366.app301216;

public interface MetadataListener2 {
    /**
     * Called from onPostExecute on the UI thread, unless the lookup was cancelled. A failed lookup
     * gives StreamMetadata.empty().
     */
    public void onMetadata(StreamMetadata metadata);
}
