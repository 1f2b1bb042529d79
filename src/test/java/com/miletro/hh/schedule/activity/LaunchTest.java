/*
 * Starts the app the way the launcher does, with no login and no permissions granted. It checks
 * that the loading screen shows the permission dialog and that its login and register buttons open
 * the matching screens.
 */
package com.miletro.hh.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miletro.hh.schedule.activity.login.LoginActivity;
import com.miletro.hh.schedule.activity.login.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * This test uses the plain runner rather than the server test base, because nothing here sends a
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsPermissionDialogAndLoginRegisterButtons() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must point at LoadingActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("权限需求提示", ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // The buttons are clicked on the activity's own views, so the dialog that is still showing
        // does not stop them.
        clickText(activity, "登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickText(activity, "注册");
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickText(LoadingActivity activity, String text) {
        // Assumes the content view's first child holds the buttons directly. Every Button whose
        // text equals the given text is clicked; with no match nothing starts, and the next
        // assertion fails on a null intent.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }
}
