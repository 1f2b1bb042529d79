/*
 * Checks what the launcher screens do when a login is already saved. LoadingActivity forwards to
 * the schedule home. MainActivity asks the server about the saved token and goes home when the
 * token is accepted. When the token is refused, MainActivity shows the login and register buttons,
 * clears the login flag and starts nothing.
 */
package com.miletro.hh.schedule.activity;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LandingTest extends ServerTestBase {

    @Test
    public void launcherWithSavedLoginGoesOnToTheHomeScreen() {
        login("13800000001", "123456");
        // Drops the intents the login left queued, so the next intent read is the loading screen's
        // own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both permissions are granted beforehand, so the loading screen goes on instead of
        // showing the permission dialog that LaunchTest sees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(IndexScheduleActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        waitFor(loading::isFinishing);
    }

    @Test
    public void landingChecksTheSavedTokenThenGoesHomeOrShowsTheButtons() {
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        // The home screen is started only after the token check answers, so the test waits instead
        // of asserting at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(IndexScheduleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The server does not know this token and refuses it.
        MyApplication.getPreferenceUtil().setToken("Basic unknown");
        Activity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> refused.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.simple_loading_view).getVisibility());
        // The refusal also clears the saved login flag.
        assertFalse(MyApplication.getPreferenceUtil().getSettingParam(Const.PK_IS_LOGIN, false));
        assertEquals(null, shadowOf(refused).getNextStartedActivity());
    }
}
