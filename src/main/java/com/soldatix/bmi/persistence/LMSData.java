/*
 * Holds one row of the BMI percentile table as a plain value object. Setters fill every field, but
 * getters expose only L, M, S and the 5th and 85th percentiles. So id, sex and age are written but
 * never read within this class, and the class holds no logic of its own.
 */
package com.soldatix.bmi.persistence;

/**
 * One row of the percentile table: the L, M and S values and the smoothed percentiles of BMI for
 * one sex and age in months.
 */
public class LMSData extends PercentileData {
	private int id;
	private int sex;
	private int age;
	private double l;
	private double m;
	private double s;
	private double p3;
	private double p5;
	private double p10;
	private double p25;
	private double p50;
	private double p75;
	private double p85;
	private double p90;
	private double p95;
	private double p97;

	public void setId(int id) {
		this.id = id;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * L, M and S are the parameters of the LMS method: the Box-Cox power, the median and the
	 * coefficient of variation. A BMI's z-score for this sex and age follows from them.
	 */
	public double getL() {
		return l;
	}

	public void setL(double l) {
		this.l = l;
	}

	public double getM() {
		return m;
	}

	public void setM(double m) {
		this.m = m;
	}

	public double getS() {
		return s;
	}

	public void setS(double s) {
		this.s = s;
	}

	public void setP3(double p3) {
		this.p3 = p3;
	}

	public double getP5() {
		return p5;
	}

	public void setP5(double p5) {
		this.p5 = p5;
	}

	public void setP10(double p10) {
		this.p10 = p10;
	}

	public void setP25(double p25) {
		this.p25 = p25;
	}

	public void setP50(double p50) {
		this.p50 = p50;
	}

	public void setP75(double p75) {
		this.p75 = p75;
	}

	public double getP85() {
		return p85;
	}

	public void setP85(double p85) {
		this.p85 = p85;
	}

	public void setP90(double p90) {
		this.p90 = p90;
	}

	public void setP95(double p95) {
		this.p95 = p95;
	}

	public void setP97(double p97) {
		this.p97 = p97;
	}
}
