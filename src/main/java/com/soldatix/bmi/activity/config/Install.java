/*
 * Starts the app by opening its SQLite database through a private SQLiteOpenHelper, then either
 * jumps straight to the calculator or runs a first-time install. Opening the database
 * synchronously calls onCreate when the tables are missing, or onUpgrade when the schema version
 * rose. Both paths create the tables, set isBeingUpgraded and start a background task. That task
 * loads percentile rows from a comma-separated raw resource while a progress dialog counts them.
 * The activity reads the flag after building the helper to decide whether to show a splash layout,
 * and the welcome dialog shown after the import launches the calculator, closes the database and
 * finishes.
 */
package com.soldatix.bmi.activity.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.Calculator;
import com.soldatix.bmi.persistence.IDatabaseConstants;
import com.soldatix.bmi.persistence.IResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.PercentileData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Install extends Activity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Constructing the helper does all the work: it opens the database and, if nothing needed
        // creating, has already launched the calculator and finished this activity by the time it
        // returns.
        DatabasePopulation databasePopulation = new DatabasePopulation();
        if (databasePopulation.isBeingUpgraded) {
        	// Only when tables were just created does this activity keep running, so only then
        	// does it need a layout behind the dialogs.
        	setContentView(R.layout.splash);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    	
	private class DatabasePopulation extends SQLiteOpenHelper {

		/**
		 * Shared with the import task, which reopens it when it is null or closed, and closed by
		 * whichever path leaves this activity.
		 */
		private SQLiteDatabase db;
		private ProgressDialog progressDialog;
		/**
		 * True once onCreate ran during this launch, including through onUpgrade; cleared again
		 * when the welcome dialog is confirmed.
		 */
		private boolean isBeingUpgraded;

		public DatabasePopulation() {
			// Raising the schema version makes SQLite call onUpgrade, which drops all three tables
			// and rebuilds them, so every stored user and result is lost.
			super(Install.this, IDatabaseConstants.DATABASE_NAME, null, IDatabaseConstants.DATABASE_VERSION);
			// getWritableDatabase runs onCreate or onUpgrade before it returns, so the flag is
			// settled for the check below, while the import task started there may already be
			// running before db is assigned.
			db = getWritableDatabase();
			// onCreate sets isBeingUpgraded while the database is opened above
			if (!isBeingUpgraded) {
				if (db != null && db.isOpen()) {
					try {
						db.close();
					} catch (Throwable e) {
						// Safely close the DB
					}
				}
				// The intent names no component; its action string is the Calculator class name.
				startActivity(new Intent(Calculator.class.getName()));
				finish();
			}
		}

		public void onCreate(final SQLiteDatabase db) {
			isBeingUpgraded = true;

			// Create DB
			db.execSQL(IUser.CREATE_TABLE_SQL);
			db.execSQL(IResult.CREATE_TABLE_SQL);
			db.execSQL(PercentileData.CREATE_TABLE_SQL);
			
			// Install default data in the background
			PercentileDataInstall percentileDataInstall = new PercentileDataInstall();
			// execute returns at once, so the tables exist but may still be empty when the open
			// call in the constructor returns.
			percentileDataInstall.execute();

		}

		/**
		 * Version numbers are ignored: any upgrade drops the tables and recreates them, with a
		 * fresh import.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS USER");
			db.execSQL("DROP TABLE IF EXISTS RESULT");
			db.execSQL("DROP TABLE IF EXISTS precentiledata");
			onCreate(db);
		}
		
		
		private class PercentileDataInstall extends AsyncTask<Object, Object, Object> {

			/**
			 * Counts rows inserted since the last progress update, and each update adds one step
			 * to the bar, so one step stands for five rows. With 12 data rows, updates fire after
			 * rows 5 and 10, and the last two rows never move the bar.
			 */
			private int percent;
			boolean promptWelcome;

			@Override
			protected void onPreExecute() {
				DatabasePopulation.this.progressDialog = new ProgressDialog(Install.this);
				DatabasePopulation.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				DatabasePopulation.this.progressDialog.setCancelable(false);
				DatabasePopulation.this.progressDialog.setTitle("Please wait!");
				DatabasePopulation.this.progressDialog.setMessage("Installing...");
				// The bar starts three steps in before any row is read.
				DatabasePopulation.this.progressDialog.incrementProgressBy(3);
				DatabasePopulation.this.progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object... objects) {
				
				try {
					// The whole resource is read into one string before any insert.
					final String dataStr = readInput();
					final String[] dataLines = dataStr.split("\n");
					
					for (int i = 0; i<dataLines.length; i++) {
						// Skip the header line
						if (!dataLines[i].startsWith("Sex")) {
							// Each data line needs at least fifteen comma-separated values, stored
							// in column order as strings; extra values are ignored.
							final String[] fields = dataLines[i].split(",");
							final ContentValues initialValues = new ContentValues();
							initialValues.put("sex", fields[0]);
							initialValues.put("age_months", fields[1]);
							initialValues.put("l", fields[2]);
							initialValues.put("m", fields[3]);
							initialValues.put("s", fields[4]);
							initialValues.put("p3", fields[5]);
							initialValues.put("p5", fields[6]);
							initialValues.put("p10", fields[7]);
							initialValues.put("p25", fields[8]);
							initialValues.put("p50", fields[9]);
							initialValues.put("p75", fields[10]);
							initialValues.put("p85", fields[11]);
							initialValues.put("p90", fields[12]);
							initialValues.put("p95", fields[13]);
							initialValues.put("p97", fields[14]);
							
							// The background thread can get here before the constructor has
							// assigned db, or when the handle is closed, so it fetches its own
							// writable handle.
							if (db == null || !db.isOpen()) {
								db = DatabasePopulation.this.getWritableDatabase();
							}
							db.insert(getTableName(), null, initialValues);
							percent++;
							if (percent == 5) {
								publishProgress();
								percent = 0;
							}
						}
					}
				} finally {
					// Runs whether or not the loop finished, so the welcome prompt is published
					// even if reading or inserting failed.
					promptWelcome = true;
					publishProgress();
					DatabasePopulation.this.progressDialog.dismiss();
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Object... progress) {
				// Prompts welcome message after everything is installed
				if (promptWelcome) {
					// Progress updates still queued when the rows are in must not welcome again.
					promptWelcome = false;
					// Runs on the UI thread; the dialog text comes from string resources, and its
					// OK handler is what leaves the install.
					new AlertDialog.Builder(Install.this).setTitle(getString(R.string.install_welcome_dialog_title)).setMessage(
							getString(R.string.install_welcome_dialog_text)).setPositiveButton(R.string.alert_dialog_one_button_ok,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									isBeingUpgraded = false;
									Install.this.startActivity(new Intent(Calculator.class.getName()));
									if (db != null && db.isOpen()) {
										try {
											db.close();
										} catch (Throwable e) {
											// Safely close the DB
										}
									}
									Install.this.finish();
								}
							}).create().show();
				} else {
					// Updates the progressbar
					DatabasePopulation.this.progressDialog.incrementProgressBy(1);			
				}
			}
			
			/**
			 * Decodes the raw resource as UTF-8 one character at a time into a buffer. On a read
			 * error it logs and returns null, and the import loop then ends through its finally
			 * block.
			 */
			private String readInput() {
				final StringBuffer content = new StringBuffer();
				InputStreamReader isr = null;
				BufferedReader bufferedReader = null;
				try {
					isr = new InputStreamReader(getResources().openRawResource(R.raw.bmiagerev), "UTF8");
					bufferedReader = new BufferedReader(isr);
					int ch;
					while ((ch = bufferedReader.read()) > -1) {
						
						content.append((char) ch);
					}
					return content.toString();
				} catch (IOException ioex) {
					Log.e(getClass().getName(), "Error while reading input: " + R.raw.bmiagerev, ioex);
				} finally {
					try {
						if (isr != null) {
							isr.close();
						}
						if (bufferedReader != null) {
							bufferedReader.close();
						}
					} catch (IOException ioex) {
						Log.e(getClass().getName(), "Error while closing input: ", ioex);
					}
				}
				return null;
			}

			public String getTableName() {
				return PercentileData.TABLE_NAME;
			}

		}

	}
	
}
