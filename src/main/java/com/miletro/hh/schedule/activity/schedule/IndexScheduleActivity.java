package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.activity.leave.LeaveIndexActivity;
import com.miletro.hh.schedule.activity.leave.NoticeListActivity;
import com.miletro.hh.schedule.activity.setting.SettingActivity;
import com.miletro.hh.schedule.adapter.IndexScheduleRVAdapter;
import com.miletro.hh.schedule.entity.ScheduleItem;
import com.miletro.hh.schedule.entity.ScheduleTableItem;
import com.miletro.hh.schedule.entity.result.ClassoverTimeResult;
import com.miletro.hh.schedule.entity.result.ScheduleResult;
import com.miletro.hh.schedule.entity.result.UnreadMsgCountResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.miletro.hh.schedule.widgets.ChoiceCourseTypeDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 首页课程表
 */
public class IndexScheduleActivity extends BaseAuthActivity {

    private RecyclerView recyclerView;
    private IndexScheduleRVAdapter rvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleDraweeView headView;
    private TextView noticeCountText;
    private boolean isloading;
    private int role;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (Const.EVENT_APPLY_COURSE_SUCCESS.equals(event)) {
            onRefreshList();
        } else if (Const.EVENT_UPDATE_AVATAR.equals(event)) {
            headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_index_schedule);
        role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT);
        // 登录页会关闭推送，回到首页时按设置里的开关重新打开
        if (!preferenceUtil.getSettingParam(Const.PK_NOTICE_IS_OFF, false)) {
            PushManager.getInstance().turnOnPush(this);
        }

        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        headView.setImageURI(preferenceUtil.getSettingParam(Const.PK_USER_HEADIMAGE, ""));
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setBorder(Color.parseColor("#10000000"), 1f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        ((TextView) findViewById(R.id.txt_username)).setText(preferenceUtil.getSettingParam(Const.PK_USERNAME, ""));
        findViewById(R.id.ll_userinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAnim(new Intent(IndexScheduleActivity.this, SettingActivity.class));
            }
        });

        findViewById(R.id.txt_choice_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChoiceCourseTypeDialog(IndexScheduleActivity.this, new ChoiceCourseTypeDialog.ChoiceCourseTypeDialogListener() {
                    @Override
                    public void choosedType(String text, int type) {
                        Intent intent = new Intent(IndexScheduleActivity.this, ChoiceCourseListActivity.class);
                        intent.putExtra("type", type);
                        startActivityAnim(intent);
                    }
                }).show();
            }
        });
        findViewById(R.id.txt_course_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (role == Const.ROLE_OF_STUDENT) {
                    startActivityAnim(new Intent(IndexScheduleActivity.this, StudentCourseResultActivity.class));
                } else {
                    Intent intent = new Intent(IndexScheduleActivity.this, ClassroomListActivity.class);
                    intent.putExtra("hasMyCourse", true);
                    startActivityAnim(intent);
                }
            }
        });
        View leaveView = findViewById(R.id.txt_leave);
        leaveView.setVisibility(role == Const.ROLE_OF_STUDENT ? View.GONE : View.VISIBLE);
        leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAnim(new Intent(IndexScheduleActivity.this, LeaveIndexActivity.class));
            }
        });
        findViewById(R.id.fl_to_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAnim(new Intent(IndexScheduleActivity.this, NoticeListActivity.class));
            }
        });
        noticeCountText = (TextView) findViewById(R.id.txt_count_tag);
        noticeCountText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        rvAdapter = new IndexScheduleRVAdapter(this);
        rvAdapter.setRole(role);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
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

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到首页都刷新未读消息数
        new LoadUnreadMsgTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private void onRefreshList() {
        if (isloading) {
            return;
        }
        isloading = true;
        swipeRefreshLayout.setRefreshing(true);
        new LoadScheduleTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private Api createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Const.BASE_URL)
                .client(NetUtils.verifyHttpsClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(Api.class);
    }

    /**
     * 加载课程表，学生另加一行每天的放学时间
     */
    class LoadScheduleTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private List<ScheduleTableItem> items = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Api api = createApi();
                ScheduleResult result;
                if (role == Const.ROLE_OF_STUDENT) {
                    result = api.queryStudentSchedule(preferenceUtil.getToken()).execute().body();
                } else {
                    result = api.queryTeacherSchedule(preferenceUtil.getToken()).execute().body();
                }
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (!result.isSuccess()) {
                    errorMsg = result.getMessage();
                    return false;
                }
                List<List<ScheduleItem>> sections = result.getData() == null ? new ArrayList<List<ScheduleItem>>() : result.getData();
                for (int i = 0; i < sections.size(); i++) {
                    items.add(new ScheduleTableItem(IndexScheduleRVAdapter.TYPE_NORMAL, sections.get(i),
                            android.R.color.white, String.valueOf(i + 1)));
                }

                if (role == Const.ROLE_OF_STUDENT) {
                    ClassoverTimeResult overTimeResult = api.queryStudentClassoverTime(preferenceUtil.getToken()).execute().body();
                    if (overTimeResult == null) {
                        errorMsg = getString(R.string.errmsg_result_null);
                        return false;
                    } else if (!overTimeResult.isSuccess()) {
                        errorMsg = overTimeResult.getMessage();
                        return false;
                    }
                    List<ScheduleItem> leaveTimes = new ArrayList<>();
                    if (overTimeResult.getData() != null) {
                        for (ClassoverTimeResult.OverTimeItem overTimeItem : overTimeResult.getData()) {
                            ScheduleItem item = new ScheduleItem();
                            item.setCourcename(overTimeItem.getFactleavetime());
                            leaveTimes.add(item);
                        }
                    }
                    items.add(new ScheduleTableItem(IndexScheduleRVAdapter.TYPE_CLASS_OVER_TIME, leaveTimes,
                            android.R.color.darker_gray, "放学"));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (success) {
                rvAdapter.setItems(items);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }

    /**
     * 查询未读消息数
     */
    class LoadUnreadMsgTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private int count;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                UnreadMsgCountResult result = createApi().queryUnreadMsgCount(preferenceUtil.getToken()).execute().body();
                if (result != null && result.isSuccess()) {
                    count = result.getData();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (count > 0) {
                noticeCountText.setVisibility(View.VISIBLE);
                noticeCountText.setText(count + "");
            } else {
                noticeCountText.setVisibility(View.GONE);
            }
        }
    }
}
