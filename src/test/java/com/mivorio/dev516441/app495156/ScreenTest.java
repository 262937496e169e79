/*
 * Runs one end-to-end scenario against each of the 22 station screen classes, as one parameterised
 * run per class named after it. Each run starts the local radio server on port 8765 unless one
 * already listens there, then builds the screen. After every click or menu call it runs
 * AppHost.settle before asserting on the list rows, the AudioService taken from the host, the
 * visible controls and the latest dialog.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each station screen, as its user meets it: it lists its station, plays a row, pauses, goes back a track, obeys
 * menu items (shuffle outlives a refresh), shows track info and turns while an asset's info is read.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ConsoleSession.ManagedDialogsShadow.class)
public class ScreenTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		List<Object[]> screens = new ArrayList<>();
		for (Class<?> screen : new Class<?>[] {
				Radio116597.class, Radio116598.class,
				Radio116599.class, Radio116600.class,
				Radio116601.class, Radio116602.class,
				Radio116603.class, Radio116604.class,
				Radio116605.class, Radio116606.class,
				Radio116607.class, Radio116608.class,
				Radio116609.class, Radio116610.class,
				Radio116611.class, Radio116612.class,
				Radio116613.class, Radio116614.class,
				Radio116615.class, Radio116616.class,
				Radio116617.class, Radio116618.class,
		}) {
			screens.add(new Object[] { screen.getSimpleName(), screen });
		}
		return screens;
	}

	private final Class<? extends SherlockListActivity> type;
	private HttpServer server;

	/**
	 * The name argument only feeds the {0} run name; the class is what gets built.
	 */
	public ScreenTest(String name, Class<? extends SherlockListActivity> type) {
		this.type = type;
	}

	@Before
	public void startRadio() throws Exception {
		// startUnlessRunning gives null when the port is taken, so a run may share a server
		// started outside and must not stop it.
		server = RadioStubServer.startUnlessRunning(8765);
	}

	@After
	public void stopRadio() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void listsPlaysStopsAndShowsTrackInfo() {
		AppHost host = new AppHost();
		ActivityController<? extends SherlockListActivity> controller = Robolectric.buildActivity(type).setup();
		SherlockListActivity screen = controller.get();
		host.settle();

		ListAdapter rows = screen.getListView().getAdapter();
		// Every station lists four rows; the later steps rely on row 1 being a stream and row 3 an
		// asset.
		assertEquals(4, rows.getCount());
		assertEquals(TrackType.STREAM, ((AudioItem) rows.getItem(1)).getType());
		assertEquals(TrackType.ASSET, ((AudioItem) rows.getItem(3)).getType());

		shadowOf(screen.getListView()).performItemClick(3);
		host.settle();
		AudioService player = host.service(AudioService.class);
		assertEquals(PlayerState.Playing, player.getState());
		assertEquals(((AudioItem) rows.getItem(3)).getTitle(), player.getNowPlayingText());
		// The title shown on screen must match the service's now-playing text, not just the row.
		assertEquals(player.getNowPlayingText(), ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

		screen.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlayerState.Paused, player.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// Previous from asset row 3 must land on row 2.
		screen.findViewById(R.id.prev).performClick();
		host.settle();
		assertEquals(((AudioItem) rows.getItem(2)).getTitle(), player.getNowPlayingText());

		// The options menu is built by hand into a MenuBuilder so its items can be passed straight
		// to onOptionsItemSelected.
		MenuBuilder options = new MenuBuilder(screen);
		assertTrue(screen.onCreateOptionsMenu(options));
		assertTrue(screen.onOptionsItemSelected(options.findItem(R.id.stop)));
		host.settle();
		assertEquals(PlayerState.Stopped, player.getState());
		// Shuffle is switched on after stop and the list is then refreshed; the playlist the
		// service holds afterwards must still be in SHUFFLE mode.
		screen.onOptionsItemSelected(options.findItem(R.id.shuffle_mode_on));
		screen.onOptionsItemSelected(options.findItem(R.id.refresh));
		host.settle();
		assertEquals(PlaylistMode.SHUFFLE, player.getPlaylist().getPlaylistMode());

		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// Opens the row context menu for position 0 with no target view; its first item must be
		// track info, whose dialog must report the station online.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		MenuItem trackInfo = menu.getItem(0);
		assertEquals(screen.getString(R.string.audio_context_menu_track_info), trackInfo.getTitle().toString());
		screen.onContextItemSelected(trackInfo);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(status, status.contains(screen.getString(R.string.metadata_status_online)));

		menu = new ContextMenuBuilder(screen);
		// Asks for info on asset row 3 and recreates the screen at once, without settling, so the
		// read is still pending; the new screen must still list all four rows.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 3, 3));
		screen.onContextItemSelected(menu.getItem(0));
		screen = controller.recreate().get();
		host.settle();
		assertEquals(4, screen.getListView().getAdapter().getCount());
	}
}
