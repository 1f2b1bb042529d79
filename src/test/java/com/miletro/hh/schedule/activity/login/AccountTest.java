/*
 * Drives the account screens (register, log in, reset password, change password) through
 * Robolectric against the server fixtures that ServerTestBase provides. Each test checks what the
 * flow leaves in the application's PreferenceUtil and which activity it starts next. The helpers
 * fill EditTexts by id, read the class of the next started activity, and read the text of the
 * latest SweetAlert dialog. Form validation is checked by filling longer and longer prefixes of
 * each form's fields and reading the latest toast. A last test round-trips a token and checks that
 * the stored preference does not hold it in plain form.
 */
package com.miletro.hh.schedule.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.activity.MainActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.activity.setting.SettingActivity;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTestBase {

    /**
     * Sets each field in ids from values by position. A field past the end of values is set to
     * empty, so fill(activity, ids) clears the whole form; with five ids and two values, the last
     * three fields are cleared.
     */
    private static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(i < values.length ? values[i] : "");
        }
    }

    private static String startedClass(Activity activity) {
        // Robolectric removes the intent from its queue when it is read, so each call sees the
        // next started activity, or null when none was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String dialogContent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the content text view of the latest SweetAlert dialog; null when no dialog has
        // been shown yet.
        return dialog == null ? null : ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private static PreferenceUtil prefs() {
        return MyApplication.getPreferenceUtil();
    }

    @Test
    public void registerThenLogInSavesTheUserAndClosesTheLanding() {
        // Starts from the landing MainActivity so the end of the test can check that the landing
        // finishes after login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_register).performClick();
        // The click only queues an intent, so the test replays it into a new RegisterActivity
        // itself; later screens are opened the same way.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        fill(register, new int[]{R.id.edit_name, R.id.edit_cid, R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid},
                "赵磊", "110101201105050057", "13800000005", "abc123", "abc123");
        register.findViewById(R.id.btn_confirm).performClick();
        // The register screen finishing is the sign that the server accepted the account.
        waitFor(register::isFinishing);

        main.findViewById(R.id.btn_login).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        fill(login, new int[]{R.id.edit_cid, R.id.edit_pwd}, "13800000005", "abc123");
        login.findViewById(R.id.btn_confirm).performClick();
        // Login success is observed as a started IndexScheduleActivity rather than as saved
        // preferences.
        waitFor(() -> IndexScheduleActivity.class.getName().equals(startedClass(login)));

        // The role, id and class name asserted below are the values the server fixture gives this
        // registration.
        assertTrue(prefs().getSettingParam(Const.PK_IS_LOGIN, false));
        assertEquals(4, prefs().getSettingParam(Const.PK_ROLE, 0));
        assertEquals("赵磊", prefs().getSettingParam(Const.PK_USERNAME, ""));
        assertEquals(2005, prefs().getSettingParam(Const.PK_USERID, 0));
        assertEquals("初一2班", prefs().getSettingParam(Const.PK_STUDENT_CLASSNAME, ""));
        // The saved token must be "Basic " followed by non-space characters.
        assertTrue(prefs().getToken().matches("Basic \\S+"));
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void refusedLoginShowsTheServerMessageAndTheFormScrollsForTheKeyboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View pwd = login.findViewById(R.id.edit_pwd);
        long now = SystemClock.uptimeMillis();
        // A synthetic ACTION_UP at (10, 10) on the password field is what makes the form scroll.
        pwd.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> ((ScrollView) login.findViewById(R.id.login_scrollview)).getScrollY() > 0);

        fill(login, new int[]{R.id.edit_cid, R.id.edit_pwd}, "13800000001", "wrong1");
        login.findViewById(R.id.btn_confirm).performClick();
        // The expected dialog text is the server's refusal message; the login flag stays false and
        // no activity is started.
        waitFor(() -> "手机号或密码错误".equals(dialogContent()));
        assertFalse(prefs().getSettingParam(Const.PK_IS_LOGIN, false));
        assertEquals(null, startedClass(login));
    }

    @Test
    public void resetPasswordLetsTheNewPasswordLogIn() {
        Activity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        fill(reset, new int[]{R.id.edit_cid, R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid},
                "110101201102020024", "13800000002", "new222", "new222");
        reset.findViewById(R.id.btn_confirm).performClick();
        // The reset screen finishes on success; logging in with the new password proves the server
        // stored it.
        waitFor(reset::isFinishing);
        login("13800000002", "new222");
    }

    @Test
    public void changePasswordLogsOutToTheLoginScreen() {
        // Changing a password needs a logged-in user, so the test logs in with the seeded password
        // first.
        login("13800000001", "123456");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_change_pwd).performClick();
        Activity change = Robolectric.buildActivity(ChangePWDActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Here the edit_phone field holds the old password "123456".
        fill(change, new int[]{R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid}, "123456", "new111", "new111");
        change.findViewById(R.id.btn_confirm).performClick();
        // Both the settings screen and the change screen must finish before the checks below run.
        waitFor(() -> settings.isFinishing() && change.isFinishing());

        // Logout is seen as LoginActivity started from the change screen, together with the login
        // flag cleared.
        assertEquals(LoginActivity.class.getName(), startedClass(change));
        assertFalse(prefs().getSettingParam(Const.PK_IS_LOGIN, false));
        login("13800000001", "new111");
    }

    /** Each form refuses its empty fields in order, then mismatched passwords, before any request. */
    @Test
    public void formsRefuseEmptyFieldsAndMismatchedPasswords() {
        // With one value and two toasts, pass 0 leaves both fields empty and pass 1 fills only the
        // phone, so the password toast is expected.
        checkForm(LoginActivity.class, new int[]{R.id.edit_cid, R.id.edit_pwd},
                new String[]{"13800000001"}, "手机号码不能为空", "密码不能为空");
        // Six toasts and five values: the last pass fills every field, and the confirm field
        // differs from the password, which gives the mismatch toast.
        checkForm(RegisterActivity.class, new int[]{R.id.edit_name, R.id.edit_cid, R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid},
                new String[]{"赵磊", "110101201105050057", "13800000005", "abc123", "abc124"},
                "姓名不能为空", "身份证号码不能为空", "手机号码不能为空", "密码不能为空", "请填写确认密码", "两次填写的密码不一致");
        checkForm(ResetPwdActivity.class, new int[]{R.id.edit_cid, R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid},
                new String[]{"110101201102020024", "13800000002", "abc123", "abc124"},
                "身份证号码不能为空", "手机号码不能为空", "密码不能为空", "请填写确认密码", "两次填写的密码不一致");
        checkForm(ChangePWDActivity.class, new int[]{R.id.edit_phone, R.id.edit_pwd, R.id.edit_confirm_pid},
                new String[]{"123456", "abc123", "abc124"},
                "旧密码不能为空", "新密码不能为空", "请再次输入新密码", "两次新密码不一致");
    }

    /** Fills the first i fields for each i and expects the i-th toast and no request (no dialog). */
    private static void checkForm(Class<? extends Activity> screen, int[] ids, String[] values, String... toasts) {
        // One activity is reused for every pass; fill empties the fields that lie beyond the
        // prefix each time.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < toasts.length; i++) {
            // copyOf(values, i) keeps the first i values, so pass i leaves field i and every later
            // field empty.
            fill(activity, ids, java.util.Arrays.copyOf(values, i));
            activity.findViewById(R.id.btn_confirm).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No dialog after all passes is taken as proof that no request was sent.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tokenIsStoredEncryptedAndReadBack() {
        // The token is written through the shared PreferenceUtil and read back through a second
        // instance built on the application.
        prefs().setToken("Basic 5f2c9a");
        assertEquals("Basic 5f2c9a", new PreferenceUtil(MyApplication.getInstance()).getToken());
        // The raw preference under PK_TOKEN must be non-empty and must not contain the token's
        // body.
        String stored = prefs().getSettingParam(Const.PK_TOKEN, "");
        assertNotEquals("", stored);
        assertFalse(stored.contains("5f2c9a"));
    }
}
