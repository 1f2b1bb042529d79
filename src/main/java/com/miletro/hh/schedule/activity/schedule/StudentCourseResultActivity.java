/*
 * Shows the elective courses the signed-in user has chosen in a pull-to-refresh list, and opens a
 * course's detail page when an item is tapped. onCreate sets up the list and the refresh listener,
 * shows the spinner and starts a first load after 600 ms. Every load goes through onRefreshList,
 * which runs LoadDataListTask on a background executor. The task fetches the list over the
 * network, and its onPostExecute, on the main thread, passes the list to the adapter or shows an
 * error toast. The isloading flag keeps at most one load running at a time.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.StudentCourseListRVAdapter;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StudentCourseResultActivity extends BaseAuthActivity implements StudentCourseListRVAdapter.RVItemEventListener {

    private RecyclerView recyclerView;
    private StudentCourseListRVAdapter rvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onRefreshList and cleared in onPostExecute, both on the main thread, so no lock is
     * needed.
     */
    private boolean isloading;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_student_course_result);
        setTitleText("我的选修课");
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);

        rvAdapter = new StudentCourseListRVAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });

        // setRefreshing does not call the refresh listener, so the first load is started
        // separately by the delayed Handler post.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    private void onRefreshList() {
        // Refreshes requested while a load runs are ignored rather than queued.
        if(isloading) {
            return;
        }
        isloading = true;

        new LoadDataListTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    public void itemClicked(int courseId) {
        Intent i = new Intent(this, CourseDetailActivity.class);
        // The course id travels under the key "id".
        i.putExtra("id", courseId);
        startActivityAnim(i);
    }

    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private List<MyCourseResult.MyCourseItem> items;

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean flag;
            try {
                //远程调用服务
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                //创建访问API的请求
                Api userAction = retrofit.create(Api.class);

                // The reply list is used as it is, with no filtering; a non-successful HTTP status
                // makes body() null, which takes the null-result branch.
                MyCourseResult result = userAction.queryMyChoosedCourseList(preferenceUtil.getToken(), 0).execute().body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    flag = false;
                } else if (result.isSuccess()) {
                    //处理结果
                    items = result.getData() == null ? new ArrayList<MyCourseResult.MyCourseItem>() : result.getData();
                    flag = true;
                } else {
                    errorMsg = result.getMessage();
                    flag = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from the network call or the JSON conversion end here, and their text
                // is shown as a toast.
                errorMsg = ValidUtil.exceptionStr(e.toString());
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            // The flag and the spinner are cleared on both outcomes, so a failed load does not
            // block later refreshes.
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            //数据设置到界面
            if (flag) {
                //刷新列表
                rvAdapter.setItems(items);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }


}
