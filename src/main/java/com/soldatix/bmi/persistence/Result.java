/*
 * Models one row of the RESULT table. Most setters write their value both into a field, which the
 * getters and formatters read, and into a ContentValues map keyed by IResult column names, which
 * getContentValues returns after refreshing the user id. The full constructor fills the adult
 * columns and splits the timestamp into year, month and day, while the three-argument constructor
 * sets only user, unit and height. Unit-dependent text uses kg for UNIT_METRIC and lb otherwise,
 * and the weight-difference methods measure weight against the stored healthy range.
 */
package com.soldatix.bmi.persistence;

import android.content.ContentValues;
import android.content.Context;

import com.soldatix.bmi.util.Util;

import java.util.Date;

/**
 * Result class for Adults.
 * 
 */
public class Result extends Persistable implements IResult {
	private IUser user;

	private long measurementDate;
	private int month;
	private int day;
	private int year;

	/**
	 * Replaces the map made by the field initializer and marks the row as adult. Every other field
	 * keeps its default, so user is null and measurementUnit is 0.
	 */
	Result(Store store) {
		contentValues = new ContentValues();
		contentValues.put(IResult.RESULT_TYPE, IResult.RESULT_TYPE_ADULT);
	}

	public Result(IUser user, int measurementUnit, float height, float weight,
			float bmi, long measuremntDate, float weightRangeMin,
			float weightRangeMax, float bmiRangeMin, float bmiRangeMax,
			int weightCategory) {
		contentValues = new ContentValues();
		contentValues.put(IResult.RESULT_TYPE, IResult.RESULT_TYPE_ADULT);
		setUser(user);
		setMeasurementDateInMillis(measuremntDate);
		// Date.getYear counts years from 1900, hence the addition. getMonth is 0-based and stored
		// as is, so January is 0, while getDate is the 1-based day; all three use the default time
		// zone.
		Date d = new Date(measuremntDate);
		setYear(d.getYear() + 1900);
		setMonth(d.getMonth());
		setDay(d.getDate());
		setMeasurementUnit(measurementUnit);
		setWeight(weight);
		setHeight(height);
		setBmi(bmi);
		setWeightRangeMin(weightRangeMin);
		setWeightRangeMax(weightRangeMax);
		setBmiRangeMin(bmiRangeMin);
		setBmiRangeMax(bmiRangeMax);
		setWeightCategory(weightCategory);
	}

	public Result(IUser user, int measurementUnit, float height, float weight,
			float bmi, float weightRangeMin, float weightRangeMax,
			float bmiRangeMin, float bmiRangeMax, int weightCategory) {
		// Stamps the measurement with the current time, which the full constructor then splits
		// into year, month and day.
		this(user, measurementUnit, height, weight, bmi, System
				.currentTimeMillis(), weightRangeMin, weightRangeMax,
				bmiRangeMin, bmiRangeMax, weightCategory);
	}

	/**
	 * Keeps the map from the field initializer and puts no result type, weight, BMI or date;
	 * ChildResult adds the type itself.
	 */
	public Result(IUser user, int measurementUnit, float height) {
		this.setUser(user);
		this.setMeasurementUnit(measurementUnit);
		this.setHeight(height);
	}

	// weight in a specific date.
	private float weight;

	// weight category in a specific date.
	protected int weightCategory;

	// expected weight range depending on weight and height in a specific date.
	protected float weightRangeMin;
	protected float weightRangeMax;

	// expected bmi range depending on weight and height in a specific date.
	protected float bmiRangeMin;
	protected float bmiRangeMax;

	// bmi at specific date.
	private float bmi;

	// measurement unit(metric, standard)
	protected int measurementUnit;
	// hight in a specific date.
	private float height;

