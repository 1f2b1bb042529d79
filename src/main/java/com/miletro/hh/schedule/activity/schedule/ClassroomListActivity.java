/*
 * Shows the classrooms returned by the server in a pull-to-refresh list and opens a per-class
 * result screen when one is tapped. onCreate wires the RecyclerView and swipe layout, shows the
 * spinner and posts the first load 600 ms later. onRefreshList uses isloading so only one
 * LoadDataListTask runs at a time. That task fetches classrooms with the stored token, builds each
 * item's display name off the main thread, then either hands the list to the adapter or toasts the
 * error. itemClicked forwards the chosen class along with the whole current list, serialized as
 * JSON.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.ClassroomListRVAdapter;
import com.miletro.hh.schedule.entity.result.MyClassroomResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClassroomListActivity extends BaseAuthActivity implements ClassroomListRVAdapter.RVItemEventListener {

    private RecyclerView recyclerView;
    private ClassroomListRVAdapter rvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set just before a load starts and cleared in onPostExecute on both success and failure, so a
     * pull during the delayed first load, or a second pull, is dropped rather than starting a
     * parallel request.
     */
    private boolean isloading;
    /**
     * Read from the intent with a default of false; it decides whether the button is shown and is
     * passed on unchanged to the next screen.
     */
    private boolean hasMyCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_list);
        setTitleText("选择班级");
        hasMyCourse = getIntent().getBooleanExtra("hasMyCourse", false);
        Button button = findViewById(R.id.btn_my_course);
        if (hasMyCourse) button.setVisibility(View.VISIBLE);
        else button.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_main);
        swipeRefreshLayout = findViewById(R.id.srl_main);
        rvAdapter = new ClassroomListRVAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        // The spinner is turned on at once so the screen looks busy during the 600 ms before the
        // first load is posted.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    /**
     * Its single View parameter matches the signature Android uses for click handlers named in a
     * layout.
     */
    public void toPageMyCourse(View view) {
        startActivityAnim(new Intent(this, MyCourseListActivity.class));
    }

    @Override
    public void itemClicked(int cid, String className) {
        Intent intent = new Intent(this, ClassChoiceCourseResultActivity.class);
        intent.putExtra("hasMyCourse", hasMyCourse);
        intent.putExtra("classid", cid);
        intent.putExtra("classname", className);
        // Every item the adapter currently holds is serialized, not just the tapped one, so the
        // next screen receives the full list along with the selected id and name.
        intent.putExtra("classdatas", new Gson().toJson(rvAdapter.getItems()));
        startActivityAnim(intent);
    }

    private void onRefreshList() {
        if (isloading) return;
        isloading = true;
        new LoadDataListTask().executeOnExecutor(MethodUtil.getMyExecutor());
    }

    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private List<MyClassroomResult.ClassroomItem> data;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api api = retrofit.create(Api.class);
                // execute() blocks, which is acceptable here because doInBackground runs off the
                // main thread; Retrofit's body() is null for non-2xx responses, which the next
                // check turns into the generic error.
                MyClassroomResult myClassroomResult = api.queryMyClassrooms(preferenceUtil.getToken(), 0).execute().body();
                if (myClassroomResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (!myClassroomResult.isSuccess()) {
                    errorMsg = myClassroomResult.getMessage();
                    return false;
                }
                // A null data field becomes an empty list, so the loop is skipped and a successful
                // empty response clears the list instead of failing.
                data = myClassroomResult.getData() == null ? new ArrayList<MyClassroomResult.ClassroomItem>() : myClassroomResult.getData();
                for (MyClassroomResult.ClassroomItem item : data) {
                    // The display name is the grade text followed directly by the converted class
                    // name, with no separator between them.
                    item.setDisplayName(item.getSchoolgradetxt() + MethodUtil.convertClassname(item.getClassname()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (success) {
                rvAdapter.setItems(data);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }
}
