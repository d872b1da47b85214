/*
 * Serializes a playlist's id, owner, extras and tracks to one JSON object, and rebuilds a Playlist
 * from it. A store is made either empty, to call load and then getPlaylist, or around a playlist,
 * to call save. Every step goes through setState, which never overwrites CANCELLED. So one cancel
 * from the main thread holds for the rest of the pass, and the caller can tell it apart from
 * FINISHED or FAILED.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Reads or writes a playlist as a JSON file in the app's files directory, on the playlist
 * manager's worker thread. The main thread may set state to CANCELLED to stop it. The file keeps
 * the time the list was built, so its age tells when the stations' playlists are due to be
 * fetched again, however often the list is saved.
 */
class PlaylistStore {
    /**
     * Volatile, so the worker sees a cancel set on the main thread between buffer reads.
     */
    volatile PlaylistFileIOState state = PlaylistFileIOState.PENDING;
    // When the stored list was built, in ms since the epoch.
    long timestamp;
    private Playlist playlist;
    private List<AudioItem> items;

    PlaylistStore() {
    }

    // The items are copied here, as the screen and the audio service go on using the list.
    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
        this.items = playlist.getTracks();
    }

    boolean isCancelled() {
        return state == PlaylistFileIOState.CANCELLED;
    }

    // The file was read, but it held no playlist.
    boolean hasFailed() {
        return state == PlaylistFileIOState.FAILED;
    }

    boolean isPending() {
        return state == PlaylistFileIOState.PENDING;
    }

    boolean isReading() {
        return state == PlaylistFileIOState.READING;
    }

    boolean isWriting() {
        return state == PlaylistFileIOState.WRITING;
    }

    boolean isRunning() {
        return isReading() || isWriting();
    }

    private void setState(PlaylistFileIOState newState) {
        // Keeps CANCELLED sticky: after a cancel before load or save, the state never leaves
        // CANCELLED.
        if (!isCancelled()) {
            state = newState;
        }
    }

    // Throws FileNotFoundException when there is no such file.
    void load(Context context, String filename) throws IOException {
        setState(PlaylistFileIOState.READING);
        // The file is opened before the try, so a missing file throws with the state left at
        // READING.
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Cancellation is checked before each 8 KB read; a cancelled read returns without
            // parsing and keeps any earlier playlist.
            while (!isCancelled() && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // Files without a timestamp key take the file's modification time instead.
            timestamp = json.optLong("timestamp", context.getFileStreamPath(filename).lastModified());
            // A missing id or clips key, or a clip without a uri, throws JSONException and ends in
            // FAILED with no playlist.
            playlist = new Playlist(json.getString("id"), json.optString("owner", null));
            playlist.timestamp = timestamp;
            playlist.tracksURLPath = json.optString("tracksURLPath", null);
            playlist.playlistImages = toList(json.optJSONArray("playlistImages"));
            playlist.socialNetworkLinks = toList(json.optJSONArray("socialNetworkLinks"));
            playlist.facebookPageID = json.optString("facebookPageID", null);
            JSONArray clips = json.getJSONArray("clips");
            for (int i = 0; i < clips.length(); i++) {
                JSONObject clip = clips.getJSONObject(i);
                AudioItem item = new AudioItem(playlist, clip.getString("uri"), clip.optString("title"),
                        clip.optString("description"), TrackType.parse(clip.optString("type"), clip.getString("uri")));
                // Missing optional clip fields read as empty strings.
                item.artist = clip.optString("artist");
                item.album = clip.optString("album");
                item.year = clip.optString("year");
                playlist.items.add(item);
            }
            setState(PlaylistFileIOState.FINISHED);
        } catch (JSONException e) {
            e.printStackTrace();
            // Clips parsed before the error are dropped along with the whole playlist.
            playlist = null;
            setState(PlaylistFileIOState.FAILED);
        }
    }

    // The list read by load().
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    // Writes a temporary file first and renames it, so a cancelled or failed write leaves the old file.
    void save(Context context, String filename) throws IOException {
        // Requires the playlist constructor, since a store built empty has no playlist to write.
        setState(PlaylistFileIOState.WRITING);
        String text;
        try {
            JSONObject json = new JSONObject();
            json.put("version", 1);
            json.put("timestamp", playlist.getTimestamp());
            json.put("id", playlist.getId());
            // org.json's put with a null value removes the key. So a null owner, path, page ID or
            // list is simply absent, and load reads it back as null or an empty list.
            json.put("owner", playlist.getOwner());
            json.put("tracksURLPath", playlist.getTracksURLPath());
            json.put("playlistImages", toArray(playlist.getPlaylistImages()));
            json.put("socialNetworkLinks", toArray(playlist.getSocialNetworkLinks()));
            json.put("facebookPageID", playlist.getFacebookPageID());
            JSONArray clips = new JSONArray();
            for (AudioItem item : items) {
                JSONObject clip = new JSONObject();
                clip.put("uri", item.getUri());
                // Each clip stores its type's token, which load parses back together with the uri.
                clip.put("type", item.getTrackType().token);
                clip.put("title", item.getTitle());
                clip.put("description", item.getDescription());
                clip.put("artist", item.getArtist());
                clip.put("album", item.getAlbum());
                clip.put("year", item.getYear());
                clips.put(clip);
            }
            json.put("clips", clips);
            text = json.toString();
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so callers handle one exception type for
            // every failure.
            throw new IOException(e.toString());
        }

        String tempName = filename + ".tmp";
        // MODE_PRIVATE replaces any temp file left over from an earlier attempt.
        OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        File tempFile = context.getFileStreamPath(tempName);
        // Cancellation is checked only after the whole text is written; the temp file is then
        // deleted and the old file is kept.
        if (isCancelled()) {
            tempFile.delete();
            return;
        }
        if (!tempFile.renameTo(context.getFileStreamPath(filename))) {
            throw new IOException("Unable to write " + filename);
        }
        // timestamp is updated only after a successful rename.
        timestamp = playlist.getTimestamp();
        setState(PlaylistFileIOState.FINISHED);
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        // A null array, which is what an absent key gives, becomes an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static JSONArray toArray(List<String> list) {
        return list == null ? null : new JSONArray(list);
    }
}
