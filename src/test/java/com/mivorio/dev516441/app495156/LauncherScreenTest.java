/*
 * Builds the launcher screen Radio116597 with an AppHost and opens its row context menu through a
 * hand-made AdapterContextMenuInfo. One test checks the share intent; the other checks that the
 * list and the track info dialog survive a save and restore. Before each test a local HTTP server
 * on port 8765 is started unless one is already running there; after the test it is stopped if one
 * was returned.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen's jobs beside ScreenTest's: sharing a row, and showing list and track info again when recreated. */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {

	private HttpServer server;

	@Before
	public void startRadio() throws Exception {
		// The port is fixed because the addresses the screen shows name it, as the expected share
		// text shows.
		server = RadioStubServer.startUnlessRunning(8765);
	}

	@After
	public void stopRadio() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void shareSendsTheRowsTitleAndAddress() {
		AppHost host = new AppHost();
		Radio116597 screen = Robolectric.buildActivity(Radio116597.class).setup().get();
		host.settle();
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// Row 1 is chosen by its position; the share entry is the last item of the menu.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 1, 0));
		MenuItem share = menu.getItem(menu.size() - 1);
		assertEquals(screen.getString(R.string.audio_context_menu_share), share.getTitle().toString());
		screen.onContextItemSelected(share);
		// The share goes out as one ACTION_SEND whose text extra joins the row's title and
		// address.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Radio 116597 live 2, on air http://localhost:8765/Radio116597/live2",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recreatedScreenKeepsListAndTrackInfoDialog() {
		AppHost host = new AppHost();
		ActivityController<Radio116597> controller = Robolectric.buildActivity(Radio116597.class).setup();
		host.settle();
		Radio116597 screen = controller.get();
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 2, 0));
		// The first context item opens the track info for row 2, which shows once the host
		// settles.
		screen.onContextItemSelected(menu.getItem(0));
		host.settle();
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(before.isShowing());

		Bundle state = new Bundle();
		// The saved Bundle is passed to a new controller, so the restored screen is a new instance
		// built from that state.
		controller.saveInstanceState(state).pause().stop().destroy();
		Radio116597 again = Robolectric.buildActivity(Radio116597.class).setup(state).get();
		host.settle();
		assertNotSame(screen, again);
		// The restored screen has all 4 rows again.
		assertEquals(4, again.getListView().getAdapter().getCount());
		// The restored flag records that track info was showing when the state was saved.
		assertTrue(again.showingTrackInfo);
		// Android re-shows a managed dialog on restore; Robolectric's showDialog keeps no managed state, so do it here.
		again.showDialog(2);
		Dialog after = ShadowDialog.getLatestDialog();
		assertNotSame("dialog", before, after);
		// The new dialog shows row 2's title, so the chosen track survived the restore.
		assertEquals("Radio 116597 programme", ((TextView) after.findViewById(R.id.title_text)).getText().toString());
	}
}
