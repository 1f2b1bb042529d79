/*
 * Collects registration details from five text fields, checks them on the UI thread, and sends
 * them to the server through a background task. The confirm button's listener validates the input
 * and starts RegisterTask. The task's constructor opens a progress dialog, doInBackground makes a
 * blocking Retrofit call, and onPostExecute either closes the screen with RESULT_OK or swaps the
 * dialog for an error. The mAuthTask and pDialog fields are shared between the activity and the
 * task, so the cancel button and the result handler can reach them.
 */
package com.miletro.hh.schedule.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.entity.request.RegisterRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppBaseActivity {

    /**
     * Holds the request in flight, or null once it finishes or is cancelled; the progress dialog's
     * cancel button reads it to stop the request.
     */
    private RegisterTask mAuthTask;

    private EditText cidEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText pidEdit;
    private EditText confirmPidEdit;
    /**
     * One dialog slot is reused for the progress spinner and then the failure message, so each new
     * dialog dismisses the previous one first.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches set the same navigation bar color; the call needs API level 21 or later,
        // so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        }
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);

        setContentView(R.layout.activity_register);

        setTitleText("");

        // Has to run after setContentView, since it looks up the top layout by id.
        calculatePosition();

        cidEdit = (EditText)findViewById(R.id.edit_cid);
        nameEdit = (EditText)findViewById(R.id.edit_name);
        phoneEdit = (EditText)findViewById(R.id.edit_phone);
        pidEdit = (EditText)findViewById(R.id.edit_pwd);
        confirmPidEdit = (EditText)findViewById(R.id.edit_confirm_pid);

        Button confirmBtn = (Button)findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first problem, so each click focuses
                // one field and shows one toast; a field holding only spaces is not equal to ""
                // and passes.
                if("".equals(nameEdit.getText().toString())){
                    nameEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                }else if("".equals(cidEdit.getText().toString())){
                    cidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
                }else if("".equals(phoneEdit.getText().toString())){
                    phoneEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                }else if("".equals(pidEdit.getText().toString())){
                    pidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else if("".equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"请填写确认密码",Toast.LENGTH_SHORT).show();
                }else if(!pidEdit.getText().toString().equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this,"两次填写的密码不一致",Toast.LENGTH_SHORT).show();
                }else{
                    String name = nameEdit.getText().toString();
                    String cid = cidEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    String pid = pidEdit.getText().toString();
                    String confirmPid = confirmPidEdit.getText().toString();
                    // Building the task already shows the progress dialog; each valid click makes
                    // a new task and overwrites mAuthTask.
                    mAuthTask = new RegisterTask(RegisterActivity.this,name,cid,phone,pid,confirmPid);
                    mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });

        TextView toPrivacyPolicy = (TextView)findViewById(R.id.btn_clause);
        toPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toClauseEvent();
            }
        });

    }

    private void toClauseEvent(){
        // The list stays empty, so the scene transition runs with no shared elements.
        List<Pair<View, String>> pairs = new ArrayList<>();
        ActivityOptionsCompat translateActivityOptions = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, pairs.toArray(new Pair[pairs.size()]));
        Intent toIntent = new Intent(this,PrivacyPolicyActivity.class);
        startActivity(toIntent, translateActivityOptions.toBundle());
    }

    /**
     * Sets the top layout's top margin to 5% of the display height, truncated to whole pixels: a
     * display 1920 pixels tall gives 96, and one 1918 tall gives 95.9, cut to 95. The layout
     * params must be LinearLayout.LayoutParams or the cast throws.
     */
    private void calculatePosition(){
        LinearLayout logoLayout = (LinearLayout)findViewById(R.id.ll_top);
        WindowManager wm = getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) logoLayout.getLayoutParams();
        logoLayoutParams.setMargins(0,(int) (0.05f * outSize.y),0,0);
        logoLayout.setLayoutParams(logoLayoutParams);
    }

    /**
     * The form values are copied in at construction; errorMsg is written on the background thread
     * and read in onPostExecute to fill the failure dialog.
     */
    private class RegisterTask extends BaseAsyncTask<Void,Void,Boolean>{

        private String name;
        private String idnumber;
        private String mobile;
        private String password;
        private String comfirmpassword;

        private String errorMsg;

        public RegisterTask(Context context,String name,String idnumber,String mobile,String password,String comfirmpassword) {
            super(context);
            this.name = name;
            this.idnumber = idnumber;
            this.mobile = mobile;
            this.password = password;
            this.comfirmpassword = comfirmpassword;
            // Runs on the thread that builds the task, which is the UI thread in the click
            // listener, so the dialog can be shown here.
            if(pDialog != null)pDialog.dismiss();
            pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // cancel(true) interrupts the blocking call, and AsyncTask then runs
                    // onCancelled instead of onPostExecute, so the dialog is dismissed here.
                    if(mAuthTask != null){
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
                // A new Retrofit client is built for every request, with Gson turning the JSON
                // reply into BaseResult.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                Api networkService = retrofit.create(Api.class);

                Call<BaseResult> call = networkService.toRegister(new RegisterRequest(name,idnumber,mobile,password,comfirmpassword));

                Response<BaseResult> response = call.execute();
                BaseResult result = response.body();
                // Retrofit returns a null body for an unsuccessful HTTP status, which is reported
                // with a fixed string resource.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    return true;
                } else {
                    // The server refused; its own message goes into the error dialog, and the
                    // method falls through to return false.
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){
                // Network, parsing and other failures all end here; the exception text is passed
                // through ValidUtil.exceptionStr for display.
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mAuthTask = null;
            if(pDialog != null) pDialog.dismiss();
            if (aBoolean){
                registerSuccess();
            }else{
                // The progress dialog is replaced by a cancelable error dialog showing errorMsg;
                // the form stays filled, so the user can retry.
                pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("注册失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Only clears the reference, since no result or error dialog follows a cancellation.
            mAuthTask = null;
        }
    }

    private void registerSuccess(){
        // Lets a caller that started this screen for a result see success, then closes with the
        // reverse transition.
        setResult(RESULT_OK);
        supportFinishAfterTransition();
    }
}
