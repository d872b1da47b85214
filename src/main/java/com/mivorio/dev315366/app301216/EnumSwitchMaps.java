/*
 * Maps constant ordinals to case numbers starting at 1 for switches over PlaylistStatus,
 * PlaybackState and RepeatMode; any constant not listed keeps 0. Each entry is set in its own try
 * block that ignores NoSuchFieldError, so a missing constant leaves only its own slot at 0 and
 * does not stop class initialisation.
 */
package com.mivorio.dev315366.app301216;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps {

	static final int[] resultCodeMap = new int[PlaylistStatus.values().length];

	static final int[] playbackStateMap;

	static final int[] repeatModeMap;

	static {
		try {
			// Only the three error statuses get case numbers; every other status stays 0.
			resultCodeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			resultCodeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			resultCodeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		// Sizing each array from values() gives every ordinal a slot.
		playbackStateMap = new int[PlaybackState.values().length];

		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		repeatModeMap = new int[RepeatMode.values().length];

		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

	}
}
