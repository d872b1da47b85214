/*
 * Carries a fetched stream title and name, both empty by default.
 */
package com.mivorio.dev315366.app301216;

final class MetadataResult
{
    String streamTitle= "";
    String streamName= "";
}
