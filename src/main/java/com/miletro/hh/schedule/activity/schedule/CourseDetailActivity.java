/*
 * Loads one course's details by the id passed in the intent, fills the header, status, time,
 * place, grades and HTML description, and, when opened with fromXK, offers an apply button.
 * LoadDataListTask first fetches the student's already chosen courses (only when fromXK and the
 * user is a student), then the detail. Its onPostExecute sets the button from statuscode and then
 * overrides it for an existing choice or a time clash. Students apply through a confirm dialog
 * that runs ApplyCourseTask; other roles are sent to MultiSelectActivity. A successful apply posts
 * EVENT_APPLY_COURSE_SUCCESS, which this activity also receives and uses to reload; EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.entity.request.ApplyCourseRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.CourseDetailResult;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.miletro.hh.schedule.views.ConfirmCourseInfoDialog;
import com.miletro.hh.schedule.views.WebViewNoScroll;
import com.miletro.hh.schedule.widgets.ApplySuccessDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CourseDetailActivity extends BaseAuthActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleDraweeView courseTopImageV;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appBarLayout;
    /**
     * Last offset reported by the app bar, used to skip repeated callbacks carrying the same
     * value.
     */
    private int appBarLastOffset;
    /**
     * Defaults to 0 when the intent carries no id, and that 0 is still sent in both the detail
     * query and the apply request.
     */
    private int courseid;
    private TextView statusTV;
    private TextView timeTV;
    private TextView placeTV;
    private TextView gradeTV;
    private WebViewNoScroll contentWebV;
    /**
     * Written by LoadDataListTask in the background and read in onPostExecute and
     * showConfirmInfoDialog; the apply button only gets a click listener after a successful load,
     * so by then it is non-null.
     */
    private CourseDetailResult.CourseDetailInfo detailInfo;
    private Button applyBtn;
    /**
     * Kept in a field so the progress dialog's cancel button can reach the running task; cleared
     * in onCancelled.
     */
    private ApplyCourseTask applyCourseTask;
    /**
     * Reused: first holds the progress dialog, then is replaced by the error dialog if applying
     * fails.
     */
    private SweetAlertDialog pDialog;
    private boolean isloading;
    private boolean fromXK;
    private boolean isStudent;

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for any String posted on the default bus; only the apply-success
     * event acts, and its reload still passes through the isloading guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        switch (event) {
            case Const.EVENT_APPLY_COURSE_SUCCESS:
                onRefreshList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_course_detail);
        courseid = getIntent().getIntExtra("id", 0);
        fromXK = getIntent().getBooleanExtra("fromXK", false);
        swipeRefreshLayout = findViewById(R.id.srl_main);
        courseTopImageV = findViewById(R.id.sdv_top);
        collapsingToolbarLayout = findViewById(R.id.ctbar_main);
        appBarLayout = findViewById(R.id.abl_main);
        applyBtn = findViewById(R.id.btn_apply);
        // The role is read once with student as the default, so a missing setting counts as a
        // student.
        isStudent = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT) == Const.ROLE_OF_STUDENT;
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appBarLastOffset == verticalOffset) return;
                appBarLastOffset = verticalOffset;
                // Pull-to-refresh works only when the app bar is fully expanded (offset 0) or a
                // load is running, so a pull while the header is collapsed scrolls the content
                // instead of refreshing.
                if (verticalOffset >= 0 || isloading) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        ImageButton finishBtn = findViewById(R.id.imgbtn_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        statusTV = findViewById(R.id.txt_status_info);
        timeTV = findViewById(R.id.txt_time);
        placeTV = findViewById(R.id.txt_place);
        gradeTV = findViewById(R.id.txt_grade);
        contentWebV = findViewById(R.id.web_course_content);
        setupTopImageVSize();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    /**
     * Gives the header image a 16:9 height from the window width, e.g. 1080 px wide gives
     * (int)(1080 * 0.5625) = 607 px; a non-positive width leaves the layout height untouched.
     */
    private void setupTopImageVSize() {
        int windowWidth = MethodUtil.getWindowWidth(this);
        if (windowWidth > 0) {
            float ratio = 9f / 16;
            ViewGroup.LayoutParams layoutParams = courseTopImageV.getLayoutParams();
            // The layout params object is changed in place; this happens in onCreate, before the
            // first layout pass.
            layoutParams.height = (int) (windowWidth * ratio);
        }
    }

    private void onRefreshList() {
        if (isloading) return;
        isloading = true;
        new LoadDataListTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        /**
         * Starts empty, so checkTimeConflict reports no conflict whenever the student course list
         * is not fetched.
         */
        private List<MyCourseResult.MyCourseItem> studentCourses = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api api = retrofit.create(Api.class);
                // queryStudentCourses turns a null or failed result into an empty list, but an
                // exception from it ends the whole load through the catch below.
                if(fromXK && isStudent) studentCourses = queryStudentCourses(api);
                CourseDetailResult courseDetailResult = api.queryCourseDetail(preferenceUtil.getToken(), courseid).execute().body();
                if (courseDetailResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (!courseDetailResult.isSuccess()) {
                    errorMsg = courseDetailResult.getMessage();
                    return false;
                }
                detailInfo = courseDetailResult.getDate();
                // A successful response with no detail is treated as a failure, because
                // onPostExecute dereferences detailInfo without checking.
                if (detailInfo == null) {
                    errorMsg = "数据错误，请返回重试";
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
            return true;
        }

        /**
         * Compares only courses on the same attendweek, with times parsed as HH:mm; a clash is an
         * equal start, an equal end, a new start or end strictly inside the existing span, or a
         * new span enclosing it. For example, existing 08:00–09:00 against new 08:30–09:30
         * clashes, while new 09:00–10:00 does not, because touching ends are not counted.
         */
        private boolean checkTimeConflict(CourseDetailResult.CourseDetailInfo item) throws Exception{
            for (MyCourseResult.MyCourseItem course : studentCourses) {
                if(item.getAttendweek() != course.getAttendweek()) continue;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                // A start or end time not in HH:mm format throws ParseException, which propagates
                // to the try in onPostExecute.
                long cStartTime = simpleDateFormat.parse(course.getStarttime()).getTime();
                long cEndTime = simpleDateFormat.parse(course.getEndtime()).getTime();
                long cStartTime2 = simpleDateFormat.parse(item.getStarttime()).getTime();
                long cEndTime2 = simpleDateFormat.parse(item.getEndtime()).getTime();
                if(cStartTime2 == cStartTime || cEndTime2 == cEndTime || (cStartTime2 < cEndTime && cStartTime2 > cStartTime)
                        || (cEndTime2 < cEndTime && cEndTime2 > cStartTime) || (cStartTime2 < cStartTime && cEndTime2 > cEndTime)) return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The flag is cleared before the views are filled, so pulls are accepted again on both
            // the success and the failure path.
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (success) {
                collapsingToolbarLayout.setTitle(detailInfo.getName());
                courseTopImageV.setImageURI(MethodUtil.getImageTotalUrl(detailInfo.getCoverimg()));
                // The instruction text is loaded as HTML with no base URL, so any relative links
                // in it have nothing to resolve against.
                contentWebV.loadDataWithBaseURL(null, detailInfo.getInstruction(), "text/html", "utf-8", null);
                // Statuscode picks the status line and button: 1 shows the choose window and hides
                // the button, 2 shows the limit and current count and enables apply only when
                // fromXK, 3 and 4 hide the button with a fixed text, and any other code clears the
                // text and hides it.
                switch (detailInfo.getStatuscode()) {
                    case 1:
                        statusTV.setText("即将开始 " + detailInfo.getChoosestarttime() + "~" + detailInfo.getChooseendtime());
                        applyBtn.setVisibility(View.GONE);
                        break;
                    case 2:
                        statusTV.setText("上限" + detailInfo.getLimitnumber() + "人，已报" + detailInfo.getCurrentnumber() + "人");
                        if (fromXK) {
                            applyBtn.setVisibility(View.VISIBLE);
                            applyBtn.setEnabled(true);
                            applyBtn.setBackgroundResource(R.drawable.tint_shadow_btn_bg_selector);
                            applyBtn.setTextColor(Color.WHITE);
                            applyBtn.setText("立即报名");
                            applyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showConfirmInfoDialog();
                                }
                            });
                        }
                        break;
                    case 3:
                        statusTV.setText("已满班");
                        applyBtn.setVisibility(View.GONE);
                        break;
                    case 4:
                        statusTV.setText("报名结束");
                        applyBtn.setVisibility(View.GONE);
                        break;
                    default:
                        statusTV.setText("");
                        applyBtn.setVisibility(View.GONE);
                        break;
                }
                // Runs after the switch, so it can replace whatever state the switch chose; an
                // existing choice takes priority over a time clash, and both show a disabled
                // button with a transparent background.
                if (fromXK) {
                    try{
                        if(detailInfo.isIschoosed()){
                            applyBtn.setVisibility(View.VISIBLE);
                            applyBtn.setBackgroundColor(0);
                            applyBtn.setTextColor(ContextCompat.getColor(CourseDetailActivity.this, R.color.accentTextColor));
                            applyBtn.setText("已报名");
                            applyBtn.setEnabled(false);
                        }else if(isStudent && checkTimeConflict(detailInfo)){
                            applyBtn.setVisibility(View.VISIBLE);
                            applyBtn.setBackgroundColor(0);
                            applyBtn.setTextColor(ContextCompat.getColor(CourseDetailActivity.this, R.color.accentTextColor));
                            applyBtn.setText("与已选课时间冲突，无法选该课");
                            applyBtn.setEnabled(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                timeTV.setText(detailInfo.getAttendweektxt() + " " + detailInfo.getStarttime() + "~" + detailInfo.getEndtime());
                placeTV.setText(detailInfo.getAddress());
                // Grade texts are deduplicated in first-seen order and joined with spaces, e.g.
                // scope classes with grades A, A, B give "A B"; a null list clears the text.
                if (detailInfo.getScopeclasses() != null) {
                    List<String> gradeList = new ArrayList<>();
                    for (CourseDetailResult.Grade grade : detailInfo.getScopeclasses()) {
                        String gradeText = grade.getGradetxt();
                        if (!gradeList.contains(gradeText)) {
                            gradeList.add(gradeText);
                        }
                    }
                    gradeTV.setText(TextUtils.join(" ", gradeList));
                } else {
                    gradeTV.setText("");
                }
            } else {
                toast(errorMsg);
            }
        }
    }

    /**
     * Runs on LoadDataListTask's background thread; a null body, an unsuccessful result or null
     * data all yield an empty list, and only exceptions from the call reach the caller.
     */
    private List<MyCourseResult.MyCourseItem> queryStudentCourses(Api api) throws Exception{
        List<MyCourseResult.MyCourseItem> myStudentCourses;
        MyCourseResult myCourseResult = api.queryMyChoosedCourseList(preferenceUtil.getToken(), 0).execute().body();
        if (myCourseResult != null && myCourseResult.isSuccess()) {
            myStudentCourses = myCourseResult.getData() == null ? new ArrayList<MyCourseResult.MyCourseItem>() : myCourseResult.getData();
        } else {
            myStudentCourses = new ArrayList<>();
        }
        return myStudentCourses;
    }

    private void showConfirmInfoDialog() {
        // The role is read again here rather than taken from isStudent; students confirm in a
        // dialog and apply directly, while other roles pass the course id, name, times and week to
        // MultiSelectActivity.
        if (preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT) == Const.ROLE_OF_STUDENT) {
            new ConfirmCourseInfoDialog(this, detailInfo, new ConfirmCourseInfoDialog.ConfirmDialogListener() {
                @Override
                public void confrimClicked() {
                    // Stored in the field before it runs so the progress dialog's cancel listener
                    // can cancel it.
                    applyCourseTask = new ApplyCourseTask();
                    applyCourseTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }).show();
        } else {
            Intent intent = new Intent(this, MultiSelectActivity.class);
            intent.putExtra("courseid", courseid);
            intent.putExtra("coursename", detailInfo.getName());
            intent.putExtra("startTime",detailInfo.getStarttime());
            intent.putExtra("endTime",detailInfo.getEndtime());
            intent.putExtra("weekindex",detailInfo.getAttendweek());
            startActivityAnim(intent);
        }
    }

    private class ApplyCourseTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;

        /**
         * Runs on the thread that creates the task, here the dialog's click callback, so the
         * progress dialog is shown before the request starts and replaces any previous pDialog.
         */
        public ApplyCourseTask() {
            pDialog = new SweetAlertDialog(CourseDetailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("报名中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // cancel(true) may interrupt the blocking request; after cancellation
                    // AsyncTask calls onCancelled instead of onPostExecute, so the dialog is
                    // dismissed here.
                    if (applyCourseTask != null) applyCourseTask.cancel(true);
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api api = retrofit.create(Api.class);
                BaseResult baseResult = api.applyCourse(preferenceUtil.getToken(), new ApplyCourseRequest(courseid, 0)).execute().body();
                if (baseResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (!baseResult.isSuccess()) {
                    errorMsg = baseResult.getMessage();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress dialog is dismissed first on both outcomes, before either the success
            // dialog or the error dialog appears.
            if (pDialog != null) pDialog.dismiss();
            if (aBoolean) {
                // This post also reaches this activity's own onMessageEvent, which starts a reload
                // while the success dialog is showing; closing that dialog then finishes the
                // activity.
                EventBus.getDefault().post(Const.EVENT_APPLY_COURSE_SUCCESS);
                ApplySuccessDialog dialog = new ApplySuccessDialog(CourseDetailActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        supportFinishAfterTransition();
                    }
                });
                dialog.show();
            } else {
                // On failure, the error dialog takes the progress dialog's place in pDialog and
                // shows the server message or exception text.
                pDialog = new SweetAlertDialog(CourseDetailActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("报名失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        /**
         * Only clears the field; the dialog was already dismissed by the cancel listener that
         * triggered the cancellation.
         */
        @Override
        protected void onCancelled() {
            applyCourseTask = null;
        }
    }
}
