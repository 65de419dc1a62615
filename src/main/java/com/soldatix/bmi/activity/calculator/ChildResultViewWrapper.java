/*
 * Builds the child BMI result screen from the Calculator activity. It inflates a layout, finds
 * eleven value fields, four collapsible sections and the back and save buttons, and wires click
 * handlers. Each section has its own boolean, and a click on its icon or header shows it with a
 * slide-in animation and an open icon or hides it with a closed icon, then flips the flag. Back
 * returns through calculator.backToFirst(), and save calls calculator.save() before the same call.
 * Callers put getView() on screen and fill the fields through the print methods.
 */
package com.soldatix.bmi.activity.calculator;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.soldatix.bmi.R;

public class ChildResultViewWrapper {
    private Calculator calculator;
    private View childResultLayout;
    private Button fromResultBackButton;
    private boolean isInfoEnteredShown;
    private View enteredInfoTable;
    private View infoEnteredHeader;
    private ImageView infoButton;
    private View resultInfoTable;
    private View resultHeader;
    private ImageView resultButton;
    private TableLayout healthyRangeTable;
    private View healthRangesHeader;
    private ImageView healthyRangeButton;
    private View percentileInfoTable;
    private View percentileHeader;
    private ImageView percentileInofButton;

    /**
     * Of the four section flags, only this one starts true. A first click therefore collapses the
     * result table, while the other three sections expand on their first click. The handlers never
     * read the views' actual visibility, so each flag must start in step with how the layout first
     * shows its table.
     */
    private boolean isResultInfoShown = true;
    private boolean isHealthyRangeInfoShown;
    private boolean isPercentileInfoShown;

    private TextView birthDateOutput;
    private TextView measureDateOutput;
    private TextView sexOutput;
    private TextView heightOutput;
    private TextView weightOutput;
    private TextView bmiOutput;
    private TextView zscoreOutput;
    private TextView percentileOutput;
    private TextView resultOutput;
    private TextView healthyWeightRangeOutput;
    private TextView healthyBmiRangeOutput;
    private View.OnClickListener buttonBackListener;
    private Button saveButton;

    public ChildResultViewWrapper(Calculator activity) {
        calculator = activity;
        // Inflated with no parent; the tree appears only once a caller adds getView() to the
        // screen.
        childResultLayout = activity.getLayoutInflater().inflate(R.layout.child_result, null);

        fromResultBackButton = (Button) childResultLayout.findViewById(R.id.backButton);

        enteredInfoTable = childResultLayout.findViewById(R.id.enteredInfoTableLayout);
        infoEnteredHeader = childResultLayout.findViewById(R.id.infoEnteredHeaderTextView);
        infoButton = (ImageView) childResultLayout.findViewById(R.id.infoEnteredIcon);

        resultInfoTable = childResultLayout.findViewById(R.id.resultInfoTableLayout);
        resultHeader = childResultLayout.findViewById(R.id.resultHeaderTextView);
        resultButton = (ImageView) childResultLayout.findViewById(R.id.resultIcon);

        // Cast to TableLayout, although the handler uses only visibility and animation on it, the
        // same as the sections held as plain View.
        healthyRangeTable = (TableLayout) childResultLayout.findViewById(R.id.healthyRangeTableLayout);
        healthRangesHeader = childResultLayout.findViewById(R.id.healthyRangesHeaderTextView);
        healthyRangeButton = (ImageView) childResultLayout.findViewById(R.id.healthyRangeIcon);

        percentileInfoTable = childResultLayout.findViewById(R.id.percentileInfoTableLayout);
        percentileHeader = childResultLayout.findViewById(R.id.percentileHeaderTextView);
        percentileInofButton = (ImageView) childResultLayout.findViewById(R.id.percentileInfoIcon);

        // These eleven fields are written only through the print methods. Each id must exist in
        // child_result, or findViewById returns null and the matching print throws a
        // NullPointerException.
        birthDateOutput = (TextView) childResultLayout.findViewById(R.id.birthDateValueTextView);
        measureDateOutput = (TextView) childResultLayout.findViewById(R.id.measurmentDateValueTextView);
        sexOutput = (TextView) childResultLayout.findViewById(R.id.sexValueTextView);
        heightOutput = (TextView) childResultLayout.findViewById(R.id.heightValueTextView);
        weightOutput = (TextView) childResultLayout.findViewById(R.id.weightValueTextView);
        bmiOutput = (TextView) childResultLayout.findViewById(R.id.bmiValueTextView);
        zscoreOutput = (TextView) childResultLayout.findViewById(R.id.zscoreValueTextView);
        percentileOutput = (TextView) childResultLayout.findViewById(R.id.percentValueTextView);
        resultOutput = (TextView) childResultLayout.findViewById(R.id.resultValueTextView);
        healthyWeightRangeOutput = (TextView)childResultLayout.findViewById(R.id.healthyWeightRangeValueTextView);
        healthyBmiRangeOutput = (TextView)childResultLayout.findViewById(R.id.healthyBmiRangeValueTextView);

        saveButton = (Button) childResultLayout.findViewById(R.id.saveButton);

        // initListeners calls setOnClickListener on the views looked up above, so it must run
        // after every lookup.
        initListeners();
    }

