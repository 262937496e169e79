/*
 * Tests Radio116598_PlaylistManager by building it as a service with a LOAD, EXPAND or CANCEL
 * intent, draining its worker looper and reading the broadcasts recorded after a noted count. The
 * playlist file lives in the app's private files directory. The station's arrays point at port
 * 8765, so a server there is started once per class, or the one already on that port is used. The
 * current playlist and status are held statically by the manager class, so a test sets or clears
 * the current playlist before the run that depends on it.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The playlist manager's jobs through Radio116598_PlaylistManager; the other 21 share its logic. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	private static final String P = "com.mivorio.dev516441.app495156.";
	/**
	 * Actions and broadcasts carry the station's name, while extras use the shared PlaylistManager
	 * prefix.
	 */
	private static final String ACTION = P + "Radio116598.PlaylistManager.action.";
	private static final String BROADCAST = P + "Radio116598.PlaylistManager.broadcast.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	private static final String FILE = "Radio116598_playlist.json";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000, used as the LOAD age limit.
	 */
	private static final long DAY = 86400000L;

	private static HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The station arrays name http://localhost:8765/; a stub server already there serves the same. */
	@BeforeClass
	public static void startServer() throws Exception {
		try {
			// A BindException means port 8765 is already taken; server then stays null, so
			// stopServer leaves that server running.
			server = RadioStubServer.start(8765);
		}
		catch (BindException alreadyRunning) {
			server = null;
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private ServiceController<Radio116598_PlaylistManager> start(Intent intent) {
		ServiceController<Radio116598_PlaylistManager> sc = Robolectric.buildService(Radio116598_PlaylistManager.class, intent);
		// create() then startCommand queues the intent on the IntentService worker; it runs only
		// when finish() idles that looper.
		sc.create().startCommand(0, 1);
		return sc;
	}

	/** Waits for the manager's worker and returns what it broadcast since `before`. */
	private List<Intent> finish(ServiceController<Radio116598_PlaylistManager> sc, int before) {
		// The worker looper is read from IntentService's private mServiceLooper field.
		shadowOf((Looper) ReflectionHelpers.getField(sc.get(), "mServiceLooper")).idle();
		// The list from index before to the end is copied, so broadcasts recorded later do not
		// change the result.
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		return new ArrayList<Intent>(all.subList(before, all.size()));
	}

	private List<Intent> run(Intent intent) {
		// Counting first makes each run return only the broadcasts it caused, even after earlier
		// runs in the same test.
		int before = shadowOf(app).getBroadcastIntents().size();
		return finish(start(intent), before);
	}

	private static Intent load(long maxAge) {
		// MAX_AGE_MILLISECS is the age limit checked against the timestamp stored in the file.
		return new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	private static Intent expand(Playlist shell) {
		// The shell is set as the manager's current playlist before the EXPAND intent is built;
		// the resource ids name the station's arrays, and SAVE_AFTER_EXPANDING makes a
		// PLAYLIST_SAVED follow PLAYLIST_EXPANDED.
		Radio116598_PlaylistManager.setCurrentPlaylist(shell);
		return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Radio116598_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio116598_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio116598_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio116598_track_types)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** A shell whose only entry is a playlist at the given address. */
	private static Playlist shellWith(String playlistUri) {
		return new Playlist("id", "name", Collections.singletonList(new AudioItem(playlistUri, "t", "d", TrackType.PLAYLIST)));
	}

	private static String rows(Playlist playlist) {
		List<String> rows = new ArrayList<String>();
		for (AudioItem item : playlist.getTracks()) {
			rows.add(item.getUri() + "|" + item.getTitle() + "|" + item.getDescription() + "|" + item.getType());
		}
		// The playlist id comes first, then each track as uri|title|description|type.
		return playlist.getId() + " " + rows;
	}

	private void writeFile(long timestamp) throws Exception {
		OutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE);
		// A minimal saved playlist with no tracks and the given timestamp, which is all the age
		// check needs.
		out.write(("{\"id\":\"x\",\"name\":\"x\",\"timestamp\":" + timestamp + ",\"tracks\":[]}").getBytes("UTF-8"));
		out.close();
	}

	private static void assertBroadcast(String action, PlaylistStatus status, Intent intent) {
		assertEquals(BROADCAST + action, intent.getAction());
		assertEquals(status.name(), intent.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void loadOfAMissingFileIsNotFound() {
		List<Intent> sent = run(load(DAY));
		assertEquals(1, sent.size());
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND, sent.get(0));
	}

	@Test
	public void expandFetchesThePlsAndSavesWhatALaterLoadReturns() {
		// The name given to the shell becomes the expanded playlist's id, as the expected rows
		// show.
		Playlist shell = new PlaylistExpander(app).setName("Radio116598/radio_playlist_495156_516441_116598").build();
		List<Intent> sent = run(expand(shell));
		// PLAYLIST_EXPANDED is broadcast before PLAYLIST_SAVED.
		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(0).getAction());
		assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(1).getAction());
		assertEquals(PlaylistStatus.SAVED, Radio116598_PlaylistManager.getStatus(app));
		assertTrue(new File(app.getFilesDir(), FILE).exists());
		String expanded = rows(Radio116598_PlaylistManager.getCurrentPlaylist());
		assertEquals("Radio116598/radio_playlist_495156_516441_116598 ["
				+ "http://localhost:8765/Radio116598/live1|Radio 116598 live 1, on air|Live streams of Radio 116598|STREAM, "
				+ "http://localhost:8765/Radio116598/live2|Radio 116598 live 2, on air|Live streams of Radio 116598|STREAM, "
				+ "http://localhost:8765/Radio116598/programme.mp3|Radio 116598 programme|Latest programme of Radio 116598|FILE, "
				+ "silence.wav|Radio 116598 jingle|Station jingle of Radio 116598|ASSET]", expanded);

		// With the current playlist cleared, a matching result can only come from LOAD reading the
		// file back.
		Radio116598_PlaylistManager.setCurrentPlaylist(null);
		sent = run(load(DAY));
		assertEquals(BROADCAST + "PLAYLIST_LOADED", sent.get(0).getAction());
		// A file saved moments ago is well within DAY, so its status is FRESH.
		assertEquals(PlaylistStatus.FRESH, Radio116598_PlaylistManager.getStatus(app));
		assertEquals(expanded, rows(Radio116598_PlaylistManager.getCurrentPlaylist()));
	}

	@Test
	public void maxAgeRule() throws Exception {
		// A timestamp of 1 ms is far more than a day old, so LOAD reports STALE.
		writeFile(1L);
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, run(load(DAY)).get(0));
		assertEquals(BROADCAST + "PLAYLIST_LOADED", run(load(0L)).get(0).getAction());   // 0 skips the check
		writeFile(System.currentTimeMillis() + DAY);                                        // ahead of the clock
		// A future timestamp also counts as STALE, so the age must be zero or more as well as
		// within the limit.
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, run(load(DAY)).get(0));
	}

	@Test
	public void unreachableServerEndsInErrorExpanding() throws Exception {
		// Binding port 0 and closing the socket at once leaves a port that is very likely free, so
		// a connection to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		List<Intent> sent = run(expand(shellWith("http://localhost:" + closed.getLocalPort() + "/Radio116598.pls")));
		assertEquals(1, sent.size());
		assertBroadcast("ERROR", PlaylistStatus.ERROR_EXPANDING, sent.get(0));
		// The error names the playlist by the shell's id.
		assertEquals("id", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
	}

	@Test
	public void cancelMarksARunningExpandCancelled() throws Exception {
		int before = shadowOf(app).getBroadcastIntents().size();
		ServiceController<Radio116598_PlaylistManager> sc;
		// A bare ServerSocket that accepts the connection but does not answer holds the expander
		// mid-fetch while CANCEL arrives.
		ServerSocket slow = new ServerSocket(0);
		try {
			sc = start(expand(shellWith("http://localhost:" + slow.getLocalPort() + "/Radio116598.pls")));
			Socket request = slow.accept();                 // the expander now waits for its playlist
			// CANCEL goes to the same instance's onStartCommand while the worker is still waiting
			// on the connection.
			sc.get().onStartCommand(new Intent(ACTION + "CANCEL"), 0, 2);
			BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
			// Reads request lines up to the blank line that ends the headers.
			while (in.readLine().length() > 0) {
				// read the request
			}
			// A 200 reply with an empty body ends the fetch, so the worker can finish; its last
			// broadcast must then report the cancel.
			request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes("UTF-8"));
			request.close();
		}
		finally {
			slow.close();
		}
		List<Intent> sent = finish(sc, before);
		// Only the last broadcast is checked, because others may come before it.
		assertBroadcast("ERROR", PlaylistStatus.CANCELLED_EXPANDING, sent.get(sent.size() - 1));
	}

	@Test
	public void cancelBeforeExpandReportsTheCancelOnly() {
		int before = shadowOf(app).getBroadcastIntents().size();
		ServiceController<Radio116598_PlaylistManager> sc = Robolectric.buildService(Radio116598_PlaylistManager.class,
				expand(shellWith("http://localhost:8765/Radio116598.pls"))).create();
		// Here CANCEL reaches the service before the EXPAND start is queued, so the run must
		// produce only the cancel broadcast, with no fetch result or save.
		sc.get().onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
		sc.startCommand(0, 2);
		List<Intent> sent = finish(sc, before);
		assertEquals(1, sent.size());
		assertBroadcast("ERROR", PlaylistStatus.CANCELLED_EXPANDING, sent.get(0));
		// The status held by the manager also reads CANCELLED_EXPANDING.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio116598_PlaylistManager.getStatus(app));
	}
}
