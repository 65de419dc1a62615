/*
 * Click handler that opens the add-user screen from the history activity with the add-user action
 * and waits for a result back.
 */
package com.soldatix.bmi.activity.history;

import android.content.Intent;
import android.view.View;

import com.soldatix.bmi.Constants;
import com.soldatix.bmi.activity.user.AddUser;

class AddUserListener implements View.OnClickListener {
    private UserHistory userHistory;

    public AddUserListener(final UserHistory userHistory) {
        this.userHistory = userHistory;
    }

    public void onClick(final View view) {
        final Intent userIntent = new Intent(userHistory, AddUser.class);
        userIntent.setAction(Constants.INTENT_ADD_USER);
        // The request code marks this result in UserHistory's onActivityResult.
        userHistory.startActivityForResult(userIntent, Constants.REQUEST_CODE_ADD_USER);
    }
}
