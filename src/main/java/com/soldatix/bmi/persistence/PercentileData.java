/*
 * Names the columns of a table whose rows hold an integer sex and an integer age in months plus
 * thirteen FLOAT values, and builds its CREATE TABLE statement from them.
 */
package com.soldatix.bmi.persistence;

public class PercentileData {

	public static final String TABLE_NAME = "precentiledata";
	/**
	 * Declared here because this class does not extend IDatabaseConstants; its value matches the
	 * ID of that interface.
	 */
	public static final String ID = "id";
	public static final String SEX = "sex";
	/**
	 * Column names declared further down are referenced through the class name, which Java allows
	 * in a forward reference. Because they are compile-time constants, they already hold their
	 * values when this string is built.
	 */
	public static final String CREATE_TABLE_SQL = Persistable.SQL.CREATE_TABLE
			+ TABLE_NAME
			+ " ("
			+ ID + Persistable.SQL.TYPE_INTEGER + Persistable.SQL.PRIMARY_KEY
			+ "," + SEX + Persistable.SQL.TYPE_INTEGER + ","
			+ PercentileData.AGE_IN_MONTHS + Persistable.SQL.TYPE_INTEGER + ","
			+ PercentileData.L + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.M + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.S + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P3 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P5 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P10 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P25 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P50 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P75 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P85 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P90 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P95 + Persistable.SQL.TYPE_FLOAT + ","
			+ PercentileData.P97 + Persistable.SQL.TYPE_FLOAT + ")";

	public static final String AGE_IN_MONTHS = "age_months";
	public static final String L = "l";
	public static final String M = "m";
	public static final String S = "s";
	public static final String P3 = "p3";
	public static final String P5 = "p5";
	public static final String P10 = "p10";
	public static final String P25 = "p25";
	public static final String P50 = "p50";
	public static final String P75 = "p75";
	public static final String P85 = "p85";
	public static final String P90 = "p90";
	public static final String P95 = "p95";
	public static final String P97 = "p97";

	/**
	 * An instance method with the signature of the IPersistable method, although this class
	 * implements no interface.
	 */
	public String getTableName() {
		return TABLE_NAME;
	}

}
