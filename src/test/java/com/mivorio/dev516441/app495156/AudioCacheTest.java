/*
 * Drives the cache service end to end under Robolectric. A local HTTP server, started once per
 * class, supplies the files. Each test builds a fresh AudioCacheService and waits for its index
 * loader, then sends action intents and checks states, files on disk and the broadcast actions
 * recorded on the application. Helper IntentServices that the cache starts do not run by
 * themselves: start() takes the next recorded service start, checks its class and builds it, and
 * finish() drains its worker looper and then the main looper, in that order, so receivers see the
 * results.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** AudioCacheService with its FileDownloader, AudioCacheSaver and AudioCacheLoader, against the stub radio server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Package prefix shared by the app's actions and extras; broadcasts() strips it so assertions
	 * read like "AudioCache.broadcast.DELETED".
	 */
	private static final String P = "com.mivorio.dev516441.app495156.";
	/**
	 * Started on port 0 so the system picks a free port; base is built from that port and ends in
	 * a slash, so tests append paths to it.
	 */
	private static HttpServer server;
	private static String base;
	private Application app;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@BeforeClass
	public static void startServer() throws Exception {
		server = RadioStubServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		// Set before startCache, so the service is created while external storage reports as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs AsyncTask work inline on the calling thread, so any AsyncTask started by the code
		// under test has finished when its call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		startCache();
	}

	/** Creates the service and loads its index, as a screen's cache connection does. */
	private void startCache() {
		controller = Robolectric.buildService(AudioCacheService.class).create();
		cache = controller.get();
		// loadCache records a start of AudioCacheLoader; start() builds that service from the
		// recorded intent and finish() runs it, so the index is loaded before a test body begins.
		cache.loadCache("Radio116598_cache.dat");
		finish(start(AudioCacheLoader.class));
	}

	/** Creates the IntentService the app asked for with the recorded intent; its work is queued. */
	private <T extends IntentService> ServiceController<T> start(Class<T> type) {
		// Consumes the oldest recorded service start; if there is none, the null makes the next
		// line throw, so each call must match a start the app really made.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// startCommand hands the intent to the IntentService, which queues it on its worker looper
		// rather than running it here.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Lets the IntentService work off its queue, then delivers the broadcasts to the receivers. */
	private void finish(ServiceController<?> sc) {
		// IntentService keeps its worker looper in the private mServiceLooper field; idling it
		// runs every queued intent.
		shadowOf((Looper) ReflectionHelpers.getField(sc.get(), "mServiceLooper")).idle();
		// Broadcasts sent by the worker are delivered on the main looper, so the main looper is
		// idled second.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action, String uri) {
		// Every command goes to the same service instance through withIntent, so the cache's
		// in-memory state carries across sends within a test.
		controller.withIntent(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 1);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// Each entry is the action without the prefix, plus "=STATUS" when the status extra is
		// present, e.g. "AudioCache.broadcast.STATUS_CHANGE=DOWNLOADED"; the list holds every
		// broadcast since the test began, so contains() checks only that one was sent.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction().replace(P, "") + (i.hasExtra(P + "extra.STATUS") ? "=" + i.getStringExtra(P + "extra.STATUS") : ""));
		return actions;
	}

	private String download(String uri) {
		send("DOWNLOAD", uri);
		finish(start(FileDownloader.class));
		// Returns the path the cache reports for the uri after the downloader has run, whether or
		// not a file ended up there.
		return cache.getPath(uri);
	}

	@Test
	public void downloadStoresFileThenDeleteRemovesIt() {
		String uri = base + "Radio116598/programme.mp3";
		File file = new File(download(uri));
		// The stored file must be exactly 16 * 1024 = 16384 bytes, the full body expected for this
		// path.
		assertEquals(16 * 1024, file.length());
		assertEquals(CacheState.DOWNLOADED, cache.getState(uri));
		assertTrue(cache.getItem(uri).isCompleted());
		assertTrue(broadcasts().contains("AudioCache.broadcast.STATUS_CHANGE=DOWNLOADED"));
		assertTrue(broadcasts().contains("AudioCache.broadcast.DOWNLOADED"));

		// A second download of a cached uri is answered from the cache: an ALREADY_IN_CACHE
		// broadcast and no new FileDownloader start.
		send("DOWNLOAD", uri);
		assertTrue(broadcasts().contains("AudioCache.broadcast.ALREADY_IN_CACHE"));
		assertNull(shadowOf(app).getNextStartedService());

		send("DELETE", uri);
		// Idles the main looper before checking, so whatever the delete posted there has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// After a delete the uri reports READY, not NONE.
		assertEquals(CacheState.READY, cache.getState(uri));
		assertTrue(broadcasts().contains("AudioCache.broadcast.DELETED"));
	}

	@Test
	public void htmlIsRefused() {
		String uri = base + "7.html";
		// An .html reply must end in ERROR, with neither the final file nor its .tmp partner left
		// on disk.
		String path = download(uri);
		assertEquals(CacheState.ERROR, cache.getState(uri));
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".tmp").exists());
		assertTrue(broadcasts().contains("AudioCache.broadcast.ERROR"));
	}

	@Test
	public void cancelStopsRunningDownload() throws Exception {
		String uri = base + "Radio116598/live1";
		send("DOWNLOAD", uri);
		ServiceController<FileDownloader> downloader = start(FileDownloader.class);
		// The worker runs on its own thread here, so the test waits in real time, up to 500 tries
		// of 20 ms (about 10 s), until DOWNLOADING has been broadcast.
		for (int i = 0; i < 500 && !broadcasts().contains("FileDownloader.broadcast.DOWNLOADING"); i++)
			Thread.sleep(20);
		// Delivers the DOWNLOADING broadcast on the main looper before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.DOWNLOADING, cache.getState(uri));

		// cancelDownload records a new FileDownloader start; that intent goes to the running
		// downloader instance with start id 2 instead of a new service.
		cache.cancelDownload(uri);
		downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		finish(downloader);
		assertEquals(CacheState.CANCELLED, cache.getState(uri));
		// A cancelled download leaves no .tmp file behind.
		assertFalse(new File(cache.getPath(uri) + ".tmp").exists());
	}

	@Test
	public void indexSavedOnStopIsLoadedOnNextStart() {
		String uri = base + "Radio116598/programme.mp3";
		String path = download(uri);
		// Destroying the cache service records a start of AudioCacheSaver, which must run before
		// the next startCache reads the index back.
		controller.destroy();
		finish(start(AudioCacheSaver.class));
		assertTrue(broadcasts().contains("AudioCacheSaver.broadcast.SAVED"));

		// A new service instance finds the uri cached at the same path, so the path is part of
		// what is saved.
		startCache();
		assertTrue(cache.isCached(uri));
		assertEquals(path, cache.getPath(uri));
	}

	@Test
	public void mapParcelRoundTripAndUnknownUris() {
		// For unknown uris, the map returns the shared CacheItem.empty() instance, state NONE and
		// an empty path, not null.
		AudioCacheMap map = new AudioCacheMap();
		assertSame(CacheItem.empty(), map.getItem("u"));
		assertEquals(CacheState.NONE, map.getState("u"));
		assertEquals("", map.getPath("u"));
		assertFalse(map.hasItem("u") || map.isCached("u"));

		map.setPath("u", "/x.mp3");
		map.setCompleted("u", true);
		map.setState("u", CacheState.DOWNLOADED);
		// The parcel is rewound to position 0 after writing, because CREATOR reads from the
		// current position.
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertTrue(copy.isCached("u"));
		assertEquals("/x.mp3", copy.getPath("u"));
		assertEquals(CacheState.DOWNLOADED, copy.getState("u"));
	}
}
