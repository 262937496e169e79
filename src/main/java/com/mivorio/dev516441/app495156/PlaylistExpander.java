/*
 * Turns parallel resource arrays, or a prepared track list, into a Playlist and replaces each
 * PLAYLIST entry with the streams listed in the remote file it points to. Setters collect the
 * tracks and modes. build walks them in order, fetches remote lists through fetchStreams and
 * reports its outcome as a TaskState, which cancel may set from another thread.
 */
package com.mivorio.dev516441.app495156;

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

/**
 * Builds a Playlist from a station's four resource arrays (file, title, description, track type).
 * Screens use it with a Context and fluent setters; without the arrays build() gives the empty shell
 * that a PlaylistManager expands. Managers use it with the shell's id and name, add the arrays, and
 * build() fetches each PLAYLIST entry's .pls or .m3u and puts its streams in the entry's place.
 * build() runs on the caller's thread; cancel() may come from another one.
 */
public class PlaylistExpander {

	private static final int TIMEOUT_MILLIS = 5000;

	private String id;
	private String name;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Volatile so build's loop sees a cancel() made on another thread; end and cancel share a
	 * lock, so finishing never overwrites a cancel.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * Keeps nothing from the context; id and name stay null until setName is called.
	 */
	public PlaylistExpander(Context context) {
	}

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The name is the asset folder; a screen's playlist uses it as its id too. */
	public PlaylistExpander setName(String name) {
		this.id = name;
		this.name = name;
		return this;
	}

	public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		// Appends to any tracks already set, unlike setTracks(List), which replaces them.
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	/** Starts from these tracks; the added entries follow them. */
	public PlaylistExpander setTracks(List<AudioItem> tracks) {
		items.clear();
		items.addAll(tracks);
		return this;
	}

	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			// All four arrays are read at the same index, so an array shorter than files throws,
			// and so does an unknown type name in valueOf.
			items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(trackTypes[i])));
		}
		return this;
	}

	/** Callers pass it, but nothing reads it back. */
	public PlaylistExpander setExpandMode(ExpandMode expandMode) {
		return this;
	}

	/** Callers pass their class name, but nothing reads it back. */
	public PlaylistExpander setOwner(String className) {
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The playlist, or null when a PLAYLIST entry could not be fetched or the build was cancelled. */
	public Playlist build() {
		// Set unconditionally, so a cancel() made before build starts is lost; only a cancel
		// during the run counts.
		state = TaskState.RUNNING;
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : items) {
				if (item.getType() == TrackType.PLAYLIST) {
					tracks.addAll(fetchStreams(item));
				}
				else {
					tracks.add(item);
				}
				// Checked after each item, so a cancel during a slow fetch takes effect once that
				// fetch returns, and state stays CANCELLED.
				if (isCancelled()) {
					return null;
				}
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			end(TaskState.FAILED);
			return null;
		}
		// A cancel that arrives after the last check leaves state CANCELLED, but the playlist is
		// still returned.
		end(TaskState.FINISHED);
		Playlist playlist = new Playlist(id, name, tracks);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}

	/**
	 * Reads a .pls (File1=, Title1=, ...) or an .m3u (#EXTINF:-1,title then the URL) into STREAM
	 * items. A stream without a title of its own takes the entry's; all take its description.
	 */
	private static List<AudioItem> fetchStreams(AudioItem entry) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUri()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		Map<Integer, String> files = new TreeMap<Integer, String>();
		Map<Integer, String> titles = new TreeMap<Integer, String>();
		String title = null;
		// Becomes true at a [playlist] header; after that, lines are read as .pls and the .m3u
		// branches no longer apply.
		boolean pls = false;
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.equalsIgnoreCase("[playlist]")) {
					pls = true;
				}
				else if (pls && line.matches("(?i)(File|Title)\\d+=.*")) {
					boolean isFile = line.regionMatches(true, 0, "File", 0, 4);
					// The number between the key and '=' becomes the map key: "Title2=Jazz" stores
					// 2 to Jazz, and a later line with the same number replaces it. TreeMap sorts
					// numerically, so File10 comes after File2.
					int eq = line.indexOf('=');
					(isFile ? files : titles).put(Integer.valueOf(line.substring(isFile ? 4 : 5, eq)), line.substring(eq + 1).trim());
				}
				else if (!pls && line.startsWith("#EXTINF") && line.indexOf(',') > 0) {
					title = line.substring(line.indexOf(',') + 1).trim();
				}
				else if (!pls && line.length() > 0 && !line.startsWith("#")) {
					// M3U streams are numbered 0, 1, 2 in file order, each paired with the #EXTINF
					// title just before it; title is reset so it applies to one URL only.
					int n = files.size();
					files.put(n, line);
					titles.put(n, title);
					title = null;
				}
			}
		}
		finally {
			reader.close();
			connection.disconnect();
		}
		List<AudioItem> streams = new ArrayList<AudioItem>();
		for (Map.Entry<Integer, String> file : files.entrySet()) {
			String streamTitle = titles.get(file.getKey());
			// A stream with no title of its own, such as a .pls File line with no matching Title
			// line, falls back to the entry's title.
			if (streamTitle == null || streamTitle.length() == 0) {
				streamTitle = entry.getTitle();
			}
			streams.add(new AudioItem(file.getValue(), streamTitle, entry.getDescription(), TrackType.STREAM));
		}
		return streams;
	}

	/** Sets the final state unless a cancel came first. */
	private synchronized void end(TaskState finalState) {
		// Holds the same lock as cancel, so the check and the write cannot interleave with a
		// cancel.
		if (state == TaskState.RUNNING) {
			state = finalState;
		}
	}

	public synchronized void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
