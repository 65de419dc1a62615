/*
 * Opens the shared user form in edit mode, preloaded from the stored user.
 */
package com.soldatix.bmi.activity.user;

import android.os.Bundle;

/**
 * An acitivty to edit an existing user.
 */
public class EditUser extends UserEdition {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, USER_EDITION_TYPE_EDIT);
	}
}
