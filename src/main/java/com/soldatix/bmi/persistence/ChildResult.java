/*
 * Extends the adult result with a z-score and a percentile. Each value is kept both in a field for
 * the getters and in the inherited contentValues map under its IResult column, and the row is
 * marked with RESULT_TYPE_CHILD instead of the adult type.
 */
package com.soldatix.bmi.persistence;

import com.soldatix.bmi.util.Util;

/**
 * Result class for children.
 * 
 */
public class ChildResult extends Result {

	private float percentile;
	private float zscore;

	ChildResult(Store store) {
		super(store);
		// Result(Store) has just put RESULT_TYPE_ADULT into the map, and this put overwrites it.
		contentValues.put(IResult.RESULT_TYPE, IResult.RESULT_TYPE_CHILD);
	}

	public ChildResult(IUser user, int measurementUnit, float height,
			float weight, float bmi, float zscore, float percentile,
			long measuremntDate, float weightRangeLow, float weightRangeHigh,
			float bmiRangeLow, float bmiRangeHigh, int weightCategory) {
		super(user, measurementUnit, height, weight, bmi, measuremntDate,
				weightRangeLow, weightRangeHigh, bmiRangeLow, bmiRangeHigh,
				weightCategory);
		setZscore(zscore);
		setPercentile(percentile);
		// The eleven-argument super constructor stores RESULT_TYPE_ADULT, so this later put is
		// what leaves the child type in the map.
		contentValues.put(IResult.RESULT_TYPE, IResult.RESULT_TYPE_CHILD);
	}

	/**
	 * The superclass constructor sets no result type, so the row is marked as a child result here.
	 */
	public ChildResult(IUser user, int measurementUnit, float height) {
		super(user, measurementUnit, height);
		contentValues.put(IResult.RESULT_TYPE, IResult.RESULT_TYPE_CHILD);
	}

	/**
	 * Map and field are written together so that getContentValues and getZscore stay in step;
	 * setPercentile follows the same pattern.
	 */
	public void setZscore(float zscore) {
		contentValues.put(IResult.ZSCORE, zscore);
		this.zscore = zscore;
	}

	public float getZscore() {
		return zscore;
	}

	public void setPercentile(float percentile) {
		contentValues.put(IResult.PERCENTILE, percentile);
		this.percentile = percentile;
	}

	public float getPercentile() {
		return percentile;
	}

	@Override
	public int getType() {
		return IResult.RESULT_TYPE_CHILD;
	}

	/**
	 * @return get formatted Zscore.
	 */
	public CharSequence getFormattedZscore() {
		return Util.twoDecimalFormat.format(zscore);
	}

	/**
	 * @return  formatted percentile.
	 */
	public CharSequence getFormattedPercentile() {
		return Util.getFormattedPercentile(percentile);
	}
}
