/*
 * Shared formatting and UI helpers for the body-mass screens. A lazily created singleton holds
 * four sliding animations, while static fields hold number and date formats and the date captured
 * when the class loads. Height and weight values are turned into display strings: metric values
 * get a unit suffix, and standard values are split into feet, inches, pounds and eighth- or
 * quarter-fractions. Result categories from IResult are mapped to label strings and text colours.
 */
package com.soldatix.bmi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.soldatix.bmi.R;
import com.soldatix.bmi.persistence.IResult;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Util {

	/**
	 * Shared formatters with no trailing zeros; noneDecimalFormat rounds to a whole number, for
	 * example 97.6 becomes "98".
	 */
	public static final DecimalFormat noneDecimalFormat = new DecimalFormat("#");

	public static final DecimalFormat oneDecimalFormat = new DecimalFormat(
			"#.#");

	public static final DecimalFormat twoDecimalFormat = new DecimalFormat(
			"#.##");

	/**
	 * Created on the first getInstance call and then reused, so the animation objects below are
	 * shared by every caller.
	 */
	private static Util INSTANCE;

	public TranslateAnimation fromRightAnimation;
	public TranslateAnimation toLeftAnimation;
	public TranslateAnimation fromLeftAnimation;
	public TranslateAnimation toRightAnimation;

	// alert dialog's id
	public static final int BIRTHDATE_DIALOG_ID = 1;
	public static final int MEASURE_DATE_DIALOG_ID = 2;

	/**
	 * Medium date style for the default locale, fixed when the class loads.
	 */
	public static DateFormat dateFormatMeduim = SimpleDateFormat
			.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

	/**
	 * Read once at class load, so the DEFAULT_* values hold that day and do not advance while the
	 * process runs; DEFAULT_MONTH follows Calendar's zero-based months.
	 */
	public static final Calendar CALENDAR = Calendar.getInstance();
	public static final int DEFAULT_YEAR = CALENDAR.get(Calendar.YEAR);
	public static final int DEFAULT_MONTH = CALENDAR.get(Calendar.MONTH);
	public static final int DEFAULT_DAY = CALENDAR.get(Calendar.DATE);

	/**
	 * Duration in milliseconds for each of the four slides.
	 */
	private final int FLIP_RATE = 200;

	private Util() {
		initAnimations();
	}

	/**
	 * Each animation moves only horizontally, by whole widths of the parent: fromRight starts one
	 * width to the right and ends in place, toLeft ends one width to the left, and the other two
	 * mirror them.
	 */
	private void initAnimations() {
		fromRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		fromRightAnimation.setDuration(FLIP_RATE);
		fromRightAnimation.setInterpolator(new AccelerateInterpolator());

		toLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		toLeftAnimation.setDuration(FLIP_RATE);
		toLeftAnimation.setInterpolator(new AccelerateInterpolator());

		fromLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		fromLeftAnimation.setDuration(FLIP_RATE);
		fromLeftAnimation.setInterpolator(new AccelerateInterpolator());

		toRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		toRightAnimation.setDuration(FLIP_RATE);
		toRightAnimation.setInterpolator(new AccelerateInterpolator());
	}

	public static Util getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Util();
		}
		return INSTANCE;
	}

	/**
	 * The field text becomes the dialog title; the OK listener does nothing, so tapping it only
	 * closes the dialog.
	 */
	public void alertEmpty(Context ctxt, String field) {
		new AlertDialog.Builder(ctxt)
				.setTitle(field)
				.setPositiveButton(R.string.alert_dialog_one_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Unknown category codes fall through and return an empty string.
	 */
	public String getBMICategoryString(Context ctxt, int bmiCategory) {
		String bmiLabel = "";
		switch (bmiCategory) {
		case IResult.WEIGHT_CATEGORY_UNDERWEIGHT:
			bmiLabel = ctxt.getString(R.string.underweight_label);
			break;
		case IResult.WEIGHT_CATEGORY_NORMAL:
			bmiLabel = ctxt.getString(R.string.normalweight_label);
			break;
		case IResult.WEIGHT_CATEGORY_OVERWEIGHT:
			bmiLabel = ctxt.getString(R.string.overweight_label);
			break;
		case IResult.WEIGHT_CATEGORY_OBESE:
			bmiLabel = ctxt.getString(R.string.obesity_label);
			break;
		}
		return bmiLabel;
	}

	/**
	 * Starts from black, so an unknown category or any failure while reading a colour inside the
	 * try returns black; underweight and obese share red.
	 */
	public int getTextColor(Context ctxt, int bmiCategory) {
		int color = ctxt.getResources().getColor(R.color.black);
		try {
			switch (bmiCategory) {
			case IResult.WEIGHT_CATEGORY_UNDERWEIGHT:
				color = ctxt.getResources().getColor(R.color.red);
				break;
			case IResult.WEIGHT_CATEGORY_NORMAL:
				color = ctxt.getResources().getColor(R.color.green);
				break;
			case IResult.WEIGHT_CATEGORY_OVERWEIGHT:
				color = ctxt.getResources().getColor(R.color.orange);
				break;
			case IResult.WEIGHT_CATEGORY_OBESE:
				color = ctxt.getResources().getColor(R.color.red);
				break;
			}
		} catch (Throwable t) {
		}
		return color;
	}

	/**
	 * Example: 70.5 inches gives 70 whole inches, 5 feet and 10 inches remaining, and a fraction
	 * of 0.5 that maps to "1/2", so the result is "5' 10'' 1/2".
	 */
	public String getFormattedStandardHeight(float heightInInch) {
		// remove fraction from inch
		int inch = (int) heightInInch;
		// get feet - 12 inch in every foot
		int feet = inch / 12;
		int remainingInchAfterFeet = inch % 12;
		float fraction = FloatFormat.getFractionAsFloat(heightInInch);
		return getFormattedStandardHeight(String.valueOf(feet),
				String.valueOf(remainingInchAfterFeet),
				String.valueOf(getFormattedInchFraction(fraction)));
	}

	/**
	 * Returns an empty string below 12 inches, for example 11.9 gives "".
	 */
	public String getFeetOnly(float f) {
		int inch = (int) f;
		int feet = inch / 12;
		String feetString = feet == 0 ? "" : String.valueOf(feet);
		return feetString;
	}

	/**
	 * Returns an empty string when the whole inches divide evenly into feet, for example 72 gives
	 * "".
	 */
	public String getInchesOnly(float f) {
		int inch = (int) f;
		int inche = inch % 12;
		String inchesString = inche == 0 ? "" : String.valueOf(inche);
		return inchesString;
	}

	public String getFormattedHeight(float height, int measurementUnit) {
		return measurementUnit == IResult.UNIT_METRIC ? getFormattedMetricHeight(height)
				: getFormattedStandardHeight(height);
	}

	/**
	 * Example: 180.0 gives "180 cm" and 180.5 gives "180.5 cm".
	 */
	public String getFormattedMetricHeight(float height) {
		return new StringBuilder()
				.append(FloatFormat.removeTrailingZero(height)).append(" cm")
				.toString();
	}

	public String getFormattedMetricWeight(float weight) {
		return new StringBuilder()
				.append(FloatFormat.removeTrailingZero(weight)).append(" kg")
				.toString();
	}

	/**
	 * Maps eighths of an inch to spinner positions 1 to 7; exact float comparison works because
	 * eighths are exactly representable, and 0 or any other value gives position 0.
	 */
	public int getInchFractionSpinnerPosition(float inchFraction) {
		if (inchFraction == 0.125f)
			return 1;
		else
			return inchFraction == 0.25f ? 2 : inchFraction == 0.375f ? 3
					: inchFraction == 0.5f ? 4 : inchFraction == 0.625f ? 5
							: inchFraction == 0.75f ? 6
									: inchFraction == 0.875f ? 7 : 0;
	}

	/**
	 * Returns an empty string for 0 or any value that is not an exact eighth.
	 */
	public String getFormattedInchFraction(float inchFraction) {
		String inchFractionValue = "";
		if (inchFraction == 0.125f)
			inchFractionValue = "1/8";
		else
			inchFractionValue = (inchFraction == 0.25f ? "1/4"
					: inchFraction == 0.375f ? "3/8"
							: inchFraction == 0.5f ? "1/2"
									: inchFraction == 0.625f ? "5/8"
											: inchFraction == 0.75f ? "3/4"
													: inchFraction == 0.875f ? "7/8"
															: "");
		return inchFractionValue;
	}

	/**
	 * Parts that are empty or "0" are dropped, so ("5", "0", "") gives "5' " with its trailing
	 * space.
	 */
	public String getFormattedStandardHeight(String feetHeight,
			String inchesHeight, String inchFractionValue) {
		return new StringBuilder()
				.append(feetHeight.length() == 0 || feetHeight.equals("0") ? ""
						: feetHeight + "' ")
				.append(inchesHeight.length() == 0 || inchesHeight.equals("0") ? ""
						: inchesHeight + "'' ")
				.append(inchFractionValue.length() == 0
						|| inchFractionValue.equals("0") ? "" : inchFractionValue)
				.toString();
	}

	/**
	 * Metric selects kilograms; every other value selects pounds.
	 */
	public String getFormattedWeight(float weight, int measurementUnit) {
		return measurementUnit == IResult.UNIT_METRIC ? getFormattedMetricWeight(weight)
				: getFormattedStandardWeigt(weight);
	}

	/**
	 * Example: 150.75 gives 150 pounds and a fraction of 0.75, formatted as "150lb, 3/4".
	 */
	public String getFormattedStandardWeigt(float weightInPound) {
		int pound = (int) weightInPound;
		float fraction = FloatFormat.getFractionAsFloat(weightInPound);
		return getFormattedStandardWeight(String.valueOf(pound),
				getFormattedStandardWeightFraction(fraction));
	}

	public String getFormattedStandardWeight(String weight,
			String poundFractionValue) {
		return new StringBuilder()
				.append(weight)
				.append("lb")
				.append(poundFractionValue.length() == 0
						|| poundFractionValue.equals("0") ? "" : ", "
						+ poundFractionValue).toString();
	}

	/**
	 * Only exact quarters are recognised; 0.125 or any other value gives an empty string.
	 */
	public String getFormattedStandardWeightFraction(float fraction) {
		return fraction == 0.25f ? "1/4" : fraction == 0.5f ? "1/2"
				: fraction == 0.75f ? "3/4" : "";
	}

	/**
	 * Steps a copy of start forward one month at a time until it is no longer before end, then
	 * subtracts one. Example: Jan 15 to Mar 20 reaches Feb 15, Mar 15 and Apr 15 for a count of 3
	 * and returns 2; an end equal to or before start returns -1.
	 */
	public synchronized float countTotalMonths(Calendar start, Calendar end) {
		float totalMonths = 0.0f;
		Calendar monthCal = (Calendar) start.clone();
		while (monthCal.before(end)) {
			monthCal.add(Calendar.MONTH, 1);
			totalMonths++;
		}
		return totalMonths - 1;
	}

	/**
	 * Example: 97.6 gives "98 %".
	 */
	public static String getFormattedPercentile(float percentage) {
		return new StringBuilder()
				.append(Util.noneDecimalFormat.format(percentage)).append(" %")
				.toString();
	}

	public static class FloatFormat {

		/**
		 * Uses the float's default string form, so 180.0 gives "180" while 180.25 stays "180.25".
		 */
		public static String removeTrailingZero(float input) {
			String output = new StringBuilder().append(input).toString();
			if (output.endsWith(".0")) {
				output = output.substring(0, output.indexOf("."));
			}
			return output;
		}

		/**
		 * Parses the digits after the dot as an integer, so 5.25 gives 25 and 5.0 gives 0.
		 */
		public static int getFractionAsInt(float input) {
			String fractionAfterDot = new StringBuilder().append(input)
					.toString();
			return fractionAfterDot.endsWith(".0") ? 0 : Integer
					.parseInt(fractionAfterDot.substring(fractionAfterDot
							.indexOf(".") + 1));
		}

		/**
		 * The cast truncates toward zero, so 5.75 gives 0.75 and -1.5 gives -0.5.
		 */
		public static float getFractionAsFloat(float input) {
			return input - (int) input;
		}

	}

}
