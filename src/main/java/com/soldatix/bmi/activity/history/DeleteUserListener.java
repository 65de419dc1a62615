/*
 * Click handler for a user entry in the history list. It asks for confirmation in a dialog that
 * names the user. On OK it removes the user from the activity's store and tells the activity which
 * group position went away, and Cancel just closes the dialog.
 */
package com.soldatix.bmi.activity.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.soldatix.bmi.R;
import com.soldatix.bmi.persistence.IUser;

class DeleteUserListener implements View.OnClickListener {
	private UserHistory userHistory;
	private IUser user;
	private int groupPosition;

	public DeleteUserListener(final UserHistory userHistory, final IUser user, final int groupPosition) {
		this.userHistory = userHistory;
		this.user = user;
		this.groupPosition = groupPosition;
	}

	public void onClick(final View view) {
		// A null user makes the click do nothing, with no dialog shown.
		if (user != null) {
			new AlertDialog.Builder(userHistory).setTitle(userHistory.getString(R.string.alert_remove_user_title)).setMessage(
					"'" + user.getName() + "': " + userHistory.getString(R.string.alert_remove_user_message)).setPositiveButton(
					R.string.alert_dialog_one_button_ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int whichButton) {
							final boolean removed = userHistory.getStore().remove(user);
							// The list is updated only when the store reports that the user was
							// removed; otherwise the dialog simply closes.
							if (removed) {
								userHistory.userRemoved(user, groupPosition);
							}
						}
					}).setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			}).setIcon(userHistory.getResources().getDrawable(R.drawable.delete_32)).create().show();

		}
	}
}
