/*
 * Lets a signed-in user change their password. onCreate places the form 10% of the screen height
 * down, and the confirm button checks the three fields in order before starting ChangePWDTask. The
 * task shows a cancellable progress dialog and sends the old, new and confirmation passwords with
 * the stored token. On success it shows a toast and calls ValidUtil.visitorToLoginPage; on failure
 * it replaces the progress dialog with an error dialog showing the message. mAuthTask holds the
 * running task so the dialog's cancel button can stop it.
 */
package com.miletro.hh.schedule.activity.login;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.entity.request.ChangePWDRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.UIUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePWDActivity extends BaseAuthActivity {

    // UI 对象
    private EditText oPWDEdit, pidEdit, confirmPidEdit;
    private SweetAlertDialog pDialog;
    /**
     * Null when no request is running; cleared on completion and on cancellation.
     */
    private ChangePWDTask mAuthTask;

    // 生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);

        setContentView(R.layout.activity_change_pwd2);

        setTitleText("");

        calculatePosition();

        this.oPWDEdit = (EditText) findViewById(R.id.edit_phone);
        this.pidEdit = (EditText) findViewById(R.id.edit_pwd);
        this.confirmPidEdit = (EditText) findViewById(R.id.edit_confirm_pid);

        Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, and the first failing one focuses its field and shows a
                // toast. Only an exact empty string fails, so a field of spaces passes.
                if ("".equals(oPWDEdit.getText().toString())) {
                    oPWDEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(pidEdit.getText().toString())) {
                    pidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                } else if (!(pidEdit.getText().toString()).equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
                } else {

                    String oPWD = oPWDEdit.getText().toString();
                    String password = pidEdit.getText().toString();
                    String comfirmpassword = confirmPidEdit.getText().toString();

                    // The confirmation is sent as well, although at this point it equals the new
                    // password.
                    mAuthTask = new ChangePWDTask(ChangePWDActivity.this, oPWD, password, comfirmpassword);
                    mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });
    }

    // 内部调用方法
    private class ChangePWDTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String oPWD;
        private String password;
        private String comfirmpassword;

        private String errorMsg;

        public ChangePWDTask(Context context, String oPWD, String password, String comfirmpassword) {
            super(context);
            this.oPWD = oPWD;
            this.password = password;
            this.comfirmpassword = comfirmpassword;

            // Closes any dialog left over from an earlier attempt, such as the error dialog shown
            // on failure, before the progress dialog replaces it.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            pDialog = new SweetAlertDialog(ChangePWDActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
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
        protected Boolean doInBackground(Void... params) {

            try {

                Api api = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);

                // Synchronous call on the background thread with the stored token and all three
                // password values.
                retrofit2.Response<BaseResult> response = api.changePWD(preferenceUtil.getToken(), new ChangePWDRequest(oPWD, password, comfirmpassword)).execute();
                BaseResult result = response.body();

                // Retrofit leaves the body null for a non-2xx response, and that case is reported
                // with the generic string resource.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if (result.isSuccess()) {
                    return true;
                }

                errorMsg = result.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(ex.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            mAuthTask = null;

            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (success) {
                UIUtil.showTopToast(ChangePWDActivity.this, "密码修改成功", Toast.LENGTH_SHORT);
                // Passes the activity that MyApplication currently tracks, not necessarily this
                // one, with false as the second argument.
                ValidUtil.visitorToLoginPage(MyApplication.getInstance().getCurrentActivity(), false);
            } else {
                // The error dialog is stored in pDialog so the next task's constructor dismisses
                // it before showing its own progress dialog.
                pDialog = new SweetAlertDialog(ChangePWDActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("修改密码失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        /**
         * A cancelled task skips onPostExecute, so only the reference is cleared here; the cancel
         * listener has already dismissed the dialog.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Sets ll_top's top margin to 10% of the display height, for example 192 px on a 1920 px tall
     * display. It must run after setContentView, and ll_top's layout params must be LinearLayout
     * params.
     */
    private void calculatePosition() {

        LinearLayout llTop = (LinearLayout) findViewById(R.id.ll_top);

        WindowManager wm = getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) llTop.getLayoutParams();
        llParams.setMargins(0, (int) (point.y * 0.1f), 0, 0);

        llTop.setLayoutParams(llParams);
    }

}
