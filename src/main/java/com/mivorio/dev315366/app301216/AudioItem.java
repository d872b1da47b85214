package com.mivorio.dev315366.app301216;

import java.util.ArrayList;
import java.util.List;

final class AudioItem {
    final Playlist playlist;
    String title;
    String artist;
    String album;
    String path;
    List children;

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
    }

    AudioItem(Playlist pl, byte unused) {
        this(pl);
    }
}
