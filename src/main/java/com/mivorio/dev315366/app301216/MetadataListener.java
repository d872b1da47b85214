/*
 * Callback that receives a stream's current track title and station name.
 */
package com.mivorio.dev315366.app301216;

public interface MetadataListener
{
    public void onMetadata(String trackName, String streamName);
}
