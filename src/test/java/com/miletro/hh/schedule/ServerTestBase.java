package com.miletro.hh.schedule;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.miletro.hh.schedule.activity.login.LoginActivity;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in school server on the loopback port that surefire
 * points Const.BASE_URL at, and waits for the screens' background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // A device has an ANDROID_ID, the key PreferenceUtil encrypts the token with; Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0d9b3f2468");
        server = SchoolServer.start(Integer.getInteger("stub.port", 18765), "stubs/schoolserver/school-data.json");
    }

    @After
    public void stopServer() {
        // Requests still running would otherwise fail, and report, in the next test.
        waitFor(() -> ((ThreadPoolExecutor) MethodUtil.getMyExecutor()).getActiveCount() == 0);
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a step whose request the server refuses (an unknown token), waits for the refusal's toast, then gives the token back. */
    public static void withRefusedToken(Runnable step) {
        PreferenceUtil preferences = MyApplication.getPreferenceUtil();
        String token = preferences.getToken();
        preferences.setToken("Basic refused");
        step.run();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        preferences.setToken(token);
    }

    /** Logs in through LoginActivity as a person would, leaving the saved login behind. */
    public static void login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_cid)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
        // The saved flag comes first; the home screen is started after, and the login screen closes last.
        waitFor(login::isFinishing);
    }
}
