/*
 * Checks two logout paths and two static screens against the test server. The first test logs out
 * from Settings and from the leave index, and expects each to finish the screens built before it,
 * clear the login state and start the login screen. The second test checks the About screen's
 * version text and the terms link on the register screen.
 */
package com.miletro.hh.schedule.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.activity.leave.LeaveIndexActivity;
import com.miletro.hh.schedule.activity.login.LoginActivity;
import com.miletro.hh.schedule.activity.login.PrivacyPolicyActivity;
import com.miletro.hh.schedule.activity.login.RegisterActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.views.UnderlineTextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutAboutTest extends ServerTestBase {

    @Test
    public void logoutFromSettingsAndLeaveIndexEndsOnTheLoginScreen() {
        login("13800000001", "123456");
        // About is built before Settings so that logout can be seen finishing a screen other than
        // the one clicked.
        Activity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_logout).performClick();
        waitFor(() -> about.isFinishing() && settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The default passed here is false, so this only passes when the flag was stored as false.
        assertFalse(MyApplication.getPreferenceUtil().getSettingParam(Const.PK_IS_LOGIN, false));

        // A second account logs in so that the leave index's own logout button is tested from a
        // fresh logged-in state.
        login("13900000001", "123456");
        Activity home = Robolectric.buildActivity(IndexScheduleActivity.class).setup().get();
        Activity leaveIndex = Robolectric.buildActivity(LeaveIndexActivity.class).setup().get();
        leaveIndex.findViewById(R.id.btn_logout).performClick();
        assertFalse(MyApplication.getPreferenceUtil().getSettingParam(Const.PK_IS_LOGIN, false));
        // An empty default means the stored token must be empty too.
        assertEquals("", MyApplication.getPreferenceUtil().getSettingParam(Const.PK_TOKEN, ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(leaveIndex).getNextStartedActivity().getComponent().getClassName());
        // The home screen built before the leave index must finish as well, so logout from here
        // closes more than its own screen.
        waitFor(() -> home.isFinishing() && leaveIndex.isFinishing());
    }

    @Test
    public void aboutShowsItsVersionAndTheClauseLinkShowsTheTerms() {
        Activity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        assertEquals("Version 1.3.1", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The clause link must use the app's own underlined text view, not a plain TextView.
        assertTrue(register.findViewById(R.id.btn_clause) instanceof UnderlineTextView);
        register.findViewById(R.id.btn_clause).performClick();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals("隐私条款", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        ArrayList<View> terms = new ArrayList<>();
        // The search uses the whole privacy text resource; exactly one view must show it.
        privacy.getWindow().getDecorView().findViewsWithText(terms, privacy.getString(R.string.privacy_policy_content), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, terms.size());
    }
}
