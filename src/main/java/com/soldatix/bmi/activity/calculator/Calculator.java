/*
 * Collects weight, height and, for children, birth date, measurement date and sex. It computes BMI
 * and shows an adult category or a child percentile on one page of a four-page view flipper.
 * onCreate builds the flipper, loads the stored users plus a default user appended last, and wires
 * spinners, radio groups and date fields whose listeners write into instance fields and the two
 * static calendars. calculate runs isInputOK, which validates the input and parses it into weight
 * and height. It then picks one of four calculate methods by unit and by age (more than 228 months
 * counts as adult); each fills a result view, flips to it through forwardToResult and keeps a
 * Result that save persists. Store user-change events only set dirtyUser, and the spinner is
 * rebuilt later in onPostResume.
 */
package com.soldatix.bmi.activity.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.soldatix.bmi.Constants;
import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.user.AddUser;
import com.soldatix.bmi.activity.user.EditUser;
import com.soldatix.bmi.mail.ExceptionSender;
import com.soldatix.bmi.persistence.ChildResult;
import com.soldatix.bmi.persistence.IResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.IUserChangedEventListener;
import com.soldatix.bmi.persistence.LMSData;
import com.soldatix.bmi.persistence.Result;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.persistence.User;
import com.soldatix.bmi.util.MainMenu;
import com.soldatix.bmi.util.Util;
import com.soldatix.bmi.util.ZScoreUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math.MathException;

public class Calculator extends Activity implements IUserChangedEventListener {

	/**
	 * The four flipper indices must match the order in which onCreate adds the pages, because
	 * setDisplayedChild selects pages by position.
	 */
	private static final int ADULT_RESULT_FLIPPER_INDEX = 1;
	private static final int CALCULATOR_FLIPPER_INDEX = 0;
	private static final int CHILD_RESULT_FLIPPER_INDEX = 2;
	private static final int ERROR_FLIPPER_INDEX = 3;
	/**
	 * Both calendars are static, so every instance of this activity shares them and they keep
	 * their values when the activity is recreated. The measurement date starts as the moment the
	 * class was loaded until the user picks another date.
	 */
	private static Calendar measureDateCalendar = Calendar.getInstance();
	private static Calendar birthDateCalendar = Calendar.getInstance();
	private AdultResultViewWrapper adultResultWrapper;
	/**
	 * Age in whole months from birthDateCalendar to measureDateCalendar, recomputed by the date
	 * listeners and showNonDefaultUserUi. It stays 0 until a date is set, so isAdult treats a
	 * fresh session as a child.
	 */
	private float ageInMonths;
	private boolean birthDateEntered;
	private EditText birthdateInput;
	private TableLayout birthdateTableLayout;
	private Button calculateButton;
	private View calculatorLayout;
	private ChildResultViewWrapper childResultWrapper;
	private EditText cmHeightInput;
	private IUser currentUser;
	private boolean dirtyUser;
	private ImageView editUserImageView;
	private ErrorViewWrapper errorViewWrapper;
	private int feet;

	private EditText feetHeightInput;

	private String feetHeightString;
	private SafeViewFlipper flipper;
	private float height;
	private Spinner inchFractionSpinner;
	
	private float inchFractionValue;
	private int inches;
	private EditText inchesHeightInput;
	private String inchesHeightString;
	private EditText kgInput;
	private MainMenu mainMenu;
	private EditText measureDateInput;
	private TableLayout measurementDateTableLayout;
	private RadioGroup measurementUnitRadioButton;
	private TableLayout measurementUnitTableLayout;
	/**
	 * 1 means metric (kg and cm) and 2 means standard (lb and inches). The default of 0 is not
	 * metric, so isMetricMode sends it down the standard path.
	 */
	protected int measurementUnitType;
	private TableLayout metricHeightTableLayout;
	private TableLayout metricWeightTableLayout;
	/**
	 * Kept across calculations: when the percentile computation throws MathException, the value
	 * from the previous calculation is shown and saved instead.
	 */
	private float percentile;
	private Spinner poundFractionSpinner;
	private float poundFractionValue;
	private EditText poundInput;
	private ImageView removeUserImageView;
	/**
	 * Last Result built by a calculate method and persisted by save. It stays null until a
	 * calculation reaches its final step.
	 */
	private Result result;
	private RadioGroup sexRadioGroup;
	/**
	 * 1 for the first sex radio button, shown as male, and 2 for the second, shown as female; it
	 * starts at 1 to match the button checked in onCreate.
	 */
	private int sex = IUser.MALE;
	private TableLayout sexTableLayout;
	private TableLayout standardHeightTableLayout;
	private TableLayout standardWeightTableLayout;
	protected Store store;
	private Spinner userSpinner;
	private ArrayAdapter<IUser> userSpinnerAdapter;
	private float weight;
	private String weightString;
	/**
	 * Display-only labels for the selected fraction; the numeric fraction fields are what enter
	 * the arithmetic.
	 */
	private String poundFractionValueString = "";
	private String inchFractionValueString = "";
	/**
	 * Backs the user spinner adapter, so a spinner position is also an index into this list. The
	 * default user is always the last element.
	 */
	private List<IUser> allUsers = new ArrayList<IUser>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wrappers are built first because their views become flipper pages right after the
		// calculator layout.
		adultResultWrapper = new AdultResultViewWrapper(this);
		childResultWrapper = new ChildResultViewWrapper(this);
		errorViewWrapper = new ErrorViewWrapper(this);
		calculatorLayout = getLayoutInflater().inflate(R.layout.calculator,
				null);
		flipper = new SafeViewFlipper(this);

		// ORDER IMPORTANT!!!!
		flipper.addView(calculatorLayout, CALCULATOR_FLIPPER_INDEX);
		flipper.addView(adultResultWrapper.getView(), ADULT_RESULT_FLIPPER_INDEX);
		flipper.addView(childResultWrapper.getView(), CHILD_RESULT_FLIPPER_INDEX);
		flipper.addView(errorViewWrapper.getView(), ERROR_FLIPPER_INDEX);
		
