package com.soldatix.bmi.persistence;

import android.content.Context;

/**
 * User interface
 * 
 */
public interface IUser extends IPersistable {
	String TABLE_NAME = "USER";
	/**
	 * Column order here must match the COLUMN indexes at the end of this interface.
	 */
	String CREATE_TABLE_SQL = Persistable.SQL.CREATE_TABLE
			+ TABLE_NAME
			+ " ("
			+ ID
			+ Persistable.SQL.TYPE_INTEGER
			+ Persistable.SQL.PRIMARY_KEY
			+ ","
			+ IUser.NAME + Persistable.SQL.TYPE_TEXT 
			+ ","
			+ IUser.SEX + Persistable.SQL.TYPE_INTEGER 
			+ "," 
			+ IUser.BIRTH_DAY + Persistable.SQL.TYPE_INTEGER 
			+ ","
			+ IUser.BIRTH_MONTH + Persistable.SQL.TYPE_INTEGER 
			+ ","
			+ IUser.BIRTH_YEAR + Persistable.SQL.TYPE_INTEGER
			+ "," 
			+ IUser.HEIGHT + Persistable.SQL.TYPE_FLOAT
			+ ","
			+ IUser.MEASUREMENT_UNIT +Persistable.SQL.TYPE_INTEGER
			+")";

	/**
	 * Five columns are listed but only three placeholders are given, so the column and value
	 * counts disagree.
	 */
	String INSERT_SQL = Persistable.SQL.INSERT_INTO + TABLE_NAME + " (" + IUser.NAME
			+ "," + IUser.SEX + "," + IUser.BIRTH_DAY + "," + IUser.BIRTH_MONTH + ","
			+ IUser.BIRTH_YEAR + ") " + Persistable.SQL.VALUES + "(?,?,?)";


	String NAME = "name";
	String BIRTH_DAY = "birth_day";
	String BIRTH_MONTH = "birth_month";
	String BIRTH_YEAR = "birth_year";
	String SEX = "sex";
	/**
	 * The column name is spelled as stored; changing it breaks existing databases.
	 */
	String HEIGHT = "heigt";
	String MEASUREMENT_UNIT = "measurement_unit";

	/**
	 * Keys for passing user fields between components, for example as extras.
	 */
	String KEY_ID = "com.soldatix.bmi.pro.user.ID";
	String KEY_NAME = "com.soldatix.bmi.pro.user.NAME";
	String KEY_BIRTHDAY = "com.soldatix.bmi.pro.user.BIRTHDAY";
	String KEY_BIRTMONTH = "com.soldatix.bmi.pro.user.BIRTMONTH";
	String KEY_BIRTHYEAR = "com.soldatix.bmi.pro.user.BIRTHYEAR";
	String KEY_SEX = "com.soldatix.bmi.pro.user.SEX";

	
	/**
	 * @return user name
	 */
	String getName();

	/**
	 * sets user name.
	 * 
	 * @param name
	 *            user name
	 * @return user object
	 */
	IUser setName(String name);

	/**
	 * @return user sex
	 */
	int getSex();

	/**
	 * @param sex
	 *            user sex
	 * @return user object.
	 */
	IUser setSex(int sex);

	/**
	 * @return user birth day
	 */
	int getBirthDay();

	/**
	 * sets user birth day.
	 * 
	 * @param bday
	 *            user birth day
	 * @return user object
	 */
	IUser setBirthDay(int bday);

	/**
	 * @return user birth month
	 */
	int getBirthMonth();

	/**
	 * sets user birth month.
	 * 
	 * @param birthMonth
	 *            user birth month
	 * @return user object.
	 */
	IUser setBirthMonth(int birthMonth);

	/**
	 * @return user birth year
	 */
	int getBirthYear();

	/**
	 * sets user birth year.
	 * 
	 * @param birthYear
	 *            user birth year
	 * @return user object
	 */
	IUser setBirthYear(int birthYear);

	/**
	 * @return user sex in string format
	 */
	String getSexString(Context ctx);

	/**
	 * Builds a display string for the user, using the context for localized text.
	 */
	String formattedUser(Context ctx);
	
	/**
	 * @return user default measurement unit.
	 */
	int getMeasurementUnit();

	/**
	 * sets user default mesaurement unit.
	 * 
	 * @param measurementUnit
	 * @return user object.
	 */
	IUser setMeasurementUnit(int measurementUnit) ;

	
	
	/**
	 * set user height.
	 * 
	 * @param height
	 *            floating height value.
	 * @return user object.
	 */
	IUser setHeight(float height);

	/**
	 * 
	 * @return user height in float format.
	 */
	float getHeight();
	
	/**
	 * @return format user height.
	 */
	public String getFormattedHeight();

	/**
	 * @return formatted birth date of the user.
	 */
	String getFormattedBirthDate();
	
	/**
	 * Tells whether this is the default user entry.
	 */
	boolean isDefaultUser();

	/**
	 * Positions matching the column order in CREATE_TABLE_SQL, with the id at 0.
	 */
	interface COLUMN {
		int INDEX_ID = 0;
		int INDEX_NAME = 1;
		int INDEX_SEX = 2;
		int INDEX_BIRTH_DAY = 3;
		int INDEX_BIRTH_MONTH = 4;
		int INDEX_BIRTH_YEAR = 5;
		int INDEX_HEIGHT = 6;
		int INDEX_MEASURMENT_UNIT = 7;
	}
}
