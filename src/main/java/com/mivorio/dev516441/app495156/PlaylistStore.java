/*
 * Saves one Playlist to a private JSON file and reads it back. load reads the whole file, rebuilds
 * the tracks and replaces the held playlist only on success; save writes the held playlist with a
 * fresh timestamp. Both move state from RUNNING to FINISHED or FAILED, and a CANCELLED set during
 * the run stays in place.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files directory: id, name, timestamp (save time in ms)
 * and the tracks (uri, title, description, type). A PlaylistManager loads or saves one on its
 * worker thread and may mark it CANCELLED from the main thread.
 */
public class PlaylistStore {

	/**
	 * Public and volatile so another thread can mark it CANCELLED and read the outcome without
	 * locking.
	 */
	public volatile TaskState state = TaskState.PENDING;
	public long timestamp;
	private Playlist playlist;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Throws FileNotFoundException when the file does not exist, IOException when it is not a playlist. */
	public void load(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		// Becomes true only after the playlist is built, so any exception, including an unknown
		// track type, ends in FAILED through the finally block.
		boolean done = false;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			StringBuilder text = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators, since JSON needs none between tokens.
					text.append(line);
				}
			}
			finally {
				reader.close();
			}
			JSONObject json = new JSONObject(text.toString());
			JSONArray array = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject track = array.getJSONObject(i);
				tracks.add(new AudioItem(track.getString("uri"), track.getString("title"), track.getString("description"),
						TrackType.valueOf(track.getString("type"))));
			}
			timestamp = json.getLong("timestamp");
			playlist = new Playlist(json.getString("id"), json.getString("name"), tracks);
			done = true;
		}
		catch (JSONException ex) {
			// Wrapped so callers handle one exception type, with the file name at the start of the
			// message.
			throw new IOException(fileName + ": " + ex.getMessage());
		}
		finally {
			end(done);
		}
	}

	/** Writes the playlist with the current time as its timestamp. */
	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		boolean done = false;
		try {
			// Taken before writing, so a save that fails still leaves the new time in timestamp.
			timestamp = System.currentTimeMillis();
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getType().name()));
			}
			JSONObject json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
					.put("timestamp", timestamp).put("tracks", tracks);
			// MODE_PRIVATE replaces any earlier content of the file and keeps the file private to
			// the app.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			done = true;
		}
		catch (JSONException ex) {
			throw new IOException(fileName + ": " + ex.getMessage());
		}
		finally {
			end(done);
		}
	}

	/** Sets the final state unless the store was marked cancelled meanwhile. */
	private void end(boolean done) {
		// A store marked CANCELLED during the run keeps that state, even though the work finished.
		if (state == TaskState.RUNNING) {
			state = done ? TaskState.FINISHED : TaskState.FAILED;
		}
	}

	/**
	 * The context is not used; the result is null until a load succeeds, unless the store was
	 * built with a playlist.
	 */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
