/*
 * Holds one station's tracks and a cursor that next and previous move through move, which applies
 * the shuffle and repeat modes. The track list is kept by reference, so outside changes to it show
 * here. The player state is only stored for callers to read back.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;

import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with its cursor (current index, -1 for none), the modes that move
 * the cursor and the player state. The id identifies the playlist across copies; the name is
 * also the asset folder of its ASSET tracks.
 */
public class Playlist {

	private static final Random random = new Random();

	private final String id;
	private final String name;
	private final List<AudioItem> tracks;
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	public Playlist(String id, String name, List<AudioItem> tracks) {
		this.id = id;
		this.name = name;
		this.tracks = tracks;
	}

	/** True when the track types name a PLAYLIST entry, which the PlaylistManager must expand. */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		// An unknown type name makes TrackType.valueOf throw IllegalArgumentException, and the
		// first PLAYLIST ends the scan.
		for (String type : context.getResources().getStringArray(trackTypesResId)) {
			if (TrackType.valueOf(type) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFolder() {
		return name;
	}

	public List<AudioItem> getTracks() {
		return tracks;
	}

	public int size() {
		return tracks.size();
	}

	public AudioItem getItem(int index) {
		return tracks.get(index);
	}

	public AudioItem getCurrentItem() {
		// An out-of-range cursor, including the initial -1, yields AudioItem.empty() instead of
		// throwing.
		return isValidIndex(currentIndex) ? tracks.get(currentIndex) : AudioItem.empty();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// Not range-checked; getCurrentItem and move cope with a cursor outside the list.
		this.currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	public int indexOf(AudioItem item) {
		return tracks.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** Same playlist (by id), though perhaps another copy. */
	public boolean matches(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/**
	 * Moves the cursor on. Repeat ONE_TRACK keeps it when the track ended; SHUFFLE picks another
	 * track at random; otherwise the next one, wrapping only under ALL_TRACKS. False when it stays.
	 */
	public boolean next(AdvanceReason reason) {
		// Under ONE_TRACK a finished track repeats because the cursor stays put; any other reason
		// still moves on.
		if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.TRACK_END && isValidIndex(currentIndex)) {
			return true;
		}
		return move(currentIndex + 1);
	}

	/** Moves the cursor back, as next does but towards the start. */
	public boolean previous() {
		// Under SHUFFLE this also jumps to a random track, because move then ignores the
		// direction.
		return move(currentIndex - 1);
	}

	private boolean move(int index) {
		int size = tracks.size();
		// Lists of one or no track take the sequential path below.
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			// Any track but the current one
			index = random.nextInt(isValidIndex(currentIndex) ? size - 1 : size);
			if (isValidIndex(currentIndex) && index >= currentIndex) {
				index++;
			}
		}
		else if (!isValidIndex(index)) {
			if (repeatMode != RepeatMode.ALL_TRACKS || size == 0) {
				return false;
			}
			// Past the end wraps to 0 and before the start to size - 1; previous from 0 in a
			// 4-track list lands on 3.
			index = index < 0 ? size - 1 : 0;
		}
		currentIndex = index;
		return true;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}
}
