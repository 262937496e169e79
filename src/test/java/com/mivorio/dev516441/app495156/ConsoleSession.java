package com.mivorio.dev516441.app495156;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Interactive session on the launcher screen (or the screen named by console.screen). Commands, one a line:
 * click N | long N ITEM | menu ID | button ID | nav N | wait MS | back | show | png FILE | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private String lastToast;

	@Test
	public void run() throws Exception {
		host = new AppHost();
		String screen = System.getProperty("console.screen", "");
		Intent start = screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, getClass().getPackage().getName() + "." + screen);
		open(start);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 3);
			Activity a = stack.peek().get();
			switch (w[0]) {
			case "click":
				shadowOf(((SherlockListActivity) a).getListView()).performItemClick(Integer.parseInt(w[1]));
				break;
			case "long": {
				ListView list = ((SherlockListActivity) a).getListView();
				ContextMenuBuilder menu = new ContextMenuBuilder(a);
				a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, Integer.parseInt(w[1]), 0));
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if (w.length < 3 || item.getTitle().toString().equalsIgnoreCase(w[2])) {
						System.out.println("[context] " + item.getTitle());
						a.onContextItemSelected(item);
						break;
					}
				}
				break;
			}
			case "menu": {
				MenuBuilder options = new MenuBuilder(a);
				((SherlockListActivity) a).onCreateOptionsMenu(options);
				((SherlockListActivity) a).onOptionsItemSelected(options.findItem(id(a, w[1])));
				break;
			}
			case "button":
				a.findViewById(id(a, w[1])).performClick();
				break;
			case "nav":
				((SherlockListActivity) a).getSupportActionBar().setSelectedNavigationItem(Integer.parseInt(w[1]));
				break;
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
				break;
			case "back":
				a.onBackPressed();
				break;
			case "png":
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
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.push(Robolectric.buildActivity(type, intent).setup());
		host.settle();
	}

	/** Follows what the app did to its activities: a started one opens, a finished one closes. */
	private void follow() throws ClassNotFoundException {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null) {
				System.out.println("[started] " + next + " " + next.getExtras());
				continue;
			}
			stack.peek().pause().stop();
			open(next);
		}
		while (stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (stack.isEmpty()) {
				System.exit(0);
			}
			stack.peek().restart().start().resume();
			host.settle();
		}
	}

	private void show() {
		Activity a = stack.peek().get();
		System.out.println("=== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		dump(a.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == a) {
			System.out.println("--- dialog");
			dump(dialog.getWindow().getDecorView(), "  ");
		}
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
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[png] " + file + " " + b.getWidth() + "x" + b.getHeight());
	}
}
