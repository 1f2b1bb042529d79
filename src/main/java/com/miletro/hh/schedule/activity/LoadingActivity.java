/*
 * Entry screen that checks runtime permissions and, once they are held, initializes push and skips
 * ahead to the schedule index if a login flag is stored. onCreate styles the system bars, shows
 * the layout and calls checkPermission. When that shows its dialog, the flow resumes in
 * onRequestPermissionsResult or onActivityResult, which call checkPermission again and call init
 * only when nothing is missing. A login-success string posted on the EventBus finishes this
 * screen, so it is registered in onCreate and unregistered in onDestroy.
 */
package com.miletro.hh.schedule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.login.LoginActivity;
import com.miletro.hh.schedule.activity.login.RegisterActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingActivity extends AppBaseActivity {

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (Const.EVENT_LOGIN_SUCCESS.equals(msg)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // From M the status bar is transparent with dark icons; on Lollipop it gets a
        // semi-transparent black tint; on KitKat the translucent-status flag is set on the window
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 根据系统版本改变系统UI
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.parseColor("#30000000"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#30000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#30000000"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        getWindow().setBackgroundDrawableResource(R.mipmap.login_page_bg);
        setContentView(R.layout.activity_loading);
        // init is deferred when checkPermission shows its dialog; the permission callbacks call it
        // later.
        if (checkPermission())
            init();
    }

    public void toLoginPage(View v) {
        // Empty shared-element list: the scene-transition options only carry the window
        // transitions from AppBaseActivity.
        List<Pair<View, String>> list = new ArrayList<>();

        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, list.toArray(new Pair[list.size()]));
        startActivity(new Intent(this, LoginActivity.class), options.toBundle());
    }

    public void toRegisterPage(View v) {
        List<Pair<View, String>> list = new ArrayList<>();

        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, list.toArray(new Pair[list.size()]));
        startActivity(new Intent(this, RegisterActivity.class), options.toBundle());
    }

    /**
     * Distinct request codes let the two result callbacks tell the permission request apart from
     * the return from the settings page.
     */
    private static final int REQUEST_PERMISSION_CODE = 0b1;
    private static final int REQUEST_CODE_TO_SETTINGS_PAGE = 0b10;

    /**
     * Returns true right away below M, where no runtime check is done, or when both permissions
     * are granted. Otherwise it builds a message listing each missing permission, shows a
     * non-cancelable dialog and returns false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.app_name) + "需要如下权限才能正常工作：\n");
            List<String> permissions = new ArrayList<>();

            boolean doRequest = false;
            boolean toSettingPage = false;

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                message.append("存储空间: 用以写入和读取缓存文件; \n");
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                doRequest = true;
                // The stored flag means the permission was asked for before; if the system then
                // reports no rationale, the user blocked further prompts, so only the settings
                // page can grant it. Example: on first run the flag is false, so a normal request
                // is made; after a denial with further prompts blocked, the next check sees the
                // flag true and the rationale false, and opens settings.
                if (preferenceUtil.getSettingParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)/*标识已经申请过*/ && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)/*禁止授权*/) {
                    toSettingPage = true;
                }
            }

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                message.append("电话: 只读取手机唯一标识，用以推送消息相关。");
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                doRequest = true;
                if (preferenceUtil.getSettingParam(Manifest.permission.READ_PHONE_STATE, false)/*标识已经申请过*/ && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)/*禁止授权*/) {
                    toSettingPage = true;
                }
            }

            if (doRequest) {
                // Captured as final for the anonymous listener; a single blocked permission sends
                // the user to settings even if the other could still be requested.
                final boolean goToSettingPage = toSettingPage;
                new AlertDialog.Builder(this).setTitle("权限需求提示").setMessage(message.toString()).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the screen, since the app does not proceed without
                        // these permissions.
                        finish();
                    }
                }).setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (goToSettingPage) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            LoadingActivity.this.startActivityForResult(intent, REQUEST_CODE_TO_SETTINGS_PAGE);
                        } else {
                            // Flags are saved before the request so the next checkPermission can
                            // detect a blocked prompt.
                            preferenceUtil.setSettingParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                            preferenceUtil.setSettingParam(Manifest.permission.CAMERA, true);
                            preferenceUtil.setSettingParam(Manifest.permission.READ_PHONE_STATE, true);

                            requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                            }, REQUEST_PERMISSION_CODE);
                        }
                    }
                }).setCancelable(false).create().show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks instead of reading grantResults, so a partial grant shows the dialog again for
        // what is still missing.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (checkPermission()) {
                init();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings page returns no grant result, so the state is read again with
        // checkPermission.
        if (requestCode == REQUEST_CODE_TO_SETTINGS_PAGE) {
            if (checkPermission()) {
                init();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void init() {
        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        if (preferenceUtil.getSettingParam(Const.PK_IS_LOGIN, false)) { // 判断是否登陆 如果登陆登陆成功
            loginSuccess();
        }
    }

    private void loginSuccess() {
        startActivity(new Intent(this, IndexScheduleActivity.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Finishes 600 ms later rather than at once, so this screen stays underneath while the
        // fade transition runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 600);
    }
}
