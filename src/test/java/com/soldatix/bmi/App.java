package com.soldatix.bmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.config.Install;
import com.soldatix.bmi.activity.user.UserEdition;
import com.soldatix.bmi.persistence.Store;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app under Robolectric as a user would: launch, dialogs, taps and dates. */
public final class App {
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private App() {
	}

	/** Destroys what the last test started and clears the statics that outlive a test. */
	public static void reset() throws Exception {
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (Throwable ignored) {
				// already finished or destroyed
			}
		}
		started.clear();
		for (String name : new String[] { "instance", "db", "allUsersList", "applicationContext" })
			set(Store.class, name, null);
		set(Store.class, "activitiesUsingDBCounter", 0);
		((Set<?>) get(Store.class, "userChangedListeners")).clear();
		set(Calculator.class, "measureDateCalendar", Calendar.getInstance());
		set(Calculator.class, "birthDateCalendar", Calendar.getInstance());
		set(UserEdition.class, "birthDateCalendar", Calendar.getInstance());
	}

	/** Starts Install as the launcher does and runs it until it waits for the user. */
	public static Install launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Install> c = Robolectric.buildActivity(Install.class, main);
		started.add(c);
		c.setup();
		long end = System.currentTimeMillis() + 60000;
		while (!c.get().isFinishing() && !(latestDialog() instanceof AlertDialog
				&& !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing())) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Install did not finish");
		}
		return c.get();
	}

	/**
	 * Runs the first launch up to the Calculator; the given code stores data in between, while
	 * Install waits for the welcome OK.
	 */
	public static Calculator calculator(Consumer<Store> data) throws Exception {
		Install install = launch();
		Store store = Store.getStore(install);
		store.getActiveListOfUsers(); // loaded first, as the Calculator and the history do
		data.accept(store);
		store.closeDB();
		press(AlertDialog.BUTTON_POSITIVE);
		return follow(install);
	}

	/** Brings an activity back to the front, as when the one it started finishes. */
	public static void resume(Activity a) {
		for (ActivityController<?> c : started)
			if (c.get() == a)
				c.pause().resume();
		idle();
	}

	/** Starts the activity that the given one asked for last, as Android resolves its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started by " + from);
		ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		c.setup();
		idle();
		return c.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog shown last, e.g. AlertDialog.BUTTON_POSITIVE. */
	public static void press(int button) {
		((AlertDialog) latestDialog()).getButton(button).performClick();
		idle();
	}

	/** The title of the alert shown last. */
	public static String alertTitle() {
		return shadowOf((AlertDialog) latestDialog()).getTitle().toString();
	}

	public static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	public static void tap(View v) {
		if (!v.performClick())
			throw new AssertionError("nothing happens on a tap of " + v);
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Touches a date field and sets the date in the picker that it opens. */
	public static void pickDate(Activity a, int id, int year, int month, int day) {
		View field = a.findViewById(id);
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		picker.updateDate(year, month, day);
		press(DatePickerDialog.BUTTON_POSITIVE);
	}

	/** What the screen shows: each visible view, with its id and text. */
	public static String screen(Activity a) {
		StringBuilder out = new StringBuilder();
		dump(a.getWindow().getDecorView(), "", out);
		return out.toString();
	}

	private static void dump(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String line = v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id);
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			line += " \"" + t.getText() + "\"" + (t.getText().length() == 0 && t.getHint() != null ? " hint \"" + t.getHint() + "\"" : "");
		}
		boolean own = v.getId() > 0 && (v.getId() >>> 24) == 0x7f || v instanceof TextView;
		if (own)
			out.append(indent).append(line).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), own ? indent + "  " : indent, out);
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
