/*
 * Checks the history screen. A first launch stores three users and their results, the calculator's
 * menu opens UserHistory, and each test then works its ExpandableListView. An expanded user shows
 * one month and one result from it. Arrows step between results and between months, and the reload
 * icon loads the month the label names. Views are read back from the list's adapter rather than
 * from the laid-out list.
 */
package com.soldatix.bmi.activity;

import static com.soldatix.bmi.App.tap;
import static com.soldatix.bmi.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldatix.bmi.App;
import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.history.UserHistory;
import com.soldatix.bmi.activity.user.AddUser;
import com.soldatix.bmi.activity.user.EditUser;
import com.soldatix.bmi.persistence.ChildResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.Result;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.persistence.User;

import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private Calculator calc;
	private UserHistory history;
	private IUser ann, ben;

	@Before
	@After
	public void reset() throws Exception {
		App.reset();
	}

	/**
	 * Months count from 0, so date(2025, 10, 5) is 5 November 2025 and date(2026, 2, 10) is 10
	 * March 2026, each at noon.
	 */
	private static long date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
	}

	/** Ann, an adult, has results in March 2026 (two) and November 2025; Ben, a child, one; Cid none. */
	private void open() throws Exception {
		calc = App.calculator(store -> {
			store.persist(ann = new User("Ann", 4, 5, 1990, 2, 170, 1));
			store.persist(ben = new User("Ben", 1, 0, 2018, 1, 125, 1));
			store.persist(new User("Cid", 2, 2, 1985, 1, 180, 1));
			// Ann's range of 53.5 to 72 kg drives the texts below. For example, 80 kg lies 80 − 72
			// = 8 kg over the top of the range and shows as overweight (+8 kg).
			store.persist(new Result(ann, 1, 170, 80, 27.7f, date(2025, 10, 5), 53.5f, 72f, 18.5f, 24.9f, 3));
			store.persist(new Result(ann, 1, 170, 70, 24.2f, date(2026, 2, 10), 53.5f, 72f, 18.5f, 24.9f, 2));
			store.persist(new Result(ann, 1, 170, 68, 23.5f, date(2026, 2, 20), 53.5f, 72f, 18.5f, 24.9f, 2));
			store.persist(new ChildResult(ben, 1, 125, 25, 16f, 0.13f, 55.2f, date(2026, 2, 1), 21.6f, 28.1f, 13.8f, 18f, 2));
		});
		// The menu item starts UserHistory, which App.follow then builds and runs.
		shadowOf(calc).clickMenuItem(R.id.menu_users);
		history = App.follow(calc);
	}

	private ExpandableListView list() {
		return history.getExpandableListView();
	}

	/** A view of a user's expanded entry. */
	private View in(int group, int id) {
		return list().getExpandableListAdapter().getChildView(group, 0, false, null, list()).findViewById(id);
	}

	private String textIn(int group, int id) {
		return ((TextView) in(group, id)).getText().toString();
	}

	private String name(int group) {
		return ((TextView) list().getExpandableListAdapter().getGroupView(group, true, null, list())
				.findViewById(R.id.userNameTextView)).getText().toString();
	}

	private void expand(int group) {
		// Clicks the group's row at its flat position, as a tap on the list would, which expands
		// it.
		list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		App.idle();
	}

	private void assertShows(String date, String weight, String category) {
		assertEquals(date, textIn(0, R.id.entryMeasurementDateTextView));
		assertEquals(weight, textIn(0, R.id.entryWeightTextView));
		assertEquals(category, textIn(0, R.id.entryBMICategoryTextView));
	}

	@Test
	public void expandedUserShowsTheNewestMonthAndBrowsesResultsAndMonths() throws Exception {
		open();
		// Cid has no results but still counts as a group.
		assertEquals(3, list().getExpandableListAdapter().getGroupCount());
		expand(0);
		// The newest month, and the newest result within it, show first. The previous-result arrow
		// goes back in time.
		assertEquals("Mar 2026", textIn(0, R.id.nextPrevMonthTextView));
		assertShows("Mar 20, 2026", "68 kg", "normal weight");
		assertEquals("53.5 kg - 72 kg", textIn(0, R.id.expandListWeightRangeTextView));
		assertEquals(View.GONE, in(0, R.id.prevNextZScoreColumnTable).getVisibility());
		tap(in(0, R.id.prevResultImageView));
		assertShows("Mar 10, 2026", "70 kg", "normal weight");
		tap(in(0, R.id.nextResultImageView));
		assertShows("Mar 20, 2026", "68 kg", "normal weight");

		// The month arrow skips the empty months between March and November. It changes only the
		// label until reload is tapped.
		tap(in(0, R.id.prevMonthImageView));
		assertEquals("Nov 2025", textIn(0, R.id.nextPrevMonthTextView));
		tap(in(0, R.id.prevMonthImageView)); // no older month: the reload still waits
		tap(in(0, R.id.reloadImageView));
		assertShows("Nov 5, 2025", "80 kg", "overweight (+8 kg)");
		tap(in(0, R.id.nextMonthImageView));
		assertEquals("Mar 2026", textIn(0, R.id.nextPrevMonthTextView));
		tap(in(0, R.id.nextMonthImageView));
		tap(in(0, R.id.reloadImageView));
		assertShows("Mar 20, 2026", "68 kg", "normal weight");

		expand(1);
		assertEquals("0.13", textIn(1, R.id.entryZscoreTextView));
		// The stored child percentile shows with one decimal, 55.2, not as the calculator's
		// rounded percent.
		assertEquals("55.2", textIn(1, R.id.entryPercentileTextView));

		expand(2); // no month to move to
		tap(in(2, R.id.prevMonthImageView));
		tap(in(2, R.id.nextMonthImageView));
		assertEquals(View.VISIBLE, in(2, R.id.noDataAvailableTextView).getVisibility());
	}

	@Test
	public void editModeDeletesTheShownResult() throws Exception {
		open();
		expand(0);
		View editLabel = list().getExpandableListAdapter().getGroupView(0, true, null, list())
				.findViewById(R.id.showHideUserEditionTextView);
		tap(editLabel);
		// In edit mode the group label reads Done, and tapping it again leaves edit mode.
		assertEquals("Done", ((TextView) editLabel).getText().toString());
		tap(in(0, R.id.deleteEntryImageView));
		App.press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the shown, newest result moves the entry to the other March result, and one
		// result stays stored for that month.
		assertShows("Mar 10, 2026", "70 kg", "normal weight");
		assertEquals(1, Store.getStore(history).fetchMonthResultForUser(ann.getId(), 2026, 2).size());

		tap(in(0, R.id.deleteEntryImageView));
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, in(0, R.id.noDataAvailableTextView).getVisibility());
		tap(editLabel);
		// Leaving edit mode brings back the name table. Moving to November and reloading then
		// replaces the no-data text with that month's data.
		assertEquals(View.VISIBLE, in(0, R.id.nameBirthdateSexTable).getVisibility());
		tap(in(0, R.id.prevMonthImageView));
		tap(in(0, R.id.reloadImageView));
		assertShows("Nov 5, 2025", "80 kg", "overweight (+8 kg)");
		assertEquals(View.GONE, in(0, R.id.noDataAvailableTextView).getVisibility());
		assertEquals(View.VISIBLE, in(0, R.id.expandListWeightRangeTextView).getVisibility());
	}

	@Test
	public void userIconsDeleteEditAndAddUsersWithAToastAfterEachChange() throws Exception {
		open();
		expand(0);
		tap(in(0, R.id.deleteUserImageView));
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Removed: Ann", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
		assertEquals("Ben", name(0));
		assertEquals("Cid", name(1));
		// Deleting a user also deletes its results.
		assertEquals(0, Store.getStore(history).countResultsForUser(ann));

		expand(0);
		tap(in(0, R.id.editImageView));
		Activity edit = App.follow(history);
		assertTrue(edit instanceof EditUser);
		App.type(edit, R.id.nameEditText, "Benny");
		tap(edit, R.id.saveButton);
		// Pausing and resuming the history plays the part of EditUser finishing. The change toast
		// appears on that return.
		App.resume(history);
		assertEquals("Changed: Benny", ShadowToast.getTextOfLatestToast());
		assertEquals("Benny", name(0));

		shadowOf(history).clickMenuItem(R.id.menu_calculator); // an edit made from the calculator
		Calculator onTop = App.follow(history);
		((Spinner) onTop.findViewById(R.id.adultUserSpinner)).setSelection(1);
		App.idle();
		tap(onTop, R.id.editUserImageView);
		edit = App.follow(onTop);
		App.type(edit, R.id.nameEditText, "Cidney");
		tap(edit, R.id.saveButton);
		App.resume(history);
		// Once resumed, the history shows the edit made from another activity, without any list
		// action of its own.
		assertEquals("Benny", name(0));
		assertEquals("Cidney", name(1));

		tap(history, R.id.addUserImageView);
		assertEquals(AddUser.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