	/**
	 * Created here so the three-argument constructor has a map; the other constructors replace it
	 * with a new empty one before any put.
	 */
	protected ContentValues contentValues = new ContentValues();

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
		contentValues.put(IResult.MEASUREMENT_MONTH, month);
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
		contentValues.put(IResult.MEASUREMENT_DAY, day);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
		contentValues.put(IResult.MEASUREMENT_YEAR, year);
	}

	public void setWeight(float weight) {
		contentValues.put(IResult.WEIGHT, weight);
		this.weight = weight;
	}

	public float getWeight() {
		return weight;
	}

	public void setUser(IUser user) {
		// Stores the current id of the user. A null user throws NullPointerException here, before
		// the field is set.
		contentValues.put(IResult.USER_FK, user.getId());
		this.user = user;
	}

	public IUser getUser() {
		return user;
	}

	public void setBmi(float bmi) {
		contentValues.put(IResult.BMI, bmi);
		this.bmi = bmi;
	}

	public float getBmi() {
		return this.bmi;
	}

	public void setHeight(float height) {
		contentValues.put(IResult.HEIGHT, height);
		this.height = height;
	}

	public float getHeight() {
		return this.height;
	}

	/*
	 * @param measurementDate the measurementDate to set
	 */
	public void setMeasurementDateInMillis(long measurementDate) {
		contentValues.put(IResult.MEASUREMENT_DATE, measurementDate);
		this.measurementDate = measurementDate;
	}

	public void setMeasurementUnit(int measurementUnit) {
		contentValues.put(IResult.MEASUREMENT_UNIT, measurementUnit);
		this.measurementUnit = measurementUnit;
	}

	public long getMeasurementDateInMillis() {
		return measurementDate;
	}

	@Override
	public final String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues() {
		// Re-reads the id from the user on every call, so an id set on the user after construction
		// is picked up and any setUserFK value is replaced. A result with no user throws
		// NullPointerException here.
		contentValues.put(IResult.USER_FK, user.getId());
		return contentValues;
	}

	public int getMeasurementUnit() {
		return measurementUnit;
	}

	public int getType() {
		return IResult.RESULT_TYPE_ADULT;
	}

	public float getWeightRangeMin() {
		return weightRangeMin;
	}

	public float getWeightRangeMax() {
		return weightRangeMax;
	}

	public float getBmiRangeMin() {
		return bmiRangeMin;
	}

	public float getBmiRangeMax() {
		return bmiRangeMax;
	}

	/**
	 * @param weightRangeMin
	 *            the weightRangeMin to set
	 */
	public void setWeightRangeMin(float weightRangeMin) {
		contentValues.put(IResult.WEIGHT_RANGE_MIN, weightRangeMin);
		this.weightRangeMin = weightRangeMin;
	}

	/**
	 * @param weightRangeMax
	 *            the weightRangeMax to set
	 */
	public void setWeightRangeMax(float weightRangeMax) {
		contentValues.put(IResult.WEIGHT_RANGE_MAX, weightRangeMax);
		this.weightRangeMax = weightRangeMax;
	}

	/**
	 * @param bmiRangeMin
	 *            the bmiRangeMin to set
	 */
	public void setBmiRangeMin(float bmiRangeMin) {
		contentValues.put(IResult.BMI_RANGE_MIN, bmiRangeMin);
		this.bmiRangeMin = bmiRangeMin;
	}

	/**
	 * @param bmiRangeMax
	 *            the bmiRangeMax to set
	 */
	public void setBmiRangeMax(float bmiRangeMax) {
		contentValues.put(IResult.BMI_RANGE_MAX, bmiRangeMax);
		this.bmiRangeMax = bmiRangeMax;
	}

	public void setUserFK(long userFK) {
		// Writes only the map, not the user field, so getUser is unchanged.
		contentValues.put(IResult.USER_FK, userFK);
	}

	public long getUserFK() {
		// getAsLong converts the stored value, which is a String id from setUser or a long from
		// setUserFK, and the Long is unboxed, so a missing or unparsable id throws.
		return contentValues.getAsLong(IResult.USER_FK);
	}

	public String getFormattedMeasurementDate() {
		return Util.dateFormatMeduim.format(new Date(measurementDate));
	}

	public String getFormattedHealthyWeightRange() {
		StringBuilder stringRepresentation = new StringBuilder();
		// Both ends go through the same unit choice. With the metric unit and weights 52.3 and
		// 70.6, the text is min, " kg", " - ", max, " kg", formatted with oneDecimalFormat; any
		// other unit uses noneDecimalFormat and " lb".
		stringRepresentation.append(formatWeihgtRange(weightRangeMin))
				.append(getWeightUnitName())
				.append(" - ").append(
						formatWeihgtRange(weightRangeMax)).append(
						getWeightUnitName());

		return stringRepresentation.toString();
	}

	private String formatWeihgtRange(float weightRange) {
		// Any unit other than UNIT_METRIC takes the second branch, including the 0 that a
		// Store-built result starts with.
		return IResult.UNIT_METRIC == measurementUnit ? Util.oneDecimalFormat
				.format(weightRange) : Util.noneDecimalFormat
				.format(weightRange);
	}

	private String getWeightUnitName() {
		return IResult.UNIT_METRIC == measurementUnit ? " kg" : " lb";
	}

	public String getFormattedHealthyBmiRange() {
		StringBuilder stringRepresentation = new StringBuilder();
		stringRepresentation.append(Util.oneDecimalFormat.format(bmiRangeMin))
				.append(" - ").append(
						Util.oneDecimalFormat.format(bmiRangeMax));
		return stringRepresentation.toString();
	}

	/**
	 * @return 0 if the user's weight is within healthy range, difference of
	 *         weight to minimum healthy range if the weight is lower than the
	 *         minimum, and difference of weight to maximum healthy range if the
	 *         weight is greater than the maximum.
	 */
	public float getWeightDiff() {
		// The ends of the range count as healthy: with a range of 50 to 70, weight 45 gives -5, 75
		// gives 5, and 50, 60 or 70 give 0.
		return weight < weightRangeMin ? weight - weightRangeMin
				: weight > weightRangeMax ? weight - weightRangeMax : 0f;
	}

	public String getFormattedWeightDiff() {
		float weightDiff = getWeightDiff();
		String formattedDiff = Util.oneDecimalFormat.format(weightDiff)
				+ getWeightUnitName();

		// add '+' sign if the weight diff is greater than zero.
		if (weightDiff > 0f) {
			formattedDiff = "+" + formattedDiff;
		}
		return formattedDiff;
	}

	public boolean isNormalWeight() {
		// True exactly when weight lies within the inclusive healthy range, because getWeightDiff
		// returns 0 only then.
		return getWeightDiff() == 0f;
	}

	public int getWeightCategory() {
		return weightCategory;
	}

	public void setWeightCategory(int weightCategory) {
		contentValues.put(IResult.WEIGHT_CATEGORY, weightCategory);
		this.weightCategory = weightCategory;
	}

	public String getFormattedWeightCategory(Context ctxt) {
		return Util.getInstance().getBMICategoryString(ctxt,
				getWeightCategory());
	}

	public String getFormattedBmi() {
		return Util.oneDecimalFormat.format(bmi);
	}

	public String getFormattedWeight() {
		// Unlike the range text, weight and height formatting, including the unit label, is left
		// to Util.
		return Util.getInstance().getFormattedWeight(weight, measurementUnit);
	}

	public String getFormattedHeight() {

		return Util.getInstance().getFormattedHeight(this.height,
				measurementUnit);
	}
}
