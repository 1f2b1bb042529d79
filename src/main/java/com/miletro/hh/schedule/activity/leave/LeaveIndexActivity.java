/*
 * Home screen for a signed-in teacher, whose layout depends on the role stored in preferences.
 * Normal and leader teachers get grade and class pickers that feed a leave-list query. Other roles
 * get a notice entry with an unread-count badge. Grades load once in the background, and each
 * grade's classes are fetched on demand and cached in classesMap. A user-info request runs for
 * every role and refreshes the avatar and the stored class or position text, and an EventBus
 * subscription also refreshes the avatar when another screen reports a change.
 */
package com.miletro.hh.schedule.activity.leave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.activity.setting.SettingActivity;
import com.miletro.hh.schedule.entity.result.ClassResult;
import com.miletro.hh.schedule.entity.result.LoginResult;
import com.miletro.hh.schedule.entity.result.SchoolGradeResult;
import com.miletro.hh.schedule.entity.result.UnreadNoticeCountResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.UIUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LeaveIndexActivity extends BaseAuthActivity {

    private View classDropdownView;
    private View gradeDropdownView;
    private ImageView calenderImageView;
    private TextView noticeCountText;
    private TextView classTextView;
    private TextView gradeTextView;

    private Button searchBtn;
    private EditText edit_search;

    private ImageButton toNoticeBtn;
    private ListPopupWindow gradePopupWindow;
    private ListPopupWindow classPopupWindow;

    /**
     * Stays null until LoadGradeTask succeeds; menu position p above zero maps to grades.get(p -
     * 1) because position 0 is the fixed "所有年级" entry.
     */
    private List<SchoolGradeResult.SchoolGrade> grades;
    /**
     * Cache of classes keyed by grade id; LoadClassTask stores only non-empty lists here, so an
     * empty or failed lookup is retried on the next click.
     */
    private Map<Integer, List<ClassResult.Classroom>> classesMap = new HashMap<>();
    /**
     * Zero means "all grades"; any other value is a grade id parsed from the grade's value string.
     */
    private int currentGradeID;
    /**
     * Zero means no class chosen yet; it is reset to zero whenever the grade selection is applied.
     */
    private int currentClassID;
    private SimpleDraweeView headView;
    /**
     * Read from preferences in onCreate, defaulting to the normal-teacher role, and reread in
     * onResume.
     */
    private int role;
    /**
     * Holds the most recently started class load so the progress dialog's cancel button can stop
     * it.
     */
    private LoadClassTask loadClassTask;

    /**
     * Shared progress dialog, replaced by each new LoadClassTask and dismissed in its
     * onPostExecute.
     */
    private SweetAlertDialog pDialog;
    private LinearLayout normalTeacherLayout;
    private LinearLayout doorTeacherLayout;
    private View simpleloading;

    private Button logoutBtn;


    /**
     * Delivered on the main thread, so the view can be touched directly; only the avatar-update
     * event is handled, and the URL is reread from preferences rather than carried in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String  event) {
        if(Const.EVENT_UPDATE_AVATAR.equals(event)){
            if(headView != null){
                headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));

            }
        }

    }

    /**
     * Unregisters the subscription made in onCreate so events stop reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist; onMessageEvent checks headView for null because an
        // event could arrive before it is bound.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_leave_index);

        // Push is initialised with the application context so the SDK does not hold this activity.
        PushManager.getInstance().initialize(this.getApplicationContext(),null);
        PushManager.getInstance().getClientid(this);

        //注销按钮
        logoutBtn = (Button) findViewById(R.id.btn_logout);
        // Logging out turns push off first, then hands over to the login page.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushManager.getInstance().turnOffPush(LeaveIndexActivity.this);
                ValidUtil.visitorToLoginPage(LeaveIndexActivity.this, false);
            }
        });

        toNoticeBtn = (ImageButton) findViewById(R.id.img_btn_to_notice);
        toNoticeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                // With an empty pair list the scene transition carries no shared elements.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(LeaveIndexActivity.this, pairs.toArray(new Pair[pairs.size()]));
                Intent intent = new Intent(LeaveIndexActivity.this, NoticeListActivity.class);
                startActivity(intent, activityOptions.toBundle());

            }
        });
        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        TextView teacherName = (TextView) findViewById(R.id.txt_teacher_name);
        String url = preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, "");
        headView.setImageURI(url);

        // A corner radius of 1000 plus setRoundAsCircle gives a circular avatar with a thin
        // translucent border.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000);
        roundingParams.setBorder(Color.parseColor("#10000000"), 1.0f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);

        // The stored user name is shown with a teacher suffix; an unset name leaves only the
        // suffix.
        teacherName.setText(preferenceUtil.getSettingParam(Const.PK_USERNAME, "") + "老师");

        findViewById(R.id.ll_userinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(LeaveIndexActivity.this, pairs.toArray(new Pair[pairs.size()]));
                Intent intent = new Intent(LeaveIndexActivity.this, SettingActivity.class);
                startActivity(intent, activityOptions.toBundle());
            }
        });

        normalTeacherLayout = (LinearLayout) findViewById(R.id.ll_normal_teacher);
        doorTeacherLayout = (LinearLayout) findViewById(R.id.ll_door_teacher);

        simpleloading = findViewById(R.id.simple_loading_view);

        noticeCountText = (TextView) findViewById(R.id.txt_count_tag);
        noticeCountText.setVisibility(View.GONE);

        calenderImageView = (ImageView) findViewById(R.id.img_calender);

        gradeDropdownView = findViewById(R.id.ll_grade);
        classDropdownView = findViewById(R.id.ll_class);

        gradeTextView = (TextView) findViewById(R.id.txt_grade);
        classTextView = (TextView) findViewById(R.id.txt_class);

        searchBtn = (Button) findViewById(R.id.btn_search);
        edit_search = (EditText) findViewById(R.id.edit_search);

        // Any editor action, such as pressing search on the keyboard, opens the search list;
        // returning false leaves the event unconsumed so default handling still runs.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                showSearchList();
                return false;
            }
        });


        // Needs calenderImageView, so it runs only after that view is found.
        showCalenderImage();

        // Reads role at click time, so assigning role below this listener still takes effect.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (role == Const.ROLE_OF_TEACHER_NORMAL || role == Const.ROLE_OF_TEACHER_LEADER) {
                    // A chosen grade without a chosen class is rejected; no grade at all is
                    // allowed and means every class.
                    if (currentGradeID != 0 && currentClassID == 0) {
                        UIUtil.showTopToast(LeaveIndexActivity.this, "请选择班级", Toast.LENGTH_SHORT);
                    } else {
                        List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(LeaveIndexActivity.this, pairs.toArray(new Pair[pairs.size()]));
                        Intent intent = new Intent(LeaveIndexActivity.this, LeaveListActivity.class);
                        // The "all classes" query sends no classid extra; otherwise the title
                        // joins the two picker labels and the class id is passed.
                        if (currentGradeID == 0) {
                            intent.putExtra("title", "所有班级");
                        } else {
                            intent.putExtra("title", gradeTextView.getText().toString() + classTextView.getText().toString());
                            intent.putExtra("classid", currentClassID);
                        }
                        startActivity(intent, activityOptions.toBundle());
                    }

                } else {
                    showSearchList();
                }
            }
        });
        // Picker roles see a loading view while grades load; LoadGradeTask's onPostExecute reveals
        // the normal layout and hides the loader.
        role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_TEACHER_NORMAL);
        if (role == Const.ROLE_OF_TEACHER_NORMAL || role == Const.ROLE_OF_TEACHER_LEADER) {
            findViewById(R.id.fl_to_notice).setVisibility(View.GONE);
            simpleloading.setVisibility(View.VISIBLE);
            doorTeacherLayout.setVisibility(View.INVISIBLE);
            normalTeacherLayout.setVisibility(View.INVISIBLE);
            LoadGradeTask task = new LoadGradeTask(this);
            task.executeOnExecutor(MethodUtil.getMyExecutor());
            gradeDropdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The list is rebuilt on every click, so it always reflects the current grades
                    // field.
                    List<String> gradeNames = new ArrayList<>();
                    gradeNames.add("所有年级");
                    // 年级加载失败时只显示"所有年级"
                    if (grades != null) {
                        for (SchoolGradeResult.SchoolGrade grade : grades) {
                            gradeNames.add(grade.getText());
                        }
                    }
                    gradePopupWindow = new ListPopupWindow(LeaveIndexActivity.this);
                    gradePopupWindow.setAnchorView(v);
                    gradePopupWindow.setDropDownGravity(Gravity.RIGHT);
                    gradePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    // The popup is sized to the width of the dropdown it hangs from.
                    gradePopupWindow.setWidth(gradeDropdownView.getWidth());
                    gradePopupWindow.setAdapter(new ArrayAdapter(LeaveIndexActivity.this, R.layout.item_dropdown, R.id.txt_item_title, gradeNames.toArray()));
                    gradePopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            gradePopupWindow.dismiss();
                            int targetGradeID;
                            String targetGradeName;
                            // Example: with grades [A, B], position 2 selects grades.get(1), B,
                            // and its value is parsed to an int id.
                            if (position == 0) {
                                targetGradeID = 0;
                                targetGradeName = "所有年级";
                            } else {
                                targetGradeID = Integer.parseInt(grades.get(position - 1).getValue());
                                targetGradeName = grades.get(position - 1).getText();
                            }
                            // Choosing a different grade, or "all grades" again, clears the class
                            // choice; reselecting the same real grade keeps the chosen class.
                            if (currentGradeID != targetGradeID || targetGradeID == 0) {
                                currentGradeID = targetGradeID;
                                gradeTextView.setText(targetGradeName);
                                currentClassID = 0;
                                classTextView.setText("所有班级");
                            }
                        }
                    });
                    gradePopupWindow.show();
                }
            });

            classDropdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Classes are per grade, so no class list can be shown until a real grade is
                    // picked.
                    if (currentGradeID == 0) {
                        UIUtil.showTopToast(LeaveIndexActivity.this, "请先选择年级", Toast.LENGTH_SHORT);
                    } else {
                        List<ClassResult.Classroom> list = classesMap.get(currentGradeID);
                        // A cached non-empty list opens at once; otherwise a LoadClassTask fetches
                        // it and opens the menu itself on success.
                        if (list != null && list.size() > 0) {
                            showClassMenu(currentGradeID);
                        } else {
                            loadClassTask = new LoadClassTask(LeaveIndexActivity.this, currentGradeID);
                            loadClassTask.executeOnExecutor(MethodUtil.getMyExecutor());
                        }
                    }
                }
            });

        } else {
            findViewById(R.id.fl_to_notice).setVisibility(View.VISIBLE);
            doorTeacherLayout.setVisibility(View.VISIBLE);
            normalTeacherLayout.setVisibility(View.INVISIBLE);
            LoadUnreadNoticeTask task = new LoadUnreadNoticeTask(this);
            task.executeOnExecutor(MethodUtil.getMyExecutor());
        }

        // Runs for every role and updates cached profile values and the avatar once it returns.
        QueryUserinfoTask task = new QueryUserinfoTask(this);
        task.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    protected void onResume() {
        // The notice list sets this static flag; it is cleared here so the count reloads once per
        // change, and only for the door role.
        if (NoticeListActivity.noticeListChanged) {
            NoticeListActivity.noticeListChanged = false;
            role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_TEACHER_NORMAL);
            if (role == Const.ROLE_OF_TEACHER_DOOR) {
                LoadUnreadNoticeTask task = new LoadUnreadNoticeTask(LeaveIndexActivity.this);
                task.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        }
        super.onResume();
    }

    /**
     * Opens the leave list in search mode with the current edit text, which may be empty.
     */
    private void showSearchList() {
        List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(LeaveIndexActivity.this, pairs.toArray(new Pair[pairs.size()]));
        Intent intent = new Intent(LeaveIndexActivity.this, LeaveListActivity.class);
        intent.putExtra("title", "搜索");
        intent.putExtra("searchtext", edit_search.getText().toString());
        startActivity(intent, activityOptions.toBundle());
    }

    private void showCalenderImage() {
        // The "dd" pattern always yields two digits, so a day such as the 5th resolves the
        // resource name c_05.
        String date = new SimpleDateFormat("dd").format(new Date());


        // 按当天日期加载对应的日历图片 c_01 ~ c_31
        Context ctx = calenderImageView.getContext();
        int resId = ctx.getResources().getIdentifier("c_" + date, "mipmap", ctx.getPackageName());
        calenderImageView.setImageResource(resId);

        // Example: "MM" gives "03" in March; parseInt turns it into 3 so the label reads "3月"
        // without a leading zero.
        String month = new SimpleDateFormat("MM").format(new Date());
        ((TextView) findViewById(R.id.txt_month)).setText(Integer.parseInt(month) + "月");
    }

    /**
     * Builds the class menu from the cached list for the grade; with no cached entries nothing is
     * shown.
     */
    private void showClassMenu(int gradeID) {
        final List<ClassResult.Classroom> classrooms = classesMap.get(gradeID);
        if (classrooms != null && classrooms.size() > 0) {
            List<String> classNames = new ArrayList<>();
            for (ClassResult.Classroom classroom : classrooms) {
                classNames.add(classroom.getClassname());
            }
            classPopupWindow = new ListPopupWindow(LeaveIndexActivity.this);
            // Anchored to the class dropdown view rather than a passed-in view, because it is also
            // opened from LoadClassTask after a network load.
            classPopupWindow.setAnchorView(classDropdownView);
            classPopupWindow.setDropDownGravity(Gravity.RIGHT);
            classPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            classPopupWindow.setWidth(classDropdownView.getWidth());

            classPopupWindow.setAdapter(new ArrayAdapter(LeaveIndexActivity.this, R.layout.item_dropdown, R.id.txt_item_title, classNames.toArray()));
            classPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    classPopupWindow.dismiss();
                    // The position indexes the same list the names came from, so the id and label
                    // always match.
                    currentClassID = classrooms.get(position).getId();
                    classTextView.setText(classrooms.get(position).getClassname());
                }
            });
            classPopupWindow.show();
        }
    }

    /**
     * Back first closes an open picker popup, checking grade before class, and consumes the key;
     * only with none showing does normal back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(gradePopupWindow != null && gradePopupWindow.isShowing()){
                gradePopupWindow.dismiss();
                return true;
            }else if(classPopupWindow != null && classPopupWindow.isShowing()){
                classPopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches every grade for the token and stores them in grades; on failure grades is left
     * unchanged and errorMsg is never shown.
     */
    private class LoadGradeTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;

        public LoadGradeTask(Context context) {
            super(context);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit client is built for every request with the shared base URL, HTTPS
                // client and Gson converter.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api apiService = retrofit.create(Api.class);
                SchoolGradeResult result = apiService.queryAllGrade(preferenceUtil.getToken()).execute().body();
                // An empty body gets a resource message; a server-reported failure uses the
                // server's message and falls through to the final return of false.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    grades = result.getData();
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                // Any exception, including network failure, becomes a message from
                // ValidUtil.exceptionStr and a false result.
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        /**
         * The layout is revealed whether or not the load succeeded, so the grade picker still
         * works with only its "all grades" entry.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            normalTeacherLayout.setVisibility(View.VISIBLE);
            simpleloading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the classes of one grade; the progress dialog is built in the constructor, which runs
     * on the caller's thread before the task starts.
     */
    private class LoadClassTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private int gradeid;

        public LoadClassTask(Context context, int gradeid) {
            super(context);
            this.gradeid = gradeid;
            pDialog = new SweetAlertDialog(LeaveIndexActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("加载中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Cancels through the loadClassTask field, which points to the latest task; a
                    // cancelled AsyncTask does not reach onPostExecute, so the menu is not opened.
                    if(loadClassTask != null)loadClassTask.cancel(true);
                    sDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api apiService = retrofit.create(Api.class);
                // The grade id is sent as a string.
                ClassResult result = apiService.queryAllClass(preferenceUtil.getToken(), gradeid + "").execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    // A successful reply with no classes counts as failure, so nothing is cached
                    // and the user sees a "no classes found" toast.
                    if (result.getData() != null && result.getData().size() > 0) {
                        classesMap.put(gradeid, result.getData());
                        return true;
                    } else {
                        errorMsg = "没有查询到班级信息";
                    }
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        /**
         * Dismisses the dialog, then either opens the menu for the grade this task loaded or shows
         * the collected error.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(pDialog != null)pDialog.dismiss();
            if (success) {
                showClassMenu(gradeid);
            } else {
                UIUtil.showTopToast(LeaveIndexActivity.this, errorMsg, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Queries the current user's profile and writes the avatar path and class or position text to
     * preferences.
     */
    private class QueryUserinfoTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private LoginResult.UserInfo userInfo;

        public QueryUserinfoTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api apiService = retrofit.create(Api.class);
                LoginResult result = apiService.queryUserinfo(preferenceUtil.getToken()).execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    userInfo = result.getData();
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                // The stored avatar is the root path joined with the server's relative image path.
                preferenceUtil.setSettingParam(Const.PK_USER_HEADIMAGE, Const.ROOT_PATH +userInfo.getHeaderimg());
                // Reread here with a student default, unlike the teacher default used in onCreate.
                int role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT);
                if(role == Const.ROLE_OF_STUDENT){
                    // A student's class label is the first classroom's grade followed by its
                    // converted class name; no classrooms stores an empty string.
                    if(userInfo.getClassrooms() != null && userInfo.getClassrooms().size() > 0){
                        String classname = userInfo.getClassrooms().get(0).getGrade() + MethodUtil.convertClassname(userInfo.getClassrooms().get(0).getClassname());
                        preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, classname);
                    }else{
                        preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");
                    }
                }else{
                    // Non-students get the student class cleared and a position string instead.
                    preferenceUtil.setSettingParam(Const.PK_STUDENT_CLASSNAME, "");

                    if(userInfo.getClassrooms() != null){
                        String position = "";
                        // Each classroom contributes grade, class name and "班主任", comma-separated;
                        // for example G1/C1 and G2/C2 give "G1C1班主任,G2C2班主任", with no trailing
                        // comma.
                        for(int i=0; i<userInfo.getClassrooms().size(); i++){
                            LoginResult.MClass myclass = userInfo.getClassrooms().get(i);
                            position += myclass.getGrade() + myclass.getClassname() + "班主任";
                            if(i < userInfo.getClassrooms().size() - 1){
                                position += ",";
                            }
                        }
                        preferenceUtil.setSettingParam(Const.PK_USER_POSITION, position);
                    }else{
                        preferenceUtil.setSettingParam(Const.PK_USER_POSITION, "");
                    }

                }
                // Reloads the avatar from the value just stored so the header shows the new image.
                headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));
            }
        }
    }

    /**
     * Fetches the unread notice count for the badge.
     */
    private class LoadUnreadNoticeTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        /**
         * Starts at zero and is only set on success, so any failure hides the badge.
         */
        private int count;

        public LoadUnreadNoticeTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api apiService = retrofit.create(Api.class);
                UnreadNoticeCountResult result = apiService.queryUnreadNoticeCount(preferenceUtil.getToken()).execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    count = result.getData();
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The badge appears only for a positive count and is hidden for zero, including after
            // a failed request.
            if (count > 0) {
                noticeCountText.setVisibility(View.VISIBLE);
                noticeCountText.setText(count + "");
            } else {
                noticeCountText.setVisibility(View.GONE);
            }
        }
    }
}
