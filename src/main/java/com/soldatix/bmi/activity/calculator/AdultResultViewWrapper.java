/*
 * Builds the adult BMI result screen. It inflates a layout through the Calculator activity, finds
 * the output fields, two collapsible sections and the back and save buttons, and attaches click
 * handlers. Clicking a section's icon or header shows it with a slide-in animation or hides it,
 * depending on that section's boolean, and swaps the icon to match. Back calls
 * calculator.backToFirst(), and save calls calculator.save() before the same call.
 */
package com.soldatix.bmi.activity.calculator;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.bmi.R;

public class AdultResultViewWrapper {

    private Calculator calculator;
    private Button fromResultBackButton;
    /**
     * Starts true, so the first click hides the result table. The handler trusts this flag rather
     * than the view's visibility, so the flag has to start in step with how the layout first shows
     * the table.
     */
    private boolean isResultShown = true;
    /**
     * Defaults to false, so the first click on the info icon or header expands the info table.
     */
    private boolean isInfoShown ;
    private View adultResultLayout;
    private View adultResultHeader;
    private ImageView resultButton;
    private View adultResultTable;
    private View infoView;
    private View adultBmiHeader;
    private ImageView infoButton;
    private View.OnClickListener buttonBackListener;
    TextView bmiOutput;
    TextView resultOutput;
    TextView healthWeightRangeOutput;
    private Button saveButton;

    public AdultResultViewWrapper(Calculator activity) {
        calculator = activity;

        try {
            // Inflated with no parent, so this tree is not attached to anything until a caller
            // adds getView() to the screen.
            adultResultLayout = activity.getLayoutInflater().inflate(R.layout.adult_result, null);
        } catch (Exception e) {
            System.out.println(e);
        }

        fromResultBackButton = (Button) adultResultLayout.findViewById(R.id.backButton);
        bmiOutput = (TextView) adultResultLayout.findViewById(R.id.bmiValueTextView);
        resultOutput = (TextView) adultResultLayout.findViewById(R.id.resultTextView);

        adultResultTable = adultResultLayout.findViewById(R.id.adultResultTableLayout);
        adultResultHeader = adultResultLayout.findViewById(R.id.adultResultHeaderTextView);
        resultButton = (ImageView) adultResultLayout.findViewById(R.id.adultResultIcon);

        infoView = adultResultLayout.findViewById(R.id.infoTableLayout);
        adultBmiHeader = adultResultLayout.findViewById(R.id.adultBmiHeaderTextView);
        infoButton = (ImageView) adultResultLayout.findViewById(R.id.adultBmiInfoIcon);

        saveButton = (Button)adultResultLayout.findViewById(R.id.saveButton);

        initListeners();
    }

    private void initListeners() {
        buttonBackListener = new View.OnClickListener() {
            public void onClick(View v) {
                calculator.backToFirst();
            }
        };
        fromResultBackButton.setOnClickListener(buttonBackListener);

        View.OnClickListener adultResultCollapseListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace from the start: the flag is true, so the first click sets GONE and the
                // closed icon and flips the flag to false. The second click sets VISIBLE, attaches
                // slide_left and the open icon, and flips the flag back to true.
                if(!isResultShown){
                    adultResultTable.setVisibility(View.VISIBLE);
                    adultResultTable.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    resultButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    adultResultTable.setVisibility(View.GONE);
                    resultButton.setImageResource(R.drawable.closed_orange_32);
                }
                isResultShown= !isResultShown;
            }
        };
        resultButton.setOnClickListener(adultResultCollapseListner);
        // The icon and the header share one listener, so both flip one flag and never disagree.
        adultResultHeader.setOnClickListener(adultResultCollapseListner);


        View.OnClickListener adultBmiInfoCollapseListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isInfoShown){
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setAnimation(AnimationUtils.loadAnimation(calculator, R.anim.slide_left));
                    infoButton.setImageResource(R.drawable.open_orange_32);
                } else {
                    infoView.setVisibility(View.GONE);
                    infoButton.setImageResource(R.drawable.closed_orange_32);
                }
                isInfoShown= !isInfoShown;
            }
        };
        infoButton.setOnClickListener(adultBmiInfoCollapseListner);
        adultBmiHeader.setOnClickListener(adultBmiInfoCollapseListner);

        View.OnClickListener saveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save leaves the screen through the same backToFirst() call as back, but calls
                // calculator.save() first.
                calculator.save();
                calculator.backToFirst();
            }
        };
        saveButton.setOnClickListener(saveButtonListener);
    }

    public View getView() {
        return adultResultLayout;
    }

    public void printBmi(String s) {
        bmiOutput.setText(s);
    }

    public void printResult(String s) {
        resultOutput.setText(s);
    }

    /**
     * Setting a new click listener on this button replaces the save-then-back handler set above.
     */
    public Button getSaveButton() {
        return saveButton;
    }
}
