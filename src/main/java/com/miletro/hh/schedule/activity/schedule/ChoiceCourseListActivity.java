/*
 * Shows the list of courses open for online selection, loads it in the background and splits it
 * into two groups of cards. In onCreate the role preference sets teacher or student mode, and a
 * first refresh is posted 600 ms later; later refreshes come from the swipe gesture and from a
 * string event posted on EventBus. Each refresh runs LoadDataListTask. For students the task first
 * fetches their own chosen courses into the adapter. It then fetches the course list for the type
 * passed in the intent, filters it for teachers and builds the display list. The isloading flag is
 * shared between the refresh entry points and the task's onPostExecute, so at most one load runs,
 * and a refresh asked for during a load is dropped.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.ChoiceCourseListRVAdapter;
import com.miletro.hh.schedule.entity.result.ChoiceCourseListResult;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChoiceCourseListActivity extends BaseAuthActivity implements ChoiceCourseListRVAdapter.RVItemEventListener {
    private RecyclerView recyclerView;
    private ChoiceCourseListRVAdapter rvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Course type sent with the list query; it comes from the intent extra "type" and is 1 when
     * that extra is absent.
     */
    private int courseType;
    /**
     * Set in onRefreshList and cleared in onPostExecute; both run on the UI thread, so no other
     * lock guards it.
     */
    private boolean isloading;
    /**
     * True for every role except the student role; it hides the student-result button and turns on
     * the teacher filter in the loader.
     */
    private boolean isTeacheer;

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the register in onCreate, so events posted after
        // destruction no longer reach this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the isloading check in onRefreshList runs on the UI thread;
     * any string other than the apply-success constant is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (Const.EVENT_APPLY_COURSE_SUCCESS.equals(msg)) {
            onRefreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_choice_course_list);
        setTitleText("在线选课");
        courseType = getIntent().getIntExtra("type", 1);
        ImageButton toMyResultIB= (ImageButton) findViewById(R.id.ib_to_my_result);
        // The result button starts hidden and is shown again below only for the student role.
        toMyResultIB.setVisibility(View.GONE);
        // role 4 is a student
        int role= preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT);
        if (role == Const.ROLE_OF_STUDENT) {
            toMyResultIB.setVisibility(View.VISIBLE);
            isTeacheer = false;
        } else {
            isTeacheer = true;
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        rvAdapter = new ChoiceCourseListRVAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        // The spinner shows at once, while the first load starts 600 ms later through a Handler
        // created on the main thread.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    public void toPageMyResult(View view) {
        startActivityAnim(new Intent(this, StudentCourseResultActivity.class));
    }

    /**
     * Called by the adapter for a tapped course; the fromXK flag travels to CourseDetailActivity
     * together with the course id.
     */
    @Override
    public void toPageCourseDetail(int id) {
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("fromXK", true);
        startActivityAnim(intent);
    }

    private void onRefreshList() {
        // A call made during a load is dropped, not queued, so an apply-success event or a swipe
        // that arrives mid-load does not trigger a second fetch.
        if (isloading) {
            return;
        }
        isloading = true;
        new LoadDataListTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * Runs on the background thread and makes a blocking call for the student's chosen courses
     * with 0 as the second argument. A null body, an unsuccessful result or null data each yield
     * an empty list, so this step alone never fails the load; only a thrown exception reaches the
     * caller's catch.
     */
    private List<MyCourseResult.MyCourseItem> queryStudentCourses(Api api) throws Exception {
        List<MyCourseResult.MyCourseItem> myCourseItems;
        Call<MyCourseResult> call = api.queryMyChoosedCourseList(preferenceUtil.getToken(), 0);
        Response<MyCourseResult> response;
        response = call.execute();
        MyCourseResult studentCourseResult = response.body();
        if (studentCourseResult == null) {
            myCourseItems = new ArrayList<>();
        } else {
            if (studentCourseResult.isSuccess()) {
                if (studentCourseResult.getData() == null) {
                    myCourseItems = new ArrayList<>();
                } else {
                    myCourseItems = studentCourseResult.getData();
                }
            } else {
                myCourseItems = new ArrayList<>();
            }
        }
        return myCourseItems;
    }

    /**
     * Returns true when items is ready to show; on false, errorMsg holds the text that
     * onPostExecute toasts.
     */
    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private List<ChoiceCourseListResult.CourseInfoItem> items;

        public LoadDataListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit client and Api proxy are built for every load.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                if (!isTeacheer) {
                    // The student's chosen courses reach the adapter before the course list is
                    // fetched, so they are already in place when onPostExecute sets the items.
                    rvAdapter.setStudentCourses(queryStudentCourses(api));
                }
                Call<ChoiceCourseListResult> call = api.queryCourseList(preferenceUtil.getToken(), courseType, 0, null);
                Response<ChoiceCourseListResult> response = call.execute();
                ChoiceCourseListResult result = response.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else {
                    if (result.isSuccess()) {
                        items = new ArrayList<>();
                        List<ChoiceCourseListResult.CourseInfoItem> tempList;
                        if (result.getData() == null) {
                            tempList = new ArrayList<>();
                        } else {
                            tempList = result.getData();
                        }
                        List<ChoiceCourseListResult.CourseInfoItem> tempList0 = new ArrayList<>();
                        List<ChoiceCourseListResult.CourseInfoItem> tempList1 = new ArrayList<>();
                        for (ChoiceCourseListResult.CourseInfoItem info : tempList) {
                            // Teachers see only courses where both isIsmycource and
                            // isTearchercanchoose are true; students see every course the server
                            // returns.
                            if (isTeacheer&&(!info.isIsmycource() || !info.isTearchercanchoose())) {
                                continue;
                            }
                            // Status 3 puts a course in the second group, shown as TYPE_FINISHED;
                            // any other status goes to the TYPE_NORMAL group. Server order is kept
                            // within each group.
                            if (info.getStatus() == 3) {
                                tempList1.add(info);
                            } else {
                                tempList0.add(info);
                            }
                        }
                        ChoiceCourseListResult.CourseInfoItem item;
                        for (int i = 0; i < tempList0.size(); i++) {
                            item = tempList0.get(i);
                            item.setListType(ChoiceCourseListRVAdapter.TYPE_NORMAL);
                            // Backgrounds join each group into one rounded card: a single item
                            // gets all corners, and with three items index 0 gets top, 1 gets mid
                            // and 2 gets bottom.
                            if (tempList0.size() == 1) {
                                item.setItemBgResource(R.drawable.white_content_corner_bg);
                            } else if (i == 0) {
                                item.setItemBgResource(R.drawable.white_content_corner_bg_top);
                            } else if (i == tempList0.size() - 1) {
                                item.setItemBgResource(R.drawable.white_content_corner_bg_bottom);
                            } else {
                                item.setItemBgResource(R.drawable.white_content_corner_bg_mid);
                            }
                            items.add(item);
                        }
                        // separator entry between the two groups
                        item = new ChoiceCourseListResult().new CourseInfoItem();
                        // The divider is added even when either group is empty, so a successful
                        // load always yields at least this one entry.
                        item.setListType(ChoiceCourseListRVAdapter.TYPE_DIVIDER);
                        items.add(item);
                        for (int i = 0; i < tempList1.size(); i++) {
                            item = tempList1.get(i);
                            item.setListType(ChoiceCourseListRVAdapter.TYPE_FINISHED);
                            // Same corner rule as the first group, using the tinted drawables.
                            if (tempList1.size() == 1) {
                                item.setItemBgResource(R.drawable.tint_content_corner_bg);
                            } else if (i == 0) {
                                item.setItemBgResource(R.drawable.tint_content_corner_bg_top);
                            } else if (i == tempList1.size() - 1) {
                                item.setItemBgResource(R.drawable.tint_content_corner_bg_bottom);
                            } else {
                                item.setItemBgResource(R.drawable.tint_content_corner_bg_mid);
                            }
                            items.add(item);
                        }
                        return true;
                    } else {
                        errorMsg = result.getMessage();
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a network failure in either call, ends the load with
                // false and a message built from the exception text.
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // isloading is cleared and the spinner stopped on both outcomes, so a failed load does
            // not block the next refresh.
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (result) {
                // On success the whole adapter list is replaced; on failure the old items stay and
                // only the message is shown.
                rvAdapter.setItems(items);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }

}
