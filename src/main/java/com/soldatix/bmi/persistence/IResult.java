/*
 * Declares the RESULT table: its column names, the CREATE TABLE statement built from them, the
 * unit, result-type and weight-category codes stored in its integer columns, and the cursor index
 * of each column. Result and ChildResult write their rows through these names.
 */
package com.soldatix.bmi.persistence;

/**
 * IResult interface
 * 
 */
public interface IResult extends IPersistable {
	/**************************************************************************
	 * DB definition
	 **************************************************************************/
	String TABLE_NAME = "RESULT";

	/**
	 * Columns are created in the same order as the COLUMN indices below, from id at 0 through
	 * user_id at 17, so adding or moving a column here means renumbering COLUMN as well. user_id
	 * is NOT NULL and references the id of the USER table.
	 */
	String CREATE_TABLE_SQL = Persistable.SQL.CREATE_TABLE
			+ TABLE_NAME
			+ " ("
			+ ID
			+ Persistable.SQL.TYPE_INTEGER
			+ Persistable.SQL.PRIMARY_KEY
			+ ","
			+ IResult.WEIGHT
			+ Persistable.SQL.TYPE_TEXT
			+ ","
			+ IResult.HEIGHT
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.BMI
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.ZSCORE
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.PERCENTILE
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.MEASUREMENT_DATE
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.MEASUREMENT_UNIT
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.RESULT_TYPE
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.MEASUREMENT_YEAR
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.MEASUREMENT_MONTH
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.MEASUREMENT_DAY
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.WEIGHT_RANGE_MIN
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.WEIGHT_RANGE_MAX
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.BMI_RANGE_MIN
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.BMI_RANGE_MAX
			+ Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IResult.WEIGHT_CATEGORY
			+ Persistable.SQL.TYPE_INTEGER
			+ ","
			+ IResult.USER_FK
			+ Persistable.SQL.TYPE_INTEGER
			+ " NOT NULL"
			+ ",FOREIGN KEY("
			+ IResult.USER_FK
			+ ") REFERENCES "
			+ IUser.TABLE_NAME + "(" + ID + "))";
		
	String WEIGHT = "weight";
	String WEIGHT_RANGE_MIN = "weight_range_min";
	String WEIGHT_RANGE_MAX = "weight_range_max";

	String HEIGHT = "height";
	String BMI = "bmi";
	String BMI_RANGE_MIN = "bmi_range_min";
	String BMI_RANGE_MAX = "bmi_range_max";

	String PERCENTILE = "percentile";
	String ZSCORE = "zscore";

	/**
	 * The measurement time is kept both as milliseconds and as separate year, month and day
	 * integers, which Result fills from the same timestamp.
	 */
	String MEASUREMENT_DATE = "measure_date";
	String MEASUREMENT_YEAR = "measure_year";
	String MEASUREMENT_MONTH = "measure_month";
	String MEASUREMENT_DAY = "measure_day";

	/**
	 * This string is the column name in the table, so editing it changes which column is read and
	 * written.
	 */
	String WEIGHT_CATEGORY = "weight_categorty";
	
	String MEASUREMENT_UNIT = "measure_unit";

	String USER_FK = "user_id";
	String RESULT_TYPE = "result_type";

	// Weight separator
	String WEIGHT_STRING_SEPARATOR = "_";
	// Height separator
	String HEIGHT_STRING_SEPARATOR = "_";

	// metric measurement unit
	int UNIT_METRIC = 1;
	// Standard measurement unit
	int UNIT_STANDARD = 2;

	//Result Type
	int RESULT_TYPE_CHILD = 1;
	/**
	 * The Result constructors write this to result_type, and ChildResult overwrites it with
	 * RESULT_TYPE_CHILD.
	 */
	int RESULT_TYPE_ADULT = 2;
	
	//weight categories
	 int WEIGHT_CATEGORY_UNDERWEIGHT = 1;
	 int WEIGHT_CATEGORY_NORMAL= 2;
	 int WEIGHT_CATEGORY_OVERWEIGHT = 3;
	 int WEIGHT_CATEGORY_OBESE= 4;

	/**
	 * Zero-based positions of each column in a row that is read with every column in table order.
	 */
	interface COLUMN {
		int INDEX_ID = 0;
		int INDEX_WEIGHT = 1;
		int INDEX_HEIGHT = 2;
		int INDEX_BMI = 3;
		int INDEX_ZSCORE = 4;
		int INDEX_PERCENTILE = 5;
		int INDEX_MEASUREMENTS_DATE = 6;
		int INDEX_MEASUREMENTS_UNIT = 7;
		int INDEX_RESULT_TYPE = 8;
		int INDEX_MEASUREMENT_YEAR = 9;
		int INDEX_MEASUREMENT_MONTH = 10;
		int INDEX_MEASUREMENT_DAY = 11;
		int INDEX_WEIGHT_RANGE_MIN = 12;
		int INDEX_WEIGHT_RANGE_MAX = 13;
		int INDEX_BMI_RANGE_MIN = 14;
		int INDEX_BMI_RANGE_MAX = 15;
		int INDEX_WEIGHT_CATEGORY = 16;
		int INDEX_USER_FK = 17;
	}
}
