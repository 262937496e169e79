/*
 * Adapts a Playlist to a list view. getCount and getItem read through to the playlist, and
 * setPlaylist swaps it and asks the list to redraw, so the bold row follows the cursor.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a playlist for a screen's list: the row layout's text1 shows the title, text2 the
 * description, and the current track's title is bold. Without a playlist the list is empty.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	/** Shows another playlist, or the same one after its cursor moved. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		// Reads playlist without a null check; the list only asks for positions below getCount,
		// which is 0 when playlist is null.
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when the track list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every row layout must contain text1 and text2.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		// NORMAL is set explicitly because a recycled row may still be bold from the previous
		// current track.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		return row;
	}
}
