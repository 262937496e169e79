/*
 * Checks PlaylistExpander against a local HTTP server on a free port. Entries typed PLAYLIST, .pls
 * and .m3u alike, are fetched and replaced by the streams they list; each stream keeps its own
 * title and takes the entry's description. Other entries stay as given, and a playlist that cannot
 * be fetched makes build() return null.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistExpanderTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = RadioStubServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void plsAndM3uEntriesBecomeTheirStreams() {
		// The four arrays run in parallel: index i of each describes one entry, and its type
		// decides whether the uri is fetched.
		Playlist p = new PlaylistExpander("id", "folder")
				.addTracks(new String[] { base + "Radio116598.pls", "silence.wav", base + "Radio116599.m3u" },
						new String[] { "Live", "Jingle", "Other" }, new String[] { "d1", "d2", "d3" },
						new String[] { "PLAYLIST", "ASSET", "PLAYLIST" })
				.build();
		List<String> rows = new ArrayList<String>();
		for (AudioItem item : p.getTracks()) {
			// The server base is cut from each uri, so the expected rows do not depend on the
			// port.
			rows.add(item.getUri().replace(base, "") + "|" + item.getTitle() + "|" + item.getDescription() + "|" + item.getType());
		}
		assertEquals("[Radio116598/live1|Radio 116598 live 1, on air|d1|STREAM, "
				+ "Radio116598/live2|Radio 116598 live 2, on air|d1|STREAM, silence.wav|Jingle|d2|ASSET, "
				+ "Radio116599/live1|Radio 116599 live 1, on air|d3|STREAM, "
				+ "Radio116599/live2|Radio 116599 live 2, on air|d3|STREAM]", rows.toString());
	}

	@Test
	public void aPlaylistThatCannotBeFetchedFailsTheBuild() {
		PlaylistExpander expander = new PlaylistExpander("id", "folder")
				.addTracks(new String[] { base + "missing/x.pls" }, new String[] { "t" }, new String[] { "d" }, new String[] { "PLAYLIST" });
		// One playlist that cannot be fetched fails the whole build instead of being skipped.
		assertNull(expander.build());
	}
}
