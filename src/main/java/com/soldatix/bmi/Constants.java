/*
 * Holds the shared integer codes for the edit-user and add-user requests and their saved or
 * canceled results, plus the action strings that name those two actions.
 */
package com.soldatix.bmi;

/**
 * Constants used, in the application
 */
public class Constants {

	// --------------------------------------------------------------------------
	// Constants - Intent
	// --------------------------------------------------------------------------
	public static final int REQUEST_CODE_EDIT_USER = 0;
	/**
	 * Values 0 through 5 are all distinct, so a single code identifies both its flow and its
	 * outcome.
	 */
	public static final int RESULT_CODE_EDIT_USER_SAVED = 1;
	public static final int RESULT_CODE_EDIT_USER_CANCELED = 2;

	public static final int REQUEST_CODE_ADD_USER = 3;
	public static final int RESULT_CODE_ADD_USER_SAVED = 4;
	public static final int RESULT_CODE_ADD_USER_CANCELED = 5;

	// --------------------------------------------------------------------------
	// Constants - Intent Action
	// --------------------------------------------------------------------------
	public static final String INTENT_EDIT_USER = "com.soldatix.bmi.intent.action.EDIT_USER";
	/**
	 * Prefixed with the package name, like the edit action above.
	 */
	public static final String INTENT_ADD_USER = "com.soldatix.bmi.intent.action.ADD_USER";
}
