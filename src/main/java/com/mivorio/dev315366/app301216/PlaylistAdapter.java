/*
 * Supplies list rows from a Playlist. setPlaylist can swap in another list, such as the audio
 * service's shared instance, and notifies the list so it redraws. Row views are reused when the
 * list passes one back.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/*
 * The rows of a station's playlist: each track's title (its URI when it has none) and description,
 * the current track in bold. The playlist may be null, which shows no rows.
 */
class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across a swapped playlist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView when given. getView is only asked for positions below getCount, so
        // a null playlist never reaches the lookups below.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        AudioItem item = playlist.getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
        // Bold follows the cursor, so after the cursor moves, the rows show the right track only
        // once the adapter is notified.
        title.setTypeface(playlist.isCurrentIndex(position) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }
}
