/*
 * Drives the install activity through a first and a second launch and checks what each leaves
 * behind. The first launch shows the splash view and a single welcome alert, fills the percentile
 * table in the app's database, and hands over to the calculator once the alert is confirmed. The
 * second launch finishes at once with no splash and starts the calculator.
 */
package com.soldatix.bmi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldatix.bmi.App;
import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.config.Install;
import com.soldatix.bmi.persistence.LMSData;
import com.soldatix.bmi.persistence.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	/**
	 * Both annotations are on one method, so App.reset runs on the way in and on the way out, and
	 * this test and the next both start from reset state.
	 */
	@Before
	@After
	public void reset() throws Exception {
		App.reset();
	}

	@Test
	public void firstLaunchInstallsTheCdcRowsWelcomesAndOpensTheCalculatorThenLaterLaunchesGoStraightThere()
			throws Exception {
		Install first = App.launch();
		assertNotNull(first.findViewById(R.id.splashImageView));
		assertEquals("Welcome", App.alertTitle());
		// Progress dialogs are filtered out of the count, so this checks that the welcome alert is
		// the only other dialog shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
		// The table is counted through a separate read-only connection on the database file rather
		// than through Store.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("bmidb.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor count = db.rawQuery("SELECT COUNT(*) FROM precentiledata", null);
		count.moveToFirst();
		assertEquals(432, count.getInt(0));
		count.close();
		db.close();
		// One stored row is read back through Store, and its values are compared to within 1e-6.
		Store store = Store.getStore(first);
		LMSData row = store.fetchPercentalDataForAge(2, 100.5f);
		store.closeDB();
		assertEquals(-2.524635245, row.getL(), 1e-6);
		assertEquals(15.97640787, row.getM(), 1e-6);
		assertEquals(0.120935994, row.getS(), 1e-6);
		assertEquals(13.59806787, row.getP5(), 1e-6);
		assertEquals(18.57480932, row.getP85(), 1e-6);

		App.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(first.isFinishing());
		assertTrue(App.follow(first) instanceof Calculator);

		// A relaunch must skip the splash and leave straight away. The calculator intent is
		// matched by its action string, the class name, not by component.
		Install second = App.launch();
		assertTrue(second.isFinishing());
		assertNull(second.findViewById(R.id.splashImageView));
		assertEquals(Calculator.class.getName(), shadowOf(second).getNextStartedActivity().getAction());
	}
}
