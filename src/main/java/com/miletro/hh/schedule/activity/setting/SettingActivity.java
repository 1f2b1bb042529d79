/*
 * Shows a personal settings screen that first fills the avatar, user name, role label and notice
 * switch from stored preferences, then refreshes profile data from the server with
 * QueryUserinfoTask. Changing the avatar runs as a chain: a tap on the info row asks for storage
 * and camera permissions, chooseHeadImage opens a single-image crop picker, UpdateTask uploads the
 * cropped file, and on success SaveAvatarTask sends the returned path back to the server. When the
 * save succeeds, the new URL is stored, an EventBus event is posted and the avatar is reloaded.
 * The pDialog, updateTask and saveAvatarTask fields are shared by these tasks, and each task
 * clears its own field when it finishes or is cancelled. The notice switch flips a preference and
 * turns push on or off to match.
 */
package com.miletro.hh.schedule.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.activity.login.ChangePWDActivity;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.LoginResult;
import com.miletro.hh.schedule.entity.result.UploadFileResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 个人设置
 */
public class SettingActivity extends BaseAuthActivity {

    /**
     * 头像
     */
    private SimpleDraweeView headView;

    /**
     * 通知开关
     */
    private ImageView noticeSwitchIV;

    /**
     * 职位
     */
    private TextView positionView;

    /**
     * 对话框
     */
    private SweetAlertDialog pDialog;

    /**
     * 上传图片
     */
    private UpdateTask updateTask;

