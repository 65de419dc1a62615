package com.soldatix.bmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, as Android would, and prints what each screen shows
 * until the app waits for the user: mvn test -Dtest=Launch. Not a test: the default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Activity install = App.launch();
		System.out.println("== " + install.getTitle() + "\n" + App.screen(install));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			AlertDialog shown = (AlertDialog) d;
			CharSequence ok = shown.getButton(AlertDialog.BUTTON_POSITIVE).getText();
			System.out.println("== Dialog: " + shadowOf(shown).getTitle() + "\n" + shadowOf(shown).getMessage()
					+ (ok.length() > 0 ? "\n[" + ok + "]" : ""));
		}
		App.press(AlertDialog.BUTTON_POSITIVE);
		Activity calculator = App.follow(install);
		System.out.println("== " + calculator.getTitle() + "\n" + App.screen(calculator));
		Activity next = App.follow(calculator);
		System.out.println("== " + next.getTitle() + " (opened by the calculator)\n" + App.screen(next));
	}
}
