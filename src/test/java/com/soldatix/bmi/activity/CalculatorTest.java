/*
 * Drives the calculator screen end to end under Robolectric through App's helpers. Each test
 * starts from a cleared state and reaches the Calculator through a first launch, in which the
 * given code may store users. It then fills the form as a user would, by picking dates, checking
 * radio buttons, typing and choosing spinner items, and taps calculate. The outcome is read from
 * the page the calculator's flipper shows and from that page's texts. All expectations are exact
 * strings, so any change of rounding or wording fails them.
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

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.soldatix.bmi.App;
import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.user.AddUser;
import com.soldatix.bmi.activity.user.EditUser;
import com.soldatix.bmi.persistence.ChildResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.Result;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.persistence.User;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	/**
	 * These are child indexes within the radio groups: standard comes before metric in the unit
	 * group, and male before female in the sex group.
	 */
	private static final int STANDARD = 0, METRIC = 1, MALE = 0, FEMALE = 1;
	/**
	 * These are the child indexes of the four flipper pages, as getDisplayedChild returns them.
	 */
	private static final int INPUT = 0, ADULT = 1, CHILD = 2, ERROR = 3;
	private static final String OBESE = "The BMI is far above the range of the growth charts. Please check the weight and height entered.";
	private Calculator calc;

	/**
	 * Running both before and after each test clears the static Store and calendar fields and
	 * destroys the previous test's activities. Otherwise they would carry over into the next test
	 * in the same process.
	 */
	@Before
	@After
	public void reset() throws Exception {
		App.reset();
	}

	/**
	 * The extra ten days keep the age clear of a birthday. For example, yearsAgo(8) lies 8 years
	 * and 10 days back, which is 96 whole months.
	 */
	private static Calendar yearsAgo(int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.DATE, -10);
		return c;
	}

	/**
	 * Calendar.MONTH counts from 0, as DatePickerDialog.updateDate does, so the value passes
	 * through unchanged.
	 */
	private void birthDate(Calendar c) {
		pickDate(calc, R.id.birthdateEditText, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	private void check(int group, int child) {
		((RadioButton) ((RadioGroup) calc.findViewById(group)).getChildAt(child)).setChecked(true);
	}

	/**
	 * Idling lets the main looper run what the selection posts, so the form sees the new item
	 * before the next step.
	 */
	private void select(int spinner, int position) {
		((Spinner) calc.findViewById(spinner)).setSelection(position);
		App.idle();
	}

	/**
	 * The flipper is the root view inside the content frame, and its children are the pages INPUT
	 * to ERROR.
	 */
	private ViewAnimator flipper() {
		return (ViewAnimator) ((ViewGroup) calc.findViewById(android.R.id.content)).getChildAt(0);
	}

	private int page() {
		return flipper().getDisplayedChild();
	}

	/** A view of one flipper page; the result pages share some ids. */
	private View on(int page, int id) {
		return flipper().getChildAt(page).findViewById(id);
	}

	private String child(int id) {
		return ((TextView) on(CHILD, id)).getText().toString();
	}

	/**
	 * With no stored user the form offers birth date, sex and unit, and eight years makes the
	 * subject a child. Height and weight are still left for the test to type.
	 */
	private void defaultUserChild(int sex, int unit) throws Exception {
		calc = App.calculator(store -> { });
		birthDate(yearsAgo(8));
		check(R.id.sexRadioGroup, sex);
		check(R.id.measurementUnitRadioButton, unit);
	}

	/**
	 * Only the weight is typed here, so a height entered once stays for every later call.
	 */
	private void childMetric(String kg) {
		type(calc, R.id.kgEditText, kg);
		tap(calc, R.id.calculateButton);
	}

	@Test
	public void adultMetricShowsBmiCategoryAndHealthyRange() throws Exception {
		calc = App.calculator(store -> { });
		birthDate(yearsAgo(30));
		check(R.id.measurementUnitRadioButton, METRIC);
		type(calc, R.id.kgEditText, "70");
		type(calc, R.id.cmHeightEditText, "175");
		tap(calc, R.id.calculateButton);
		// At 70 kg and 1.75 m, 70 / 3.0625 = 22.86, shown as 22.9. The range is 18.5 and 24.9
		// times 3.0625, which gives 56.66 and 76.26.
		assertEquals(ADULT, page());
		assertEquals("Your BMI is 22.9: normal weight. A healthy weight for your height is 56.7 to 76.3 kg.",
				text(calc, R.id.resultTextView));
	}

	@Test
	public void adultStandardAddsTheQuarterPoundAndEighthInchItems() throws Exception {
		calc = App.calculator(store -> { });
		birthDate(yearsAgo(30));
		check(R.id.measurementUnitRadioButton, STANDARD);
		type(calc, R.id.poundEditText, "154");
		select(R.id.poundFractionSpinner, 2);
		type(calc, R.id.feetHeightEditText, "5");
		type(calc, R.id.inchesHeightEditText, "9");
		select(R.id.inchesFractionSpinner, 2);
		tap(calc, R.id.calculateButton);
		// The figures fit 154.5 lb at 69.25 in: 703 × 154.5 / 69.25² = 22.65, and 18.5 × 69.25² /
		// 703 = 126.2. Without the fractions, 154 lb at 69 in would give 22.7 and 125 lb.
		assertEquals(ADULT, page());
		assertEquals("Your BMI is 22.6: normal weight. A healthy weight for your height is 126 to 170 lb.",
				text(calc, R.id.resultTextView));
	}

	@Test
	public void childMetricShowsEnteredDataPercentileAndRangesFromTheCdcRow() throws Exception {
		defaultUserChild(MALE, METRIC);
		type(calc, R.id.cmHeightEditText, "125");
		childMetric("25");
		// The BMI is 25 / 1.5625 = 16.0. The healthy weights are the healthy BMI bounds times
		// 1.5625: 13.8 × 1.5625 = 21.56 and 18 × 1.5625 = 28.125.
		assertEquals(CHILD, page());
		assertEquals("Male", child(R.id.sexValueTextView));
		assertEquals("125.0 cm", child(R.id.heightValueTextView));
		assertEquals("25.0 kg", child(R.id.weightValueTextView));
		assertEquals("16", child(R.id.bmiValueTextView));
		assertEquals("0.13", child(R.id.zscoreValueTextView));
		assertEquals("55 %", child(R.id.percentValueTextView));
		assertEquals("The child has a healthy weight.", child(R.id.resultValueTextView));
		assertEquals("21.6 kg - 28.1 kg", child(R.id.healthyWeightRangeValueTextView));
		assertEquals("13.8 - 18", child(R.id.healthyBmiRangeValueTextView));
	}

	@Test
	public void childStandardUsesTheGirlsRowAndPoundsAndInches() throws Exception {
		defaultUserChild(FEMALE, STANDARD);
		type(calc, R.id.poundEditText, "55");
		select(R.id.poundFractionSpinner, 1);
		type(calc, R.id.feetHeightEditText, "4");
		type(calc, R.id.inchesHeightEditText, "1");
		select(R.id.inchesFractionSpinner, 1);
		tap(calc, R.id.calculateButton);
		// Spinner position 1 shows as 1/4 lb and 1/8 in. So 55.25 lb at 49.125 in gives 703 ×
		// 55.25 / 49.125² = 16.09, and 13.5 and 18.3 times 49.125² / 703 give 46.3 and 62.8 lb.
		assertEquals(CHILD, page());
		assertEquals("Female", child(R.id.sexValueTextView));
		assertEquals("4' 1'' 1/8", child(R.id.heightValueTextView));
		assertEquals("55lb, 1/4", child(R.id.weightValueTextView));
		assertEquals("16.1", child(R.id.bmiValueTextView));
		assertEquals("0.14", child(R.id.zscoreValueTextView));
		assertEquals("56 %", child(R.id.percentValueTextView));
		assertEquals("46 lbs - 63 lbs", child(R.id.healthyWeightRangeValueTextView));
		assertEquals("13.5 - 18.3", child(R.id.healthyBmiRangeValueTextView));
	}

	@Test
	public void childOutOfRangeShowsTheErrorPageAndItsBackImageReturns() throws Exception {
		defaultUserChild(MALE, METRIC);
		type(calc, R.id.cmHeightEditText, "125");
		childMetric("18");
		// At 18 kg and 1.25 m the BMI is 11.5, below the chart, so the error page shows instead of
		// the child page.
		assertEquals(ERROR, page());
		assertEquals("The BMI is far below the range of the growth charts.\nPlease check the weight and height entered.",
				text(calc, R.id.outOfRangeTextView));
		tap(calc, R.id.errorBackButton);
		assertEquals(INPUT, page());
	}

	/** Out-of-range branches and percentile bands for a boy of 8, 125 cm (CDC row 96.5 months). */
	@Test
	public void childVerdictFollowsTheBandsAndTheOutOfRangeBranches() throws Exception {
		defaultUserChild(MALE, METRIC);
		type(calc, R.id.cmHeightEditText, "125");
		// The cases cross every band: 2 % is underweight, 78 % healthy, 92 % overweight, and 98 %
		// or more obese. The BMIs run from 20 / 1.5625 = 12.8 to 62 / 1.5625 = 39.7.
		String[][] cases = { // kg, percentile, verdict
				{ "20", "below 1%", "The child is underweight." },
				{ "21", "2 %", "The child is underweight." },
				{ "27", "78 %", "The child has a healthy weight." },
				{ "50", "above 99%", "The child may be obese." }, // 99.705, right after a healthy weight
				{ "30", "92 %", "The child is overweight." },
				{ "35", "98 %", "The child may be obese." },
				{ "40", "above 99%", "The child may be obese." }, // 99.22
				{ "62", "above 99%", "The child may be obese." }, // 99.82, z 2.91
		};
		for (String[] c : cases) {
			childMetric(c[0]);
			assertEquals(c[0], CHILD, page());
			assertEquals(c[0], c[1], child(R.id.percentValueTextView));
			assertEquals(c[0], c[2], child(R.id.resultValueTextView));
			tap(on(CHILD, R.id.backButton));
		}
		// BMI 41.6 lies over 40 with a z-score of 2.94: obese, not underweight.
		childMetric("65");
		assertEquals(ERROR, page());
		assertEquals(OBESE, text(calc, R.id.outOfRangeTextView));

		// The same rules in pounds and inches, 4 ft 1 in.
		tap(calc, R.id.errorBackButton);
		// After switching to standard units the result follows the pound and foot fields: 55 lb at
		// 49 in is 703 × 55 / 2401 = 16.1.
		check(R.id.measurementUnitRadioButton, STANDARD);
		type(calc, R.id.feetHeightEditText, "4");
		type(calc, R.id.inchesHeightEditText, "1");
		for (String[] c : new String[][] { { "55", "58 %" }, { "130", "above 99%" } }) { // 99.81
			type(calc, R.id.poundEditText, c[0]);
			tap(calc, R.id.calculateButton);
			assertEquals(c[0], c[1], child(R.id.percentValueTextView));
			tap(on(CHILD, R.id.backButton));
		}
		type(calc, R.id.poundEditText, "150"); // BMI 43.9, z-score 2.96
		tap(calc, R.id.calculateButton);
		assertEquals(OBESE, text(calc, R.id.outOfRangeTextView));

		tap(calc, R.id.errorBackButton);
		// At 75 lb and 49 in the BMI is 22.0, within the chart.
		birthDate(yearsAgo(19)); // 228 months: still a child
		type(calc, R.id.poundEditText, "75");
		tap(calc, R.id.calculateButton);
		assertEquals(CHILD, page());
	}

	@Test
	public void inputChecksRaiseTheirAlerts() throws Exception {
		calc = App.calculator(store -> { });
		tap(calc, R.id.calculateButton);
		assertEquals("Please fill in the birth date.", alertTitle());
		birthDate(yearsAgo(1));
		// Picking a date under two years raises its alert at once, with no calculate tap.
		assertEquals("The calculator is for people of 2 years and older.", alertTitle());
		Calendar born = yearsAgo(8);
		birthDate(born);
		check(R.id.measurementUnitRadioButton, STANDARD);
		tap(calc, R.id.calculateButton);
		assertEquals("Please fill in the weight.", alertTitle());
		type(calc, R.id.poundEditText, "55");
		tap(calc, R.id.calculateButton);
		assertEquals("Please fill in the height.", alertTitle());
		type(calc, R.id.feetHeightEditText, "4");
		check(R.id.measurementUnitRadioButton, METRIC);
		// A lone dot counts as no weight, even with a valid height beside it.
		type(calc, R.id.kgEditText, ".");
		type(calc, R.id.cmHeightEditText, "125");
		tap(calc, R.id.calculateButton);
		assertEquals("Please fill in the weight.", alertTitle());
		type(calc, R.id.kgEditText, "25");
		type(calc, R.id.cmHeightEditText, ".");
		tap(calc, R.id.calculateButton);
		assertEquals("Please fill in the height.", alertTitle());
		// Back in standard units, the 55 lb and 4 ft from before are still filled in. That leaves
		// the measurement date, set equal to the birth date, as the only check to fail.
		check(R.id.measurementUnitRadioButton, STANDARD);
		pickDate(calc, R.id.measurementDateEditText, born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DATE));
		tap(calc, R.id.calculateButton);
		assertEquals("The measurement date must be after the birth date.", alertTitle());
		assertEquals(INPUT, page());
	}

	private static User ann() {
		return new User("Ann", 4, 5, 1990, 2, 170, 1);
	}

	@Test
	public void storedUsersResultIsSavedButTheDefaultUsersIsNot() throws Exception {
		IUser[] user = new IUser[1];
		calc = App.calculator(store -> store.persist(user[0] = ann()));
		type(calc, R.id.kgEditText, "65");
		tap(calc, R.id.calculateButton);
		assertEquals(ADULT, page());
		tap(on(ADULT, R.id.saveButton));
		assertEquals("The result is saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(INPUT, page());
		// One result is stored, carrying Ann's height of 170 although no height was typed.
		List<Result> saved = Store.getStore(calc).fetchFirstResultsForUser(user[0].getId(), 9, new java.util.ArrayList<Result>());
		assertEquals(1, saved.size());
		assertEquals(65f, saved.get(0).getWeight(), 0f);
		assertEquals(170f, saved.get(0).getHeight(), 0f);

		// Position 1 is the default user, whose form needs its birth date, unit and height
		// entered.
		select(R.id.adultUserSpinner, 1);
		birthDate(yearsAgo(30));
		check(R.id.measurementUnitRadioButton, METRIC);
		type(calc, R.id.kgEditText, "65");
		type(calc, R.id.cmHeightEditText, "170");
		tap(calc, R.id.calculateButton);
		assertEquals(ADULT, page());
		assertEquals(View.GONE, on(ADULT, R.id.saveButton).getVisibility());
	}

	@Test
	public void storedUserFillsTheFormAndCanBeEditedOrRemoved() throws Exception {
		IUser[] user = new IUser[1];
		calc = App.calculator(store -> store.persist(user[0] = ann()));
		// A stored user fills in the birth date and hides every input row except the metric
		// weight.
		assertEquals(user[0].getFormattedBirthDate(), text(calc, R.id.birthdateEditText));
		for (int id : new int[] { R.id.birthdateTableLayout, R.id.measurementDateTableLayout, R.id.sexTableLayout,
				R.id.measurementUnitTableLayout, R.id.metricHeightTableLayout, R.id.standardHeightTableLayout,
				R.id.standardWeightTableLayout })
			assertEquals(View.GONE, calc.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, calc.findViewById(R.id.metricWeightTableLayout).getVisibility());

		tap(calc, R.id.editUserImageView);
		Intent edit = shadowOf(calc).getNextStartedActivity();
		assertEquals(EditUser.class.getName(), edit.getComponent().getClassName());
		assertEquals(user[0].getId(), edit.getStringExtra("com.soldatix.bmi.pro.user.ID"));

		tap(calc, R.id.removeUserImageView);
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Store.getStore(calc).getActiveListOfUsers().isEmpty());
		Spinner users = (Spinner) calc.findViewById(R.id.adultUserSpinner);
		assertEquals(1, users.getCount());
		assertEquals("Anyone", users.getItemAtPosition(0).toString());
	}

	@Test
	public void withNoStoredUserTheCalculatorOpensAddUser() throws Exception {
		calc = App.calculator(store -> { });
		// With no stored user, the first launch ends with AddUser started over the calculator and
		// a toast shown.
		assertEquals(AddUser.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Please add a user.", ShadowToast.getTextOfLatestToast());
	}

	private void assertFolds(int page, int section, int icon, int header, boolean open) {
		// Taps the icon, then the header, and each tap flips the section. So open, the state
		// before the taps, holds again at the end. For a closed section, the icon tap shows it
		// with open_orange_32 and the header tap hides it with closed_orange_32.
		for (int tapped : new int[] { icon, header }) {
			tap(on(page, tapped));
			open = !open;
			assertEquals(open ? View.VISIBLE : View.GONE, on(page, section).getVisibility());
			assertEquals(open ? R.drawable.open_orange_32 : R.drawable.closed_orange_32,
					shadowOf(((ImageView) on(page, icon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void resultSectionsFoldAndUnfoldFromIconAndHeader() throws Exception {
		defaultUserChild(MALE, METRIC);
		type(calc, R.id.cmHeightEditText, "125");
		childMetric("25");
		// The child page starts with only the result section open.
		assertFolds(CHILD, R.id.enteredInfoTableLayout, R.id.infoEnteredIcon, R.id.infoEnteredHeaderTextView, false);
		assertFolds(CHILD, R.id.resultInfoTableLayout, R.id.resultIcon, R.id.resultHeaderTextView, true);
		assertFolds(CHILD, R.id.healthyRangeTableLayout, R.id.healthyRangeIcon, R.id.healthyRangesHeaderTextView, false);
		assertFolds(CHILD, R.id.percentileInfoTableLayout, R.id.percentileInfoIcon, R.id.percentileHeaderTextView, false);
		tap(on(CHILD, R.id.backButton));
		birthDate(yearsAgo(30));
		// childMetric types only the weight, so this adult is 70 kg at the 125 cm still entered.
		childMetric("70");
		assertEquals(ADULT, page());
		assertFolds(ADULT, R.id.adultResultTableLayout, R.id.adultResultIcon, R.id.adultResultHeaderTextView, true);
		assertFolds(ADULT, R.id.infoTableLayout, R.id.adultBmiInfoIcon, R.id.adultBmiHeaderTextView, false);
	}
}
