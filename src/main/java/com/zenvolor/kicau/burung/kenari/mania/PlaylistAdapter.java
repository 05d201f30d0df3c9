/*
 * Feeds a list widget from a Playlist. getCount and getItem read straight through to the playlist
 * and treat a null playlist as empty. getView fills a recycled or newly inflated row from the item
 * at its position. setPlaylist swaps the data and calls notifyDataSetChanged so the list redraws.
 * The highlight comes from asking the playlist whether the position is its current index, so a
 * change of current track shows when rows are next drawn.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list, one per track, in the row layout the screen names. A row
 * shows the title (the source when there is none) and the description; the current track's row
 * shows its marker and a bold title.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    /**
     * Not final because setPlaylist replaces it; null stands for an empty list.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the same track gets a different id after tracks before
        // it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates the screen's layout
        // with attachToRoot false, because the list attaches the row itself.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        TextView titleView = (TextView) row.findViewById(R.id.track_row_title);
        TextView descriptionView = (TextView) row.findViewById(R.id.track_row_description);
        View marker = row.findViewById(R.id.track_row_current);
        // With no playlist the item is null and only the marker below is set.
        if (item != null) {
            String title = item.getTitle();
            // An empty title falls back to the source, so title "" with source "a.mp3" shows
            // "a.mp3".
            titleView.setText(title.length() > 0 ? title : item.getSource());
            // Both branches set the typeface because a recycled row may still carry the bold of an
            // earlier current row.
            titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            descriptionView.setText(item.getDescription());
            // GONE rather than INVISIBLE, so a row without a description leaves no room for it.
            descriptionView.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        }
        // INVISIBLE keeps the marker's space, so titles line up whether or not a row is current.
        marker.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