    private void initListeners() {

        View.OnClickListener infoEnteredCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: isInfoEnteredShown starts false, so the first click makes the
                // entered-info table VISIBLE, starts slide_left, shows the open icon and sets the
                // flag true. The next click hides the table with GONE and the closed icon.
                if (!isInfoEnteredShown) {
                    enteredInfoTable.setVisibility(View.VISIBLE);
                    enteredInfoTable.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    infoButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    enteredInfoTable.setVisibility(View.GONE);
                    infoButton.setImageResource(R.drawable.closed_orange_32);
                }
                isInfoEnteredShown = !isInfoEnteredShown;
            }
        };
        infoButton.setOnClickListener(infoEnteredCollapseListener);
        // Icon and header share one listener, so both act on one flag and the icon image stays in
        // step with the table.
        infoEnteredHeader.setOnClickListener(infoEnteredCollapseListener);

        View.OnClickListener resultCollapseListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isResultInfoShown starts true, this branch runs only after the result
                // table has been hidden once.
                if (!isResultInfoShown) {
                    resultInfoTable.setVisibility(View.VISIBLE);
                    resultInfoTable.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    resultButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    resultInfoTable.setVisibility(View.GONE);
                    resultButton.setImageResource(R.drawable.closed_orange_32);
                }
                isResultInfoShown = !isResultInfoShown;
            }
        };
        resultButton.setOnClickListener(resultCollapseListner);
        resultHeader.setOnClickListener(resultCollapseListner);

        View.OnClickListener healthyRangesCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHealthyRangeInfoShown) {
                    healthyRangeTable.setVisibility(View.VISIBLE);
                    // setAnimation attaches the animation to play when the view next draws. It is
                    // loaded with calculator as the Context on each expand.
                    healthyRangeTable.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    healthyRangeButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    healthyRangeTable.setVisibility(View.GONE);
                    healthyRangeButton.setImageResource(R.drawable.closed_orange_32);
                }
                isHealthyRangeInfoShown = !isHealthyRangeInfoShown;
            }
        };
        healthyRangeButton.setOnClickListener(healthyRangesCollapseListener);
        healthRangesHeader.setOnClickListener(healthyRangesCollapseListener);

        View.OnClickListener percentileCollapse = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPercentileInfoShown) {
                    percentileInfoTable.setVisibility(View.VISIBLE);
                    percentileInfoTable.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    percentileInofButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    percentileInfoTable.setVisibility(View.GONE);
                    percentileInofButton.setImageResource(R.drawable.closed_orange_32);
                }
                isPercentileInfoShown = !isPercentileInfoShown;
            }
        };
        percentileInofButton.setOnClickListener(percentileCollapse);
        percentileHeader.setOnClickListener(percentileCollapse);

        // getBackButton exposes the same button this listener is set on.
        buttonBackListener = new View.OnClickListener() {
            public void onClick(View v) {
                calculator.backToFirst();
            }
        };
        fromResultBackButton.setOnClickListener(buttonBackListener);

        View.OnClickListener saveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same exit as the back button, with calculator.save() called first.
                calculator.save();
                calculator.backToFirst();
            }
        };
        saveButton.setOnClickListener(saveButtonListener);
    }

    public View getView() {
        return childResultLayout;
    }

    /**
     * Like every print method here, this sets the string as given; any formatting or units come
     * from the caller.
     */
    public void printWeight(String s) {
        weightOutput.setText(s);
    }

    public void printHealthyWeightRange(String s){
        healthyWeightRangeOutput.setText(s);
    }

    public void printHealthyBmiRange(String s){
        healthyBmiRangeOutput.setText(s);
    }

    public void printResult(String s) {
        resultOutput.setText(s);
    }

    public void printPercentile(String s) {
        percentileOutput.setText(s);
    }

    public void printZscore(String s) {
        zscoreOutput.setText(s);
    }

    public void printBmi(String s) {
        bmiOutput.setText(s);
    }

    public void printSex(String s) {
        sexOutput.setText(s);
    }

    public void printHeight(String s) {
        heightOutput.setText(s);
    }

    public void printMeasurementDate(String o) {
        measureDateOutput.setText(o);
    }

    public void printBirthDate(String o) {
        birthDateOutput.setText(o);
    }

    /**
     * Setting a new click listener on this button replaces the one that calls backToFirst().
     */
    public Button getBackButton() {
        return fromResultBackButton;
    }

    public Button getSaveButton() {
        return saveButton;
    }

}
