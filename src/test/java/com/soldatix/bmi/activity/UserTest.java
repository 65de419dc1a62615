/*
 * Exercises the user screens reached from the calculator. It covers adding a user through a form
 * whose save button reports the first missing or invalid field in an alert, cancelling, editing a
 * stored user whose form opens prefilled, and the options menu shared by four screens. Each test
 * builds the calculator through App.calculator with a callback that seeds the store, follows
 * started activities with App.follow, and reads results back from Store. After an add or edit, the
 * calculator is resumed before its user spinner is checked.
 */
package com.soldatix.bmi.activity;

import static com.soldatix.bmi.App.alertTitle;
import static com.soldatix.bmi.App.pickDate;
import static com.soldatix.bmi.App.tap;
import static com.soldatix.bmi.App.text;
import static com.soldatix.bmi.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.soldatix.bmi.App;
import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.history.UserHistory;
import com.soldatix.bmi.activity.user.AddUser;
import com.soldatix.bmi.activity.user.EditUser;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.persistence.User;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	private Calculator calc;

	@Before
	@After
	public void reset() throws Exception {
		App.reset();
	}

	/**
	 * Checks the radio button at a child index of a group, so the tests depend on the order of the
	 * buttons, not on their ids.
	 */
	private static void check(Activity a, int group, int child) {
		((RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(child)).setChecked(true);
	}

	private static boolean checked(Activity a, int group, int child) {
		return ((RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(child)).isChecked();
	}

	/**
	 * Reads the label at a position of the calculator's user spinner; the tests expect their
	 * single stored user at position 0.
	 */
	private static String spinnerItem(Activity a, int position) {
		return ((Spinner) a.findViewById(R.id.adultUserSpinner)).getItemAtPosition(position).toString();
	}

	@Test
	public void addUserChecksTheFormStoresTheUserAndTheCalculatorListsIt() throws Exception {
		// Nothing is seeded, and the first activity the calculator starts must be the add form.
		calc = App.calculator(store -> { });
		Activity add = App.follow(calc);
		assertTrue(add instanceof AddUser);
		// Each save below fills just one more field, so the alerts pin the order of validation:
		// name, birth date, a minimum age of 2 years, sex, then height.
		tap(add, R.id.saveButton);
		assertEquals("Please fill in the name.", alertTitle());
		type(add, R.id.nameEditText, "Cleo");
		tap(add, R.id.saveButton);
		assertEquals("Please fill in the birth date.", alertTitle());
		Calendar born = Calendar.getInstance();
		// January 1 of last year is under 2 years ago whatever today's date is, so it always trips
		// the age check.
		pickDate(add, R.id.birthdateEditText, born.get(Calendar.YEAR) - 1, 0, 1);
		tap(add, R.id.saveButton);
		assertEquals("The calculator is for people of 2 years and older.", alertTitle());
		// Calendar months are zero-based, so month 6 is July, read back as Jul 9, 2016.
		pickDate(add, R.id.birthdateEditText, 2016, 6, 9);
		tap(add, R.id.saveButton);
		assertEquals("Please choose the sex.", alertTitle());
		// Sex child 1 is stored as 2, and unit child 0 is stored as 2, the unit that uses the feet
		// and inches fields.
		check(add, R.id.sexRadioGroup, 1);
		check(add, R.id.measurementUnitRadioButton, 0);
		tap(add, R.id.saveButton);
		assertEquals("Please fill in the height.", alertTitle());
		type(add, R.id.feetHeightEditText, "4");
		type(add, R.id.inchesHeightEditText, "2");
		((Spinner) add.findViewById(R.id.inchesFractionSpinner)).setSelection(4);
		// Lets the pending spinner selection be processed before save reads the form.
		App.idle();
		tap(add, R.id.saveButton);
		assertTrue(add.isFinishing());

		IUser cleo = Store.getStore(add).fetchUserWithName("Cleo");
		assertEquals(2, cleo.getSex());
		assertEquals(2, cleo.getMeasurementUnit());
		assertEquals(50.5f, cleo.getHeight(), 0f);
		assertEquals("Jul 9, 2016", cleo.getFormattedBirthDate());
		App.resume(calc);
		assertEquals("Cleo", spinnerItem(calc, 0));
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		calc = App.calculator(store -> { });
		shadowOf(calc).clickMenuItem(R.id.menu_add_user);
		Activity add = App.follow(calc);
		type(add, R.id.nameEditText, "Cleo");
		tap(add, R.id.cancelButton);
		assertTrue(add.isFinishing());
		assertTrue(Store.getStore(add).fetchAllUsers().isEmpty());
	}

	@Test
	public void editUserOpensFilledFromTheStoredUserAndSavesTheChange() throws Exception {
		// A one-slot array lets the seeding lambda hand back the stored user, whose id is needed
		// after the edit.
		IUser[] dan = new IUser[1];
		calc = App.calculator(store -> store.persist(dan[0] = new User("Dan", 9, 6, 2014, 1, 66.625f, 2)));
		tap(calc, R.id.editUserImageView);
		Activity edit = App.follow(calc);
		assertTrue(edit instanceof EditUser);
		assertEquals("Dan", text(edit, R.id.nameEditText));
		assertEquals("Jul 9, 2014", text(edit, R.id.birthdateEditText));
		// Stored sex 1 and unit 2 map back to child 0 of each group. A height of 66.625 splits
		// into 5 ft, 6 in and fraction position 5, that is 5/8.
		assertTrue(checked(edit, R.id.sexRadioGroup, 0));
		assertTrue(checked(edit, R.id.measurementUnitRadioButton, 0));
		assertEquals("5", text(edit, R.id.feetHeightEditText));
		assertEquals("6", text(edit, R.id.inchesHeightEditText));
		assertEquals(5, ((Spinner) edit.findViewById(R.id.inchesFractionSpinner)).getSelectedItemPosition());

		type(edit, R.id.nameEditText, "Daniel");
		check(edit, R.id.measurementUnitRadioButton, 1);
		// A lone dot in the centimetre field still counts as no height.
		type(edit, R.id.cmHeightEditText, ".");
		tap(edit, R.id.saveButton);
		assertEquals("Please fill in the height.", alertTitle());
		type(edit, R.id.cmHeightEditText, "169");
		tap(edit, R.id.saveButton);
		assertTrue(edit.isFinishing());
		IUser saved = Store.getStore(edit).fetchUserWithId(dan[0].getId());
		assertEquals("Daniel", saved.getName());
		assertEquals(1, saved.getMeasurementUnit());
		assertEquals(169f, saved.getHeight(), 0f);
		// Fields left untouched, such as the birth year, survive the save.
		assertEquals(2014, saved.getBirthYear());
		App.resume(calc);
		assertEquals("Daniel", spinnerItem(calc, 0));
	}

	@Test
	public void optionsMenuOpensEachScreenAndRateUsViewsTheStorePage() throws Exception {
		calc = App.calculator(store -> store.persist(new User("Dan", 9, 6, 2014, 1, 120, 1)));
		shadowOf(calc).clickMenuItem(R.id.menu_users);
		Activity history = App.follow(calc);
		shadowOf(calc).clickMenuItem(R.id.menu_add_user);
		Activity add = App.follow(calc);
		tap(calc, R.id.editUserImageView);
		Activity edit = App.follow(calc);
		// Each of the four screens must route the same three menu items to the same activities,
		// checked by component class name, and must send rate-us as a view intent on the market
		// URI.
		for (Activity a : new Activity[] { calc, history, add, edit }) {
			int[] items = { R.id.menu_calculator, R.id.menu_users, R.id.menu_add_user };
			Class<?>[] opened = { Calculator.class, UserHistory.class, AddUser.class };
			for (int i = 0; i < items.length; i++) {
				shadowOf(a).clickMenuItem(items[i]);
				assertEquals(opened[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			}
			shadowOf(a).clickMenuItem(R.id.menu_rate_us);
			Intent rate = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals(Uri.parse("market://details?id=com.soldatix.bmi"), rate.getData());
		}
		shadowOf(calc.getApplication()).checkActivities(true); // a device with no store app
		// No assertion follows. The test passes only if the rate-us click does not throw once
		// starting an unresolvable intent fails.
		shadowOf(calc).clickMenuItem(R.id.menu_rate_us);
	}
}
