package com.mivorio.dev516441.app495156;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the radio stations' servers, whose addresses the app does not hold. One server on
 * localhost plays every station: /RadioNNNNNN.pls and .m3u list the station's two live streams,
 * /RadioNNNNNN/live1 and /live2 send endless audio bytes and count their listeners, /7.html is the
 * status line (current,status,peak,max,unique,bitrate,songtitle) computed from the open streams,
 * and /RadioNNNNNN/programme.mp3 is a finite audio file.
 * Run: java stubs/RadioStubServer.java [port]   (default 8765)
 */
public class RadioStubServer {

	static final int MAX_LISTENERS = 100;
	static final int BITRATE = 128;

	private static final AtomicInteger listeners = new AtomicInteger();
	private static final AtomicInteger peak = new AtomicInteger();
	private static final AtomicInteger served = new AtomicInteger();
	private static volatile String songTitle = "";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Radio stub server on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on the port (0 = any free port); the caller stops it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "radio-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", RadioStubServer::handle);
		server.start();
		return server;
	}

	/** Starts the server unless one already listens on the port; returns null in that case. */
	public static HttpServer startUnlessRunning(int port) throws IOException {
		try {
			return start(port);
		} catch (java.net.BindException running) {
			return null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://localhost:" + ex.getLocalAddress().getPort() + "/";
		String[] parts = path.substring(1).split("/");
		String station = parts[0].replaceAll("\\.(pls|m3u)$", "");
		try {
			if (path.equals("/7.html")) {
				// One status line serves every station here: its listener counts and song title
				// cover all stations' streams together, and the fifth field counts every stream
				// ever opened, where a station's own server would report only its own listeners.
				send(ex, "text/html", "<html><body>" + listeners.get() + ",1," + peak.get() + "," + MAX_LISTENERS
						+ "," + served.get() + "," + BITRATE + "," + songTitle + "</body></html>");
			} else if (path.endsWith(".pls") && parts.length == 1) {
				send(ex, "audio/x-scpls", "[playlist]\nNumberOfEntries=2\nFile1=" + base + station + "/live1\nTitle1="
						+ title(station, "live1") + "\nLength1=-1\nFile2=" + base + station + "/live2\nTitle2="
						+ title(station, "live2") + "\nLength2=-1\nVersion=2\n");
			} else if (path.endsWith(".m3u") && parts.length == 1) {
				send(ex, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + title(station, "live1") + "\n" + base + station
						+ "/live1\n#EXTINF:-1," + title(station, "live2") + "\n" + base + station + "/live2\n");
			} else if (parts.length == 2 && parts[1].matches("live[12]")) {
				stream(ex, title(station, parts[1]));
			} else if (parts.length == 2 && parts[1].equals("programme.mp3")) {
				byte[] body = new byte[16 * 1024];
				ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private static String title(String station, String stream) {
		return station.replace("Radio", "Radio ") + " " + stream.replace("live", "live ") + ", on air";
	}

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends audio bytes until the listener goes away; counts it while it listens. */
	private static void stream(HttpExchange ex, String title) throws IOException {
		peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
		served.incrementAndGet();
		songTitle = title;
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			byte[] chunk = new byte[1024];
			while (true) {
				out.write(chunk);
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException gone) {
			// the listener closed the connection
		} finally {
			listeners.decrementAndGet();
		}
	}
}
