package com.soldatix.bmi.persistence;

import android.content.ContentValues;

/**
 * every persistent element must implement this interface.
 * 
 */
public interface IPersistable extends IDatabaseConstants {
	/**
	 * Names of the default avatar images for each sex.
	 */
	public static final String DEFAULT_AVATAR_MALE = "default_avatar_male";
	public static final String DEFAULT_AVATAR_FEMALE = "default_avatar_female";

	/**
	 * Sex codes stored in the sex column; they must stay stable once rows exist.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 2;

	/**
	 * @return every persistable element must have a persistent data identifier
	 */
	String getId();

	/**
	 * @param id
	 *            sets the persistent data identifier
	 */
	void setId(String id);

	/**
	 * @return table name that relates to the implementer of this interface
	 */
	String getTableName();

	/**
	 * @return table column name to value map.
	 */
	ContentValues getContentValues();
}
