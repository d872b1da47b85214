/*
 * Holds one station's tracks together with the selected index and the shuffle, repeat and playback
 * settings. Readers get items through bounds-checked lookups that yield null or -1 instead of
 * throwing. moveToNext and moveToPrevious move the cursor according to the current modes.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/*
 * A station's list of tracks with the playback cursor and modes. One object is shared by the
 * screen, the audio service and the playlist manager. Its items are fixed once PlaylistBuilder
 * or PlaylistStore has made it; the cursor, the modes and the playback state change.
 */
class Playlist {
    // MIME types of the playlist files PlaylistBuilder expands (M3U and PLS).
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-mpegurl", "audio/mpegurl", "audio/x-scpls"));

    /**
     * One generator is shared by all playlists and is used only for shuffle picks.
     */
    private static final Random random = new Random();

    // The path is the playlist's id, e.g. "Radio42404/radio_playlist_..."; its folder part is the
    // asset folder of the asset items.
    private final String path;
    private final String owner;
    /**
     * Mutable and package-visible, because PlaylistBuilder and PlaylistStore add to it directly.
     */
    final List<AudioItem> items = new ArrayList<AudioItem>();
    long timestamp;
    PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    String tracksURLPath;
    List<String> playlistImages = new ArrayList<String>();
    List<String> socialNetworkLinks = new ArrayList<String>();
    String facebookPageID;

    /**
     * Volatile, so a cursor or mode set on one thread is seen by reads on another; it starts at
     * -1, meaning no selection.
     */
    private volatile int currentIndex = -1;
    private volatile PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private volatile RepeatMode repeatMode = RepeatMode.OFF;
    private volatile PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String path, String owner) {
        this.path = path;
        this.owner = owner;
    }

    // True when an entry of the station's arrays is a playlist that must be fetched and expanded.
    static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayRes);
        String[] files = res.getStringArray(filesArrayRes);
        for (int i = 0; i < files.length; i++) {
            // A types array shorter than files passes an empty type, which leaves the decision to
            // TrackType.parse with the file name.
            if (TrackType.parse(i < types.length ? types[i] : "", files[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    // What is left of a stripped debug guard; it does nothing.
    static boolean isDebugEnabled() {
        return false;
    }

    String getId() {
        return path;
    }

    String getAssetFolder() {
        // With path "a/b/c" this yields "a/b"; a path with no slash is returned whole.
        return path.lastIndexOf('/') < 0 ? path : path.substring(0, path.lastIndexOf('/'));
    }

    String getOwner() {
        return owner;
    }

    long getTimestamp() {
        return timestamp;
    }

    String getTracksURLPath() {
        return tracksURLPath;
    }

    List<String> getPlaylistImages() {
        return playlistImages;
    }

    List<String> getSocialNetworkLinks() {
        return socialNetworkLinks;
    }

    String getFacebookPageID() {
        return facebookPageID;
    }

    List<AudioItem> getTracks() {
        // Returns a copied snapshot that cannot be modified, so later changes to items do not show
        // in it.
        return Collections.unmodifiableList(new ArrayList<AudioItem>(items));
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    // The item at index, or null for an invalid index.
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    int indexOfUri(String uri) {
        // Returns the first match, so with duplicate URIs the later copies are never found;
        // returns -1 when absent.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    // -1 means no track is selected.
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    // The same station's list, whatever its content: same id and owner.
    boolean matches(Playlist other) {
        // Owners are compared null-safely, so two null owners match, and null never matches an
        // owner that is set.
        return other != null && path.equals(other.path)
                && (owner == null ? other.owner == null : owner.equals(other.owner));
    }

    // This very object.
    boolean isEqualTo(Object other) {
        return this == other;
    }

    /**
     * Moves the cursor on and returns false when it stays. Shuffle picks another track at random;
     * repeating one track holds an automatic advance; repeating all wraps past the last track.
     */
    boolean moveToNext(AdvanceMode mode) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // Only an automatic advance is held; a user skip in ONE_TRACK mode still moves, and with
        // no valid selection the hold does not apply.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // A single-track list falls through to the sequential steps, where ALL_TRACKS wraps it
        // back to 0.
        if (playlistMode == PlaylistMode.SHUFFLE && count > 1) {
            boolean selected = isValidIndex(currentIndex);
            // With 5 tracks and index 2 selected, nextInt(4) gives 0 to 3 and values of 2 or more
            // shift up by one. That yields 0, 1, 3 or 4, so the current track is never picked
            // again; with nothing selected, all 5 are possible.
            int next = random.nextInt(selected ? count - 1 : count);
            currentIndex = (selected && next >= currentIndex) ? next + 1 : next;
            return true;
        }
        // From -1 this selects 0; from the last index it falls through to the repeat check.
        if (currentIndex + 1 < count) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    // Steps back; repeating all wraps from the first track to the last.
    boolean moveToPrevious() {
        int count = items.size();
        // Shuffle has no effect here, and previous always steps by index. From index 0 or -1, only
        // ALL_TRACKS moves the cursor, to the last track.
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS && count > 0) {
            currentIndex = count - 1;
            return true;
        }
        return false;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }
}
