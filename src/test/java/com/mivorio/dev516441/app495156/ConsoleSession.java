/*
 * Runs as a JUnit test but reads commands from standard input and works the app as a user would.
 * After each command it prints the visible text of the top screen, its showing dialog and any new
 * toast. Activities sit on a stack of Robolectric controllers: follow() opens a screen for each
 * activity start the app records, pops finished ones, resumes the screen below and exits the
 * process when none is left. After every command except png and quit, host.settle(), follow() and
 * show() run in that order, so output reflects the settled state. The nested shadow sends
 * managed-dialog calls to Android's own code.
 */
package com.mivorio.dev516441.app495156;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Interactive session on the launcher screen (or the screen named by console.screen). Commands, one a line:
 * click N | long N ITEM | menu ID | button ID | dialog BUTTON | nav N | wait MS | rotate | back | show | png FILE | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ConsoleSession.ManagedDialogsShadow.class)
public class ConsoleSession {
	/**
	 * The top entry is the screen that commands act on; each entry is a controller, so it can be
	 * paused, stopped, recreated or destroyed later.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created at the start of run(); settle() is called after a screen opens and after every
	 * command.
	 */
	private AppHost host;
	/**
	 * Text of the last toast seen, so the same latest toast is printed only once.
	 */
	private String lastToast;

