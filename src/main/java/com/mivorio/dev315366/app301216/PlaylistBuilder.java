/*
 * Collects a station's settings and source arrays through chained setters, then build() assembles
 * the Playlist in one pass. Items given to setTracks come first, followed by each array entry in
 * order. Playable entries become items directly, while playlist-file entries are downloaded,
 * parsed as M3U or PLS and replaced by the streams they list. A volatile state field lets cancel()
 * from another thread stop the pass between entries or between lines of a fetched file, after
 * which build() yields null.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Builds a Playlist from a station's four parallel arrays (files, titles, descriptions, types).
 * A "playlist" entry is the URL of an M3U or PLS file: build() fetches it and puts the entries it
 * lists in its place, so it runs on the playlist manager's worker thread, where cancel() may stop
 * it from the main thread.
 */
class PlaylistBuilder {
    /**
     * Applied separately to connecting and to each read, so a slow server can hold up one entry
     * for 15 s at each stalled step.
     */
    private static final int TIMEOUT_MILLISECS = 15000;
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title)(\\d+)=(.*)");

    private volatile PlaylistFileIOState state = PlaylistFileIOState.PENDING;
    private String path;
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String tracksURLPath;
    private List<String> playlistImages = new ArrayList<String>();
    private List<String> socialNetworkLinks = new ArrayList<String>();
    private String facebookPageID;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    /**
     * Empty by default, so a builder with no arrays adds only the setTracks items.
     */
    private String[] trackTypes = new String[0];

    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String owner) {
        this.path = id;
        this.owner = owner;
    }

    PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setTracksURLPath(String tracksURLPath) {
        this.tracksURLPath = tracksURLPath;
        return this;
    }

    PlaylistBuilder setPlaylistImages(List<String> playlistImages) {
        this.playlistImages = playlistImages;
        return this;
    }

    PlaylistBuilder setSocialNetworkLinks(List<String> socialNetworkLinks) {
        this.socialNetworkLinks = socialNetworkLinks;
        return this;
    }

    PlaylistBuilder setFacebookPageID(String facebookPageID) {
        this.facebookPageID = facebookPageID;
        return this;
    }

    // Items carried over from an existing list, ahead of the arrays' entries.
    PlaylistBuilder setTracks(List<AudioItem> items) {
        // Appends, so repeated calls accumulate items rather than replace them.
        tracks.addAll(items);
        return this;
    }

    PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
    }

    // Element i of each array describes track i.
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Replaces any earlier arrays; titles, descriptions or types shorter than files leave the
        // missing entries empty.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    void cancel() {
        // Once cancelled, a builder stays cancelled: build() returns null at once, and there is no
        // reset.
        state = PlaylistFileIOState.CANCELLED;
    }

    boolean isCancelled() {
        return state == PlaylistFileIOState.CANCELLED;
    }

    boolean isPending() {
        return state == PlaylistFileIOState.PENDING;
    }

    boolean isRunning() {
        return state == PlaylistFileIOState.READING;
    }

    /**
     * Returns the list, stamped with the build time, or null when cancelled or when the arrays
     * had entries and none of them gave a track. A playlist entry that cannot be fetched is left
     * out.
     */
    Playlist build() {
        if (isCancelled()) {
            return null;
        }
        state = PlaylistFileIOState.READING;
        Playlist playlist = new Playlist(path, owner);
        playlist.timestamp = System.currentTimeMillis();
        playlist.loadMode = loadMode;
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        playlist.tracksURLPath = tracksURLPath;
        // The image and link lists are handed over as the same objects, not copied, so later edits
        // through the setter's list show in the playlist.
        playlist.playlistImages = playlistImages;
        playlist.socialNetworkLinks = socialNetworkLinks;
        playlist.facebookPageID = facebookPageID;
        playlist.items.addAll(tracks);

        // Cancellation is polled before each entry; entries already added are discarded with the
        // playlist, since build returns null below.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            String title = i < titles.length ? titles[i] : "";
            String description = i < descriptions.length ? descriptions[i] : "";
            TrackType type = TrackType.parse(i < trackTypes.length ? trackTypes[i] : "", files[i]);
            if (type.isExpandable()) {
                try {
                    expand(playlist, files[i], title, description);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                playlist.items.add(new AudioItem(playlist, files[i], title, description, type));
            }
        }

        if (isCancelled()) {
            return null;
        }
        state = PlaylistFileIOState.FINISHED;
        // With two array entries that both fail to expand, the result is null; with empty arrays,
        // an empty or carried-over list is still returned.
        return (files.length > 0 && playlist.size() == 0) ? null : playlist;
    }

    // Adds the entries of the M3U or PLS file at url; an entry without a title takes the given one.
    private void expand(Playlist playlist, String url, String title, String description) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        List<String[]> entries = new ArrayList<String[]>();
        Map<Integer, String[]> plsEntries = new TreeMap<Integer, String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            boolean pls = false;
            String entryTitle = "";
            String line;
            while ((line = reader.readLine()) != null && !isCancelled()) {
                line = line.trim();
                Matcher plsLine = PLS_LINE.matcher(line);
                // The PLS header switches parsing for every later line, so M3U lines after it are
                // ignored.
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls) {
                    if (plsLine.matches()) {
                        Integer n = Integer.valueOf(plsLine.group(2));
                        if (!plsEntries.containsKey(n)) {
                            // A number's entry is created by whichever of its File or Title lines
                            // comes first, so "Title2=Foo" followed by "File2=a.mp3" gives
                            // {"a.mp3", "Foo"}.
                            plsEntries.put(n, new String[] { "", "" });
                        }
                        plsEntries.get(n)[plsLine.group(1).equalsIgnoreCase("file") ? 0 : 1] = plsLine.group(3).trim();
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    // "#EXTINF:123,Artist - Song" gives "Artist - Song"; the title applies only to
                    // the next URI line and is then cleared.
                    entryTitle = line.indexOf(',') < 0 ? "" : line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    entries.add(new String[] { line, entryTitle });
                    entryTitle = "";
                }
            }
            reader.close();
        } finally {
            connection.disconnect();
        }
        // M3U entries come first; the TreeMap orders PLS entries by number, so File10 follows
        // File2 rather than File1.
        entries.addAll(plsEntries.values());

        for (String[] entry : entries) {
            // A PLS number with a Title line but no File line is dropped here.
            if (entry[0].length() > 0) {
                String uri = new URL(new URL(url), entry[0]).toString();
                String name = entry[1].length() > 0 ? entry[1] : title;
                // The type is parsed from the resolved URI alone, with no type string given.
                playlist.items.add(new AudioItem(playlist, uri, name, description, TrackType.parse("", uri)));
            }
        }
    }
}
