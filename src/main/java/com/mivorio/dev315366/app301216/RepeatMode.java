/*
 * Three repeat choices; renaming a constant would stop names stored earlier from matching.
 */
package com.mivorio.dev315366.app301216;

// What happens at the end of a track or of the list, stored by name under "REPEAT_MODE".
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
