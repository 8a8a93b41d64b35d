/*
 * Runs the app interactively: main hands the class to JUnit so Robolectric builds its environment,
 * and run() starts ApiStubServer and TimingStubServer, launches SplashActivity through Host, then
 * applies one command per input line and prints the screen after each. Host keeps its own stack of
 * activity controllers and takes each through the lifecycle as activities start and finish. Each
 * command ends in settle(), which idles the main looper, pushes activities the top one started,
 * closes finished ones, returns their results to the caller and resumes the one uncovered,
 * repeating until a pass changes nothing. Started intents without a component are kept for the
 * photo command.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import be.obravia.smstiming.ui.launcher.view.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStubServer;
import stubs.live.TimingStubServer;

/**
 * The start command: runs the app under Robolectric, its host here, with the stand-in servers of stubs/ on this machine, and drives it
 * with commands read from standard input, one a line (click NAME, type NAME TEXT, back, wait SECONDS, photo FILE). Not a test: main()
 * hands this class to JUnit only so that Robolectric builds its Android environment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The exit code is 0 only when the run test passed; every failure trace goes to standard error
	 * first.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ApiStubServer.start();
		TimingStubServer.start();
		Host host = new Host();
		host.launch();
		host.print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// Blank lines are skipped, and a failing command is printed as an error without ending
			// the loop, so one bad line does not end the session.
			if (line.trim().length() == 0) continue;
			System.out.println("> " + line.trim());
			try {
				host.command(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			host.print();
		}
		// End of input closes every activity still on the stack.
		host.stop();
	}

	/** Follows the app's activities as Android would: started ones are launched, results go back to the caller, finished ones close. */
	public static class Host {

		/**
		 * One activity on the stack: the entry that started it, its request code (-1 when not
		 * started for a result), and whether pause or stop already ran, so close() does not run
		 * them twice.
		 */
		private static class Entry {
			ActivityController<? extends Activity> controller;
			Entry caller;
			int requestCode;
			boolean paused, stopped;
		}

		private final List<Entry> mStack = new ArrayList<Entry>();
		/**
		 * Started intents without a component, answered newest first by photo().
		 */
		private final List<ShadowActivity.IntentForResult> mDeviceRequests = new ArrayList<ShadowActivity.IntentForResult>();
		/**
		 * Numbers the screenshot files.
		 */
		private int mShots;

		public void launch() {
			push(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), null, -1);
			settle();
		}

		public Activity top() {
			return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
		}

		public void command(String line) throws Exception {
			// At most three parts, so the text given to type keeps its spaces: "type name Ann Lee"
			// gives the view name "name" and the text "Ann Lee".
			String[] parts = line.split("\\s+", 3);
			String verb = parts[0];
			if (verb.equals("wait")) {
				waitFor(Double.parseDouble(parts[1]));
			} else if (verb.equals("back")) {
				Dialog dialog = dialog();
				// A showing dialog takes the back press before the top activity.
				if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
			} else if (verb.equals("click")) {
				// substring(6) skips "click ", so a view text containing spaces stays whole.
				click(find(line.substring(6).trim()));
			} else if (verb.equals("type")) {
				// Without a third part the field is cleared; a view that is not a TextView makes
				// the cast throw, and run() prints that as an error.
				View view = find(parts[1]);
				((TextView) view).setText(parts.length > 2 ? parts[2] : "");
			} else if (verb.equals("photo")) {
				// substring(6) skips "photo ", so a path containing spaces stays whole.
				photo(new File(line.substring(6).trim()));
			} else {
				System.out.println("unknown command: " + verb);
			}
			// Runs after every command, unknown ones included, so activities started or finished
			// by it are handled before printing.
			settle();
		}

		/** Runs the main looper and lets background work go on for that long. */
		public void waitFor(double seconds) throws InterruptedException {
			// Bounded by real time: each round moves the looper clock 50 ms, settles, then sleeps
			// 50 ms so background threads can progress, so a 3-second wait runs at most about 60
			// rounds.
			long end = System.currentTimeMillis() + (long) (seconds * 1000);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				settle();
				Thread.sleep(50);
			}
		}

		public void stop() {
			// Closed from the top down, the reverse of the order they were pushed.
			for (int i = mStack.size() - 1; i >= 0; i--) {
				close(mStack.get(i));
			}
			mStack.clear();
		}

		private void push(Intent intent, Entry caller, int requestCode) {
			Entry entry = new Entry();
			entry.caller = caller;
			entry.requestCode = requestCode;
			// The entry below is paused before the new one is set up and stopped only after it, as
			// on a device; if it is already finishing it is not stopped here, and settle() closes
			// it.
			Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
			if (below != null) {
				below.controller.pause();
				below.paused = true;
			}
			// setup() takes the activity through create, start and resume and makes it visible;
			// window focus is then given as a device would.
			entry.controller = Robolectric.buildActivity(activityClass(intent), intent).setup().windowFocusChanged(true);
			mStack.add(entry);
			if (below != null && !below.controller.get().isFinishing()) {
				below.controller.stop();
				below.stopped = true;
			}
		}

		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				// The class comes from the intent's explicit component; settle() never pushes an
				// intent without one.
				return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Launches what was started and closes what finished, until nothing changes. */
		private void settle() {
			boolean changed = true;
			while (changed) {
				changed = false;
				// Pending main-thread work runs first, so activities it starts or finishes are
				// seen in this pass.
				shadowOf(Looper.getMainLooper()).idle();
				// Robolectric keeps one queue of started activities for the whole app: the top screen started them.
				Entry caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
				ShadowActivity.IntentForResult started;
				// The caller stays fixed for this loop even though push changes the top, because
				// Robolectric's queue is shared across the app; each started intent's request code
				// goes into its entry so the result can be returned later.
				while (caller != null && (started = shadowOf(caller.controller.get()).getNextStartedActivityForResult()) != null) {
					if (started.intent.getComponent() == null) {
						mDeviceRequests.add(started); // the device's part (camera, gallery): answered by photo
						continue;
					}
					push(started.intent, caller, started.requestCode);
					changed = true;
				}
				// Iterates a copy because entries are removed inside the loop.
				for (Entry entry : new ArrayList<Entry>(mStack)) {
					Activity activity = entry.controller.get();
					if (!activity.isFinishing()) continue;
					// Taken before removal: only when the top finished is the entry below brought
					// back to the front.
					boolean wasTop = activity == top();
					mStack.remove(entry);
					close(entry);
					// A result is returned only when the activity was started for one (launch uses
					// -1) and its caller is still on the stack.
					if (entry.requestCode >= 0 && mStack.contains(entry.caller)) {
						ShadowActivity shadow = shadowOf(activity);
						shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
					}
					if (wasTop && !mStack.isEmpty()) {
						Entry back = mStack.get(mStack.size() - 1);
						// restart and resume bring the uncovered entry back; clearing the flags
						// makes a later close() pause and stop it again.
						back.controller.restart().resume().windowFocusChanged(true);
						back.paused = back.stopped = false;
					}
					changed = true;
				}
			}
		}

		private void close(Entry entry) {
			if (!entry.paused) entry.controller.pause();
			if (!entry.stopped) entry.controller.stop();
			entry.controller.destroy();
		}

		private Dialog dialog() {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Newest shown dialog first, skipping any that were dismissed.
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing()) return shown.get(i);
			}
			return null;
		}

		private View root() {
			Dialog dialog = dialog();
			return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		}

		/** A view of the showing dialog or the top activity, by id name or by its text. */
		private View find(String name) {
			// The name is first tried as an id resource name, where an unknown name gives 0; a
			// missing or hidden view falls back to a search by text, so "click Login" also finds a
			// button labelled Login.
			int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
			View view = id != 0 ? root().findViewById(id) : null;
			if (view == null || !view.isShown()) view = byText(root(), name);
			if (view == null) throw new IllegalArgumentException("no view " + name);
			return view;
		}

		private View byText(View view, String text) {
			if (!view.isShown()) return null;
			// Text or hint is compared ignoring case; hidden subtrees are never searched, and the
			// depth-first walk returns the first match.
			if (view instanceof TextView && (text.equalsIgnoreCase(((TextView) view).getText().toString())
					|| text.equalsIgnoreCase(String.valueOf(((TextView) view).getHint())))) return view;
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View found = byText(group.getChildAt(i), text);
					if (found != null) return found;
				}
			}
			return null;
		}

		private void click(View view) {
			// Walks up from the view: a row inside an AdapterView gets an item click at its
			// position, otherwise the nearest clickable view on the way is clicked; if neither is
			// found, the view itself is clicked.
			for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
					return;
				}
				if (v.isClickable()) {
					v.performClick();
					return;
				}
			}
			view.performClick();
		}

		/** Answers the pending camera or gallery request with that image. */
		private void photo(File file) throws Exception {
			if (!mDeviceRequests.isEmpty()) {
				// The newest request is answered: a camera capture gets the decoded bitmap in the
				// "data" extra, and any other request gets the file's Uri.
				ShadowActivity.IntentForResult request = mDeviceRequests.remove(mDeviceRequests.size() - 1);
				Intent result = new Intent();
				if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
					result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
				} else {
					result.setData(Uri.fromFile(file.getAbsoluteFile()));
				}
				// The result goes to the current top activity under the request's own code, as
				// RESULT_OK.
				shadowOf(top()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
				return;
			}
			System.out.println("no camera or gallery request is pending");
		}

		/** Prints the top activity's class and the visible texts of its views and of a showing dialog; writes a PNG of the screen. */
		public void print() {
			Activity activity = top();
			System.out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getName()));
			if (activity == null) return;
			// LinkedHashSet keeps screen order and drops repeated lines.
			Set<String> texts = new LinkedHashSet<String>();
			texts(activity.getWindow().getDecorView(), texts);
			for (String text : texts) System.out.println("  " + text);
			Dialog dialog = dialog();
			if (dialog != null) {
				texts.clear();
				texts(dialog.getWindow().getDecorView(), texts);
				System.out.println("  -- dialog");
				for (String text : texts) System.out.println("  " + text);
			}
			screenshot(activity.getWindow().getDecorView());
		}

		private void texts(View view, Set<String> texts) {
			if (!view.isShown()) return;
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				String text = textView.getText().toString().trim();
				// An empty EditText shows its hint in brackets; a view whose id has a resource
				// name is listed as "[name] text" even without text.
				if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) text = "(" + textView.getHint() + ")";
				String id = view.getId() > 0 ? name(view) : null;
				if (text.length() > 0 || id != null) texts.add((id != null ? "[" + id + "] " : "") + text.replace('\n', ' '));
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
			}
		}

		private String name(View view) {
			try {
				// An id that is not a resource makes getResourceEntryName throw; the view is then
				// listed without a name.
				return view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				return null;
			}
		}

		private void screenshot(View decor) {
			// Before layout the window has no size, so nothing is drawn.
			if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
			try {
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				new File("target/screens").mkdirs();
				// Numbered in print order: screen-001.png, screen-002.png, and so on.
				try (OutputStream out = new FileOutputStream(String.format("target/screens/screen-%03d.png", ++mShots))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} catch (Throwable t) {
				// no native graphics on this machine: no picture
			}
		}
	}
}
