/*
 * Fetches a live stream server's status page on an AsyncTask worker and turns its single
 * comma-separated line into a LoadedTrack. doInBackground points the stream URL at /7.html on the
 * same host and port, reads the whole body and hands it to parse. The outcome code tells the
 * callback why no track came back.
 */
package com.mivorio.dev516441.app495156;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Reads the status page /7.html of a live stream's server into a LoadedTrack. The page body is
 * one line "current,status,peak,max,unique,bitrate,songtitle"; the song title may hold commas.
 * The callback hears on the worker thread: the track, or onError(url, code) and then
 * LoadedTrack.empty() so that the screen's progress dialog closes. A cancelled task says nothing.
 */
final class HtmlFetchTask extends MetadataTask<String, LoadedTrack> {

	private final TrackCallback callback;

	HtmlFetchTask(TrackCallback callback) {
		this.callback = callback;
	}

	@Override
	protected LoadedTrack doInBackground(String... uris) {
		String uri = uris[0];
		LoadedTrack track = null;
		int code = -1;
		try {
			URL stream = new URL(uri);
			// Only the protocol, host and port of the stream URL are kept, and a port of -1 (none
			// given) makes URL use the protocol's default.
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
					stream.getPort(), "/7.html").openConnection();
			// Without a browser's agent such servers answer with the audio stream itself.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 Mobile Safari/537.36");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuilder page = new StringBuilder();
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						page.append(line);
					}
					track = parse(page.toString());
					// Set even when parse returns null, so -3 marks a 200 response whose body was
					// not a valid status line; -1 stays for any other response code.
					code = -3;
				}
			}
			finally {
				connection.disconnect();
			}
		}
		catch (SocketTimeoutException e) {
			code = -1;
		}
		catch (InterruptedIOException e) {
			code = -2;
		}
		catch (IOException e) {
			code = -1;
		}
		if (!isCancelled()) {
			if (track == null) {
				callback.onError(uri, code);
				track = LoadedTrack.empty();
			}
			callback.onTrackLoaded(track);
		}
		return track;
	}

	/** The status line without its tags, or null when it does not hold the seven fields. */
	private static LoadedTrack parse(String page) {
		// Tags are stripped before a split limited to 7 parts, so commas stay in the title:
		// "5,1,9,100,4,128,A, B" gives the title "A, B".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			return new LoadedTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
}
