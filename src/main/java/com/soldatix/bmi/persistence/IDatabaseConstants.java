/*
 * Database file name, schema version and the id column name shared by the interfaces extending it.
 */
package com.soldatix.bmi.persistence;

public interface IDatabaseConstants {
	String DATABASE_NAME = "bmidb.db";
	int DATABASE_VERSION = 2;
	String ID = "id";

}
