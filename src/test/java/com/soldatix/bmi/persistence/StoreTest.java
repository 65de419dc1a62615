/*
 * Checks that Store's user cache stays in step with persist, update and remove, that a user's
 * results go with the user, and how results are grouped by month. Each test launches the app,
 * opens Store on it and loads the active user list first. The first test later closes and reopens
 * Store to check update while the cache is cold.
 */
package com.soldatix.bmi.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldatix.bmi.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private Store store;

	@Before
	public void open() throws Exception {
		App.reset();
		store = Store.getStore(App.launch());
		// Loading the list here fills the user cache, which the tests then expect to follow every
		// change in the database.
		store.getActiveListOfUsers();
	}

	@After
	public void close() throws Exception {
		store.closeDB();
		App.reset();
	}

	/**
	 * Only user and date vary between results; the date is the 15th of the given zero-based month.
	 */
	private Result result(IUser user, int year, int month) {
		long date = new GregorianCalendar(year, month, 15).getTimeInMillis();
		return new Result(user, 1, 170, 70, 24.2f, date, 53.5f, 72f, 18.5f, 24.9f, 2);
	}

	@Test
	public void cachedUsersFollowPersistUpdateAndRemoveAndARemovedUserTakesItsResults() throws Exception {
		User ann = new User("Ann", 4, 5, 1990, 2, 170, 1);
		User ben = new User("Ben", 1, 0, 2018, 1, 125, 1);
		assertTrue(store.persist(ann));
		assertTrue(store.persist(ben));
		assertEquals(Arrays.asList(ann, ben), store.getActiveListOfUsers());
		store.persist(result(ann, 2026, 1));
		store.persist(result(ben, 2026, 1));

		ann.setName("Anna");
		assertTrue(store.update(ann));
		assertEquals("Anna", store.getActiveListOfUsers().get(0).getName());
		assertEquals("Anna", store.fetchUserWithId(ann.getId()).getName());

		// Removing Ann also deletes her result, which leaves Ben's as the only one. A second
		// remove of her returns false.
		assertTrue(store.remove(ann));
		assertEquals(Arrays.asList((IUser) ben), store.getActiveListOfUsers());
		assertEquals(0, store.countResultsForUser(ann));
		assertEquals(1, store.countAllResults());
		assertFalse(store.remove(ann));

		store.persist(new ChildResult(ben, 1, 125));
		List<Result> bens = store.fetchFirstResultsForUser(ben.getId(), 9, new ArrayList<Result>());
		assertEquals(ChildResult.class, bens.get(0).getClass()); // no date: first

		store.closeDB(); // a new process: the user cache is not loaded yet
		App.reset();
		// Store is now fetched from the application rather than an activity. The update must
		// succeed before anything has loaded the cache.
		store = Store.getStore(RuntimeEnvironment.getApplication());
		ben.setName("Benny");
		assertTrue(store.update(ben));
		assertEquals("Benny", store.getActiveListOfUsers().get(0).getName());
	}

	@Test
	public void monthsComeNewestFirst() {
		User ann = new User("Ann", 4, 5, 1990, 2, 170, 1);
		store.persist(ann);
		// Five results fall in four months, with January 2026 twice, so the month list has four
		// entries and the duplicate month appears once.
		for (int[] ym : new int[][] { { 2025, 10 }, { 2026, 0 }, { 2025, 3 }, { 2026, 2 }, { 2026, 0 } })
			store.persist(result(ann, ym[0], ym[1]));
		List<String> months = new ArrayList<String>();
		for (YearMonthsWrapper year : store.fetchYearMonthsWrappers(ann.getId()))
			while (year.getPrintables().hasNext())
				months.add(year.getPrintables().next());
		// The expected order is newest first: month 2 is Mar, 0 is Jan, 10 is Nov and 3 is Apr.
		assertEquals(Arrays.asList("Mar 2026", "Jan 2026", "Nov 2025", "Apr 2025"), months);
		// The month query for January 2026 returns both results stored in that month.
		assertEquals(2, store.fetchMonthResultForUser(ann.getId(), 2026, 0).size());
	}
}
