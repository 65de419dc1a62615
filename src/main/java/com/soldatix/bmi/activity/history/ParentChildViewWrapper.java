/*
 * Holds the header row and the expanded detail panel for one user in the history list, and lets
 * the user step through that user's measurement results one month at a time. Nothing is loaded
 * until the first onGroupExpanded: it takes a list iterator of year/month wrappers from the store,
 * picks the first month, and fetchResults loads that month's results into the results list. The
 * result arrows move index through that list and repaint the detail views, animated by a flipper.
 * The month arrows move the shared iterators and set isMonthChanged, so new results load only when
 * the reload icon is clicked. ShowHideUserEditionListener switches an edit mode that shows the
 * delete button and hides navigation.
 */
package com.soldatix.bmi.activity.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.soldatix.bmi.R;
import com.soldatix.bmi.activity.calculator.SafeViewFlipper;
import com.soldatix.bmi.persistence.ChildResult;
import com.soldatix.bmi.persistence.IResult;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.Result;
import com.soldatix.bmi.persistence.YearMonthsWrapper;
import com.soldatix.bmi.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class ParentChildViewWrapper {

	/**
	 * Null until the first expansion. Its position, along with the wrapper's own printables
	 * iterator, is the month-navigation cursor that both month listeners move.
	 */
	private ListIterator<YearMonthsWrapper> yearMonthsWrappers;
	private ImageView deleteUserImageView;
	private ImageView editUserImageView;
	private ImageView previousMonthImageView;
	private ImageView nextMonthImageView;
	private TextView nextPrevMonthTextView;
	private ImageView monthReloadImageView;
	
	private View.OnClickListener nextMonthImageViewListener;
	private View.OnClickListener previousMonthImageViewListener;  	
	private SafeViewFlipper prevNextMonthFlipper;
	private YearMonthsWrapper currentYearMonthsWrapper;
	/**
	 * Text of the month now shown. It is also the key that fetchResults turns into a year and
	 * month.
	 */
	private String currentPrintable ;
	/**
	 * True when the shown month's results are not loaded yet. It starts true so the first
	 * fetchResults actually queries the store, and each month arrow sets it again until reload.
	 */
	private boolean isMonthChanged = true;
	private View previousMonthTable;
	private View nextMonthTable;
	private int groupPosition;
	private View.OnClickListener reloadUserListener;
	
	private View parentView;
	private View childView;

	// prev/next entry table flipper
	private SafeViewFlipper prevNextResultFipper;
		
	/**
	 * Position in results of the shown entry. While an entry is shown it lies between 0 and
	 * size-1; startResultShow and deleteEntry briefly set it to size or -1 so that the next step
	 * lands on a valid entry.
	 */
	private int index;
	private ImageView prevImageView;
	private ImageView nextImageView;
	private ImageView deleteEntryImageView;
	
	private TextView noDataAvailableTextView;
	private TextView entryMeasurementDateTextView;
	private TextView entryBmiTextView;
	private TextView entryWeightTextView;
	private TextView entryHeightTextView;
	private TextView entryPercentileTextView;

	// prev/next Z-Score/Percentile box
	private TableLayout prevNextZScoreColumnTable;
	private TableLayout prevNextPercentileColumnTable;
	private TextView entryZScoreTextView;
	private View measureAndMonthPrevNextTable;

	private TextView userNameTextView;
	private TextView userBirthdateTextView;
	private TextView userSexTextView;
	private TextView userHealthyWeightRangeTextView;
	private TextView userHealthyBmiRangeTextView;
	private TextView entryBMICategoryTextView;
	
	/**
	 * Starts empty, not null, so the isEmpty checks in showEdition and hideEdition work before any
	 * month is loaded.
	 */
	private List<Result> results = new ArrayList<Result>();
	private Date currentPrintableDate;
	private View.OnClickListener deletEntryListener;
	private View.OnClickListener prevResultListener;
	private View.OnClickListener nextResultListener;
	private View showHideTable;
	private TextView showHideUserEditionTextView;
	private ShowHideUserEditionListener showHideUserEditionListener;
	private ImageView collapseArrowImageView;
	private IUser user;
	/**
	 * Makes onGroupExpanded load the months and pick the first month only once. Later expansions
	 * keep the month and entry the user had reached.
	 */
	private boolean isFirstExpansion = true;
	private UserHistory userHistory;
	private View expandNameBirthdateSexTable;
	private View expandWeightRangeTable;
	private View expandBmiRangeTable;
	
	/**
	 * Builds and wires the views at once. Store queries wait for onGroupExpanded, so a collapsed
	 * user costs no database work.
	 */
	public ParentChildViewWrapper(UserHistory userHistory, IUser user, int groupPosition, ViewGroup view) {
		super();
		this.userHistory = userHistory;
		this.user = user;
		this.groupPosition = groupPosition;
		initUI();
		initListeners();
	}


	public View getGroupView() {
		return parentView;
	}

	public View getChildView() {
		return childView;
	}

	/**
	 * Shown when a month has no entries, or after its last entry was deleted. It hides the
	 * per-entry widgets and shows the no-data label.
	 */
	private void noResultUiState() {
		// user has no results, hide prev/next buttons
		hidePrevNextButtons();
		// clear result UI
		entryPercentileTextView.setText("");
		entryZScoreTextView.setText("");
		noDataAvailableTextView.setVisibility(View.VISIBLE);
		deleteEntryImageView.setVisibility(View.GONE);
		entryBMICategoryTextView.setVisibility(View.GONE);
		entryMeasurementDateTextView.setVisibility(View.GONE);
		// The month bar is brought back only once the month iterator exists, which is after the
		// first expansion.
		if (yearMonthsWrappers != null) {
			measureAndMonthPrevNextTable.setVisibility(View.VISIBLE);
		}
		userHealthyWeightRangeTextView.setVisibility(View.GONE);
		userHealthyBmiRangeTextView.setVisibility(View.GONE);
		expandWeightRangeTable.setVisibility(View.GONE);
		expandBmiRangeTable.setVisibility(View.GONE);
	}
	
	private void hidePrevNextButtons() {
		nextImageView.setVisibility(View.GONE);
		prevImageView.setVisibility(View.GONE);
	}
	
	/**
	 * The entry is repainted before the flip so the incoming page already shows the new values.
	 * The arrows are then reset for the new index.
	 */
	void showNextResult() {
		if (hasNext()) {
			index++;
			populateUiWithResult();
			flipToNext();
			handleArrowAppearance();
		} 
	}


	/**
	 * With 3 results, index 0 gives false and index 1 or 2 gives true. An index of size, as set by
	 * startResultShow, gives true, so the first step goes to the last entry.
	 */
	private boolean hasPrevious() {
		return results != null && (index - 1 >= 0) && index - 1 < results.size();
	}


	private boolean hasNext() {
		return results != null && (index + 1>= 0) && index + 1 < results.size();
	}


	private void flipToNext() {
		prevNextResultFipper.setInAnimation(Util.getInstance().fromRightAnimation);
		prevNextResultFipper.setOutAnimation(Util.getInstance().toLeftAnimation);
		prevNextResultFipper.showNext();
	}
	
	void showPrevResult() {
		if (hasPrevious()) {
			index--;
			populateUiWithResult();
			flipToPrevious();
			handleArrowAppearance();
		}
	}


	/**
	 * Arrows become INVISIBLE, not GONE, at either end of the list, so the layout keeps its width.
	 * For 3 results at index 2, prev is visible and next is invisible.
	 */
	private void handleArrowAppearance() {
		if (hasPrevious()) {
			prevImageView.setVisibility(View.VISIBLE);
		} else {
			prevImageView.setVisibility(View.INVISIBLE);
		}

		if (hasNext()) {
			nextImageView.setVisibility(View.VISIBLE);
		} else {
			nextImageView.setVisibility(View.INVISIBLE);
		}
	}

	private void flipToPrevious() {
		prevNextResultFipper.setInAnimation(Util.getInstance().fromLeftAnimation);
		prevNextResultFipper.setOutAnimation(Util.getInstance().toRightAnimation);
		prevNextResultFipper.showPrevious();
	}


	/**
	 * Fills every entry widget from results.get(index) and turns back on the widgets that
	 * noResultUiState hides. The caller must set index to a valid position first.
	 */
	private void populateUiWithResult() {
		
		Result lastResult = results.get(index);
		
		
		// The child type marks a ChildResult, which is the only kind with percentile and z-score,
		// so the cast is tied to this check.
		if (lastResult.getType() == IResult.RESULT_TYPE_CHILD) {
			
			String percentile = Util.oneDecimalFormat.format(((ChildResult) lastResult).getPercentile());
			entryPercentileTextView.setText(percentile);
			
			entryZScoreTextView.setText(((ChildResult) lastResult).getFormattedZscore());
			
			prevNextZScoreColumnTable.setVisibility(View.VISIBLE);
			prevNextPercentileColumnTable.setVisibility(View.VISIBLE);
			
		} else {
			entryPercentileTextView.setText("");
			entryZScoreTextView.setText("");

			prevNextZScoreColumnTable.setVisibility(View.GONE);
			prevNextPercentileColumnTable.setVisibility(View.GONE);

		}
		
		userHealthyWeightRangeTextView.setText(lastResult.getFormattedHealthyWeightRange());
		userHealthyBmiRangeTextView.setText(lastResult.getFormattedHealthyBmiRange());

		entryBMICategoryTextView.setTextColor(Util.getInstance().getTextColor(userHistory, lastResult.getWeightCategory()));
		// The category label gets " (" + formatted difference + ")" only when getWeightDiff is
		// non-zero. Otherwise it shows the category alone, and its colour comes from the category.
		entryBMICategoryTextView.setText(lastResult.getFormattedWeightCategory(userHistory) + (lastResult.getWeightDiff() == 0 ? "" : " (" + lastResult.getFormattedWeightDiff() + ")"));
		entryMeasurementDateTextView.setText(lastResult.getFormattedMeasurementDate());
		entryBmiTextView.setText(lastResult.getFormattedBmi());
		entryWeightTextView.setText(lastResult.getFormattedWeight());
		entryHeightTextView.setText(lastResult.getFormattedHeight());
		// An empty month shown before hid these, and showed the no-data label.
		noDataAvailableTextView.setVisibility(View.GONE);
		userHealthyWeightRangeTextView.setVisibility(View.VISIBLE);
		userHealthyBmiRangeTextView.setVisibility(View.VISIBLE);
		entryBMICategoryTextView.setVisibility(View.VISIBLE);
		entryMeasurementDateTextView.setVisibility(View.VISIBLE);
		expandWeightRangeTable.setVisibility(View.VISIBLE);
		expandBmiRangeTable.setVisibility(View.VISIBLE);
	}


	/**
	 * Only the texts are emptied. Visibility is left to noResultUiState or the next
	 * populateUiWithResult.
	 */
	private void clearResultUi() {
		entryPercentileTextView.setText("");
		entryZScoreTextView.setText("");
		entryBMICategoryTextView.setText("");
		entryMeasurementDateTextView.setText("");
		entryHeightTextView.setText("");
		entryWeightTextView.setText("");
		entryBmiTextView.setText("");
		userHealthyWeightRangeTextView.setText("");
		userHealthyBmiRangeTextView.setText("");
	}


	/**
	 * Asks for confirmation, then removes the entry at index from both the list and the store and
	 * picks which entry to show next. This runs only in edit mode, where the delete button is
	 * visible.
	 */
	private void deleteEntry() {
		new AlertDialog.Builder(userHistory)
		.setTitle(R.string.alert_remove_result_title)
		.setMessage(userHistory.getString(R.string.alert_remove_result_message))
		.setPositiveButton(R.string.alert_dialog_one_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both flags are read before the removal, because removing shifts the later
				// entries down and changes what index points at.
				boolean hasNext = hasNext();
				boolean hasPrevious = hasPrevious();
				final IResult r = results.remove(index);
				if (r != null) {
					userHistory.getStore().remove(r);
					int size = results.size();
					// No entries are left, so the month falls back to the no-data state.
					if (size == 0) {
						clearResultUi();
						flipToNext();
						noResultUiState();
					} else if (size == 1) {
						index = -1;
						showNextResult();
						// Each branch hides the arrows again after showNext or showPrev turned
						// them on, because edit mode keeps them hidden.
						hidePrevNextButtons();
					} else if (hasNext) {
						index--;
						showNextResult();
						hidePrevNextButtons();
					} else if (hasPrevious) {
						showPrevResult();
						hidePrevNextButtons();
					}
				}
			}
		})
		.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setIcon(userHistory.getResources().getDrawable(R.drawable.delete_32))
		.create()
		.show();
	}


	/**
	 * Leaves edit mode. The entry arrows come back only when the shown month's results are loaded;
	 * after a month change they stay hidden until reload.
	 */
	public void hideEdition() {
		// The user's data comes back even when the month's last result was deleted in edit mode.
		expandNameBirthdateSexTable.setVisibility(View.VISIBLE);
		if (!results.isEmpty()) {
			deleteEntryImageView.setVisibility(View.GONE);
			measureAndMonthPrevNextTable.setVisibility(View.VISIBLE);
			expandWeightRangeTable.setVisibility(View.VISIBLE);
			expandBmiRangeTable.setVisibility(View.VISIBLE);
			if (!isMonthChanged) {
				if (hasPrevious()) {
					prevImageView.setVisibility(View.VISIBLE);
				} 
				if (hasNext()) {
					nextImageView.setVisibility(View.VISIBLE);
				}	
			}
		}
	}
	
	/**
	 * Enters edit mode by showing delete and hiding navigation and the user details. With no
	 * results it changes nothing here, though the listener still shows the edit table.
	 */
	public void showEdition() {
		if (!results.isEmpty()) {
			deleteEntryImageView.setVisibility(View.VISIBLE);
			prevImageView.setVisibility(View.GONE);
			nextImageView.setVisibility(View.GONE);
			measureAndMonthPrevNextTable.setVisibility(View.GONE);
			expandNameBirthdateSexTable.setVisibility(View.GONE);
			expandWeightRangeTable.setVisibility(View.GONE);
			expandBmiRangeTable.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the live list. fetchResults replaces the field with whatever the store returns, so a
	 * reference taken earlier keeps the old month.
	 */
	public List<Result> getResults() {
		return results;
	}
	
	/**
	 * Inflates the header and detail layouts and caches their widgets. The edit label, edit table,
	 * reload icon and no-data label start hidden.
	 */
	private void initUI() {
		
		parentView = userHistory.getLayoutInflater().inflate(R.layout.user_group_list_include, null);
		childView = userHistory.getLayoutInflater().inflate(R.layout.user_child_list, null);
		
		userNameTextView = (TextView) parentView.findViewById(R.id.userNameTextView);
		userNameTextView.setText(user.getName());
		
		prevNextResultFipper = (SafeViewFlipper) childView.findViewById(R.id.prevNextViewFlipper);
		
		measureAndMonthPrevNextTable = childView.findViewById(R.id.prevNextMeasureAndMonthTable);

		previousMonthTable = childView.findViewById(R.id.prevMonthTableLayout);
		nextMonthTable = childView.findViewById(R.id.nextMonthTableLayout);
		entryBMICategoryTextView = (TextView) childView.findViewById(R.id.entryBMICategoryTextView);
		noDataAvailableTextView = (TextView) childView.findViewById(R.id.noDataAvailableTextView);
		noDataAvailableTextView.setVisibility(View.GONE);

		prevImageView = (ImageView) childView.findViewById(R.id.prevResultImageView);
		nextImageView = (ImageView) childView.findViewById(R.id.nextResultImageView);
		deleteEntryImageView = (ImageView) childView.findViewById(R.id.deleteEntryImageView);

		// The entry texts are looked up inside the result flipper, so the same fields are updated
		// whichever page is showing.
		entryMeasurementDateTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryMeasurementDateTextView);
		entryBmiTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryBmiTextView);
		entryWeightTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryWeightTextView);
		entryHeightTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryHeightTextView);
		entryPercentileTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryPercentileTextView);
		entryZScoreTextView = (TextView) prevNextResultFipper.findViewById(R.id.entryZscoreTextView);

		showHideUserEditionTextView = (TextView) parentView.findViewById(R.id.showHideUserEditionTextView);

		showHideTable = childView.findViewById(R.id.showHideUserEditionTable);

		prevNextZScoreColumnTable = (TableLayout) prevNextResultFipper.findViewById(R.id.prevNextZScoreColumnTable);
		prevNextPercentileColumnTable = (TableLayout) prevNextResultFipper.findViewById(R.id.prevNextPercentileColumnTable);

		showHideTable.setVisibility(View.GONE);
		showHideUserEditionTextView.setVisibility(View.GONE);

		showHideUserEditionListener = new ShowHideUserEditionListener();
		showHideUserEditionTextView.setOnClickListener(showHideUserEditionListener);
		
		deleteUserImageView = (ImageView) childView.findViewById(R.id.deleteUserImageView);
		// The delete-user and edit-user listeners get the group position this wrapper was built
		// for.
		deleteUserImageView.setOnClickListener(new DeleteUserListener(userHistory , user, groupPosition));
				
		editUserImageView = (ImageView) childView.findViewById(R.id.editImageView);
		editUserImageView.setOnClickListener(new EditUserListener(userHistory , user, groupPosition));

		userBirthdateTextView = (TextView) childView.findViewById(R.id.userBirthdateTextView);
		userBirthdateTextView.setText(user.formattedUser(userHistory));
		
		userSexTextView = (TextView) childView.findViewById(R.id.userSexTextView);

		expandNameBirthdateSexTable = childView.findViewById(R.id.nameBirthdateSexTable);
		expandWeightRangeTable = childView.findViewById(R.id.expandHealthWeightRangeTable);
		expandBmiRangeTable = childView.findViewById(R.id.expandHealthBmiRangeTable);

		nextPrevMonthTextView = (TextView) childView.findViewById(R.id.nextPrevMonthTextView);
		previousMonthImageView = (ImageView) childView.findViewById(R.id.prevMonthImageView);
		nextMonthImageView = (ImageView) childView.findViewById(R.id.nextMonthImageView);
		prevNextMonthFlipper = (SafeViewFlipper) childView.findViewById(R.id.prevNextMonthFlipper);
		
		monthReloadImageView = (ImageView) childView.findViewById(R.id.reloadImageView);
		monthReloadImageView.setVisibility(View.GONE);
		
		collapseArrowImageView = (ImageView) parentView.findViewById(R.id.userCollapseIcon);
		
		userHealthyWeightRangeTextView = (TextView) childView.findViewById(R.id.expandListWeightRangeTextView);
		userHealthyBmiRangeTextView = (TextView) childView.findViewById(R.id.expandListBmiRangeTextView);
	}

	/**
	 * The entry prev, next and delete listeners are only created here. initialState attaches them,
	 * so those buttons do nothing before the first expansion.
	 */
	private void initListeners() {
		deletEntryListener = new View.OnClickListener() {
			public void onClick(View v) {
				deleteEntry();
			}
				};

		prevResultListener = new View.OnClickListener() {
			public void onClick(View v) {
				showPrevResult();
			}
				};

		nextResultListener = new View.OnClickListener() {
			public void onClick(View v) {
				showNextResult();
			}
				};

		// Both the arrow and its surrounding table run this listener, so a tap anywhere on the
		// table changes the month.
		nextMonthImageViewListener = new View.OnClickListener() {
			public synchronized void onClick(View v) {
				// A user with no recorded months has no month to move from.
				if (currentYearMonthsWrapper == null) {
					return;
				}
				// get current
				String tempPrintable = currentPrintable;
				// This listener walks the iterators backwards with previous(). It first moves
				// within the current year's printables, then falls back to the previous wrapper,
				// so the direction depends on how fetchYearMonthsWrappers orders them.
				// An iterator that turns back first returns the element it returned last, so the
				// walk goes on until the month changes or no iterator can move.
				do {
				if (currentYearMonthsWrapper.getPrintables().hasPrevious())  {
					currentPrintable = currentYearMonthsWrapper.getPrintables().previous();
				} else if (yearMonthsWrappers.hasPrevious()) {
					currentYearMonthsWrapper = yearMonthsWrappers.previous();
					if (currentYearMonthsWrapper.getPrintables().hasPrevious()) {
						currentPrintable = currentYearMonthsWrapper.getPrintables().previous();
					}
				} else break;
				} while (tempPrintable.equals(currentPrintable));
				
				// If neither iterator could move, the printable is unchanged and so is the state: a
				// month not loaded yet still waits for its reload.
				if (!tempPrintable.equals(currentPrintable)) {
					// shown results are cleared only when leaving the loaded month
					if (!isMonthChanged) {
						clearResultUi();
					}
					// The month label and animation change at once, but results stay empty until
					// the reload icon runs fetchResults.
					isMonthChanged = true;
					hidePrevNextButtons();
					monthReloadImageView.setVisibility(View.VISIBLE);
					nextPrevMonthTextView.setText(currentPrintable);
					prevNextMonthFlipper.setInAnimation(Util.getInstance().fromLeftAnimation);
					prevNextMonthFlipper.showPrevious();
				}
			}
		};
		

		nextMonthTable.setOnClickListener(nextMonthImageViewListener);
		nextMonthImageView.setOnClickListener(nextMonthImageViewListener);
		
		
		// Mirror of the next-month listener, walking with next() and animating the other way.
		previousMonthImageViewListener  = new View.OnClickListener() { 
			
			public synchronized void onClick(View v) {
				// A user with no recorded months has no month to move from.
				if (currentYearMonthsWrapper == null) {
					return;
				}
				// get current
				String tempPrintable = currentPrintable;
				do {
				if (currentYearMonthsWrapper.getPrintables().hasNext()) {
					currentPrintable = currentYearMonthsWrapper.getPrintables().next();
				} else if (yearMonthsWrappers.hasNext()) {
					currentYearMonthsWrapper = yearMonthsWrappers.next();
					if (currentYearMonthsWrapper.getPrintables().hasNext()) {
						currentPrintable = currentYearMonthsWrapper.getPrintables().next();
					}
				} else break;
				} while (tempPrintable.equals(currentPrintable));
				
				if (!tempPrintable.equals(currentPrintable)) {
					// shown results are cleared only when leaving the loaded month
					if (!isMonthChanged) {
						clearResultUi();
					}
					isMonthChanged = true;
					hidePrevNextButtons();					
					monthReloadImageView.setVisibility(View.VISIBLE);
					nextPrevMonthTextView.setText(currentPrintable);
					prevNextMonthFlipper.setInAnimation(Util.getInstance().fromRightAnimation);
					prevNextMonthFlipper.showNext();
				}
			}
		};
		previousMonthTable.setOnClickListener(previousMonthImageViewListener);
		previousMonthImageView.setOnClickListener(previousMonthImageViewListener);
		
		
		// fetchResults does nothing unless a month change is pending, so an extra tap on reload
		// does not query again.
		reloadUserListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				fetchResults();
			}
		};

		monthReloadImageView.setOnClickListener(reloadUserListener);

	}

	/**
	 * Picks the first wrapper and its first printable as the starting month and loads it, then
	 * attaches the entry buttons. With no months, currentPrintable stays null and only the no-data
	 * state is shown.
	 */
	private void initialState() {
		if (yearMonthsWrappers.hasNext()) {
			currentYearMonthsWrapper = yearMonthsWrappers.next();
			currentPrintable = currentYearMonthsWrapper.getPrintables().next();
			fetchResults();
		}
		
		deleteEntryImageView.setVisibility(View.GONE);
		
		prevImageView.setOnClickListener(prevResultListener);
		nextImageView.setOnClickListener(nextResultListener);

		deleteEntryImageView.setOnClickListener(deletEntryListener);

		// This covers the case with no months, where fetchResults never ran. When a month was
		// fetched, it shows that month's last entry again.
		startResultShow();
		
		nextPrevMonthTextView.setText(currentPrintable);
	}


	/**
	 * Shows the last entry of the list by setting index to size and stepping back once. With 4
	 * results, index becomes 4, then 3, so results.get(3) is shown with prev visible and next
	 * invisible.
	 */
	private void startResultShow() {
		if (!results.isEmpty()) {
			index = results.size();
			showPrevResult();
		} else {
			noResultUiState();
		}
	}

	/**
	 * Queries only when the shown month is marked unloaded, then clears the flag and hides the
	 * reload icon before showing the new list.
	 */
	private void fetchResults() {
		if (isMonthChanged) {
			
			currentPrintableDate = YearMonthsWrapper.getDate(currentPrintable);
			// Date.getYear counts from 1900, hence the +1900. getMonth is zero-based (January is
			// 0) and is passed on unchanged.
			results = userHistory.getStore().fetchMonthResultForUser(user.getId(), currentPrintableDate.getYear() + 1900, currentPrintableDate.getMonth());
			
			isMonthChanged = false;
			monthReloadImageView.setVisibility(View.GONE);
			startResultShow();
		}
	}
	
	
	/**
	 * The month list is fetched and the first month loaded on the first expansion only. Every
	 * expansion shows the edit label and switches the arrow icon to open.
	 */
	public void onGroupExpanded() {
		if (isFirstExpansion) {
			yearMonthsWrappers = userHistory.getStore().fetchYearMonthsWrappers(user.getId()).listIterator();
			initialState();
			isFirstExpansion = false;
		}
		showHideUserEditionListener.onGroupExpanded();
		collapseArrowImageView.setImageResource(R.drawable.open_orange_32);
	}

	public void onGroupCollapsed() {
		collapseArrowImageView.setImageResource(R.drawable.closed_orange_32);
		showHideUserEditionListener.onGroupCollapsed();
	}	

	/**
	 * Toggles edit mode for this user. visible holds whether edit mode is on and starts false.
	 */
	private class ShowHideUserEditionListener implements View.OnClickListener {

		private boolean visible;

		public void onClick(View arg0) {
			// The cast is safe because this listener is only set on showHideUserEditionTextView.
			if (visible) {
				hideEdition();
				 ((TextView) arg0).setText(userHistory.getString(R.string.edit_user_label));
			} else {
				showEdition();
				((TextView) arg0).setText(userHistory.getString(R.string.edit_user_done_label));
			}
			// The edit table shows while edit mode is on, and visible is flipped only after both
			// branches have used its old value.
			showHideTable.setVisibility(visible ? View.GONE : View.VISIBLE);
			visible = !visible;
		}

		public void onGroupExpanded() {
			showHideUserEditionTextView.setVisibility(View.VISIBLE);
		}

		public void onGroupCollapsed() {
			showHideUserEditionTextView.setVisibility(View.GONE);
		}	
	}

	/**
	 * Only the two header and detail labels change. The user field and the delete and edit
	 * listeners keep the object given to the constructor.
	 */
	public void userEdited(IUser user) {
		userNameTextView.setText(user.getName());
		userBirthdateTextView.setText(user.formattedUser(userHistory));
	}
}
