/*
 * Opens the shared user form in add mode, so saving persists a new user.
 */
package com.soldatix.bmi.activity.user;

import android.os.Bundle;

/**
 * An acitivty to add a new user.
 */
public class AddUser extends UserEdition {

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, USER_EDITION_TYPE_ADD);
	}

}
