/*
 * Runs SetRingtoneService on one intent per test and judges it by the last broadcast it sent. An
 * asset present in the station folder becomes the default notification sound, and a missing one
 * yields the ERROR action.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Common prefix of the service's intent extras and broadcast action names.
	 */
	static final String P = "com.mivorio.dev516441.app495156.SetRingtoneService.";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void setsAssetAsNotificationSound() {
		assertEquals(P + "RINGTONE_SET", run("silence.wav"));
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		Cursor row = app.getContentResolver().query(sound,
				new String[] { MediaStore.Audio.Media.IS_NOTIFICATION }, null, null, null);
		// The default notification URI must point at a media row whose IS_NOTIFICATION column is
		// 1.
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
	}

	@Test
	public void missingItemBroadcastsError() {
		assertEquals(P + "ERROR", run("missing.wav"));
	}

	private String run(String asset) {
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(P + "AUDIO_ITEM", new AudioItem(asset, "Silence", "", TrackType.ASSET))
				.putExtra(P + "AUDIO_FOLDER", "Radio116598/radio_playlist_495156_516441_116598")
				.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
		ServiceController<SetRingtoneService> sc = Robolectric.buildService(SetRingtoneService.class, intent);
		sc.create().startCommand(0, 1);
		// The service's own looper, read from its private mServiceLooper field, is idled so the
		// work queued for this start runs before the broadcasts are read.
		shadowOf((Looper) ReflectionHelpers.getField(sc.get(), "mServiceLooper")).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the outcome; if none was sent, get(-1) throws
		// IndexOutOfBoundsException.
		return sent.get(sent.size() - 1).getAction();
	}
}
