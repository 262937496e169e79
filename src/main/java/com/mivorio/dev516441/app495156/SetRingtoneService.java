/*
 * Background service that copies an audio item into MediaStore and makes the copy the default
 * sound of the requested kind. It opens the source, inserts a row with the matching flags and
 * folder, copies the bytes into it, and then sets the default. It always ends with exactly one
 * broadcast that reports success or error.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets an item as the default ringtone, notification or alarm sound. The intent carries the item
 * (AUDIO_ITEM), the playlist's asset folder (AUDIO_FOLDER) and a RingtoneManager type
 * (RINGTONE_TYPE). The item (an asset under the folder, a local file or a URL) is added to
 * MediaStore with the matching flag, which keeps it in the shared ringtones, notifications or alarms
 * folder of external storage, and made the default. Broadcasts RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Every extra name and broadcast action is this prefix plus a suffix, for example PREFIX +
	 * "ERROR".
	 */
	private static final String PREFIX = "com.mivorio.dev516441.app495156.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String result = PREFIX + "RINGTONE_SET";
		try {
			AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
			String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
			// An intent without a type extra is treated as a ringtone.
			int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
			String uri = item.getUri();

			InputStream in;
			// Example: folder "songs" and uri "a.mp3" open the asset "songs/a.mp3". With a null or
			// empty folder, only "a.mp3" is opened.
			if (item.isAsset()) {
				in = getAssets().open(folder == null || "".equals(folder) ? uri : folder + "/" + uri);
			}
			else if (uri.contains("://")) {
				in = new URL(uri).openStream();
			}
			else {
				in = new FileInputStream(uri);
			}
			String name = uri.substring(uri.lastIndexOf('/') + 1);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is guessed from the file extension alone and can be null if the
			// extension is unknown.
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			// Any type other than ringtone or notification is filed under Alarms.
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			// MediaStore places the copy in the shared ringtones, notifications or alarms folder.
			Uri row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = getContentResolver().openOutputStream(row);
			try {
				// Copies in 8 KB chunks until read returns -1. n is the number of bytes actually
				// read, so short reads are written correctly.
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			}
			finally {
				in.close();
				out.close();
			}
			// The default is set only after the whole copy has succeeded.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
		}
		catch (Exception e) {
			// Any failure goes here, including a missing item, a failed open, or a null row. The
			// result is then the ERROR action.
			e.printStackTrace();
			result = PREFIX + "ERROR";
		}
		// Sent on both paths, so callers always get exactly one broadcast per intent.
		sendBroadcast(new Intent(result));
	}
}