		// The flipper, not the inflated layout, is the content view, so findViewById below still
		// reaches the calculator widgets through it.
		setContentView(flipper);
		// The listener registration is undone in onDestroy. Between the two calls, store changes
		// only mark the spinner dirty.
		store = Store.getStore(this);
		store.addUserChangedListener(this);
		mainMenu = new MainMenu(this);
		// A cloned list is used and the default user is appended after the stored users.
		allUsers = store.getCloneActiveListOfUsers();
		allUsers.add(User.DEFAULT_USER(getString(R.string.user_default)));

		// A size of one means only the default user exists, so no user is stored yet. AddUser is
		// opened on top and a toast explains why, while setup here continues with the default
		// user.
		if (allUsers.size() == 1) {
			startActivity(new Intent(this, AddUser.class));
			Toast.makeText(this, getText(R.string.toast_please_add_new_user),
					Toast.LENGTH_LONG).show();
		}
		// The first stored user when there is one, otherwise the default user.
		currentUser = allUsers.get(0);

		editUserImageView = (ImageView) findViewById(R.id.editUserImageView);
		// Passes the selected user's id to EditUser. Changes made there come back through
		// userUpdatedEvent and onPostResume, because this class does not override
		// onActivityResult.
		editUserImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent userIntent = new Intent(Calculator.this, EditUser.class);
				userIntent.setAction(Constants.INTENT_EDIT_USER);
				userIntent.putExtra(IUser.KEY_ID,
						currentUser.getId());
				startActivityForResult(userIntent, Constants.REQUEST_CODE_EDIT_USER);
			}
		});

		removeUserImageView = (ImageView) findViewById(R.id.removeUserImageView);
		removeUserImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation message puts the user's name in quotes before the localized
				// text.
				new AlertDialog.Builder(Calculator.this)
						.setTitle(
								getString(R.string.alert_remove_user_title))
						.setMessage(
								"'"
										+ currentUser.getName()
										+ "': "
										+ getString(R.string.alert_remove_user_message))
						.setPositiveButton(R.string.alert_dialog_one_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The spinner is rebuilt only when the store reports a
										// successful removal; a failed remove leaves the list
										// untouched.
										if (store.remove(currentUser)) {
											updateUserSpinner();
										}
									}
								})
						.setNegativeButton(R.string.cancel_button_text,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setIcon(
								getResources().getDrawable(R.drawable.delete_32))
						.create().show();
			}
		});

		userSpinner = (Spinner) findViewById(R.id.adultUserSpinner);
		userSpinnerAdapter = new ArrayAdapter<IUser>(this,
				android.R.layout.simple_spinner_item, allUsers);
		userSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		userSpinner.setAdapter(userSpinnerAdapter);
		// The index is used directly on allUsers because the adapter wraps that same list. Edit
		// and remove icons are hidden for the default user, which cannot be edited or deleted.
		userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				currentUser = allUsers.get(index);
				if (currentUser.isDefaultUser()) {
					editUserImageView.setVisibility(View.INVISIBLE);
					removeUserImageView.setVisibility(View.INVISIBLE);
				} else {
					editUserImageView.setVisibility(View.VISIBLE);
					removeUserImageView.setVisibility(View.VISIBLE);
				}

				populateFieldsWithCurrentUser();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		View.OnClickListener calculateButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				calculate();
			}
		};
		calculateButton = (Button) findViewById(R.id.calculateButton);
		calculateButton.setOnClickListener(calculateButtonListener);

		kgInput = (EditText) findViewById(R.id.kgEditText);
		poundInput = (EditText) findViewById(R.id.poundEditText);

		poundFractionSpinner = (Spinner) findViewById(R.id.poundFractionSpinner);
		ArrayAdapter<CharSequence> poundFractionSpinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.poundFractions,
						android.R.layout.simple_spinner_item);
		poundFractionSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		poundFractionSpinner.setAdapter(poundFractionSpinnerAdapter);
		// Maps the spinner position to a quarter pound that isInputOK adds to the typed pounds.
		// For example, position 2 with "150" typed gives 150.5 lb, and the label "1/2" is used
		// only when printing the child weight.
		poundFractionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				switch (index) {
				case 0:
					poundFractionValue = 0.0f;
					poundFractionValueString = "";
					break;
				case 1:
					poundFractionValue = 0.25f;
					poundFractionValueString = "1/4";
					break;
				case 2:
					poundFractionValue = 0.5f;
					poundFractionValueString = "1/2";
					break;
				case 3:
					poundFractionValue = 0.75f;
					poundFractionValueString = "3/4";
					break;
				default:
					poundFractionValue = 0.0f;
					poundFractionValueString = "";
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		birthdateTableLayout = (TableLayout) findViewById(R.id.birthdateTableLayout);
		birthdateInput = (EditText) findViewById(R.id.birthdateEditText);
		// With no input type and no cursor, the field never opens a keyboard and acts only as a
		// button for the date dialog.
		birthdateInput.setCursorVisible(false);
		birthdateInput.setInputType(InputType.TYPE_NULL);
		birthdateInput.setOnTouchListener(new View.OnTouchListener() {
			// Returns true for every event, so the field consumes all touches. The dialog opens
			// only on ACTION_UP, so one tap shows one dialog.
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					showDialog(Util.BIRTHDATE_DIALOG_ID);
				}
				return true;
			}
		});

		measurementDateTableLayout = (TableLayout) findViewById(R.id.measurementDateTableLayout);
		measureDateInput = (EditText) findViewById(R.id.measurementDateEditText);
		measureDateInput.setCursorVisible(false);
		measureDateInput.setInputType(InputType.TYPE_NULL);
		measureDateInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					// onCreateDialog maps this id to the measurement-date picker.
					showDialog(Util.MEASURE_DATE_DIALOG_ID);
				}
				return true;
			}
		});
		measurementUnitTableLayout = (TableLayout) findViewById(R.id.measurementUnitTableLayout);
		sexTableLayout = (TableLayout) findViewById(R.id.sexTableLayout);
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		((RadioButton) sexRadioGroup.getChildAt(0)).setChecked(true);
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Reads which child is checked instead of using checkedId, so the mapping
					// depends only on button order: first gives 1 and second gives 2.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (((RadioButton) group.getChildAt(0)).isChecked()) {
							sex = IUser.MALE;
						} else if (((RadioButton) group.getChildAt(1))
								.isChecked()) {
							sex = IUser.FEMALE;
						}
					}
				});

		cmHeightInput = (EditText) findViewById(R.id.cmHeightEditText);
		// Pre-fills the centimetre field by string concatenation of the current user's stored
		// height.
		cmHeightInput.setText(currentUser.getHeight() + "");
		feetHeightInput = (EditText) findViewById(R.id.feetHeightEditText);
		inchesHeightInput = (EditText) findViewById(R.id.inchesHeightEditText);

		inchFractionSpinner = (Spinner) findViewById(R.id.inchesFractionSpinner);
		ArrayAdapter<CharSequence> inchFractionSpinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.inchFractions,
						android.R.layout.simple_spinner_item);
		inchFractionSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inchFractionSpinner.setAdapter(inchFractionSpinnerAdapter);
		// Maps the spinner position to eighths of an inch that isInputOK adds to the total inches.
		// For example, position 3 gives 0.375, so 5 ft 7 in becomes 67.375 in.
		inchFractionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				switch (index) {
				case 0:
					inchFractionValue = 0.0f;
					inchFractionValueString = "";
					break;
				case 1:
					inchFractionValue = 0.125f;
					inchFractionValueString = "1/8";
					break;
				case 2:
					inchFractionValue = 0.25f;
					inchFractionValueString = "1/4";
					break;
				case 3:
					inchFractionValue = 0.375f;
					inchFractionValueString = "3/8";
					break;
				case 4:
					inchFractionValue = 0.5f;
					inchFractionValueString = "1/2";
					break;
				case 5:
					inchFractionValue = 0.625f;
					inchFractionValueString = "5/8";
					break;
				case 6:
					inchFractionValue = 0.75f;
					inchFractionValueString = "3/8";
					break;
				case 7:
					inchFractionValue = 0.875f;
					inchFractionValueString = "7/8";
					break;
				default:
					inchFractionValue = 0.0f;
					inchFractionValueString = "";
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		standardHeightTableLayout = (TableLayout) findViewById(R.id.standardHeightTableLayout);
		metricHeightTableLayout = (TableLayout) findViewById(R.id.metricHeightTableLayout);

		standardWeightTableLayout = (TableLayout) findViewById(R.id.standardWeightTableLayout);
		metricWeightTableLayout = (TableLayout) findViewById(R.id.metricWeightTableLayout);

		measurementUnitRadioButton = (RadioGroup) findViewById(R.id.measurementUnitRadioButton);
		measurementUnitRadioButton
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Child 0 selects standard units (type 2) and child 1 selects metric (type 1).
					// Each branch shows one pair of height and weight tables and hides the other
					// pair.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (((RadioButton) group.getChildAt(0)).isChecked()) {
							measurementUnitType = IResult.UNIT_STANDARD;
							metricHeightTableLayout.setVisibility(View.GONE);
							metricWeightTableLayout.setVisibility(View.GONE);
							standardHeightTableLayout
									.setVisibility(View.VISIBLE);
							standardWeightTableLayout
									.setVisibility(View.VISIBLE);
						} else if (((RadioButton) group.getChildAt(1))
								.isChecked()) {
							measurementUnitType = IResult.UNIT_METRIC;
							standardHeightTableLayout.setVisibility(View.GONE);
							standardWeightTableLayout.setVisibility(View.GONE);
							metricHeightTableLayout.setVisibility(View.VISIBLE);
							metricWeightTableLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * For the default user only the birth-date row stays visible. The birth-date listener then
	 * reveals the remaining rows that fit the age entered.
	 */
	protected void showDefaultUserUi() {
		if (currentUser != null) {
			metricWeightTableLayout.setVisibility(View.GONE);
			metricHeightTableLayout.setVisibility(View.GONE);
			standardWeightTableLayout.setVisibility(View.GONE);
			standardHeightTableLayout.setVisibility(View.GONE);
			measurementDateTableLayout.setVisibility(View.GONE);
			sexTableLayout.setVisibility(View.GONE);
			measurementUnitTableLayout.setVisibility(View.GONE);
			birthdateTableLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fields are cleared before either layout is applied, so values from the previously selected
	 * user never carry over into the next calculation.
	 */
	public void populateFieldsWithCurrentUser() {
		if (currentUser != null) {
			clearFields();
			if (currentUser.isDefaultUser()) {
				showDefaultUserUi();
			} else {
				showNonDefaultUserUi();
			}
		}
	}

	/**
	 * Only the birth date, height and kilogram fields are reset. The pound field, the fraction
	 * spinners and the measurement date keep their values.
	 */
	private void clearFields() {
		birthdateInput.setText("");
		feetHeightInput.setText("");
		inchesHeightInput.setText("");
		cmHeightInput.setText("");
		kgInput.setText("");
	}

	/**
	 * Loads a stored user into the shared birth calendar and recomputes age against the current
	 * measurement calendar. It then checks the matching radio buttons, which fires their listeners
	 * and sets sex and measurementUnitType. The final visibility calls must stay last: the unit
	 * listener has just made a height table visible, and they hide it again so that only the
	 * weight row remains.
	 */
	private void showNonDefaultUserUi() {
		birthdateInput.setText(currentUser.getFormattedBirthDate());
		birthDateCalendar.set(currentUser.getBirthYear(), currentUser
				.getBirthMonth(), currentUser.getBirthDay());
		// Marks the birth date as entered so that isInputOK accepts a child calculation for a
		// stored user without opening the date dialog.
		birthDateEntered = true;
		ageInMonths = Util.getInstance().countTotalMonths(birthDateCalendar,
				measureDateCalendar);

		if (currentUser.getSex() == IUser.MALE) {
			((RadioButton) sexRadioGroup.getChildAt(0)).setChecked(true);
		} else {
			((RadioButton) sexRadioGroup.getChildAt(1)).setChecked(true);
		}

		if (currentUser.getMeasurementUnit() == IResult.UNIT_STANDARD) {
			((RadioButton) measurementUnitRadioButton.getChildAt(0))
					.setChecked(true);
			// For standard units the stored height is split by Util into the feet field, the
			// inches field and a fraction spinner position.
			feetHeightInput.setText(Util.getInstance().getFeetOnly(
					currentUser.getHeight()));
			inchesHeightInput.setText(Util.getInstance().getInchesOnly(
					currentUser.getHeight()));

			inchFractionSpinner.setSelection(Util.getInstance().getInchFractionSpinnerPosition(Util.FloatFormat.getFractionAsFloat(currentUser.getHeight())));
		} else if (currentUser.getMeasurementUnit() == IResult.UNIT_METRIC) {
			((RadioButton) measurementUnitRadioButton.getChildAt(1))
					.setChecked(true);
			// For metric the stored height goes into the centimetre field with any trailing zero
			// removed.
			cmHeightInput.setText(Util.FloatFormat.removeTrailingZero(currentUser
					.getHeight()));
		}

		if (currentUser.getMeasurementUnit() == IResult.UNIT_STANDARD) {
			standardWeightTableLayout.setVisibility(View.VISIBLE);
			metricWeightTableLayout.setVisibility(View.GONE);
		} else {
			metricWeightTableLayout.setVisibility(View.VISIBLE);
			standardWeightTableLayout.setVisibility(View.GONE);
		}

		metricHeightTableLayout.setVisibility(View.GONE);
		standardHeightTableLayout.setVisibility(View.GONE);
		measurementUnitTableLayout.setVisibility(View.GONE);
		birthdateTableLayout.setVisibility(View.GONE);
		measurementDateTableLayout.setVisibility(View.GONE);
		sexTableLayout.setVisibility(View.GONE);
	}

	/**
	 * Writes the picked date into the shared calendar, shows it in medium date format and
	 * recomputes age. Under 24 months only an alert is shown and no rows are revealed. Over 228
	 * months (adult) the measurement-date and sex rows are hidden. Otherwise they are shown and
	 * standard units are checked so that a height table appears. For example, a birth date 20
	 * years back gives 240 months, which counts as adult.
	 */
	private DatePickerDialog.OnDateSetListener birthDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			birthDateCalendar.set(year, monthOfYear, dayOfMonth);
			birthDateEntered = true;
			birthdateInput.setText(Util.dateFormatMeduim
					.format(birthDateCalendar.getTime()));
			ageInMonths = Util.getInstance().countTotalMonths(
					birthDateCalendar, measureDateCalendar);

			if (ageInMonths < 24) {
				Util.getInstance().alertEmpty(
						Calculator.this,
						getString(R.string.alert_dialog_child_2_years_older));
			} else {
				// Both adult and child-over-two ages reveal the unit row below; only the date and
				// sex rows differ.
				if (ageInMonths > 228) {
					measurementDateTableLayout.setVisibility(View.GONE);
					sexTableLayout.setVisibility(View.GONE);
				} else {
					measurementDateTableLayout.setVisibility(View.VISIBLE);
					sexTableLayout.setVisibility(View.VISIBLE);
					/*
					 * To make sure cmHeight or feetHeight and inchesHeight input
					 * fields become visible
					 */
					((RadioButton) measurementUnitRadioButton.getChildAt(0))
							.setChecked(true);
				}

				measurementUnitTableLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * The ids match the showDialog calls in the touch listeners. The birth picker opens 25 years
	 * before the default date.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case Util.BIRTHDATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, birthDateSetListener,
					Util.DEFAULT_YEAR - 25, Util.DEFAULT_MONTH,
					Util.DEFAULT_DAY);
			break;
		case Util.MEASURE_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, measureDateSetListener,
					Util.DEFAULT_YEAR, Util.DEFAULT_MONTH, Util.DEFAULT_DAY);
			break;
		}
		return dialog;
	}

	/**
	 * Recomputes age against the stored birth date and warns under 24 months, but changes no row
	 * visibility, unlike the birth-date listener.
	 */
	private DatePickerDialog.OnDateSetListener measureDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			measureDateCalendar.set(year, monthOfYear, dayOfMonth);
			measureDateInput.setText(Util.dateFormatMeduim
					.format(measureDateCalendar.getTimeInMillis()));
			ageInMonths = Util.getInstance().countTotalMonths(
					birthDateCalendar, measureDateCalendar);

			if (ageInMonths < 24) {
				Util.getInstance().alertEmpty(
						Calculator.this,
						getString(R.string.alert_dialog_child_2_years_older));
			}
		}
	};

	/**
	 * Does nothing when validation fails, because isInputOK has already shown the alert. The unit
	 * is checked before age, giving four result paths.
	 */
	private void calculate() {
		if (isInputOK()) {
			if (isMetricMode()) {
				if (isAdult()) {
					calculateAdultMetric();
				} else {
					calculateChildMetric();
				}
			} else {
				if (isAdult()) {
					calculateAdultStandard();
				} else {
					calculateChildStandard();
				}
			}
		}
	}

	/**
	 * 228 months is 19 years, and the comparison is strict, so exactly 228 months still counts as
	 * a child.
	 */
	private boolean isAdult() {
		return ageInMonths > 228;
	}

	/**
	 * Recomputes age from the calendars and adds 0.5 for the LMS lookup, so 100 whole months
	 * looks up 100.5; ageInMonths itself stays whole, so 228 months still shows the child page.
	 * The BMI uses pounds and inches: 80 lb at 50 in gives 703 × 80 / 2500 ≈ 22.5.
	 */
	private void calculateChildStandard() {
		ageInMonths = Util.getInstance().countTotalMonths(birthDateCalendar,
				measureDateCalendar);
		float lmsAgeInMonths = (float) (ageInMonths + 0.5);

		/* Calculate result */
		float bmi = (703 * weight) / (height * height);

		LMSData zdata = store.fetchPercentalDataForAge(sex, lmsAgeInMonths);
		// The z-score comes from the BMI and the L, M and S values fetched for this sex and age;
		// the percentile is then derived from the z-score.
		float zscore = (float) ZScoreUtil.getSingleton().getZScore(bmi,
				zdata.getL(), zdata.getM(), zdata.getS());

		try {
			percentile = ZScoreUtil.getSingleton()
					.calculatePercentileFromZScore(zscore);
		} catch (MathException e) {
			// Keep the previous percentile
		}

		// The healthy weight range is converted from the P5 and P85 BMI values at the child's
		// height, and the same two values are printed below as the BMI range.
		float weightRangeLow = ZScoreUtil.HealthyWeightRange
				.getChildStandardMin(height, zdata.getP5());
		float weightRangeHigh = ZScoreUtil.HealthyWeightRange
				.getChildStandardMax(height, zdata.getP85());

		childResultWrapper
				.printHealthyWeightRange(Util.noneDecimalFormat
						.format(weightRangeLow)
						+ " lbs - "
						+ Util.noneDecimalFormat.format(weightRangeHigh)
						+ " lbs");

		String bmiRangeLow = Util.oneDecimalFormat.format(zdata.getP5());
		String bmiRangeHigh = Util.oneDecimalFormat.format(zdata.getP85());
		childResultWrapper.printHealthyBmiRange(bmiRangeLow + " - "
				+ bmiRangeHigh);

		/*
		 * Format date to get localized date format, only format for display,
		 * leave data unformatted for easy calculation
		 */
		childResultWrapper.printBirthDate(Util.dateFormatMeduim
				.format(birthDateCalendar.getTime()));
		childResultWrapper.printMeasurementDate(Util.dateFormatMeduim
				.format(measureDateCalendar.getTime()));
		childResultWrapper.printSex(sex == IUser.MALE ? getString(R.string.user_male)
				: getString(R.string.user_female));
		childResultWrapper.printHeight(Util.getInstance()
				.getFormattedHeight(height, measurementUnitType));
		childResultWrapper.printWeight(Util.getInstance()
				.getFormattedStandardWeight(weightString,
						poundFractionValueString));
		childResultWrapper.printBmi(Util.oneDecimalFormat.format(bmi));
		childResultWrapper.printZscore(Util.twoDecimalFormat.format(zscore));

		// Categories run from 1 (underweight) through 2 (healthy) and 3 (overweight) to 4 (obese).
		int weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
		// Both out-of-range branches show the error page and return before forwardToResult and
		// before result is assigned. After such a return, result still holds the previous
		// calculation.
		if (zscore < -3) {
			String msg = getString(R.string.error_result_out_of_range_underweight);
			// Real newlines in the resource text are removed first, then each newLineParam marker
			// is turned into a line break.
			msg = msg.replaceAll("\n", "");
			msg = msg.replaceAll("newLineParam", "\n");
			errorViewWrapper.printError(msg);

			flipper.setInAnimation(Util.getInstance().fromRightAnimation);
			flipper.setOutAnimation(Util.getInstance().toLeftAnimation);
			flipper.setDisplayedChild(ERROR_FLIPPER_INDEX);
			return;
		}

		if (zscore > 3 || bmi > 40) {
			String msg = getString(R.string.error_result_out_of_range_obese);
			errorViewWrapper.printError(msg);

			flipper.setInAnimation(Util.getInstance().fromRightAnimation);
			flipper.setOutAnimation(Util.getInstance().toLeftAnimation);
			flipper.setDisplayedChild(ERROR_FLIPPER_INDEX);
			return;
		}

		// Percentile bands: under 5 is underweight, 5 to under 85 is healthy, 85 to under 95 is
		// overweight and 95 up is obese. Under 1 is printed as "below 1%" and over 99 as "above
		// 99%".
		if (percentile > 0f && percentile < 1f) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			childResultWrapper.printPercentile(getString(R.string.below_param)
					+ " 1%");
			childResultWrapper.printResult(getString(R.string.child_is_underweight));
		} else if (percentile > 1f && percentile < 5f) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_is_underweight));
		} else if (percentile >= 5f && percentile < 85f) {
			weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_has_healthy_weight));
		} else if (percentile >= 85f && percentile < 95f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OVERWEIGHT;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_is_overweight));
		} else if (percentile >= 95f && percentile < 99f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_may_be_obese));
		} else if (percentile > 99f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			childResultWrapper.printPercentile(getString(R.string.above_param)
					+ " 99%");
			childResultWrapper.printResult(getString(R.string.child_may_be_obese));
		}

		forwardToResult();

		// Saved with unit 2 and the current time. The BMI bounds are parsed back from their
		// one-decimal display strings, so the stored bounds are rounded to one decimal.
		result = new ChildResult(currentUser, IResult.UNIT_STANDARD, height,
				weight, bmi, zscore, percentile, System.currentTimeMillis(),
				weightRangeLow, weightRangeHigh, Float.parseFloat(bmiRangeLow),
				Float.parseFloat(bmiRangeHigh),
				weightCategory);
	}

	/**
	 * BMI from pounds and inches, placed into the adult_result template by replacing bmiParam,
	 * fromWeightParam, toWeightParam, weightUnitParam and categoryParam. For example, 150 lb at 65
	 * in gives 703 × 150 / 4225 ≈ 24.96, which falls between 24.9 and 30 and so is category 3.
	 */
	private void calculateAdultStandard() {
		float bmi = (703 * weight) / (height * height);
		String resultString = getString(R.string.adult_result);
		resultString = resultString.replace("bmiParam", Util.oneDecimalFormat
				.format(bmi));

		float weightRangeLow = ZScoreUtil.HealthyWeightRange
				.getAdultStandardMin(height);
		resultString = resultString.replace("fromWeightParam",
				Util.noneDecimalFormat.format(weightRangeLow));

		float weightRangeHigh = ZScoreUtil.HealthyWeightRange
				.getAdultStandardMax(height);
		resultString = resultString.replace("toWeightParam",
				Util.noneDecimalFormat.format(weightRangeHigh));
		resultString = resultString.replace("weightUnitParam",
				getString(R.string.pound_label));
		int weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
		// The thresholds are 18.5, 24.9 and 30, and the same 18.5 and 24.9 are stored as the
		// healthy BMI bounds in the Result.
		if (bmi < 18.5) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			resultString = resultString.replace("categoryParam",
					getString(R.string.underweight_label));
		} else if (18.5 <= bmi && bmi <= 24.9) {
			weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
			resultString = resultString.replace("categoryParam",
					getString(R.string.normalweight_label));
		} else if (24.9 < bmi && bmi < 30) {
			weightCategory = IResult.WEIGHT_CATEGORY_OVERWEIGHT;
			resultString = resultString.replace("categoryParam",
					getString(R.string.overweight_label));
		} else if (29.9 < bmi) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			resultString = resultString.replace("categoryParam",
					getString(R.string.obesity_label));
		}

		adultResultWrapper.printResult(resultString);
		forwardToResult();

		// Saved with unit 2, the current time, the computed pound range and the fixed adult BMI
		// bounds.
		result = new Result(currentUser, IResult.UNIT_STANDARD, height, weight,
				bmi, System.currentTimeMillis(), weightRangeLow,
				weightRangeHigh, 18.5f, 24.9f, weightCategory);
	}

	/**
	 * Centimetres are divided by 100 to get metres. For example, 70 kg at 175 cm gives 70 / 3.0625
	 * ≈ 22.9, which is category 2. The weight range is shown to one decimal, unlike the whole
	 * pounds of the standard path.
	 */
	private void calculateAdultMetric() {
		float meter = height / 100;
		float bmi = weight / (meter * meter);
		String resultString = getString(R.string.adult_result);
		resultString = resultString.replace("bmiParam", Util.oneDecimalFormat
				.format(bmi));

		float weightRangeLow = ZScoreUtil.HealthyWeightRange
				.getAdultMetricMin(meter);
		resultString = resultString.replace("fromWeightParam",
				Util.oneDecimalFormat.format(weightRangeLow));

		float weightRangeHigh = ZScoreUtil.HealthyWeightRange
				.getAdultMetricMax(meter);
		resultString = resultString.replace("toWeightParam",
				Util.oneDecimalFormat.format(weightRangeHigh));
		resultString = resultString.replace("weightUnitParam",
				getString(R.string.kg_label));

		int weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
		if (bmi < 18.5) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			resultString = resultString.replace("categoryParam",
					getString(R.string.underweight_label));
		} else if (18.5 <= bmi && bmi <= 24.9) {
			weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
			resultString = resultString.replace("categoryParam",
					getString(R.string.normalweight_label));
		} else if (24.9 < bmi && bmi < 30) {
			weightCategory = IResult.WEIGHT_CATEGORY_OVERWEIGHT;
			resultString = resultString.replace("categoryParam",
					getString(R.string.overweight_label));
		} else if (29.9 < bmi) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			resultString = resultString.replace("categoryParam",
					getString(R.string.obesity_label));
		}

		adultResultWrapper.printResult(resultString);
		forwardToResult();
		// Uses the Result constructor without a timestamp argument, unlike the other three paths.
		result = new Result(currentUser, IResult.UNIT_METRIC, height, weight,
				bmi, weightRangeLow, weightRangeHigh, 18.5f, 24.9f,
				weightCategory);
	}

	/**
	 * Children need an entered birth date, a measurement date, and a measurement date after the
	 * birth date. Then the weight and height fields for the active unit must be filled. Only after
	 * all checks pass are weight and height parsed into fields; for stored users, height comes
	 * from the profile and only weight is read from the screen.
	 */
	private boolean isInputOK() {
		if (!isAdult()) {
			if (!birthDateEntered || birthdateInput.getText() == null
					|| birthdateInput.getText().toString().length() == 0) {
				Util.getInstance().alertEmpty(this,
						getString(R.string.alert_dialog_fill_in_birthdate));
				return false;
			}

			// Because && binds tighter than ||, this rejects an empty measurement date, the same
			// calendar day as birth, or any measurement date before birth.
			if (measureDateInput.getText() == null
					|| measureDateInput.getText().toString().length() == 0
					|| measureDateCalendar.get(Calendar.YEAR) == birthDateCalendar
							.get(Calendar.YEAR)
					&& measureDateCalendar.get(Calendar.MONTH) == birthDateCalendar
							.get(Calendar.MONTH)
					&& measureDateCalendar.get(Calendar.DAY_OF_MONTH) == birthDateCalendar
							.get(Calendar.DAY_OF_MONTH)
					|| measureDateCalendar.before(birthDateCalendar)) {
				Util.getInstance()
						.alertEmpty(
								this,
								getString(R.string.alert_dialog_check_birthdate_measuredate));
				return false;
			}
		}

		if (isMetricMode()) {
			if (kgInput.getText() == null || kgInput.getText().toString().length() == 0) {
				Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_weight));
				return false;
			}
			if (cmHeightInput.getText() == null || cmHeightInput.getText().toString().length() == 0) {
				Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_height));
				return false;
			}
		} else if (!isMetricMode()) {
			if (poundInput.getText() == null || poundInput.getText().toString().length() == 0) {
				Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_weight));
				return false;
			}
			// In standard mode a height needs only feet or inches; the missing one is filled with
			// "0" below, so "5" ft with blank inches becomes 60 in.
			boolean isEmpyFeetInput = feetHeightInput.getText() == null 
				|| feetHeightInput.getText().toString().length() == 0
				|| feetHeightInput.getText().equals("");
			boolean isEmpyInchInput = inchesHeightInput.getText() == null 
				|| inchesHeightInput.getText().toString().length() == 0
				|| inchesHeightInput.getText().equals("");
			
			if(isEmpyFeetInput && isEmpyInchInput) {
				Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_height));
				return false;
			}
			
			if(isEmpyFeetInput) {
				feetHeightInput.setText("0");
			}
			
			if(isEmpyInchInput) {
				inchesHeightInput.setText("0");
			}
		}

		if (isMetricMode()) {
			weightString = kgInput.getText().toString();
			// A decimal field may hold a text that is no number, such as a lone decimal point: the
			// field is then asked for again.
			try {
				weight = Float.parseFloat(weightString);
			} catch (NumberFormatException e) {
				Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_weight));
				return false;
			}
			if (currentUser.isDefaultUser()) {
				try {
					height = Float.parseFloat(cmHeightInput.getText().toString());
				} catch (NumberFormatException e) {
					Util.getInstance().alertEmpty(this, getString(R.string.alert_dialog_fill_in_height));
					return false;
				}
			} else {
				height = currentUser.getHeight();
			}
		} else {
			weightString = poundInput.getText().toString();
			// The fraction from the pound spinner is added to the typed whole value.
			weight = Float.parseFloat(weightString) + poundFractionValue;
			if (currentUser.isDefaultUser()) {
				feetHeightString = feetHeightInput.getText().toString();
				inchesHeightString = inchesHeightInput.getText().toString();
				feet = Integer.parseInt(feetHeightString);
				inches = Integer.parseInt(inchesHeightString);
				// Total inches: 5 ft, 7 in and a 0.5 fraction give 5 × 12 + 7 + 0.5 = 67.5.
				height = feet * 12 + inches + inchFractionValue;
			} else {
				height = currentUser.getHeight();
			}
		}
		return true;
	}

	/**
	 * Only type 1 is metric, so the unset value 0 is handled as standard.
	 */
	private boolean isMetricMode() {
		return measurementUnitType == IResult.UNIT_METRIC;
	}

	/**
	 * Same flow as the standard child path, but the BMI is kg / m²: 25 kg at 120 cm gives 25 /
	 * 1.44 ≈ 17.4. The age again gets 0.5 added for the LMS lookup.
	 */
	private void calculateChildMetric() {
		ageInMonths = Util.getInstance().countTotalMonths(birthDateCalendar, measureDateCalendar);
		float lmsAgeInMonths = (float) (ageInMonths + 0.5);

		/* Calculate result */
		float heightInMeter = height / 100;
		float bmi = weight / (heightInMeter * heightInMeter);

		LMSData zdata = store.fetchPercentalDataForAge(sex, lmsAgeInMonths);
		float zscore = (float) ZScoreUtil.getSingleton().getZScore(bmi, zdata.getL(), zdata.getM(), zdata.getS());
		try {
			percentile = ZScoreUtil.getSingleton().calculatePercentileFromZScore(zscore);
		} catch (MathException e) {
			// Keep the previous percentile
		}

		float weightRangeLow = ZScoreUtil.HealthyWeightRange.getChildMetricMin(heightInMeter, zdata.getP5());
		float weightRangeHigh = ZScoreUtil.HealthyWeightRange.getChildMetricMax(heightInMeter, zdata.getP85());
		childResultWrapper.printHealthyWeightRange(Util.oneDecimalFormat.format(weightRangeLow) + " kg - " + Util.oneDecimalFormat.format(weightRangeHigh) + " kg");

		// Here the BMI bounds stay unrounded floats; only the display strings are formatted to one
		// decimal.
		float bmiRangeLow = (float) zdata.getP5();
		float bmiRangeHigh = (float) zdata.getP85();
		String bmiRangeLowString = Util.oneDecimalFormat.format(bmiRangeLow);
		String bmiRangeHighString = Util.oneDecimalFormat.format(bmiRangeHigh);
		childResultWrapper.printHealthyBmiRange(bmiRangeLowString + " - " + bmiRangeHighString);

		/* Format date to get localized date format, only format for display, leave data unformatted for easy calculation */
		childResultWrapper.printBirthDate(Util.dateFormatMeduim.format(birthDateCalendar.getTime()));
		childResultWrapper.printMeasurementDate(Util.dateFormatMeduim.format(measureDateCalendar.getTime()));
		childResultWrapper.printSex(sex == IUser.MALE ? getString(R.string.user_male) : getString(R.string.user_female));
		// Height and weight are printed as raw floats with their units, not through the
		// formatters.
		childResultWrapper.printHeight(height + " cm");
		childResultWrapper.printWeight(weight + " kg");
		childResultWrapper.printBmi(Util.oneDecimalFormat.format(bmi));
		childResultWrapper.printZscore(Util.twoDecimalFormat.format(zscore));

		int weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
		if (zscore < -3) {
			String msg = getString(R.string.error_result_out_of_range_underweight);
			msg = msg.replaceAll("\n", "");
			msg = msg.replaceAll("newLineParam", "\n");
			errorViewWrapper.printError(msg);

			flipper.setInAnimation(Util.getInstance().fromRightAnimation);
			flipper.setOutAnimation(Util.getInstance().toLeftAnimation);
			flipper.setDisplayedChild(ERROR_FLIPPER_INDEX);
			return;
		}

		if (zscore > 3 || bmi > 40) {
			String msg = getString(R.string.error_result_out_of_range_obese);
			errorViewWrapper.printError(msg);

			flipper.setInAnimation(Util.getInstance().fromRightAnimation);
			flipper.setOutAnimation(Util.getInstance().toLeftAnimation);
			flipper.setDisplayedChild(ERROR_FLIPPER_INDEX);
			return;
		}

		if (percentile > 0f && percentile < 1f) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			childResultWrapper.printPercentile(getString(R.string.below_param) + " 1%");
			childResultWrapper.printResult(getString(R.string.child_is_underweight));
		} else if (percentile > 1f && percentile < 5f) {
			weightCategory = IResult.WEIGHT_CATEGORY_UNDERWEIGHT;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_is_underweight));
		} else if (percentile >= 5f && percentile < 85f) {
			weightCategory = IResult.WEIGHT_CATEGORY_NORMAL;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_has_healthy_weight));
		} else if (percentile >= 85f && percentile < 95f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OVERWEIGHT;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_is_overweight));
		} else if (percentile >= 95f && percentile < 99f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			childResultWrapper.printPercentile(Util.getFormattedPercentile(percentile));
			childResultWrapper.printResult(getString(R.string.child_may_be_obese));
		} else if (percentile > 99f) {
			weightCategory = IResult.WEIGHT_CATEGORY_OBESE;
			childResultWrapper.printPercentile(getString(R.string.above_param) + " 99%");
			childResultWrapper.printResult(getString(R.string.child_may_be_obese));
		}
		forwardToResult();

		// forwardToResult has already shown the page. If building the ChildResult throws, a map of
		// inputs, dates and computed values is sent through ExceptionSender, and any failure while
		// sending is ignored. The finally block then rethrows the original wrapped in a
		// RuntimeException, so the error still propagates.
		Throwable sentThrowable = null;
		try {
			result = new ChildResult(currentUser, IResult.UNIT_METRIC, height,
					weight, bmi, zscore, percentile, System.currentTimeMillis(),
					weightRangeLow, weightRangeHigh, bmiRangeLow, bmiRangeHigh,
					weightCategory);
		} catch (Throwable t) {
			sentThrowable = t;
			Map<String, String> map = new HashMap<String, String>();
			map.put("Calculator", "Child metric");
			
			map.put("exception", t.toString());
			
			// Debugging birthdate
			map.put("isDefaultUser())", currentUser.isDefaultUser()+"");
			map.put("isChild)", isChild()+"");
			map.put("formattedBirthDate", currentUser.getFormattedBirthDate()+"");
			map.put("birthDateCalendar", birthDateCalendar.getTime()+"");
			map.put("measureDateCalendar", measureDateCalendar.getTime()+"");
			map.put("birthDay", currentUser.getBirthDay()+"");
			map.put("birthMonth", currentUser.getBirthMonth()+"");
			map.put("birthYear", currentUser.getBirthYear()+"");
			
			map.put("IResult.UNIT_METRIC", "1");
			
			map.put("Height", height+"");
			map.put("Weight", weight+"");
			map.put("BMI", bmi+"");
			map.put("zscore", zscore+"");
			map.put("percentile", percentile+"");
			map.put("weightRangeLow", weightRangeLow+"");
			map.put("weightRangeHigh", weightRangeHigh+"");
			map.put("bmiRangeLow", bmiRangeLowString+"");
			map.put("bmiRangeHigh", bmiRangeHighString+"");
			
			map.put("Build.VERSION.SDK", Build.VERSION.SDK);
			
			try {
				ExceptionSender sender = new ExceptionSender();
				sender.send("exception in Child metric", map);
			} catch (Throwable ignore) {
				// Ignore failures while sending
			}
		} finally {
			// Rethrown to let system catch it
			if (sentThrowable != null) {
				throw new RuntimeException("Sent and rethrown exception", sentThrowable);
			}
		}
	}

	/**
	 * Returns the last computed result, or null before any calculation finished.
	 */
	Result getResult() {
		return result;
	}

	/**
	 * Persists the last result only for stored users. forwardToResult also hides the save buttons
	 * for the default user.
	 */
	public void save() {
		if (!currentUser.isDefaultUser()) {
			store.persist(getResult());
			Toast.makeText(this, getText(R.string.toast_result_saved),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mainMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mainMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Closes the database before unregistering the listener from the same store.
	 */
	@Override
	protected void onDestroy() {
		if (store != null) {
			store.closeDB();
		}
		store.removeUserChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Returns to the input page with left-to-right animations, the reverse of forwardToResult.
	 */
	protected void backToFirst() {
		flipper.setInAnimation(Util.getInstance().fromLeftAnimation);
		flipper.setOutAnimation(Util.getInstance().toRightAnimation);
		flipper.setDisplayedChild(CALCULATOR_FLIPPER_INDEX);
	}

	/**
	 * The save button is shown only for stored users. The page is then chosen with the same
	 * isAdult test that picked the calculation path, so the adult and child result pages match
	 * their calculations.
	 */
	protected void forwardToResult() {
		if (currentUser.isDefaultUser()) {
			if (isAdult()) {
				adultResultWrapper.getSaveButton().setVisibility(View.GONE);
			} else {
				childResultWrapper.getSaveButton().setVisibility(View.GONE);
			}
		} else {
			if (isAdult()) {
				adultResultWrapper.getSaveButton().setVisibility(View.VISIBLE);
			} else {
				childResultWrapper.getSaveButton().setVisibility(View.VISIBLE);
			}
		}

		flipper.setInAnimation(Util.getInstance().fromRightAnimation);
		flipper.setOutAnimation(Util.getInstance().toLeftAnimation);

		if (isAdult()) {
			flipper.setDisplayedChild(ADULT_RESULT_FLIPPER_INDEX);
		} else {
			flipper.setDisplayedChild(CHILD_RESULT_FLIPPER_INDEX);
		}
	}

	/**
	 * The three user events only set a flag. The spinner is rebuilt once in onPostResume, so
	 * several changes made in AddUser or EditUser cause one refresh when the user returns.
	 */
	@Override
	public void userRemovedEvent(IUser user) {
		dirtyUser = true;
	}

	@Override
	public void userAddedEvent(IUser user) {
		dirtyUser = true;
	}

	@Override
	public void userUpdatedEvent(IUser user) {
		dirtyUser = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (dirtyUser) {
			updateUserSpinner();
			dirtyUser = false;
		}
	}

	/**
	 * Rebuilds the list and adapter from the store with the default user appended last. The old
	 * adapter is replaced rather than changed in place, so the spinner's selection starts over. If
	 * setting the adapter throws IllegalArgumentException, the activity finishes and starts a new
	 * instance.
	 */
	private void updateUserSpinner() {
		try {
			allUsers = store.getCloneActiveListOfUsers();
			allUsers.add(User.DEFAULT_USER(getString(R.string.user_default)));
			userSpinnerAdapter = new ArrayAdapter<IUser>(this,
					android.R.layout.simple_spinner_item, allUsers);
			userSpinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			userSpinner.setAdapter(userSpinnerAdapter);
		} catch(IllegalArgumentException e) {
			/* Restart the activity if the spinner could not be updated */
			finish();
			startActivity(new Intent(getApplicationContext(), Calculator.class));
		}
	}
}
