/*
 * Requests arrive through onStartCommand, which records a CANCEL at once, and run one by one in
 * onHandleIntent on a single worker. A download copies the response in 8192-byte chunks into the
 * temporary file and checks cancelUri before each read. A cancel therefore takes effect within one
 * buffer. Every outcome either deletes or renames the temporary file, then broadcasts through
 * result, which always adds FROM_URI so a receiver can match the reply to its request.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH on its worker thread, one request at a time. It asks with the
 * ACCEPT_HEADER, refuses responses of the UNACCEPTABLE_MIME_TYPES, and writes to TO_PATH + ".tmp",
 * renamed to TO_PATH once complete, so no partial file is left. Broadcasts DOWNLOADING, then
 * DOWNLOADED (with AUTOPLAY), CANCELLED or ERROR (with ERROR_MESSAGE).
 */
public class FileDownloader extends IntentService {
	/**
	 * Uri whose download is to stop. Set by CANCEL on the main thread while the worker runs, and
	 * cleared when the CANCEL request itself reaches the worker.
	 */
	private volatile String cancelUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Requests run serially, so CANCEL is taken here, before it is queued behind the download.
		if ("com.mivorio.dev516441.app495156.FileDownloader.action.CANCEL".equals(intent.getAction()))
			cancelUri = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
		// Every request, CANCEL included, is still queued, so the worker later reaches the CANCEL
		// and clears cancelUri.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("com.mivorio.dev516441.app495156.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			// The download this CANCEL targeted has already finished by now, so clearing lets
			// requests queued after it run normally.
			cancelUri = null;
			return;
		}
		final String uri = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
		final String path = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.TO_PATH");
		final File temp = new File(path + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			// Headers must be set before getContentType, which opens the connection.
			connection.setRequestProperty("Accept", intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ACCEPT_HEADER"));
			final String type = connection.getContentType();
			final ArrayList<String> refused = intent.getStringArrayListExtra("com.mivorio.dev516441.app495156.extra.UNACCEPTABLE_MIME_TYPES");
			// Only the media type is compared, so "audio/mpeg; charset=x" is checked as
			// audio/mpeg. A response without a Content-Type is never refused.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim()))
				throw new IOException("Unacceptable type " + type + " of " + uri);
			final InputStream in = connection.getInputStream();
			// DOWNLOADING goes out only after the response stream has opened, so a refused or
			// failing request goes straight to ERROR.
			sendBroadcast(result("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADING", uri)
					.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path));
			boolean cancelled = false;
			final OutputStream out = new FileOutputStream(temp);
			try {
				final byte[] buffer = new byte[8192];
				int count;
				// cancelled is recomputed before every read. Tracing a 20000-byte body: the loop
				// writes 8192, 8192 and 3616 bytes, then reads -1. A cancel seen at any of those
				// checks stops the loop before the next read.
				while (!(cancelled = uri.equals(cancelUri)) && (count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			} finally {
				out.close();
				// Both streams are closed, even when a write fails, before the outcome is decided.
				in.close();
			}
			if (cancelled) {
				// The partial temporary file is removed, and the final path is never created.
				temp.delete();
				sendBroadcast(result("com.mivorio.dev516441.app495156.FileDownloader.broadcast.CANCELLED", uri));
			} else if (temp.renameTo(new File(path)))
				sendBroadcast(result("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADED", uri)
						.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path)
						.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", intent.getBooleanExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false)));
			else
				throw new IOException("Cannot rename " + temp + " to " + path);
		} catch (IOException e) {
			// Covers connection, read, write and rename failures. A malformed FROM_URI also lands
			// here, since MalformedURLException is an IOException.
			temp.delete();
			sendBroadcast(result("com.mivorio.dev516441.app495156.FileDownloader.broadcast.ERROR", uri)
					.putExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE", e.toString()));
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static Intent result(String action, String uri) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
		return intent;
	}
}