	@Test
	public void run() throws Exception {
		host = new AppHost();
		// An empty console.screen property means the package's launcher intent; otherwise the
		// value names a class in this test's package.
		String screen = System.getProperty("console.screen", "");
		Intent start = screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, getClass().getPackage().getName() + "." + screen);
		open(start);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Ends when input ends; each line splits into at most three words, so a multi-word ITEM
		// title after "long N" keeps its spaces.
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 3);
			// The dialog is looked up before the command runs, so "dialog" and "back" act on what
			// was showing when the line was read.
			Activity a = stack.peek().get();
			Dialog dialog = showingDialog(a);
			switch (w[0]) {
			case "click":
				// hasRow prints the valid range and returns false for an out-of-range row; a row
				// that is not a number throws NumberFormatException, which ends the session.
				if (hasRow(a, w[1])) {
					shadowOf(((SherlockListActivity) a).getListView()).performItemClick(Integer.parseInt(w[1]));
				}
				break;
			case "long": {
				if (!hasRow(a, w[1])) {
					break;
				}
				ListView list = ((SherlockListActivity) a).getListView();
				// Builds the context menu that a long press would show for position w[1], with a
				// null target view and id 0.
				ContextMenuBuilder menu = new ContextMenuBuilder(a);
				a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, Integer.parseInt(w[1]), 0));
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					// Without an ITEM the first entry is chosen; with one, the first title that
					// matches ignoring case; if none matches, nothing happens.
					if (w.length < 3 || item.getTitle().toString().equalsIgnoreCase(w[2])) {
						System.out.println("[context] " + item.getTitle());
						a.onContextItemSelected(item);
						break;
					}
				}
				break;
			}
			case "menu": {
				// Only onCreateOptionsMenu runs, on a menu built fresh for each command.
				MenuBuilder options = new MenuBuilder(a);
				((SherlockListActivity) a).onCreateOptionsMenu(options);
				// id() returns 0 for an unknown name, so findItem finds nothing and the known item
				// names are printed.
				com.actionbarsherlock.view.MenuItem item = options.findItem(id(a, w[1]));
				if (item == null) {
					List<String> names = new ArrayList<>();
					for (int i = 0; i < options.size(); i++) {
						names.add(a.getResources().getResourceEntryName(options.getItem(i).getItemId()));
					}
					System.out.println("no options item " + w[1] + ": " + String.join(", ", names));
				} else {
					((SherlockListActivity) a).onOptionsItemSelected(item);
				}
				break;
			}
			case "button": {
				// An unknown name gives id 0, which finds no view, so the clickable ids are listed
				// instead.
				View button = a.findViewById(id(a, w[1]));
				if (button == null) {
					List<String> names = new ArrayList<>();
					buttons(a.getWindow().getDecorView(), names);
					System.out.println("no button " + w[1] + ": " + String.join(", ", names));
				} else {
					button.performClick();
				}
				break;
			}
			case "dialog":
				// pressButton matches a button by its text, ignoring case, not by its id.
				if (dialog == null || !pressButton(dialog.getWindow().getDecorView(), w[1])) {
					System.out.println("no dialog button " + w[1]);
				}
				break;
			case "nav": {
				// Navigation items are numbered from 0; an out-of-range number only prints the
				// valid range.
				int count = ((SherlockListActivity) a).getSupportActionBar().getNavigationItemCount();
				int n = Integer.parseInt(w[1]);
				if (n < 0 || n >= count) {
					System.out.println("no station " + n + ": stations 0-" + (count - 1));
				} else {
					((SherlockListActivity) a).getSupportActionBar().setSelectedNavigationItem(n);
				}
				break;
			}
			case "wait":
				// Advances the main looper's clock by MS so that delayed work falls due and runs.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
				break;
			case "rotate":
				// recreate() rebuilds the activity inside the same controller, so the stack entry
				// stays in place.
				stack.peek().recreate();
				break;
			case "back":
				// A showing dialog takes the back press instead of its activity.
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					a.onBackPressed();
				}
				break;
			case "png":
				// continue skips settle, follow and show, so png prints only its own line.
				png(a, w[1]);
				continue;
			case "quit":
				return;
			default:
				break;
			}
			host.settle();
			follow();
			show();
		}
	}

	private static int id(Activity a, String name) {
		// Returns 0 when the package has no id of that name.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static boolean hasRow(Activity a, String row) {
		// For example, with 4 rows, rows 0 to 3 pass and 4 prints "no row 4: rows 0-3".
		int count = ((SherlockListActivity) a).getListView().getCount();
		int n = Integer.parseInt(row);
		if (n >= 0 && n < count) {
			return true;
		}
		System.out.println("no row " + n + (count == 0 ? ": no rows" : ": rows 0-" + (count - 1)));
		return false;
	}

	/** The id names of the visible clickable views with the app's ids. */
	private static void buttons(View v, List<String> names) {
		// An invisible view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids from the app's own package are listed, which leaves out framework and library
		// views that also have ids.
		if (v.isClickable() && v.getId() != View.NO_ID
				&& v.getResources().getResourcePackageName(v.getId()).equals(v.getContext().getPackageName())) {
			names.add(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), names);
			}
		}
	}

	private static boolean pressButton(View v, String text) {
		// Matches an android.widget.Button by its text; performClick's result is returned, so a
		// button that reports false lets the search go on to later siblings.
		if (v instanceof android.widget.Button && v.getVisibility() == View.VISIBLE
				&& ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (pressButton(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The dialog of this activity that shows now, the latest shown first. */
	private static Dialog showingDialog(Activity a) {
		// Walks from the latest shown dialog backwards, skipping dismissed ones and those owned by
		// other activities, such as a screen lower on the stack.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).getOwnerActivity() == a) {
				return shown.get(i);
			}
		}
		return null;
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the new activity through create, start, postCreate, resume and visible, so
		// it is fully shown before settle.
		stack.push(Robolectric.buildActivity(type, intent).setup());
		host.settle();
	}

	/** Follows what the app did to its activities: a started one opens, a finished one closes. */
	private void follow() throws ClassNotFoundException {
		// Each recorded start is consumed once; an intent without a component, such as a share,
		// only prints itself and its extras.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null) {
				System.out.println("[started] " + next + " " + next.getExtras());
				continue;
			}
			// The current top is paused and stopped before the new screen opens over it.
			stack.peek().pause().stop();
			open(next);
		}
		// Several screens can finish in one command, so pops repeat until the top is still alive.
		while (stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (stack.isEmpty()) {
				// With no screen left there is nothing for commands to act on, so the process
				// ends.
				System.exit(0);
			}
			// The screen that is uncovered goes through restart, start and resume before settling.
			stack.peek().restart().start().resume();
			host.settle();
		}
	}

	private void show() {
		Activity a = stack.peek().get();
		System.out.println("=== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		dump(a.getWindow().getDecorView(), "  ");
		Dialog dialog = showingDialog(a);
		if (dialog != null) {
			System.out.println("--- dialog");
			dump(dialog.getWindow().getDecorView(), "  ");
		}
		// ShadowToast holds only the latest toast's text; it prints only when it differs from the
		// last one seen, so the same toast shown twice in a row prints once.
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("--- toast: " + toast);
		}
		lastToast = toast;
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only text views with text and image buttons with a content description are printed; the
		// indent is the same at every depth.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof ImageButton && v.getContentDescription() != null) {
			System.out.println(indent + "[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent);
			}
		}
	}

	private static void png(Activity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and a zero width or height makes
		// createBitmap throw; the NATIVE graphics mode on the class makes draw() render real
		// pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[png] " + file + " " + b.getWidth() + "x" + b.getHeight());
	}

	/**
	 * The host's part for managed dialogs: showDialog, dismissDialog and removeDialog run as Android's own, so
	 * onPrepareDialog runs on every show and the dialogs are saved and restored with the activity.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogsShadow extends ShadowActivity {
		@Implementation
		@Override
		protected void showDialog(int id) {
			// The reflector's @Direct methods call Activity's real implementation, skipping this
			// shadow, so the call does not loop back into this method.
			reflector(ActivityDialogs.class, realActivity).showDialog(id);
		}

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void dismissDialog(int id) {
			reflector(ActivityDialogs.class, realActivity).dismissDialog(id);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			reflector(ActivityDialogs.class, realActivity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
