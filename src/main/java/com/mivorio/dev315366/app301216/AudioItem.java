package com.mivorio.dev315366.app301216;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
 * One track of a playlist. path holds its URI: a file name under the playlist's asset folder, or
 * the http URL of an audio file or of a live stream. Items travel in intents and bundles as
 * parcels, which leave out the playlist.
 */
final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem(null, (byte) 0);

    final Playlist playlist;
    String title;
    String artist;
    String album;
    String path;
    List children;
    String description;
    String year;
    TrackType trackType;

    /**
     * Text fields start as empty strings and children as an empty list, so none of them is null
     * after construction.
     */
    private AudioItem(Playlist pl) {
        playlist = pl;
        title = "";
        artist = "";
        album = "";
        path = "";
        children = new ArrayList();
        description = "";
        year = "";
        trackType = TrackType.ASSET;
    }

    AudioItem(Playlist pl, byte unused) {
        this(pl);
    }

    AudioItem(Playlist pl, String uri, String title, String description, TrackType type) {
        this(pl);
        this.path = uri == null ? "" : uri;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.trackType = type;
    }

    // The "no item" sentinel, equal to no real item.
    static AudioItem empty() {
        return EMPTY;
    }

    String getUri() {
        return path;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getDescription() {
        return description;
    }

    TrackType getTrackType() {
        return trackType;
    }

    boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    // A remote audio file, which can be downloaded or cached.
    boolean isDownloadable() {
        return trackType == TrackType.REMOTE_FILE;
    }

    // A remote URI is worth adding to a share text; an asset's name is not.
    boolean shouldShareUri() {
        return !isAsset();
    }

    boolean isSameAs(AudioItem item) {
        return isSame(this, item);
    }

    static boolean isSame(AudioItem a, AudioItem b) {
        return a != null && a != EMPTY && b != EMPTY && a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem item = (AudioItem) o;
        return path.equals(item.path) && title.equals(item.title) && trackType == item.trackType;
    }

    @Override
    public int hashCode() {
        return (path.hashCode() * 31 + title.hashCode()) * 31 + trackType.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(description);
        dest.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            AudioItem item = new AudioItem(null, source.readString(), null, null, null);
            item.title = source.readString();
            item.artist = source.readString();
            item.album = source.readString();
            item.year = source.readString();
            item.description = source.readString();
            item.trackType = TrackType.valueOf(source.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
