/*
 * Runs the user form for both adding and editing. Subclasses call the two-argument onCreate with
 * the edition type, which wires the name field, the sex and unit radio groups, the birth date
 * picker, the feet/inches/fraction or centimetre height inputs, and the save and cancel buttons.
 * Listeners copy each choice into fields (sex, heightType, inchFractionValue, year/month/day,
 * birthDateCalendar) as it is made. On save, allFieldsOk validates the form in a fixed order and
 * fills name and height, then getAddedOrEditedUser builds or updates the IUser, which is persisted
 * or updated in the Store before the activity finishes. In edit mode the form is first filled from
 * the stored user whose id comes from the launching intent.
 */
package com.soldatix.bmi.activity.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.soldatix.bmi.Constants;
import com.soldatix.bmi.R;
import com.soldatix.bmi.persistence.IResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.persistence.User;
import com.soldatix.bmi.util.MainMenu;
import com.soldatix.bmi.util.Util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A user enters name, birth date, sex and height.
 * this class is for both add and edit.
 * 
 */
public abstract class UserEdition extends Activity {

	// edition types - tell whether a user is added or edited.
	protected final static int USER_EDITION_TYPE_ADD = 1;
	protected final static int USER_EDITION_TYPE_EDIT = 2;

	// res
	private MainMenu mainMenu;

	/**
	 * Inflated once so the same root view can receive the enter and exit animations in onStart,
	 * save, cancel and onDestroy.
	 */
	private View mainView; // this is needed in onDestroy

	// birth date
	static final int DATE_DIALOG_ID = 1;

	/**
	 * Month is zero-based, as in Calendar and DatePickerDialog. These values seed the picker and
	 * become the birth date of a new or edited user.
	 */
	private int year = 1983, month = 2, day = 10; // default date
	/**
	 * Static, so it is shared by all UserEdition instances. The date listener and
	 * populateUiWithBeingEditedUser overwrite it, and allFieldsOk reads it for the age check.
	 */
	protected static Calendar birthDateCalendar = Calendar.getInstance();
	/**
	 * True only after a date is picked or an edited user's date is parsed; allFieldsOk rejects the
	 * form otherwise.
	 */
	private boolean birthDateEntered;

	// height type
	private int heightType;

	/**
	 * Set by the spinner: index k gives k eighths of an inch, and the first entry gives zero.
	 */
	private float inchFractionValue;

	private int feet;
	private int inches;

	private EditText cmHeightInput;
	private EditText feetHeightInput;
	private EditText inchesHeightInput;
	private TableLayout standardHeightTableLayout;
	private TableLayout metricHeightTableLayout;

	private EditText nameInput;

	// such as user.setName(nameInput.getText());
	private String name;

	private EditText birthdateInput; // set once by the date picker dialogue
	/**
	 * 0 until a radio button is chosen, 1 for the first button and 2 for the second; 0 fails
	 * validation.
	 */
	private int sex;
	private RadioGroup sexRadioGroup;

	/**
	 * Total inches in standard mode or centimetres in metric mode; heightType tells which.
	 */
	private float height;

	private Spinner inchFractionSpinner;

	private RadioGroup measurementUnitRadioButton;

	private Store store;
	private IUser user;

	// need to know weather user should be added or edited
	private int userEditionType;

	
	

