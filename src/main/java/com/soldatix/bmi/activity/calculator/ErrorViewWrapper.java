/*
 * Builds the error screen. It inflates the error layout through the Calculator activity, finds the
 * message text and the back image, and makes a click on that image call calculator.backToFirst().
 * Callers show getView() and set the message with printError.
 */
package com.soldatix.bmi.activity.calculator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.bmi.R;

public class ErrorViewWrapper {

    private Calculator calculator;
    private View errorLayout;
    private TextView errorTextView;
    private ImageView fromErrorBackButton;
    private View.OnClickListener buttonBackListener;


    public ErrorViewWrapper(Calculator calculator) {
        this.calculator = calculator;

        errorLayout = calculator.getLayoutInflater().inflate(R.layout.error, null);
        errorTextView = (TextView) errorLayout.findViewById(R.id.outOfRangeTextView);
        fromErrorBackButton = (ImageView) errorLayout.findViewById(R.id.errorBackButton);

        initListeners();
    }

    public View getView() {
        return errorLayout;
    }

    private void initListeners() {
        buttonBackListener = new View.OnClickListener() {
            public void onClick(View v) {
                calculator.backToFirst();
            }
        };
        fromErrorBackButton.setOnClickListener(buttonBackListener);
    }

    /**
     * Shows the string exactly as passed; the caller supplies the full message.
     */
    public void printError(String s) {
        errorTextView.setText(s);
    }
}
