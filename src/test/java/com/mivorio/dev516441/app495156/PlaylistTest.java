/*
 * Checks how Playlist moves its cursor on small lists built by playlist(size). It covers where
 * next and previous go under each repeat mode and whether they report a move. It also checks that
 * shuffle always lands on a different track and, over many steps, reaches every one.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private static Playlist playlist(int size) {
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++) {
			tracks.add(new AudioItem("http://localhost:8765/t" + i, "t" + i, "", TrackType.FILE));
		}
		return new Playlist("id", "name", tracks);
	}

	@Test
	public void repeatModesDecideWhereTheCursorGoes() {
		Playlist p = playlist(3);
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		p.setCurrentIndex(2);
		assertFalse(p.next(AdvanceReason.TRACK_END));          // OFF stops at the end
		p.setCurrentIndex(0);
		// At index 0 with repeat off, previous reports false and leaves the cursor where it is.
		assertFalse(p.previous());
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// With ONE_TRACK, a track end replays index 0, while a manual next still steps on to 1.
		assertTrue(p.next(AdvanceReason.TRACK_END));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: from the last index, 2, a track end goes to 0, and previous
		// from 0 goes back to 2.
		assertTrue(p.next(AdvanceReason.TRACK_END));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void shuffleMovesToAnotherTrackAndReachesAll() {
		Playlist p = playlist(4);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.setCurrentIndex(0);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 200; i++) {
			int before = p.getCurrentIndex();
			// Even steps use next on a track end and odd steps use previous, so both directions
			// are held to the different-track rule.
			assertTrue(i % 2 == 0 ? p.next(AdvanceReason.TRACK_END) : p.previous());
			assertNotEquals(before, p.getCurrentIndex());
			seen.add(p.getCurrentIndex());
		}
		assertEquals(4, seen.size());
	}
}
