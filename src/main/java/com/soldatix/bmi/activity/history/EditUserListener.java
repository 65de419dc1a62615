/*
 * Click handler that opens the edit-user screen for one user from the history list. It first
 * records which list group is being edited, then passes only the user's id.
 */
package com.soldatix.bmi.activity.history;

import android.content.Intent;
import android.view.View;

import com.soldatix.bmi.Constants;
import com.soldatix.bmi.activity.user.EditUser;
import com.soldatix.bmi.persistence.IUser;

class EditUserListener implements View.OnClickListener {
    private UserHistory userHistory;
    private IUser user;
    private int groupPosition;

    public EditUserListener(UserHistory userHistory, IUser user, int groupPosition) {
        this.userHistory = userHistory;
        this.user = user;
        this.groupPosition = groupPosition;
    }

    public void onClick(final View view) {
        // The position is handed to UserHistory now because this listener is not told when the
        // edit ends.
        userHistory.setBeingEditedGroup(groupPosition);
        final Intent userIntent = new Intent(userHistory, EditUser.class);
        userIntent.setAction(Constants.INTENT_EDIT_USER);
        // EditUser receives the id alone under IUser.KEY_ID, not the user object.
        userIntent.putExtra(IUser.KEY_ID, user.getId());
        // The request code marks an edit result in UserHistory.
        userHistory.startActivityForResult(userIntent, Constants.REQUEST_CODE_EDIT_USER);
    }
}