    /**
     * 保存图片
     */
    private SaveAvatarTask saveAvatarTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is set before setContentView, so it sits behind the whole layout.
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_setting);
        setTitleText("个人设置");

        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        // Shows the cached avatar URL at once; QueryUserinfoTask replaces it later with the server
        // value.
        headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));
        // setRoundAsCircle(true) makes the avatar a full circle whatever its size, so the large
        // corner radius only matters if circle mode is turned off; the border is a thin, mostly
        // transparent black ring.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setBorder(Color.parseColor("#10000000"), 1f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        noticeSwitchIV = (ImageView) findViewById(R.id.iv_notice_switch);
        // A stored true means notices are off; the key defaults to false, so a fresh install shows
        // the switch as on.
        if (preferenceUtil.getSettingParam(Const.PK_NOTICE_IS_OFF, false)) {
            noticeSwitchIV.setImageResource(R.mipmap.icon_switch_off);
        } else {
            noticeSwitchIV.setImageResource(R.mipmap.icon_switch_on);
        }

        TextView usernameView = (TextView) findViewById(R.id.txt_username);
        usernameView.setText(preferenceUtil.getSettingParam(Const.PK_USERNAME, ""));

        positionView = (TextView) findViewById(R.id.txt_user_position);
        // The role defaults to 0 here; any value that matches none of the three cases falls to the
        // generic teacher label. Students see their cached class name instead of a title.
        switch (preferenceUtil.getSettingParam(Const.PK_ROLE, 0)) {
            case Const.ROLE_OF_TEACHER_DOOR:
                positionView.setText("门卫老师");
                break;
            case Const.ROLE_OF_TEACHER_LEADER:
                positionView.setText("行政老师");
                break;
            case Const.ROLE_OF_STUDENT:
                positionView.setText(preferenceUtil.getSettingParam(Const.PK_STUDENT_CLASSNAME, ""));
                break;
            default:
                positionView.setText("老师");
                break;
        }

        ((LinearLayout) findViewById(R.id.ll_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is handed to ValidUtil with whatever activity the application reports as
                // current, not necessarily this one.
                ValidUtil.visitorToLoginPage(MyApplication.getInstance().getCurrentActivity(), false);
            }
        });

        View infoView = findViewById(R.id.ll_info);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RxPermissions emits a single combined result here, so the picker only opens when
                // all three permissions are granted; a denial does nothing.
                RxPermissions rxPermissions = new RxPermissions(SettingActivity.this);
                rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA).
                        subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean grant) throws Exception {
                                if (grant) {
                                    chooseHeadImage(false);
                                }
                            }
                        });
            }
        });
        // The info row background is picked from the PK_IS_MAIN flag, with head_bg_woman used when
        // the flag is absent.
        if (preferenceUtil.getSettingParam(Const.PK_IS_MAIN, false)) {
            infoView.setBackgroundResource(R.drawable.head_bg_man);
        } else {
            infoView.setBackgroundResource(R.drawable.head_bg_woman);
        }

        findViewById(R.id.ll_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pairList is never filled, so the pairs array has zero shared views and the
                // transition bundle carries no shared elements.
                List<Pair<View, String>> pairList = new ArrayList<>();
                Pair[] pairs = new Pair[pairList.size()];
                pairList.toArray(pairs);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(SettingActivity.this, pairs);
                Intent intent = new Intent(SettingActivity.this, ChangePWDActivity.class);
                startActivity(intent, compat.toBundle());
            }
        });

        // The profile refresh runs on the app's own executor, not AsyncTask's default serial one,
        // so it doesn't wait behind other tasks.
        QueryUserinfoTask queryUserinfoTask = new QueryUserinfoTask(this);
        queryUserinfoTask.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * 查询用户信息
     */
    private class QueryUserinfoTask extends BaseAsyncTask<Void, Void, Boolean> {

        /**
         * Set only when the server reports success; onPostExecute reads it only in that case.
         */
        private LoginResult.UserInfo userInfo;

        /**
         * Filled on every failure path: a null body, a server message, or the text of a caught
         * exception.
         */
        private String errorMsg;

        public QueryUserinfoTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A new Retrofit client is built for each call, and execute() blocks, which is
                // acceptable because this runs on the background thread.
                Api api = new Retrofit.Builder().baseUrl(Const.BASE_URL).client(NetUtils.verifyHttpsClient()).addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);

                Response<LoginResult> response = api.queryUserinfo(preferenceUtil.getToken()).execute();
                LoginResult loginResult = response.body();
                // Retrofit's body() is null for non-2xx responses, so HTTP errors land here with
                // the generic "result null" string.
                if (loginResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (loginResult.isSuccess()) {
                    userInfo = loginResult.getData();
                    return true;
                }

                errorMsg = loginResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }

            // Reached after a server-side failure or an exception; both leave errorMsg set.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure nothing is shown and the cached values stay as they are. On success the
            // server's avatar path is stored after being prefixed with Const.ROOT_PATH.
            if (success) {
                // 成功

                preferenceUtil.setSettingParam(Const.PK_USER_HEADIMAGE, Const.ROOT_PATH + userInfo.getHeaderimg());

                // Here the role defaults to ROLE_OF_STUDENT, unlike the 0 default in onCreate, so
                // a missing role takes the student branch.
                int role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT);
                if (role == Const.ROLE_OF_STUDENT) {
                    if (userInfo.getClassrooms() != null && userInfo.getClassrooms().size() > 0) {
                        // Only the first classroom counts for a student: its grade followed by the
                        // converted class name. An empty or null list stores an empty class name.
                        String classname = userInfo.getClassrooms().get(0).getGrade() + MethodUtil.convertClassname(userInfo.getClassrooms().get(0).getClassname());
                        preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, classname);
                    } else {
                        preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");
                    }
                    // The label is re-read from preferences so it matches exactly what was just
                    // stored.
                    positionView.setText(preferenceUtil.getSettingParam(Const.PK_STUDENT_CLASSNAME, ""));
                } else {
                    // Non-students have their class name cleared so that a stale student value
                    // can't linger after the role changes.
                    preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");

                    if (userInfo.getClassrooms() != null) {
                        String userPosition = "";
                        // Builds one entry per classroom joined by commas with no trailing comma;
                        // grades G1, G2 and classes C1, C2 give "G1C1班主任,G2C2班主任". The result goes
                        // to PK_USER_POSITION, not to positionView.
                        for (int i = 0; i < userInfo.getClassrooms().size(); i++) {
                            LoginResult.MClass mClass = userInfo.getClassrooms().get(i);
                            userPosition += mClass.getGrade();
                            userPosition += mClass.getClassname();
                            userPosition += "班主任";
                            if (i < userInfo.getClassrooms().size() - 1) {
                                userPosition += ",";
                            }
                        }
                        preferenceUtil.setSettingParam(Const.PK_USER_POSITION, userPosition);
                    } else {
                        preferenceUtil.setSettingParam(Const.PK_USER_POSITION, "");
                    }

                }

                // Other screens listening on the default EventBus are told to reload the avatar,
                // and this screen reloads it from the value just stored.
                EventBus.getDefault().post(Const.EVENT_UPDATE_AVATAR);
                headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));

            }

        }

    }

    /**
     * 保存头像
     */
    private class SaveAvatarTask extends BaseAsyncTask<Void, Void, Boolean> {

        /**
         * A relative image path returned by the upload; it is saved to the server and prefixed
         * with Const.ROOT_PATH for display.
         */
        private String url;

        private String errorMsg;

        public SaveAvatarTask(Context context, String url) {
            super(context);
            this.url = url;

            // Any dialog still open, such as UpdateTask's progress dialog, is dismissed before the
            // field is replaced, so only one dialog is tracked at a time.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            // Cancel goes through the saveAvatarTask field. AsyncTask then calls onCancelled
            // instead of onPostExecute, which is why the field is also cleared there.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (saveAvatarTask != null) {
                        saveAvatarTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Api api = new Retrofit.Builder().baseUrl(Const.BASE_URL).client(NetUtils.verifyHttpsClient()).addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);

                // Saves the uploaded path against the user identified by the stored token; success
                // needs both a non-null body and isSuccess.
                Response<BaseResult> response = api.saveImage(preferenceUtil.getToken(), url).execute();
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (baseResult.isSuccess()) {
                    return true;
                }
                errorMsg = baseResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The field is cleared first so the dialog's cancel button can no longer reach a
            // finished task.
            saveAvatarTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (success) {
                // 成功
                String imgUrl = Const.ROOT_PATH + url;
                preferenceUtil.setSettingParam(Const.PK_USER_HEADIMAGE, imgUrl);
                EventBus.getDefault().post(Const.EVENT_UPDATE_AVATAR);
                headView.setImageURI(imgUrl);
            } else {
                // 失败/错误
                pDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }

        }

        @Override
        protected void onCancelled() {
            saveAvatarTask = null;
        }
    }

    /**
     * 上传头像
     */
    private class UpdateTask extends BaseAsyncTask<Void, Void, Boolean> {

        /**
         * Local path of the cropped image produced by the gallery picker.
         */
        private String filePath;

        private String errorMsg;

        /**
         * Path returned by the upload server; SaveAvatarTask only receives it when the upload
         * succeeds.
         */
        private String imageurl;

        public UpdateTask(Context context, String filePath) {
            super(context);
            this.filePath = filePath;

            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            // Same cancel pattern as SaveAvatarTask, but through updateTask. Cancelling here stops
            // the chain before the save step starts.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (updateTask != null) {
                        updateTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Api api = new Retrofit.Builder().baseUrl(Const.BASE_URL).client(NetUtils.verifyHttpsClient()).addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);

                Map<String, RequestBody> params = new HashMap<>();
                params.put("AttachmentKey\"; filename=\"filename.jpg", RequestBody.create(MediaType.parse("image/*"), new File(filePath)));

                Response<UploadFileResult> response = api.uploadImage(preferenceUtil.getToken(), params).execute();

                UploadFileResult uploadFileResult = response.body();
                if (uploadFileResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                // A null body gives the generic error string; a body with isSuccess false gives
                // the server's message.
                if (uploadFileResult.isSuccess()) {
                    imageurl = uploadFileResult.getUrl();
                    return true;
                }
                errorMsg = uploadFileResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Cleared before the next step starts, so a tap on cancel in the new dialog only
            // affects SaveAvatarTask.
            updateTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }

            // The second step of the chain: SaveAvatarTask's constructor shows a fresh progress
            // dialog, and the avatar is only updated locally after that save succeeds.
            if (success) {
                // 上传成功,存储头像信息
                saveAvatarTask = new SaveAvatarTask(SettingActivity.this, imageurl);
                saveAvatarTask.executeOnExecutor(MethodUtil.getMyExecutor());
            } else {
                // 失败
                pDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            updateTask = null;
        }
    }

    /**
     * 选择人员图片
     */
    public void chooseHeadImage(boolean isVideo) {
        // Opens the gallery for one image with cropping, using Fresco to load thumbnails. The
        // subscribed onEvent is empty because the result comes through the listener set below.
        RxGalleryFinal.with(this)
                .image()
                .radio()
                .crop()
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                    }
                })
                .openGallery();
        // The picker hands back the cropped result through this global listener. Setting it on
        // each call replaces the previous one, so only the latest screen's callback runs.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // The cropped result is cast to File, and its path starts the upload. The new task
                // is stored in updateTask so its dialog can cancel it.
                File file = (File) t;
                Log.e("daxiang", file.getPath());
                updateTask = new UpdateTask(SettingActivity.this, file.getPath());
                updateTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }

            @Override
            public boolean isActivityFinish() {
                // Always returns true for the picker's finish check.
                return true;
            }
        });
    }

    /**
     * 跳转到关于我们页面
     */
    public void toPageAboutUS(View view) {
        Intent intent = new Intent(SettingActivity.this, AboutUSActivity.class);
        // Uses the base class's animated start, not plain startActivity.
        startActivityAnim(intent);
    }

    /**
     * 开启关闭通知开关
     */
    public void setupNoticeSwitch(View view) {
        // Flips the stored flag. If it was false (notices on), noticeIsOff becomes true, the icon
        // shows off and push is turned off; the next tap reverses both.
        boolean noticeIsOff = !preferenceUtil.getSettingParam(Const.PK_NOTICE_IS_OFF, false);
        preferenceUtil.setSettingParam(Const.PK_NOTICE_IS_OFF, noticeIsOff);
        if (noticeIsOff) {
            noticeSwitchIV.setImageResource(R.mipmap.icon_switch_off);
            // The preference is written before push is changed, so the icon and stored state agree
            // even if the push call has no effect.
            PushManager.getInstance().turnOffPush(this);
        } else {
            noticeSwitchIV.setImageResource(R.mipmap.icon_switch_on);
            PushManager.getInstance().turnOnPush(this);
        }
    }
}
