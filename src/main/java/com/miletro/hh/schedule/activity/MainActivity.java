/*
 * Welcome screen with register and login buttons that, when a login flag is stored, hides them and
 * verifies the session in the background before going on. GetUserInfoTask queries user info with
 * the stored token. On success it opens the schedule index and finishes; on any failure it shows
 * the message, clears the login flag and restores the buttons. A login-success string on the
 * EventBus also finishes this screen.
 */
package com.miletro.hh.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.login.LoginActivity;
import com.miletro.hh.schedule.activity.login.RegisterActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;
import com.miletro.hh.schedule.entity.result.LoginResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppBaseActivity {
    private View bottomView;
    private View simpleLoading;
    private Button registerBtn;
    private TextView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomView = findViewById(R.id.fl_bottom_btns);
        simpleLoading = findViewById(R.id.simple_loading_view);
        EventBus.getDefault().register(this);
        registerBtn = (Button)findViewById(R.id.btn_register);
        loginBtn = (TextView)findViewById(R.id.btn_login);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        // The loading view replaces both buttons until the task reports, so the user cannot start
        // a second login meanwhile.
        if (preferenceUtil.getSettingParam(Const.PK_IS_LOGIN, false)) {
            loginBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            simpleLoading.setVisibility(View.VISIBLE);
            // Runs on the executor from MethodUtil instead of the default serial one, and
            // registers itself with the base activity so onDestroy can cancel it.
            new GetUserInfoTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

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
    private class GetUserInfoTask extends BaseAsyncTask<Void, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask orders after the
         * background work.
         */
        private String errorMsg;
        public GetUserInfoTask(Context base) {
            super(base);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A fresh Retrofit client is built for each run, using the HTTPS client from
                // NetUtils and Gson to parse the response.
                Api api = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);
                LoginResult loginResult = api.queryUserinfo(preferenceUtil.getToken()).execute().body();
                // A null body occurs for a non-success HTTP status or an empty response, and is
                // reported with a fixed string resource.
                if (loginResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (loginResult.isSuccess()) {
                    return true;
                }
                errorMsg = loginResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Must run first: the base class removes this task from the cancellation list.
            super.onPostExecute(result);
            if (result) {
                startActivity(new Intent(MainActivity.this, IndexScheduleActivity.class));
                finish();
            } else {
                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // Clearing the flag means the next launch shows the buttons instead of retrying
                // with the same token.
                preferenceUtil.setSettingParam(Const.PK_IS_LOGIN, false);
                loginBtn.setVisibility(View.VISIBLE);
                registerBtn.setVisibility(View.VISIBLE);
                simpleLoading.setVisibility(View.GONE);
            }
        }
    }
}
