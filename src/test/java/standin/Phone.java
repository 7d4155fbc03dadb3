package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeza.midp.pleexmedia.PleexMediaTools;

import de.belrovo.polish.android.pim.Contact;
import de.belrovo.polish.android.pim.ContactList;
import de.belrovo.polish.android.pim.PIM;
import de.belrovo.polish.ui.Displayable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.device.ContactsProvider;
import standin.device.MediaProvider;
import standin.device.SmsProvider;
import standin.server.StandInServer;

/**
 * The phone's part, for the start and the tests: its stores (the device stand-ins), its launcher,
 * the task of activities as Android keeps it, its screen and keys. Runs inside Robolectric.
 */
public class Phone {

	/** One activity of the task, and where it is in its life. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> task = new ArrayList<Entry>();
	/** What the app asked other apps to open (a browser, ...), which this phone does not have. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private boolean background;
	private Application app;
	private File screens;
	private int toasts;
	private Set<Thread> baseline;

	public Phone() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Seeds and registers the device stand-ins from a folder; the contacts only when the app has none yet. */
	public void seed(File device) {
		SmsProvider.load(new File(device, "sms.txt"));
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		MediaProvider.load(new File(device, "media"));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		if (!new File(app.getFilesDir(), "pim/contacts.dat").exists()) ContactsProvider.load(app, new File(device, "contacts.txt"));
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	/** Starts the stand-in server and points the app at it. */
	public StandInServer serve(File data, File accounts) throws IOException {
		StandInServer server = StandInServer.start(data, accounts);
		PleexMediaTools.setPleexDataUrl(server.url());
		return server;
	}

	/** Where each step's screenshot goes; none when not set. */
	public void screens(File folder) {
		screens = folder;
	}

	/** Runs the steps (as the start takes them) and fails at the first that cannot be done. */
	public void run(String steps) throws Exception {
		for (String step : split(steps)) {
			doStep(step);
			settle();
		}
	}

	/** The app is closed: every activity of its task is finished and destroyed, the bridge last. */
	public void close() {
		while (!task.isEmpty()) {
			Entry e = task.remove(task.size() - 1);
			e.activity().finish();
			end(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The texts shown in front (dialogs, then the screen), one line each. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (View v : all) {
				if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
				else if (v.getContentDescription() != null) sb.append(v.getContentDescription()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Runs one step, then shows the screen. False when the run must stop. */
	public boolean step(int n, String step) {
		System.out.println();
		System.out.println("== " + n + " " + step);
		boolean ok = true;
		try {
			doStep(step);
			settle();
		} catch (StepException e) {
			System.out.println("FAILED: " + e.getMessage());
			ok = false;
		} catch (Throwable t) {
			System.out.println("CRASH in step " + step + ":");
			t.printStackTrace(System.out);
			ok = false;
		}
		try {
			show(n, step);
		} catch (Throwable t) {
			System.out.println("cannot show the screen:");
			t.printStackTrace(System.out);
		}
		return ok;
	}

	private void doStep(String step) throws Exception {
		String verb = step, arg = "";
		int colon = step.indexOf(':');
		if (colon >= 0) {
			verb = step.substring(0, colon);
			arg = step.substring(colon + 1);
		}
		if (verb.equals("launch")) {
			launch();
			return;
		}
		if (verb.equals("wait")) {
			waitIdle(arg.length() > 0 ? (long) (Double.parseDouble(arg) * 1000) : 15000);
			return;
		}
		if (verb.equals("sms")) {
			int eq = arg.indexOf('=');
			if (eq < 0) throw new StepException("sms needs PORT=text");
			receiveDataSms(Integer.parseInt(arg.substring(0, eq)), arg.substring(eq + 1).getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		if (verb.equals("browse")) {
			// the phone's browser: the last page the app handed out, its form sent with the query given
			if (outside.isEmpty()) throw new StepException("the app opened no page");
			String url = outside.get(outside.size() - 1).getDataString();
			try (java.io.InputStream in = new java.net.URL(arg.length() > 0 ? url + "?" + arg : url).openStream()) {
				in.readAllBytes();
			}
			return;
		}
		if (verb.equals("form")) {
			PleexMediaTools tools = PleexMediaTools.getPleexMediaTools();
			if (tools.getDisplayManager() == null || tools.getDisplay() == null)
				throw new StepException("the MIDlet has no display yet");
			Displayable form = tools.getDisplayManager().getForm(Byte.parseByte(arg));
			if (form == null) throw new StepException("form " + arg + " is not a framework form");
			tools.getDisplay().setCurrent(form);
			return;
		}
		Activity front = front();
		if (front == null) throw new StepException("no screen: the app is " + (task.isEmpty() ? "closed" : "in the background"));
		if (verb.equals("back")) {
			Dialog d = topDialog();
			if (d != null) {
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (verb.equals("type")) {
			int eq = arg.indexOf('=');
			if (eq < 0) throw new StepException("type needs ID=text");
			EditText box = findEdit(arg.substring(0, eq));
			box.requestFocus();
			box.setText(arg.substring(eq + 1));
		} else if (verb.equals("click")) {
			View v = findById(arg);
			if (v == null) v = findByText(arg, true);
			if (v == null) v = findByText(arg, false);
			if (v == null) throw new StepException("no view with id or text " + arg);
			click(v);
		} else if (verb.equals("command")) {
			View v = findByText(arg, true);
			if (v == null) throw new StepException("no button " + arg);
			click(v);
		} else if (verb.equals("menu")) {
			Menu menu = optionsMenu(front);
			MenuItem item = null;
			int id = id(arg);
			if (id != 0) item = menu.findItem(id);
			for (int i = 0; item == null && i < menu.size(); i++) {
				if (arg.equals(String.valueOf(menu.getItem(i).getTitle()))) item = menu.getItem(i);
			}
			if (item == null) throw new StepException("no menu item " + arg);
			if (!item.isEnabled() || !item.isVisible()) throw new StepException("menu item " + arg + " is not shown");
			front.onOptionsItemSelected(item);
		} else {
			throw new StepException("unknown step " + step);
		}
	}

	// ---------------------------------------------------------------- the task, as Android keeps it

	/** Starts the manifest's launcher activity, or brings the app's task back to the front. */
	private void launch() {
		if (baseline == null) baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		if (!task.isEmpty()) {
			if (background) {
				background = false;
				bringBack(task.get(task.size() - 1));
			}
			return;
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) throw new StepException("the manifest has no MAIN/LAUNCHER activity");
		ActivityInfo info = found.get(0).activityInfo;
		Intent intent = new Intent(main).setClassName(info.packageName, info.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		background = false;
		task.add(new Entry(Robolectric.buildActivity(activityClass(info.name), intent).setup()));
	}

	/**
	 * A data SMS arrives on a port: Android's DATA_SMS_RECEIVED broadcast (data sms://localhost:PORT, one
	 * SMS-DELIVER PDU with 8-bit data and a port header) reaches each receiver the manifest declares for it.
	 */
	public void receiveDataSms(int port, byte[] data) throws ReflectiveOperationException {
		if (baseline == null) baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		byte[] head = { 0, 0x40, 4, (byte) 0x81, 0x21, 0x43, 0, 4, 0, 0, 0, 0, 0, 0, 0, (byte) (7 + data.length), 6, 5, 4,
				(byte) (port >> 8), (byte) port, 0, 0 };
		byte[] pdu = Arrays.copyOf(head, head.length + data.length);
		System.arraycopy(data, 0, pdu, head.length, data.length);
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port));
		sms.putExtra("pdus", new Object[] { pdu });
		sms.putExtra("format", "3gpp");
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(sms, 0);
		if (found.isEmpty()) System.out.println("(no receiver for a data SMS on port " + port + ")");
		for (ResolveInfo ri : found) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, sms);
		}
	}

	/** Runs what is due on the main thread and follows the activities started and finished. */
	private void settle() {
		for (int round = 0; round < 50; round++) {
			ShadowLooper.idleMainLooper();
			boolean changed = false;
			// Robolectric hands out the newest start first: take them all, then start in order
			List<Intent> started = new ArrayList<Intent>();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				started.add(0, next);
			}
			for (Intent intent : started) {
				start(intent);
				changed = true;
				ShadowLooper.idleMainLooper();
			}
			while (!task.isEmpty() && task.get(task.size() - 1).activity().isFinishing()) {
				Entry gone = task.remove(task.size() - 1);
				end(gone);
				// the one below comes back, unless it is finishing too
				if (!task.isEmpty() && !background && !task.get(task.size() - 1).activity().isFinishing()) bringBack(task.get(task.size() - 1));
				changed = true;
				ShadowLooper.idleMainLooper();
			}
			// an activity below the top may finish too
			for (int i = task.size() - 2; i >= 0; i--) {
				if (task.get(i).activity().isFinishing()) {
					end(task.remove(i));
					changed = true;
				}
			}
			if (!changed) return;
		}
	}

	/** Starts an activity from an intent, with the launch rules of the manifest and the flags. */
	private void start(Intent intent) {
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = null;
		if (intent.getComponent() != null) {
			try {
				info = pm.getActivityInfo(intent.getComponent(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println("ActivityNotFoundException: " + intent.getComponent().getClassName()
						+ " is not declared in the manifest");
				return;
			}
		} else {
			ResolveInfo ri = pm.resolveActivity(intent, 0);
			if (ri != null) info = ri.activityInfo;
		}
		if (info == null) {
			if (intent.hasCategory(Intent.CATEGORY_HOME)) {
				System.out.println("(home screen: the app goes to the background)");
				toBackground();
			} else {
				System.out.println("(no activity on the phone handles " + intent + ")");
				outside.add(intent);
			}
			return;
		}
		if (!info.packageName.equals(app.getPackageName())) {
			System.out.println("(another app would open: " + intent + ")");
			outside.add(intent);
			return;
		}
		int flags = intent.getFlags();
		boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		int existing = -1;
		for (int i = task.size() - 1; i >= 0; i--) {
			if (task.get(i).activity().getClass().getName().equals(info.name) && !task.get(i).activity().isFinishing()) {
				existing = i;
				break;
			}
		}
		Entry top = task.isEmpty() ? null : task.get(task.size() - 1);
		boolean wasBackground = background;
		background = false;
		if (existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
			// drop what is above it; a standard activity is made anew, the others get the intent
			while (task.size() > existing + 1) {
				end(task.remove(task.size() - 1));
			}
			Entry e = task.get(existing);
			if (singleTop || singleTask) {
				newIntent(e, intent);
				bringBack(e);
				return;
			}
			end(task.remove(existing));
			top = task.isEmpty() ? null : task.get(task.size() - 1);
		} else if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			Entry e = task.remove(existing);
			if (top != null && top != e && !top.stopped) top.controller.pause();
			task.add(e);
			newIntent(e, intent);
			bringBack(e);
			if (top != null && top != e && !top.stopped) {
				top.controller.stop();
				top.stopped = true;
			}
			return;
		} else if (existing >= 0 && existing == task.size() - 1 && singleTop) {
			newIntent(top, intent);
			if (wasBackground) bringBack(top);
			return;
		}
		boolean coverTop = top != null && !top.stopped && !top.activity().isFinishing();
		if (coverTop) top.controller.pause();
		Entry e = new Entry(Robolectric.buildActivity(activityClass(info.name), intent).setup());
		task.add(e);
		if (coverTop) {
			top.controller.stop();
			top.stopped = true;
		}
		// an activity started with NO_HISTORY is finished once another covers it
		if (top != null && (top.activity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) top.activity().finish();
	}

	/** Hands an activity a new intent; one in front is paused before and resumed after, as Android does. */
	private static void newIntent(Entry e, Intent intent) {
		if (e.stopped) {
			e.controller.newIntent(intent);
		} else {
			e.controller.pause().newIntent(intent).resume();
		}
	}

	private void bringBack(Entry e) {
		if (e.stopped) {
			e.controller.restart().resume();
			e.stopped = false;
		}
	}

	private void end(Entry e) {
		if (!e.stopped) e.controller.pause().stop();
		e.controller.destroy();
	}

	private void toBackground() {
		background = true;
		if (!task.isEmpty()) {
			Entry top = task.get(task.size() - 1);
			if (!top.stopped) {
				top.controller.pause().stop();
				top.stopped = true;
			}
		}
	}

	/** The user leaves the app at the end of the run: its front activity is paused and stopped. */
	public void leave() {
		if (!task.isEmpty() && !background) toBackground();
		ShadowLooper.idleMainLooper();
	}

	public Activity front() {
		if (background || task.isEmpty()) return null;
		return task.get(task.size() - 1).activity();
	}

	/** The phone's SMS store by _id, one message a line as sms.txt holds them: folder|address|date|body. */
	public List<String> sms() {
		List<String> lines = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "type", "address", "date", "body" }, null, null, "_id");
		while (c != null && c.moveToNext()) {
			int type = c.getInt(0);
			String body = c.getString(3) == null ? "" : c.getString(3).replace("\\", "\\\\").replace("\n", "\\n");
			lines.add((type >= 1 && type <= 3 ? new String[] { "inbox", "sent", "draft" }[type - 1] : "type " + type) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + body);
		}
		if (c != null) c.close();
		return lines;
	}

	/** The phone's contacts, each with its fields and values (but its UID and revision). */
	public List<String> contacts() throws Exception {
		List<String> out = new ArrayList<String>();
		ContactList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "Contacts");
		for (Enumeration e = list.items(); e.hasMoreElements();) {
			Contact c = (Contact) e.nextElement();
			StringBuilder sb = new StringBuilder();
			for (int field : c.getFields()) {
				if (field == Contact.UID || field == Contact.REVISION) continue;
				for (int i = 0; i < c.countValues(field); i++) {
					Object v = list.getFieldDataType(field) == Contact.STRING_ARRAY ? Arrays.toString(c.getStringArray(field, i))
							: c.getString(field, i);
					sb.append(field).append('/').append(c.getAttributes(field, i)).append('=').append(v).append(' ');
				}
			}
			out.add(sb.toString());
		}
		list.close();
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new StepException("no class " + name);
		}
	}

	// ---------------------------------------------------------------- waiting

	/**
	 * Lets the app run (the main looper with its clock, the app's threads) until it has been quiet
	 * for a second, at most maxMs.
	 */
	private void waitIdle(long maxMs) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMs;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = shadowOf(app).peekNextStartedActivity() != null || busyThreads();
			settle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/**
	 * Whether a thread started since the launch runs Java code (not sleeping or waiting); threads
	 * without Java frames (the native renderer) do not count.
	 */
	private boolean busyThreads() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t != Thread.currentThread() && !baseline.contains(t) && t.getState() == Thread.State.RUNNABLE
					&& e.getValue().length > 0)
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- finding views

	/** The windows in front, the top one first: showing dialogs, then the activity. */
	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : dialogs()) {
			roots.add(d.getWindow().getDecorView());
		}
		Activity front = front();
		if (front != null) roots.add(front.getWindow().getDecorView());
		return roots;
	}

	/** The showing dialogs over the front activity, the top one first. */
	private List<Dialog> dialogs() {
		List<Dialog> out = new ArrayList<Dialog>();
		Activity front = front();
		if (front == null) return out;
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Activity owner = d.getOwnerActivity();
			if (d.isShowing() && d.getWindow() != null && (owner == null || owner == front)) out.add(d);
		}
		return out;
	}

