package de.belrovo.polish.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MidletBridge;

import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Display: the MIDlet's screen.
 * setCurrent makes a Screen current and shows it on the MidletBridge as plain Android views, on
 * the UI thread whatever thread calls it: its title and subtitle, each item's text, an EditText per
 * TextField (its label as hint), a row per ChoiceItem that can be tapped, and a Button per Command
 * (its label as text). Taps fire the screen's CommandListener and the items' ItemCommandListeners;
 * the Back key fires the screen's BACK (else CANCEL) command.
 * The screen is shown again whenever it changes, and the bridge is brought to the front when it
 * is not. A choice shows its image beside its text; styles and backgrounds are not painted.
 */
public class Display {
	private static Display instance;

	private final MIDlet midlet;
	private volatile Displayable current;
	private boolean showPosted;
	private boolean bringToFront;
	/** An activity was started over the bridge, which may still be in front while it starts. */
	private boolean covered;
	/** The EditTexts of the screen last shown, kept so that showing it again keeps what is typed. */
	private final IdentityHashMap editors = new IdentityHashMap();
	private Activity editorsOwner;
	private Displayable lastShown;
	private Vector shownItems = new Vector();
	private boolean updatingEditor;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
	}

	public static synchronized Display getDisplay(MIDlet midlet) {
		if (instance == null || instance.midlet != midlet) {
			instance = new Display(midlet);
		}
		return instance;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Makes d current and shows it; null changes nothing. A Displayable that is an Activity is
	 * started as setCurrent(Activity) does.
	 */
	public void setCurrent(Displayable d) {
		if (d == null) {
			return;
		}
		if (d instanceof Activity) {
			setCurrent((Activity) d);
			return;
		}
		current = d;
		synchronized (this) {
			bringToFront = true;
		}
		post();
	}

	/**
	 * Shows the given activity's class from the bridge: a running activity of that class is brought
	 * back to the front as it is, else one is started. Null does nothing.
	 */
	public void setCurrent(Activity activity) {
		MidletBridge bridge = MidletBridge.instance;
		if (activity == null || bridge == null) {
			return;
		}
		synchronized (this) {
			covered = true;
		}
		Intent intent = new Intent(bridge, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		bridge.startActivity(intent);
	}

	/**
	 * Shows the current screen again; MidletBridge calls it when it comes (back) to the front.
	 */
	public static void showCurrent() {
		Display d = instance;
		if (d != null) {
			synchronized (d) {
				d.covered = false;
			}
		}
		if (d != null && d.current != null) {
			d.post();
		}
	}

	/**
	 * The phone's Back key on the current screen: fires its BACK command, else its CANCEL command.
	 * False when it has neither.
	 */
	public static boolean back() {
		Display d = instance;
		if (d == null || !(d.current instanceof Screen)) {
			return false;
		}
		Screen screen = (Screen) d.current;
		Object[] commands = screen.commands.toArray();
		for (int type = Command.BACK; type <= Command.CANCEL; type++) {
			for (int i = 0; i < commands.length; i++) {
				if (((Command) commands[i]).commandType == type) {
					screen.commandChosen((Command) commands[i]);
					return true;
				}
			}
		}
		return false;
	}

	static boolean isCurrent(Screen screen) {
		Display d = instance;
		return d != null && d.current == screen;
	}

	static void changed(Screen screen) {
		Display d = instance;
		if (d != null && d.current == screen) {
			d.post();
		}
	}

	private void post() {
		if (MidletBridge.instance == null) {
			return;
		}
		synchronized (this) {
			if (showPosted) {
				return;
			}
			showPosted = true;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	private void show() {
		boolean toFront;
		boolean wasCovered;
		synchronized (this) {
			showPosted = false;
			toFront = bringToFront;
			bringToFront = false;
			wasCovered = covered;
			covered = covered && !toFront;
		}
		MidletBridge bridge = MidletBridge.instance;
		Displayable d = current;
		if (bridge == null || bridge.isFinishing() || !(d instanceof Screen)) {
			return;
		}
		if (d != lastShown || bridge != editorsOwner) {
			editors.clear();
			editorsOwner = bridge;
			lastShown = d;
		}
		for (int i = 0; i < shownItems.size(); i++) {
			((Item) shownItems.elementAt(i)).isShown = false;
		}
		shownItems = new Vector();
		bridge.setContentView(build(bridge, (Screen) d));
		if (toFront && (wasCovered || !bridge.isResumed())) {
			bridge.startActivity(new Intent(bridge, bridge.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	private View build(Activity context, final Screen screen) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		addText(context, root, screen.title, 20);
		addText(context, root, screen.subtitle, 16);
		if (screen instanceof FilteredList) {
			root.addView(editor(context, ((FilteredList) screen).filterTextField));
		}
		Item[] items = screen.container.getItems();
		for (int i = 0; i < items.length; i++) {
			final Item item = items[i];
			final int position = i;
			View view = itemView(context, item);
			if (view == null) {
				continue;
			}
			boolean tappable = (screen instanceof List) ? item instanceof ChoiceItem : item.defaultCommand != null;
			if (item.accessible && tappable) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						screen.itemActivated(position, item);
					}
				});
			}
			root.addView(view);
		}
		Object[] commands = screen.commands.toArray();
		for (int i = 0; i < commands.length; i++) {
			final Command cmd = (Command) commands[i];
			root.addView(button(context, cmd, new View.OnClickListener() {
				public void onClick(View v) {
					screen.commandChosen(cmd);
				}
			}));
		}
		// The focused item's own commands, other than its default command and the screen's.
		final Item focused = screen.focusedItem;
		if (focused != null) {
			Object[] itemCommands = focused.commands.toArray();
			for (int i = 0; i < itemCommands.length; i++) {
				final Command cmd = (Command) itemCommands[i];
				if (cmd == focused.defaultCommand || screen.commands.contains(cmd)) {
					continue;
				}
				root.addView(button(context, cmd, new View.OnClickListener() {
					public void onClick(View v) {
						if (focused.itemCommandListener != null) {
							focused.itemCommandListener.commandAction(cmd, focused);
						}
					}
				}));
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(root);
		return scroll;
	}

	/**
	 * The view of one item, or null for an item with nothing to show.
	 */
	private View itemView(Activity context, Item item) {
		item.isShown = true;
		shownItems.addElement(item);
		if (item instanceof TextField) {
			return editor(context, (TextField) item);
		}
		if (item instanceof Container) {
			final Container container = (Container) item;
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			addText(context, box, item.label, 14);
			Item[] entries = container.getItems();
			for (int i = 0; i < entries.length; i++) {
				final Item entry = entries[i];
				final int position = i;
				View view = itemView(context, entry);
				if (view == null) {
					continue;
				}
				if (entry.accessible) {
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							container.entryActivated(position, entry);
						}
					});
				}
				box.addView(view);
			}
			return box;
		}
		TextView view;
		String text;
		if (item instanceof ChoiceItem) {
			ChoiceItem choice = (ChoiceItem) item;
			if (choice.choiceType == Choice.MULTIPLE) {
				CheckBox box = new CheckBox(context);
				box.setChecked(choice.isSelected);
				view = box;
			} else {
				view = new TextView(context);
			}
			text = choice.getText();
			if (!choice.textVisible) {
				// a hidden text is not shown: the entry is described by its text
				text = "";
				view.setContentDescription(choice.getText());
			}
			// the image stands beside the text
			Image image = choice.image;
			if (image != null) {
				int[] pixels = new int[image.getWidth() * image.getHeight()];
				image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
				view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(),
						Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)), null, null, null);
			}
		} else if (item instanceof StringItem) {
			view = new TextView(context);
			text = join(item.label, ((StringItem) item).getText());
		} else if (item instanceof IconCustomItem) {
			view = new TextView(context);
			text = join(item.label, ((IconCustomItem) item).text);
		} else {
			if (item.label == null || item.label.length() == 0) {
				return null;
			}
			view = new TextView(context);
			text = item.label;
		}
		view.setText((text == null) ? "" : text);
		view.setTextSize(14);
		if (item.defaultCommand != null) {
			// An entry is described by the command it fires (an icon-only one has nothing else).
			view.setContentDescription(item.defaultCommand.getLabel());
		}
		view.setPadding(0, 8, 0, 8);
		return view;
	}

	/**
	 * The EditText of a field; typing stores the text in the field and tells its screen.
	 */
	private EditText editor(Activity context, final TextField field) {
		EditText edit = (EditText) editors.get(field);
		if (edit == null) {
			edit = new EditText(context);
			edit.setHint((field.label == null) ? "" : field.label);
			if ((field.constraints & 0xFFFF) == TextField.NUMERIC) {
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ((field.constraints & TextField.NON_PREDICTIVE) != 0) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
			if (field.maxSize > 0 && field.maxSize < Integer.MAX_VALUE) {
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.maxSize) });
			}
			edit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (updatingEditor) {
						return;
					}
					field.text = s.toString();
					Screen screen = field.getScreen();
					if (screen != null) {
						screen.textEdited(field);
					}
				}
			});
			editors.put(field, edit);
		} else if (edit.getParent() != null) {
			((ViewGroup) edit.getParent()).removeView(edit);
		}
		String text = (field.text == null) ? "" : field.text;
		if (!text.equals(edit.getText().toString())) {
			updatingEditor = true;
			edit.setText(text);
			updatingEditor = false;
		}
		field.isShown = true;
		shownItems.addElement(field);
		return edit;
	}

	private static Button button(Activity context, Command cmd, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText((cmd.getLabel() == null) ? "" : cmd.getLabel());
		button.setOnClickListener(listener);
		return button;
	}

	private static void addText(Activity context, LinearLayout parent, String text, int size) {
		if (text == null || text.length() == 0) {
			return;
		}
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(size);
		parent.addView(view);
	}

	private static String join(String label, String text) {
		if (label == null || label.length() == 0) {
			return text;
		}
		return (text == null || text.length() == 0) ? label : label + "\n" + text;
	}
}
