/*
 * Shows the terms and conditions screen and keeps its continue button disabled until the agree box
 * is ticked. Pressing continue records the agreement in shared preferences and closes the
 * activity.
 */
package com.soltavel.colorcontrol.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public class TermsAndConditions extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        Button continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new ContinueButtonOnClickListener(this));
        CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckedListener(continueButton));
    }

    private class AgreeCheckedListener implements CheckBox.OnCheckedChangeListener {

        private Button continueButton;

        public AgreeCheckedListener(Button continueButton) {
            this.continueButton = continueButton;
            // Disabling here means the button starts disabled whatever the layout says, since the
            // listener is built before the user can tick the box.
            continueButton.setEnabled(false);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unticking the box disables the button again, so continue works only while the box is
            // ticked.
            continueButton.setEnabled(isChecked);
        }
    }

    private class ContinueButtonOnClickListener implements Button.OnClickListener {
        private Activity activity;

        public ContinueButtonOnClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            GlobalState globalState = (GlobalState) getApplication();
            // The agreement is stored before finish, so it is already saved when the activity
            // closes.
            SharedPreferencesHelper.setTermsAndConditionsAgreed(activity);
            activity.finish();
        }
    }
}