	/** sets up the form for adding or editing a user, depending on the edition type. */
	public void onCreate(Bundle savedInstanceState, final int userEditionType) {
		super.onCreate(savedInstanceState);

		this.userEditionType = userEditionType;
		
		mainView = getLayoutInflater().inflate(R.layout.adduser, null);
		setContentView(mainView);

		store = Store.getStore(this);
		mainMenu = new MainMenu(this);

		nameInput = (EditText) findViewById(R.id.nameEditText);

		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button by its position in the group, not by checkedId.
						if (((RadioButton) group.getChildAt(0)).isChecked()) {
							sex = IUser.MALE;
						} else if (((RadioButton) group.getChildAt(1))
								.isChecked()) {
							sex = IUser.FEMALE;
						}
					}

				});

		birthdateInput = (EditText) findViewById(R.id.birthdateEditText);
		birthdateInput.setCursorVisible(false);
		// With no input type and no visible cursor the field cannot be typed into, so the date can
		// be set only through the picker.
		birthdateInput.setInputType(InputType.TYPE_NULL);
		birthdateInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the picker on finger up only, and consumes every touch so the field itself
				// never reacts.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					showDialog(DATE_DIALOG_ID);
				}

				return true;
			}
		});

		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// allFieldsOk also fills name and height, so it must run before
				// getAddedOrEditedUser.
				if (allFieldsOk()) {
					user = getAddedOrEditedUser();

					if (userEditionType == USER_EDITION_TYPE_ADD) {
						store.persist(user);
					}
					else if (userEditionType == USER_EDITION_TYPE_EDIT) {
						store.update(user);
					}

					mainView.setAnimation(Util.getInstance().fromRightAnimation);
					finish();
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userEditionType == USER_EDITION_TYPE_ADD) {
					// Cancel only sets a result code with no data and never touches the Store.
					setResult(Constants.RESULT_CODE_ADD_USER_CANCELED, null);
				}
				else if (userEditionType == USER_EDITION_TYPE_EDIT) {
					setResult(Constants.RESULT_CODE_EDIT_USER_CANCELED, null);
				}
				
				mainView.setAnimation(Util.getInstance().fromRightAnimation); 
				finish();
			}
		});

		standardHeightTableLayout = (TableLayout) findViewById(R.id.standardHeightTableLayout);
		metricHeightTableLayout = (TableLayout) findViewById(R.id.metricHeightTableLayout);

		// both hidden until a measurement unit is chosen.
		standardHeightTableLayout.setVisibility(View.GONE);
		metricHeightTableLayout.setVisibility(View.GONE);

		measurementUnitRadioButton = (RadioGroup) findViewById(R.id.measurementUnitRadioButton);
		measurementUnitRadioButton
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (((RadioButton) group.getChildAt(0)).isChecked()) {
							// Choosing a unit shows only that unit's input table; heightType then
							// selects which height check allFieldsOk uses.
							heightType = IResult.UNIT_STANDARD;
							metricHeightTableLayout.setVisibility(View.GONE);
							standardHeightTableLayout
									.setVisibility(View.VISIBLE);
						} else if (((RadioButton) group.getChildAt(1))
								.isChecked()) {
							heightType = IResult.UNIT_METRIC;
							standardHeightTableLayout.setVisibility(View.GONE);
							metricHeightTableLayout.setVisibility(View.VISIBLE);
						}
					}

				});

		cmHeightInput = (EditText) findViewById(R.id.cmHeightEditText);

		feetHeightInput = (EditText) findViewById(R.id.feetHeightEditText);
		inchesHeightInput = (EditText) findViewById(R.id.inchesHeightEditText);
		inchFractionSpinner = (Spinner) findViewById(R.id.inchesFractionSpinner);

		// set up the inch fraction spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.inchFractions,
						android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.inchFractionSpinner.setAdapter(adapter);
		inchFractionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Index k from 1 to 7 gives k eighths of an inch, and index 0 or any other value
				// gives 0. For example, index 3 sets 0.375.
				switch (index) {
				case 1:
					inchFractionValue = 0.125f;
					break;

				case 2:
					inchFractionValue = 0.25f;
					break;

				case 3:
					inchFractionValue = 0.375f;
					break;

				case 4:
					inchFractionValue = 0.5f;
					break;

				case 5:
					inchFractionValue = 0.625f;
					break;

				case 6:
					inchFractionValue = 0.75f;
					break;

				case 7:
					inchFractionValue = 0.875f;
					break;

				default:
					inchFractionValue = 0;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}
		});

		// in edit case
		if (userEditionType == USER_EDITION_TYPE_EDIT) {
			// Runs after all listeners are attached, so checking the radio buttons there also sets
			// sex, heightType and the visible height table.
			populateUiWithBeingEditedUser(); // populate the fields before the
			// user checks'em or changes them.
		}
	}

	/**
	 * Checks name, birth date, age, sex and height in that order, stopping at the first failure
	 * with an alert. Name is stored as soon as it passes; height is set only by the height checks.
	 */
	private boolean allFieldsOk() {
		boolean res = true;

		if (nameInput.getText() == null
				|| nameInput.getText().toString().length() == 0) {
			Util.getInstance().alertEmpty(this,
					getString(R.string.alert_dialog_fill_in_name));
			res = false;
		} else {
			name = nameInput.getText().toString();

			if (!birthDateEntered
					|| birthdateInput.getText() == null
					|| birthdateInput.getText().equals("")) {
				Util.getInstance().alertEmpty(this,
						getString(R.string.alert_dialog_fill_in_birthdate));
				res = false;
			} else {

				// check if the user is of age greater than 2 years.
				// we compute the age in terms of months.
				int age = 0;
				// Age in whole months: a copy of the birth date steps forward one month at a time
				// until it reaches now, then the last step is dropped. Example: born 30 months and
				// 10 days ago, the loop runs 31 times, so age is 30 and the form passes. A birth
				// date of today or later gives 0 iterations and age -1.
				Calendar cal1 = (Calendar) birthDateCalendar.clone();
				while (cal1.before(Calendar.getInstance())) {
					cal1.add(Calendar.MONTH, 1);
					age++;
				}
				age = age - 1; // last iteration exceeds 1 month.

				if (age < 24) {
					Util.getInstance().alertEmpty(
							this,
									getString(R.string.alert_dialog_child_2_years_older)
											
							);
					res = false;
				} else {
					if (sex == 0) {
						Util.getInstance().alertEmpty(this,
								getString(R.string.alert_dialog_fill_in_sex));
						res = false;
					} else {

						// Any other value than standard, including 0 when no unit was chosen, goes
						// to the metric check.
						if (heightType == IResult.UNIT_STANDARD) {
							res = this.isStandardHeightInputOK();
						} else {
							res = this.isMetricHeightInputOK();
						}
					}
				}
			}
		}

		return res;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Created once through showDialog; onPrepareDialog then resets its date on every later
			// showing, so the last picked or loaded date appears.
			dialog = new DatePickerDialog(this, this.birthDateSetListener,
					year, month, day);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		}
	}

	/**
	 * Keeps the picked date in three places: the year/month/day fields used to build the user, the
	 * shared calendar used for the age check, and the displayed text.
	 */
	private DatePickerDialog.OnDateSetListener birthDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// change global vars.
			UserEdition.this.year = year;
			UserEdition.this.month = monthOfYear;
			UserEdition.this.day = dayOfMonth;

			// change the calendar so that it can be used to know age in months
			// later.
			birthDateCalendar.set(year, monthOfYear, dayOfMonth);
			
			birthDateEntered = true;

			// change displayed text.
			birthdateInput.setText(Util.dateFormatMeduim.format(birthDateCalendar
					.getTime()));
		}
	};

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mainMenu.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mainMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if (store != null) {
			store.closeDB();
		}
		
		mainView.setAnimation(Util.getInstance().fromRightAnimation);

		super.onDestroy();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// The enter animation is attached before super.onStart, so it is in place before the view
		// is first shown.
		mainView.setAnimation(Util.getInstance().fromLeftAnimation);
		super.onStart();
	}

	// ------------------------- Utilities ------------------------- //

	private boolean isStandardHeightInputOK() {
		// An empty feet or inches field is written back into the form as "0", and the check fails
		// only if both are empty or both are zero. Example: feet 5, inches 7 and fraction 0.5 give
		// 5*12+7+0.5 = 67.5 inches.
		boolean res = true;
		boolean isEmpyFeetInput = true;
		if (feetHeightInput.getText() == null
				|| feetHeightInput.getText().toString().length() == 0) {
			isEmpyFeetInput = true;
		} else {
			isEmpyFeetInput = false;
		}

		boolean isEmpyInchInput = true;
		if (inchesHeightInput.getText() == null
				|| inchesHeightInput.getText().toString().length() == 0) {
			isEmpyInchInput = true;
		} else {
			isEmpyInchInput = false;
		}

		if (isEmpyFeetInput && isEmpyInchInput) {
			Util.getInstance().alertEmpty(this,
					getString(R.string.alert_dialog_fill_in_height));
			res = false;
		} else {
			if (isEmpyFeetInput) {
				feetHeightInput.setText("0");
			}

			if (isEmpyInchInput) {
				inchesHeightInput.setText("0");
			}

			// both have values now.
			String feetHeightString = feetHeightInput.getText().toString();
			String inchesHeightString = inchesHeightInput.getText().toString();

			feet = Integer.parseInt(feetHeightString);
			inches = Integer.parseInt(inchesHeightString);

			if (feet == 0 && inches == 0) {
				Util.getInstance().alertEmpty(this,
						getString(R.string.alert_dialog_fill_in_height));
				res = false;
			} else {
				height = feet * 12 + inches + inchFractionValue;
			}
		}

		return res;
	}

	// returns false if invalid entry.
	// else stores the cm height input.
	private boolean isMetricHeightInputOK() {
		boolean res = true;
		if (cmHeightInput.getText() == null
				|| cmHeightInput.getText().toString().length() == 0) {
			Util.getInstance().alertEmpty(this,
					getString(R.string.alert_dialog_fill_in_height));
			res = false;
		} else {
			// The parsed centimetre value becomes height; a text that is no number, such as a lone
			// decimal point, asks for the height again.
			try {
				height = Float.parseFloat(cmHeightInput.getText().toString());
			} catch (NumberFormatException e) {
				Util.getInstance().alertEmpty(this,
						getString(R.string.alert_dialog_fill_in_height));
				res = false;
			}
		}

		return res;
	}

	private void populateUiWithBeingEditedUser() {
		// edit case
		if (userEditionType == USER_EDITION_TYPE_EDIT) {
			// The id comes from the launching intent. The loaded user is kept in user, so
			// getAddedOrEditedUser changes that same object.
			String userId = getIntent().getStringExtra(IUser.KEY_ID);
			user = store.fetchUserWithId(userId);

			nameInput.setText(user.getName());

			// user's printing format is used for storing it later on.
			birthdateInput.setText(user.getFormattedBirthDate());

			// set the birthdate calendar so that user age can be fetched later.
			try {
				// The displayed birth date is parsed back with the same format to recover day,
				// month and year. If parsing fails, those keep their defaults and birthDateEntered
				// stays false, so saving asks for a date.
				Date bdate = Util.dateFormatMeduim.parse(user.getFormattedBirthDate());
				birthDateCalendar.setTime(bdate);

				// set global vars
				day = birthDateCalendar.get(Calendar.DAY_OF_MONTH);
				month = birthDateCalendar.get(Calendar.MONTH);
				year = birthDateCalendar.get(Calendar.YEAR);

				birthDateEntered = true;
			} catch (ParseException e) {
			}

			// Male checks the first button; any other value checks the second.
			if (user.getSex() == IUser.MALE) {
				((RadioButton) sexRadioGroup.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) sexRadioGroup.getChildAt(1)).setChecked(true);
			}

			// set height so that cm's conversions can be done.
			if (user.getMeasurementUnit() == IResult.UNIT_STANDARD) {
				((RadioButton) this.measurementUnitRadioButton.getChildAt(0))
						.setChecked(true);
				// Standard units split the stored height into feet, whole inches and the spinner
				// position of its fraction; metric shows the height as centimetres.
				feetHeightInput.setText(Util.getInstance().getFeetOnly(user
						.getHeight()));
				inchesHeightInput.setText(Util.getInstance().getInchesOnly(user
						.getHeight()));
				this.inchFractionSpinner.setSelection(Util.getInstance()
						.getInchFractionSpinnerPosition(
								Util.FloatFormat.getFractionAsFloat(user.getHeight())));
			} else if (user.getMeasurementUnit() == IResult.UNIT_METRIC) {
				((RadioButton) this.measurementUnitRadioButton.getChildAt(1))
						.setChecked(true);
				cmHeightInput.setText(Util.FloatFormat.removeTrailingZero(user
						.getHeight()));
			}
		}
	}

	/**
	 * copy user informations from Form so that user can be persisted.
	 * 
	 * @return the added or edited user
	 */
	private IUser getAddedOrEditedUser() {
		// A new User is built in add mode or when no user was loaded; otherwise the loaded user is
		// changed in place and returned.
		if (userEditionType == USER_EDITION_TYPE_ADD || this.user== null) {
			this.user = new User(name, day, month, year, sex, height, heightType);
		} else {
			this.user.setName(name);

			this.user.setBirthDay(day);
			this.user.setBirthMonth(month);
			this.user.setBirthYear(year);

			this.user.setSex(sex);

			this.user.setHeight(height);
			this.user.setMeasurementUnit(heightType);
		}

		return user;
	}

}
