/*
 * LMS z-scores, their inverse and percentiles, using a standard normal distribution from Commons
 * Math, plus weight bounds derived from BMI limits. The distribution is a static field created
 * together with the singleton in getSingleton, so the percentile methods rely on getSingleton
 * having run first. getZScore and getX are inverses for the same L, M and S, and the nested class
 * turns a BMI value and a height into a weight.
 */
package com.soldatix.bmi.util;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistributionImpl;

public class ZScoreUtil {

	private static ZScoreUtil instance;
	private static NormalDistributionImpl normal;

	public static ZScoreUtil getSingleton() {
		if (instance == null) {
			instance = new ZScoreUtil();
			normal = new NormalDistributionImpl();
		}
		return instance;
	}

	/**
	 * Example: with L=1, M=20, S=0.1 and x=22, (1.1 - 1) / 0.1 gives a z-score of 1.0.
	 */
	public double getZScore(float x, double l, double m, double s) {
		// LMS method; the logarithmic form applies when L is zero
		double zscore;
		if (l == 0) {
			zscore = (Math.log(x / m))/ s;
		} else {
			zscore = (Math.pow((x / m), l) - 1) / (l * s);
		}
		return zscore;
	}

	/**
	 * Converts the z-score to a percentage of the standard normal, so a value equal to M gives z=0
	 * and 50.
	 */
	public float calculatePercentile(float x, double l, double m, double s) throws MathException {
		double zscore = getZScore(x, l, m, s);
		double result = normal.cumulativeProbability(zscore) * 100;

		return (float) result;
	}

	public float calculatePercentileFromZScore(double zscore) throws MathException {
		double result = normal.cumulativeProbability(zscore) * 100;
		return (float) result;
	}

	/**
	 * Reverses getZScore: with L=1, M=20, S=0.1 and z=1, 20 * (0.1 + 1) gives 22.
	 */
	public double getX(double zscore, double l, double m, double s) {
		double x;
		if (l == 0) {
			x = m * Math.exp(s * zscore);
		} else {
			x = m * Math.pow(((l * s * zscore) + 1), (1.0 / l));
		}
		return x;
	}
	
	/**
	 * Weight equals BMI times height squared; metric heights are in metres, standard heights in
	 * inches with BMI divided by 703 to give pounds.
	 */
	public static class HealthyWeightRange {

		public static float getAdultMetricMin(float meter) {
			// 18.5
			return 18.5f * (meter * meter);
		}

		public static float getAdultMetricMax(float meter) {
			// 24.9
			return 24.9f * (meter * meter);
		}

		/**
		 * The factor equals 18.5 / 703; a height of 70 inches gives about 128.9 lb, and the metric
		 * form at 1.75 m gives about 56.7 kg.
		 */
		public static float getAdultStandardMin(float inch) {
			// 18.5
			return 0.02631579f * (inch * inch);
		}

		public static float getAdultStandardMax(float inch) {
			// 24.9
			return 0.035419628f * (inch * inch);
		}

		/**
		 * The minimum and maximum child methods share one formula; the BMI the caller passes
		 * decides which bound is produced.
		 */
		public static float getChildMetricMin(float meter, double particularBMI) {
			return (float) (particularBMI * (meter * meter));
		}

		public static float getChildMetricMax(float meter, double particularBMI) {
			return (float) (particularBMI * (meter * meter));
		}

		public static float getChildStandardMin(float inch, double particularBMI) {
			// 703 if inch
			return (float) ((particularBMI / 703) * (inch * inch));
		}

		public static float getChildStandardMax(float inch, double particularBMI) {
			// 703 if inch
			return (float) ((particularBMI / 703) * (inch * inch));
		}

	}
}
