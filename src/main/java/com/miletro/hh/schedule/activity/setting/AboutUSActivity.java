/*
 * Shows the about page with its own background and a fixed version label.
 */
package com.miletro.hh.schedule.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.BaseAuthActivity;

public class AboutUSActivity extends BaseAuthActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setBackgroundDrawableResource(R.mipmap.about_us_bg);
        setContentView(R.layout.activity_about_us);
        setTitleText("关于我们");
        TextView tv = (TextView) findViewById(R.id.tv_version_name);
        // The version string is written here directly, not read from the installed package.
        tv.setText("Version 1.3.1");
    }
}
