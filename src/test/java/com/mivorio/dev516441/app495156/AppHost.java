/*
 * Test host that plays the Android system's role. It binds AudioService, delivers started
 * services, and drains the main looper and background tasks until nothing is left to run.
 */
package com.mivorio.dev516441.app495156;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android host's part under Robolectric, which only records startService and bindService:
 * creates the services the app starts or binds and hands them the intents or the binder, runs the
 * app's background tasks, idles the loopers, and gives the shadow MediaPlayer a media-info provider
 * (every source plays for ten minutes) so that playback runs. Used by the tests and the console.
 */
public class AppHost {

	/**
	 * The Robolectric application that records startService and bindService calls.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Long-running services, created once per class and reused for later start commands.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> bound = new HashMap<>();
	/**
	 * All AsyncTasks run on this paused executor. They only run when settle calls runAll.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Incremented for each delivered start command, so each start gets a new id.
	 */
	private int startId;

	public AppHost() {
		// Every media source reports 600000 ms (ten minutes) with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowPausedAsyncTask.overrideExecutor(background);
		ServiceController<AudioService> player = Robolectric.buildService(AudioService.class).create();
		bound.put(AudioService.class, player);
		// The app binds AudioService alone (its cache connections are never bound).
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				player.get().onBind(new Intent(app, AudioService.class)));
	}

	/** The running instance of a long-running service (AudioService is created with the host, as a bind would). */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		// Throws NullPointerException for a service class that has been neither bound nor started.
		return (T) bound.get(type).get();
	}

	/** Runs everything the app has asked for until nothing is left: loopers, tasks, started services. */
	public void settle() {
		// At most 100 rounds. A round that idled the looper but found no tasks and no started
		// services ends the loop early.
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = background.runAll() > 0;
			// Each delivered intent marks the round busy, because the service may have posted more
			// work.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
				deliver(intent);
			}
			if (!busy) {
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(Intent intent) {
		Class<? extends Service> type;
		try {
			// The started intent must name an explicit component class, otherwise getComponent()
			// is null.
			type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// A new IntentService is built for each intent. Its own looper is idled so onHandleIntent
		// runs, and then it is destroyed.
		if (IntentService.class.isAssignableFrom(type)) {
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
			controller.startCommand(0, ++startId);
			shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
			controller.destroy();
		} else {
			// Other services are created on first start and kept, so later intents reach the same
			// instance.
			if (!bound.containsKey(type)) {
				bound.put(type, Robolectric.buildService(type).create());
			}
			bound.get(type).withIntent(intent).startCommand(0, ++startId);
		}
	}
}
