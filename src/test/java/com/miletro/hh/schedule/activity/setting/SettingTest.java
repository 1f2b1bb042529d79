/*
 * Tests the Settings screen against the test server: user info refresh, the push switch, the About
 * row, head picture upload and how the position text depends on role. openSettings() logs in,
 * registers one EventBus subscriber and waits for the avatar event that the screen's info refresh
 * posts. pickPicture() writes a small file and returns it as the result of the system picker.
 * Tests read and write the same preference keys that the screen uses.
 */
package com.miletro.hh.schedule.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends ServerTestBase {

    /**
     * Collects every String posted on the default EventBus, so tests can wait for a named event.
     */
    public static class AvatarEvents {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            events.add(event);
        }
    }

    /**
     * One subscriber per test instance; the After method unregisters it so no later test gets its
     * events.
     */
    private final AvatarEvents avatarEvents = new AvatarEvents();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(avatarEvents);
    }

    private static PreferenceUtil prefs() {
        return MyApplication.getPreferenceUtil();
    }

    /** Logs in, opens Settings and waits for its user info refresh (it posts EVENT_UPDATE_AVATAR). */
    private SettingActivity openSettings(String phone) {
        // The login flag is reset to false first, so every call logs in from a logged-out state,
        // even inside one test.
        prefs().setSettingParam("PK_IS_LOGIN", false);
        login(phone, "123456");
        // EventBus throws if the same subscriber is registered twice, so later calls in one test
        // skip registration.
        if (!EventBus.getDefault().isRegistered(avatarEvents)) {
            EventBus.getDefault().register(avatarEvents);
        }
        avatarEvents.events.clear();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clearing before and after the wait means that later waits only see events from the steps
        // that follow.
        waitFor(() -> avatarEvents.events.contains("EVENT_UPDATE_AVATAR"));
        avatarEvents.events.clear();
        return activity;
    }

    /** Taps the head row and hands the system picker's result a small picture file. */
    private static byte[] pickPicture(SettingActivity activity) throws Exception {
        // Granting storage and camera permissions up front means the picker starts without a
        // permission prompt.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File file = new File(app.getFilesDir(), "head.jpg");
        Files.write(file.toPath(), picture);

        activity.findViewById(R.id.ll_info).performClick();
        // The head-row click must have started a content picker for a result; this intent is
        // reused below to send the result back.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // This delivers RESULT_OK with the file's Uri to the activity, as the system picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picture;
    }

    @Test
    public void settingsRefreshUserInfoAndSwitchTurnsPushOffAndOn() {
        // The class name is emptied first so the check below shows that the refresh stored it.
        prefs().setSettingParam("PK_STUDENT_CLASSNAME", "");
        SettingActivity activity = openSettings("13800000001");
        // The login screen turns push off; the home screen the login lands on turns it on again.
        assertFalse(PushManager.getInstance().isPushTurnedOn(activity));
        Robolectric.buildActivity(IndexScheduleActivity.class).setup();
        assertTrue(PushManager.getInstance().isPushTurnedOn(activity));
        assertEquals("刘洋", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("初一1班", ((TextView) activity.findViewById(R.id.txt_user_position)).getText().toString());
        assertEquals("初一1班", prefs().getSettingParam("PK_STUDENT_CLASSNAME", ""));

        ImageView switchView = (ImageView) activity.findViewById(R.id.iv_notice_switch);
        View switchRow = (View) switchView.getParent();
        // The click handler sits on the switch icon's parent row, not on the icon.
        switchRow.performClick();
        assertTrue(prefs().getSettingParam("PK_NOTICE_IS_OFF", false));
        assertFalse(PushManager.getInstance().isPushTurnedOn(activity));
        assertEquals(R.mipmap.icon_switch_off, shadowOf(switchView.getDrawable()).getCreatedFromResId());
        // A login lands on the home screen, which keeps push as the switch has it.
        login("13800000001", "123456");
        Robolectric.buildActivity(IndexScheduleActivity.class).setup();
        // With the switch off, a new login and home screen keep push off.
        assertFalse(PushManager.getInstance().isPushTurnedOn(activity));

        switchRow.performClick();
        assertFalse(prefs().getSettingParam("PK_NOTICE_IS_OFF", true));
        assertTrue(PushManager.getInstance().isPushTurnedOn(activity));
        assertEquals(R.mipmap.icon_switch_on, shadowOf(switchView.getDrawable()).getCreatedFromResId());

        // The about row follows the switch row and its divider.
        ViewGroup rows = (ViewGroup) switchRow.getParent();
        // Index plus 2 skips the divider after the switch row.
        rows.getChildAt(rows.indexOfChild(switchRow) + 2).performClick();
        assertEquals(AboutUSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPictureBecomesHeadImageOnServerAndInSettings() throws Exception {
        SettingActivity activity = openSettings("13800000001");
        String before = prefs().getSettingParam("PK_USER_HEADIMAGE", "");
        byte[] picture = pickPicture(activity);
        waitFor(() -> avatarEvents.events.contains("EVENT_UPDATE_AVATAR"));
        String saved = prefs().getSettingParam("PK_USER_HEADIMAGE", "");
        // The message is the saved value, so a failure shows it; the new head picture must differ
        // from before and be served by the test server.
        assertTrue(saved, !saved.equals(before) && saved.startsWith(server.getBaseUrl()));
        try (InputStream in = new URL(saved).openStream()) {
            // One spare byte lets an over-long download show up as a length mismatch.
            byte[] served = new byte[picture.length + 1];
            int n = in.read(served);
            assertArrayEquals(picture, Arrays.copyOf(served, n));
        }

        // A fresh Settings screen takes the head picture from the server's user info.
        prefs().setSettingParam("PK_USER_HEADIMAGE", "");
        avatarEvents.events.clear();
        Robolectric.buildActivity(SettingActivity.class).setup();
        waitFor(() -> avatarEvents.events.contains("EVENT_UPDATE_AVATAR"));
        assertEquals(saved, prefs().getSettingParam("PK_USER_HEADIMAGE", ""));
    }

    @Test
    public void positionTextFollowsRoleAndHeadTeacherClassesAreSaved() {
        // Each pair is a phone and the expected position text; the phone is also the assertion
        // message.
        String[][] cases = {{"13900000001", "老师"}, {"13900000002", "门卫老师"}, {"13900000003", "行政老师"}};
        for (String[] c : cases) {
            SettingActivity activity = openSettings(c[0]);
            assertEquals(c[0], c[1], ((TextView) activity.findViewById(R.id.txt_user_position)).getText().toString());
        }
        openSettings("13900000005");
        // This head teacher's classes are joined with commas, each followed by the head-teacher
        // suffix.
        assertEquals("初二1班主任,初三1班主任", prefs().getSettingParam("PK_USER_POSITION", ""));
        // The default "x" means this passes only if an empty class name was actually stored.
        assertEquals("", prefs().getSettingParam("PK_STUDENT_CLASSNAME", "x"));
    }

    @Test
    public void refusedUploadShowsServerMessageAndKeepsHeadImage() throws Exception {
        SettingActivity activity = openSettings("13800000001");
        String before = prefs().getSettingParam("PK_USER_HEADIMAGE", "");
        // A token that the server refuses makes the upload fail after a picture is picked.
        prefs().setToken("Basic expired");
        pickPicture(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "上传失败".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertEquals("登录已失效，请重新登录", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(before, prefs().getSettingParam("PK_USER_HEADIMAGE", ""));
        // A refused upload posts no avatar event and leaves the saved head picture as it was.
        assertTrue(avatarEvents.events.isEmpty());
    }
}