	private Dialog topDialog() {
		List<Dialog> d = dialogs();
		return d.isEmpty() ? null : d.get(0);
	}

	/** An id name of the app (or android:NAME) to its id, 0 when there is none. */
	private int id(String name) {
		Resources res = app.getResources();
		if (name.startsWith("android:")) return res.getIdentifier(name.substring(8), "id", "android");
		return res.getIdentifier(name, "id", app.getPackageName());
	}

	private View findById(String name) {
		int id = id(name);
		if (id == 0) return null;
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (View v : all) {
				if (v.getId() == id) return v;
			}
		}
		return null;
	}

	/** The first shown view whose text (or description) is label; buttonsOnly keeps to buttons. */
	private View findByText(String label, boolean buttonsOnly) {
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (View v : all) {
				if (buttonsOnly && !(v instanceof Button) && !(v instanceof android.widget.ImageButton)) continue;
				CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
				if (text != null && label.equals(text.toString().trim())) return v;
				if (v.getContentDescription() != null && label.equals(v.getContentDescription().toString())) return v;
			}
		}
		return null;
	}

	/** A text box by id name, by hint, or "#N" for the N-th box on the screen. */
	private EditText findEdit(String key) {
		View v = findById(key);
		if (v instanceof EditText) return (EditText) v;
		if (v != null) throw new StepException(key + " is no text box");
		List<EditText> boxes = new ArrayList<EditText>();
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (View x : all) {
				if (x instanceof EditText) boxes.add((EditText) x);
			}
		}
		if (key.startsWith("#")) {
			int n = Integer.parseInt(key.substring(1));
			if (n >= 1 && n <= boxes.size()) return boxes.get(n - 1);
		}
		for (EditText box : boxes) {
			if (box.getHint() != null && key.equals(box.getHint().toString())) return box;
		}
		throw new StepException("no text box " + key);
	}

	/** The shown views under root, in drawing order. */
	private static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** A tap: the view's own listener, else the list row it is in, else the nearest clickable parent. */
	private static void click(View v) {
		if (!v.isEnabled()) throw new StepException("the view is disabled");
		if (v.hasOnClickListeners() || v instanceof CompoundButton) {
			v.performClick();
			return;
		}
		View child = v;
		ViewParent p = v.getParent();
		while (p instanceof View) {
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(child);
				if (pos != AdapterView.INVALID_POSITION) {
					list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
					return;
				}
			}
			if (((View) p).hasOnClickListeners()) {
				((View) p).performClick();
				return;
			}
			child = (View) p;
			p = p.getParent();
		}
		v.performClick();
	}

	/** The activity's options menu, inflated into a RoboMenu when the activity keeps none. */
	private static Menu optionsMenu(Activity a) {
		Menu menu = shadowOf(a).getOptionsMenu();
		if (menu == null) {
			menu = new RoboMenu(a);
			a.onCreateOptionsMenu(menu);
		}
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	// ---------------------------------------------------------------- showing the screen

	private void show(int n, String step) throws IOException {
		Activity front = front();
		if (front == null) {
			System.out.println(task.isEmpty() ? "(the app is closed)" : "(the app is in the background)");
		} else {
			System.out.println("[" + front.getClass().getName() + "] " + front.getTitle());
			for (View root : roots()) {
				if (root != front.getWindow().getDecorView()) System.out.println("-- dialog --");
				print(root);
			}
			Menu menu = optionsMenu(front);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (!item.isVisible()) continue;
				items.append(items.length() > 0 ? ", " : "").append(name(item.getItemId())).append(" \"").append(item.getTitle()).append('"');
			}
			if (items.length() > 0) System.out.println("menu: " + items);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (front != null && screens != null) {
			String name = String.format("%02d-%s", n, step.replaceAll("[^A-Za-z0-9._=-]+", "_"));
			if (name.length() > 60) name = name.substring(0, 60);
			File png = new File(screens, name + ".png");
			screenshot(front, png);
			System.out.println("screenshot: " + png);
		}
	}

	private void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() != View.NO_ID ? name(v.getId()) : null;
		String tag = id != null ? " #" + id : "";
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			String text = e.getText().toString();
			if (e.getTransformationMethod() instanceof PasswordTransformationMethod) text = text.replaceAll(".", "\u2022");
			System.out.println("  [edit" + tag + "] " + (text.length() > 0 || e.getHint() == null ? text : "(" + e.getHint() + ")"));
		} else if (v instanceof CompoundButton) {
			CompoundButton c = (CompoundButton) v;
			System.out.println("  [" + (c.isChecked() ? "x" : " ") + "]" + tag + " " + c.getText());
		} else if (v instanceof Button) {
			System.out.println("  [button" + tag + (v.isEnabled() ? "" : ", disabled") + "] " + ((Button) v).getText());
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text + (id != null ? "   #" + id : ""));
			else if (v.getContentDescription() != null) System.out.println("  [image] " + v.getContentDescription());
		} else if (v instanceof android.widget.ImageButton) {
			System.out.println("  [image button" + tag + "] " + (v.getContentDescription() != null ? v.getContentDescription() : ""));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}

	private String name(int id) {
		try {
			Resources res = app.getResources();
			String pkg = res.getResourcePackageName(id);
			String entry = res.getResourceEntryName(id);
			return "android".equals(pkg) ? "android:" + entry : entry;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** The activity's window, with its showing dialogs over a dimmed screen, as a PNG file. */
	private void screenshot(Activity a, File png) throws IOException {
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		int w = decor.getWidth(), h = decor.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View d = roots.get(i);
			if (d == decor) continue;
			if (d.getWidth() == 0 || d.getHeight() == 0) {
				d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			}
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.save();
			canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bitmap.recycle();
	}

	// ---------------------------------------------------------------- files and arguments

	static File file(String property, String def) {
		File f = new File(System.getProperty(property, def));
		if (!f.isAbsolute()) f = new File(System.getProperty("standin.basedir", System.getProperty("user.dir")), f.getPath());
		return f;
	}

	static void copy(File from, File to) throws IOException {
		File[] list = from.listFiles();
		if (list == null) return;
		to.mkdirs();
		for (File f : list) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void deleteContents(File dir) {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File f : list) {
			if (f.isDirectory()) deleteContents(f);
			f.delete();
		}
	}

	/** Splits on spaces; single quotes keep spaces in a step. */
	static List<String> split(String s) {
		List<String> out = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false, any = false;
		for (char ch : s.toCharArray()) {
			if (ch == '\'') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(ch) && !quoted) {
				if (any) out.add(cur.toString());
				cur.setLength(0);
				any = false;
			} else {
				cur.append(ch);
				any = true;
			}
		}
		if (any) out.add(cur.toString());
		return out;
	}

	/** A step that cannot be done on the current screen. */
	private static final class StepException extends RuntimeException {
		StepException(String message) {
			super(message);
		}
	}
}
