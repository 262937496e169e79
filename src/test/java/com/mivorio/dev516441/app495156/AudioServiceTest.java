/*
 * Tests AudioService by calling onStartCommand directly with play, pause, stop, next and previous
 * intents. After each command the main looper's clock is advanced, which makes the shadow
 * MediaPlayer prepare, play and complete. All tests share one MediaInfo lasting 1000 ms, so a
 * track ends after exactly one second of idled time, and each test starts with a fresh three-track
 * playlist A, B, C. Results come from the service's getters, the playlist's index and state, and
 * the extras of broadcasts recorded on the application.
 */
package com.mivorio.dev516441.app495156;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AudioService driven by its intents; the shadow MediaPlayer plays every source for one second. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "com.mivorio.dev516441.app495156.";
	/**
	 * MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay, so preparing completes
	 * on the first idle.
	 */
	private final MediaInfo info = new MediaInfo(1000, 0);
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every data source gets this same info object, so an error scheduled on it in one test
		// applies to whatever the service plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> info);
		service = Robolectric.buildService(AudioService.class).create().get();
		playlist = new Playlist("p", "", asList(track("A"), track("B"), track("C")));
		service.setPlaylist(playlist);
	}

	private static AudioItem track(String title) {
		// The shadow player only looks up media info for the source, so nothing connects to this
		// address during these tests.
		return new AudioItem("http://localhost:8765/" + title, title, "", TrackType.FILE);
	}

	/** Starts the service with action (index -1: no index) and lets the player run for ms. */
	private void command(String action, int index, long ms) {
		Intent intent = new Intent(action);
		// With -1 no index extra is sent, and the service acts on its own current track; this is
		// how play resumes after pause.
		if (index != -1) {
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		}
		// onStartCommand is called on the created service itself, without a controller.
		service.onStartCommand(intent, 0, 1);
		run(ms);
	}

	private static void run(long ms) {
		// idleFor advances the paused main looper's clock by ms and runs what falls due, which is
		// how playback time passes for the shadow player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The extra of each broadcast.NAME sent so far (CATEGORY_DEFAULT only). */
	private static List<String> sent(String name, String extra) {
		List<String> values = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Broadcasts of the same action without CATEGORY_DEFAULT are left out.
			if (intent.getAction().equals(P + "broadcast." + name) && intent.hasCategory(Intent.CATEGORY_DEFAULT)) {
				values.add(intent.getStringExtra(P + "extra." + extra));
			}
		}
		return values;
	}

	@Test
	public void bindingReturnsTheService() {
		assertSame(service, ((ServiceBinder) service.onBind(new Intent(P + "audio.action.START"))).getService());
	}

	@Test
	public void playOfIndexOnePreparesThenPlaysWithTheTitle() {
		assertEquals(service.getString(R.string.no_track), service.getNowPlayingText());
		// Index 3 is past the end of the three-track list (0 to 2), so no state change is
		// broadcast.
		command(service.getPlayAction(), 3, 0);
		assertTrue("an index outside the playlist does nothing", sent("STATE_CHANGED", "STATE").isEmpty());

		// With no preparation delay, idling for zero ms still runs both the prepare and its
		// completion, so Preparing and Playing both appear, in that order.
		command(service.getPlayAction(), 1, 0);
		assertEquals(asList("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
		assertEquals(asList("B"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
		assertEquals(1, sent("TRACK_CHANGED", "STATE").size());
		assertEquals("B", service.getNowPlayingText());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertTrue(service.isPlaying() && service.isStreaming());
	}

	@Test
	public void pauseResumeAndStop() {
		// After 400 ms of play, a pause and 300 ms more, the position is still 400, because paused
		// time does not advance it.
		command(service.getPlayAction(), 0, 400);
		command(service.getPauseAction(), -1, 300);
		assertTrue(service.isPaused());
		assertEquals(400, service.getPosition());
		command(service.getPlayAction(), -1, 0);
		assertEquals(PlayerState.Playing, service.getState());
		command(service.getStopAction(), -1, 0);
		assertTrue(service.isStopped());
		// -1 is the position reported once stopped.
		assertEquals(-1, service.getPosition());
		assertEquals(asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), sent("STATE_CHANGED", "STATE"));
	}

	@Test
	public void nextAndPrevious() {
		command(service.getPlayAction(), 0, 0);
		command(service.getNextAction(), -1, 0);
		assertEquals("B", service.getNowPlayingText());
		assertEquals(PlayerState.Playing, service.getState());
		command(service.getPreviousAction(), -1, 0);
		assertEquals("A", service.getNowPlayingText());
		assertEquals(asList("A", "B", "A"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
	}

	@Test
	public void trackEndFollowsTheRepeatMode() {
		// With repeat off, starting B (index 1) and running 1000 ms reaches B's end and moves on
		// to C; another 1000 ms ends C, the last track, and playback stops.
		command(service.getPlayAction(), 1, 1000);
		assertEquals("OFF: the next track", "C", service.getNowPlayingText());
		run(1000);
		assertTrue("OFF: the end of the list stops", service.isStopped());

		// ALL_TRACKS: the end of C (index 2) wraps around to index 0 and keeps playing.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		command(service.getPlayAction(), 2, 1000);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());

		// ONE_TRACK: the end of B plays B again, so the index stays 1.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		command(service.getPlayAction(), 1, 1000);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void playerErrorBroadcastsErrorAndStops() {
		// The error fires 100 ms into playback, so running 200 ms reaches it.
		info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		command(service.getPlayAction(), 0, 200);
		assertEquals(asList("Preparing", "Playing", "Stopped"), sent("STATE_CHANGED", "STATE"));
		assertNotNull(sent("ERROR", "ERROR_MESSAGE").get(0));
	}

	@Test
	public void assetPlaysThroughItsFileDescriptor() {
		// Only a file descriptor source is known to the player: a URI source would throw.
		DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor");
		// The provider gives media info only for the descriptor source and null for any other.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource("descriptor")) ? info : null);
		service.setPlaylist(new Playlist("a", "Radio116598/radio_playlist_495156_516441_116598",
				asList(new AudioItem("silence.wav", "Silence", "", TrackType.ASSET))));
		command(service.getPlayAction(), 0, 0);
		assertEquals(PlayerState.Playing, service.getState());
		// An ASSET track does not count as streaming, unlike the FILE tracks in the other tests.
		assertFalse(service.isStreaming());
	}
}
