/*
 * Shared options-menu handling for activities: an activity builds one instance with itself and
 * forwards its menu-creation and item-selection callbacks here. The instance inflates the menu
 * resource into the given menu and, on selection, starts the matching screen or opens the store
 * page from the same activity.
 */
package com.soldatix.bmi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.activity.history.UserHistory;
import com.soldatix.bmi.activity.user.AddUser;

public class MainMenu {

	/**
	 * Host activity used for inflating the menu and as the context of every intent started.
	 */
	private Activity activity;

	public MainMenu(Activity context) {
		this.activity = context;
	}

	/**
	 * Returns true for the four known item ids, including the store item when no app can open it,
	 * and false for any other id so the host activity can apply its own or default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_calculator:
			activity.startActivity(new Intent(activity, Calculator.class));
			return true;
		case R.id.menu_users:
			activity.startActivity(new Intent(activity, UserHistory.class));
			return true;
		case R.id.menu_add_user:
			activity.startActivity(new Intent(activity, AddUser.class));
			return true;
		// Opens this app's store page through a market URI; on a device where no app handles that
		// scheme the item does nothing.
		case R.id.menu_rate_us:
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=com.soldatix.bmi"));
			try {
				activity.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				// no store app
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills the passed menu from the shared menu resource; returning true tells Android to show
	 * it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

}
