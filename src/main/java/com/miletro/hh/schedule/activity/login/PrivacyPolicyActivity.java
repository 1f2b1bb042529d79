/*
 * Shows the privacy policy layout, with the title set through AppBaseActivity's setTitleText.
 */
package com.miletro.hh.schedule.activity.login;

import android.os.Bundle;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;

public class PrivacyPolicyActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitleText("隐私条款");
    }
}
