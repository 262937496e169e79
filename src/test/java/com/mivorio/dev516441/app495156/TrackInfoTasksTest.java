/*
 * Runs the two track-info tasks and records what their callbacks receive, in order, in calls.
 * HtmlFetchTask reads a station's status from the local radio server, and on failure reports an
 * error code followed by the shared empty track. AssetFetchTask reads tags through Robolectric's
 * metadata shadow.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

	final List<Object> calls = new ArrayList<>();
	/**
	 * Success stores the LoadedTrack and an error stores only the int code, so each test can
	 * assert the exact sequence.
	 */
	final TrackCallback callback = new TrackCallback() {
		public void onTrackLoaded(LoadedTrack track) {
			calls.add(track);
		}

		public void onError(String url, int code) {
			calls.add(code);
		}
	};

	@Test
	public void readsStatusPageOfRunningStation() throws Exception {
		HttpServer stub = RadioStubServer.start(0);
		String live = "http://localhost:" + stub.getAddress().getPort() + "/Radio116598/live1";
		// Opening a live stream and reading one byte ensures the server has counted this listener
		// and set the song title before the status is fetched.
		InputStream listener = new URL(live).openStream();
		listener.read();
		new HtmlFetchTask(callback).execute(live).get();
		listener.close();
		stub.stop(0);

		LoadedTrack track = (LoadedTrack) calls.get(0);
		assertEquals(1, calls.size());
		// The stub's counters are static and shared by every server in the JVM, so listener counts
		// are checked as ranges, not exact numbers.
		assertTrue(track.getCurrentListeners() >= 1 && track.getPeakListeners() >= track.getCurrentListeners());
		assertEquals(1, track.getStatus());
		assertEquals(100, track.getMaxListeners());
		assertEquals(128, track.getBitrate());
		// The title comes from the last stream opened: Radio116598 and live1, with a space
		// inserted after Radio and after live.
		assertEquals("Radio 116598 live 1, on air", track.getSongTitle());
	}

	@Test
	public void failuresReportTheCodeThenTheEmptyTrack() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The port was freed by closing the socket, so the connection fails; that failure must be
		// reported as -1.
		new HtmlFetchTask(callback).execute("http://localhost:" + closed.getLocalPort() + "/live").get();

		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/7.html", (HttpExchange ex) -> {
			byte[] page = "<html><body>Not a status page</body></html>".getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		other.start();
		new HtmlFetchTask(callback).execute("http://localhost:" + other.getAddress().getPort() + "/live").get();
		other.stop(0);

		assertEquals(4, calls.size());
		assertEquals(-1, calls.get(0));
		assertSame(LoadedTrack.empty(), calls.get(1));
		assertEquals(-3, calls.get(2));
		assertSame(LoadedTrack.empty(), calls.get(3));
	}

	@Test
	public void readsAssetTags() throws Exception {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Radio116598/radio_playlist_495156_516441_116598/silence.wav");
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// Tags are keyed by a data source made from the same descriptor, offset and length the
		// task receives, so the shadow retriever returns them to it.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Quiet");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hush");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

		new AssetFetchTask(new TrackInfoListener() {
			public void onInfoResult(TrackInfo info) {
				calls.add(info);
			}
		}).execute(afd).get();
		// get only waits for the background work; the result reaches the listener once the main
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		TrackInfo info = (TrackInfo) calls.get(0);
		assertEquals("The Quiet", info.getArtist());
		assertEquals("Hush", info.getAlbum());
		assertEquals("1999", info.getYear());
	}
}
