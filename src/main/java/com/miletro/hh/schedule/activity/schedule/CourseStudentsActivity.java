/*
 * Shows the paged list of students chosen for one course, loaded from the server through a
 * Retrofit API. onCreate reads the course id, wires the adapter and pull-to-refresh, and starts
 * the first load 600 ms later. A pull resets to page 1 and a footer tap asks for the next page.
 * Both go through the isloading flag, which the background task clears when it finishes. The task
 * runs the blocking call off the main thread, then replaces or appends the rows and shows the
 * footer only after a full page.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.CourseStudentsListRVAdapter;
import com.miletro.hh.schedule.entity.result.CourseStudentsResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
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

/**
 * 已选学生
 */
public class CourseStudentsActivity extends BaseAuthActivity implements OnFooterViewClickListener {

    /**
     * 课程ID
     */
    private int courseid;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CourseStudentsListRVAdapter rvAdapter;
    /**
     * 是否正在加载
     */
    private boolean isloading;
    /**
     * The 1-based number of the last page asked for: raised before a footer request and lowered
     * again if that later page fails.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_course_students);
        setTitleText("已选学生");

        // Falls back to 0 when the extra is absent, and that value is sent as is to the query and
        // to the detail page.
        courseid = getIntent().getIntExtra("courseid", 0);
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);

        rvAdapter = new CourseStudentsListRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });

        // The spinner shows at once, while the first request waits for the delayed post below.
        swipeRefreshLayout.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);

    }

    public void toPageCourseDetail(View view){
        Intent intent = new Intent(this, CourseDetailActivity.class);
        // The detail page gets the same course id, under the key "id".
        intent.putExtra("id", courseid);
        startActivityAnim(intent);
    }


    private void onRefreshList(){
        // A refresh that arrives while any load runs is dropped, not queued, so only one task ever
        // writes to the adapter at a time.
        if (isloading) {
            return;
        }

        isloading = true;
        // Page 1 tells onPostExecute to replace the list instead of appending to it.
        currentPage = 1;
        new LoadDataListTask(currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }




    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        if (isloading) {
            return;
        }
        isloading = true;
        // After a full first page a tap asks for page 2; if that fails, currentPage goes back to
        // 1, so the next tap asks for 2 again.
        currentPage++;
        new LoadDataListTask(currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        /**
         * Fixed when the task is made, so onPostExecute chooses replace or append by the page this
         * task asked for.
         */
        private int pageindex;

        private String errorMsg;
        /**
         * 返回的学生列表
         */
        private List<CourseStudentsResult.StudentInfo> items;

        public LoadDataListTask(int pageindex){
            this.pageindex = pageindex;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retro = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retro.create(Api.class);
                // 调用查询网络接口
                Call<CourseStudentsResult> call = api.queryCourseStudents(preferenceUtil.getToken(), Const.PAGE_SIZE, pageindex, courseid);
                // A synchronous call, which is allowed only because doInBackground runs off the
                // main thread; a non-2xx response gives a null body and ends in the null check
                // below.
                Response<CourseStudentsResult> response = call.execute();
                CourseStudentsResult result = response.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    // Null data becomes an empty list, so onPostExecute can call addAll and size
                    // without null checks.
                    items = result.getData()==null?new ArrayList<CourseStudentsResult.StudentInfo>():result.getData();
                } else {
                    errorMsg = result.getMessage();
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, network ones included, ends as a false result carrying a readable
                // message.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Cleared on success and on failure alike; otherwise every later refresh and footer
            // tap would be ignored.
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();

            if (aBoolean) {
                if (pageindex > 1) {
                    rvAdapter.getItems().addAll(items);
                } else {
                    rvAdapter.setItems(items);
                }
                // A page of exactly PAGE_SIZE rows keeps the footer. So when the list length is a
                // multiple of PAGE_SIZE, one more tap loads an empty page, and that hides the
                // footer.
                if (items.size() == Const.PAGE_SIZE) {
                    //显示加载按钮
                    rvAdapter.setUseFooter(true);
                } else {
                    rvAdapter.setUseFooter(false);
                }
                rvAdapter.notifyDataSetChanged();
            } else {
                // A failed later page is asked for again at the next footer tap.
                if (pageindex > 1) {
                    currentPage--;
                }
                toast(errorMsg);
            }
        }
    }
}
