/*
 * Signs a user in with a phone number and password. The confirm button checks that both fields are
 * non-empty and starts UserLoginTask. The task sends a LoginRequest, including the push client id,
 * through Retrofit on a background executor, and stores the returned profile, role and token in
 * preferenceUtil. On success it hands off to loginSuccess, which opens the schedule home screen.
 * The fields mAuthTask and pDialog are shared by the click handler, the task and the dialog's
 * cancel button. init supplies the push client id used by the request, and checkPermission runs
 * init again once permissions are granted.
 */
package com.miletro.hh.schedule.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.entity.request.LoginRequest;
import com.miletro.hh.schedule.entity.result.LoginResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.miletro.hh.schedule.views.SKEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppBaseActivity implements SKEditText.KeyboardListener {

    /**
     * Login task in flight; set by the confirm button and set back to null in onPostExecute or
     * onCancelled, so the dialog's cancel button only reaches a task that is still running.
     */
    private UserLoginTask mAuthTask;

    private EditText cidEdit;
    private EditText pidEdit;

    /**
     * Holds one dialog at a time: the progress dialog while logging in, then an error dialog if
     * the login fails; each new dialog dismisses the one before it.
     */
    private SweetAlertDialog pDialog;
    private ScrollView scrollView;

    private View inputView;

    private boolean scrolled;

    private View btnsView;

    /**
     * Push client id read in init; sent with each login request and saved to preferences after a
     * successful login.
     */
    private String push_clientid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化个推信息
        PushManager.getInstance().initialize(this.getApplicationContext(),null);
        // The navigation bar color is only set from Lollipop on, where
        // Window.setNavigationBarColor exists; both branches apply the same semi-transparent
        // black.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        }
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_login);
        btnsView = findViewById(R.id.fl_bottom_btns);
        inputView = findViewById(R.id.ll_input_view);
        // Runs after setContentView, because it looks up ll_top in the inflated layout.
        calculatePosition();
        getFinishBtn();
        cidEdit = (EditText) findViewById(R.id.edit_cid);
        // Fills the phone field with the login name saved by the last successful login; it is
        // empty on first use.
        String logInName = preferenceUtil.getSettingParam(Const.PK_LOGINNAME, "");
        scrollView = (ScrollView) findViewById(R.id.login_scrollview);

        cidEdit.setText(logInName);
        pidEdit = (EditText) findViewById(R.id.edit_pwd);
        ((SKEditText) cidEdit).setKeyboardListener(this);
        ((SKEditText) pidEdit).setKeyboardListener(this);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        TextView btnToForget = (TextView) findViewById(R.id.btn_to_forget);
        TextView btnToRegister = (TextView) findViewById(R.id.btn_to_register);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly empty text is rejected, so whitespace-only input is still sent to
                // the server. The phone field is checked first, so focus goes to the first empty
                // field.
                if ("".equals(cidEdit.getText().toString())) {
                    cidEdit.requestFocus();
                    Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(pidEdit.getText().toString())) {
                    pidEdit.requestFocus();
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap creates a new task. Its constructor shows the progress dialog on
                    // the main thread before executeOnExecutor starts the request on the app
                    // executor.
                    mAuthTask = new UserLoginTask(LoginActivity.this, cidEdit.getText().toString(), pidEdit.getText().toString());
                    mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }

            }
        });

        btnToForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty pair list the options still carry a scene transition, just without
                // shared elements.
                List<Pair<View, String>> pairs = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(LoginActivity.this,
                                pairs.toArray(new Pair[pairs.size()]));
                Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                startActivity(intent, options.toBundle());

            }
        });

        btnToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<View, String>> pairs = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(LoginActivity.this,
                                pairs.toArray(new Pair[pairs.size()]));
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent, options.toBundle());

            }
        });

        // Reads the push client id once the views are set up, so it is available for the first
        // login request.
        init();
    }

    @Override
    public void onKeyboardHiden() {
    }

    /**
     * Scrolls to the bottom three times: at once, after 150 ms, and 150 ms after that (300 ms in
     * all). The later passes repeat the scroll after the layout has had time to change under the
     * keyboard.
     */
    @Override
    public void onKeyboardShow() {
        scrollView.scrollTo(0, scrollView.getBottom());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollView.getBottom());
                    }
                },150);
            }
        },150);
    }

    /**
     * Sets ll_top's top margin to 13% of the display height, with the other margins set to 0. For
     * example, a display 1920 px tall gives (int)(1920 * 0.13f) = 249 px.
     */
    private void calculatePosition() {
        LinearLayout topLL = (LinearLayout) findViewById(R.id.ll_top);
        WindowManager manager = getWindowManager();
        Point point = new Point();
        Display display = manager.getDefaultDisplay();
        display.getSize(point);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLL.getLayoutParams();
        params.setMargins(0, (int) (point.y * 0.13f), 0, 0);
        topLL.setLayoutParams(params);
    }

    /**
     * Runs one login request off the main thread. The Boolean result and errorMsg carry the
     * outcome to onPostExecute on the main thread.
     */
    private class UserLoginTask extends BaseAsyncTask<Void, Void, Boolean> {

        private String username;

        private String pwd;

        private String errorMsg;

        private String token;

        /**
         * The constructor runs on the thread that creates the task, here the main thread, so it
         * shows the progress dialog. Any earlier dialog is dismissed first.
         */
        public UserLoginTask(Context context, String username, String pwd) {
            super(context);
            this.username = username;
            this.pwd = pwd;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("登录中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            // Cancels through mAuthTask, so the tap does nothing to the task once onPostExecute or
            // onCancelled has cleared that field.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A Retrofit client is built for every attempt, using the HTTPS client from
                // NetUtils and Gson to map the JSON reply into LoginResult.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                LoginRequest request = new LoginRequest(username, pwd, push_clientid);
                // execute() blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread. Network and parse failures fall into
                // the catch below.
                Response<LoginResult>  response = api.toLogin(request).execute();
                LoginResult loginResult = response.body();
                // Retrofit gives a null body for non-2xx replies, and that case is reported with a
                // fixed message.
                if (loginResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (loginResult.isSuccess()) {
                    // Every profile field is stored before true is returned, so the next screen
                    // can read them from preferences.
                    preferenceUtil.setSettingParam(Const.PK_LOGINNAME,
                            username);
                    preferenceUtil.setSettingParam(Const.PK_USERNAME,
                            loginResult.getData().getName());
                    preferenceUtil.setSettingParam(Const.PK_USERID,
                            loginResult.getData().getUserid());
                    preferenceUtil.setSettingParam(Const.PK_USER_HEADIMAGE,
                            Const.ROOT_PATH + loginResult.getData().getHeaderimg());
                    // A class name is only stored when getGender equals ROLE_OF_STUDENT and at
                    // least one classroom is present. It is the first classroom's grade followed
                    // by its converted class name. Every other case stores an empty string, which
                    // overwrites any value left by a previous user.
                    if (loginResult.getData().getGender() == Const.ROLE_OF_STUDENT) {
                        if (loginResult.getData().getClassrooms() != null && loginResult.getData().getClassrooms().size() > 0) {
                            String classname = loginResult.getData().getClassrooms().get(0).getGrade() +
                                    MethodUtil.convertClassname(loginResult.getData().getClassrooms().get(0).getClassname());
                            preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, classname);
                        } else {
                            preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");
                        }
                    } else {
                        preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");
                    }
                    preferenceUtil.setSettingParam(Const.PK_PUSH_CLIENTID, push_clientid);
                    preferenceUtil.setSettingParam(Const.PK_ROLE, loginResult.getData().getGender());
                    // The token is stored with the "Basic " prefix already attached.
                    preferenceUtil.setToken("Basic " + loginResult.getData().getAccesstoken());
                    preferenceUtil.setSettingParam(Const.PK_IS_LOGIN, true);
                    // PK_IS_MAIN is true only when getSex returns "1" or "true"; null or any other
                    // value stores false.
                    preferenceUtil.setSettingParam(Const.PK_IS_MAIN, "1".equals(loginResult.getData().getSex()) || "true".equals(loginResult.getData().getSex()));
                    return true;
                } else {
                    // The server refused the login, so its message is kept for the error dialog
                    // and false is returned below.
                    errorMsg = loginResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including network failures, becomes a message through
                // ValidUtil.exceptionStr, so the failure dialog shows it instead of the app
                // crashing.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // mAuthTask is cleared first, so a later cancel tap has no task to reach. The progress
            // dialog is dismissed before either outcome is handled.
            super.onPostExecute(success);
            mAuthTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (success) {
                loginSuccess();
            } else {
                // On failure the progress dialog is replaced by an error dialog that shows
                // errorMsg.
                pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("登录失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * 登录成功后的处理：发送登录事件，记录登录状态，跳转到首页
     */
    private void loginSuccess() {
        EventBus.getDefault().post(Const.EVENT_LOGIN_SUCCESS);
        preferenceUtil.setSettingParam(Const.PK_IS_LOGIN, true);
        Intent intent = new Intent(LoginActivity.this, IndexScheduleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // finish is delayed by 600 ms, so the fade into IndexScheduleActivity plays before this
        // screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.finish();
            }
        }, 600);
    }





    /**
     * Request codes used to tell apart a return from the app settings page (2) and from the system
     * permission request (1).
     */
    private static final int REQUEST_CODE_TO_SETTINGS_PAGE = 2;
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * 运行时权限抽取
     * @return 是否继续执行
     */
    private boolean checkPermission() {
        // Before Android M, permissions are granted at install time, so this falls through and
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder msgBuilder = new StringBuilder();
            boolean needRequest = false;
            boolean goToSetting = false;
            msgBuilder.append(getString(R.string.app_name) + "需要如下权限才能正常工作：\n");
            List<String> permissions = new ArrayList<>();
            // A stored true flag means this permission was asked for before. If the system also
            // says no rationale should be shown, the user has refused further prompts, so only the
            // settings page can grant it.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                msgBuilder.append("存储空间: 用以写入和读取缓存文件; \n");
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                needRequest = true;
                if (preferenceUtil.getSettingParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    goToSetting = true;
                }
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                msgBuilder.append("电话: 只读取手机唯一标识，用以推送消息相关。");
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                needRequest = true;
                if (preferenceUtil.getSettingParam(Manifest.permission.READ_PHONE_STATE, false)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    goToSetting = true;
                }
            }
            // When any permission is missing, a non-cancelable dialog lists the reasons, and
            // returning false tells the caller not to run init yet.
            if (needRequest) {
                final boolean toSettingPage = goToSetting;
                new AlertDialog.Builder(this)
                        .setTitle("权限需求提示")
                        .setMessage(msgBuilder.toString())
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining closes the login screen.
                                finish();
                            }
                        })
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @SuppressWarnings("NewApi")
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // When a refused permission can only be granted in settings, the
                                // app's details page opens and the result returns through
                                // onActivityResult. Otherwise the asked-before flags are stored
                                // first, so a later refusal can be detected, and then the system
                                // request is made.
                                if (toSettingPage) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, REQUEST_CODE_TO_SETTINGS_PAGE);
                                } else {
                                    preferenceUtil.setSettingParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                    preferenceUtil.setSettingParam(Manifest.permission.CAMERA, true);
                                    preferenceUtil.setSettingParam(Manifest.permission.READ_PHONE_STATE, true);
                                    requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                    }, REQUEST_PERMISSION_CODE);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return false;
            }
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // init runs only when checkPermission finds everything granted; otherwise checkPermission
        // has shown its dialog again.
        if (requestCode == REQUEST_PERMISSION_CODE && checkPermission()) {
            init();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TO_SETTINGS_PAGE && checkPermission()) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化个推拿取ClientId动作。
     */
    private void init() {
        // The client id is read before push is turned off through the SDK, so the id is still kept
        // for the login request.
        push_clientid = PushManager.getInstance().getClientid(this);
        PushManager.getInstance().turnOffPush(this);
    }
}
