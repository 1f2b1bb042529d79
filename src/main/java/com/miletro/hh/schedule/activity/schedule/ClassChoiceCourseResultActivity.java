/*
 * Shows, page by page, the students of a class together with the courses each has chosen, filtered
 * by class, course type and a search text. The intent supplies a class id, its name and the user's
 * classes as JSON; an id of 0 makes the background task look up the user's first own class. Filter
 * changes, the swipe gesture, search submit and search close all go through onRefreshList, which
 * loads page 1, while a tap on the list footer loads the next page through onFooterViewClick. The
 * fields isloading, refreshPending and pageIndex are shared by these entry points and by
 * LoadDataListTask's onPostExecute. That method runs at most one pending refresh and either
 * appends the new rows to the adapter items or replaces them.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.ClassChoiceListRVAdapter;
import com.miletro.hh.schedule.entity.StudentItem;
import com.miletro.hh.schedule.entity.result.MyClassroomResult;
import com.miletro.hh.schedule.entity.result.StudentsResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.miletro.hh.schedule.widgets.CourseListDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClassChoiceCourseResultActivity extends BaseAuthActivity implements OnFooterViewClickListener,
        ClassChoiceListRVAdapter.RVItemEventListener, CourseListDialog.CourseListDialogListener {
    private RecyclerView recyclerView;
    private ClassChoiceListRVAdapter rvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private View classNameV, typeV, myCourseV;
    private TextView classNameTV, typeNameTV;
    private ImageView classArrowIV;
    private ListPopupWindow classMenuWindow, typeMenuWindow;
    /**
     * Class sent with each query; 0 until known, and the background task may overwrite it with the
     * id of the user's first own class.
     */
    private int classid;
    private String classname;
    /**
     * Parsed from the classdatas extra and null when that extra is missing or empty; positions in
     * the class menu index into this list.
     */
    private List<MyClassroomResult.ClassroomItem> classroomItems;
    /**
     * Display names built the first time the class menu opens, in the same order as
     * classroomItems.
     */
    private List<String> displayClassrooms;
    /**
     * Course type sent with the query; it starts at 0, which matches both the initial type label
     * and the last entry of the type menu.
     */
    private int selectType;
    private boolean isloading;
    // A refresh asked for while a load runs; it starts once that load ends.
    private boolean refreshPending;
    /**
     * Page of the latest load request, counted from 1; a refresh resets it, a footer tap raises it
     * and a failed later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Read from the hasMyCourse extra; it decides whether the my-course entry is visible.
     */
    private boolean hasMyCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_choice_course_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.bar_top);
        setSupportActionBar(toolbar);
        setTitle("选课结果");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        hasMyCourse = getIntent().getBooleanExtra("hasMyCourse", false);
        classname = getIntent().getStringExtra("classname");
        classid = getIntent().getIntExtra("classid", 0);
        String datastr = getIntent().getStringExtra("classdatas");
        // Both a null and an empty extra leave classroomItems null.
        if (datastr != null && !"".equals(datastr)) {
            Gson gson = new Gson();
            classroomItems = gson.fromJson(datastr, new TypeToken<List<MyClassroomResult.ClassroomItem>>() {
            }.getType());
        }
        classNameV = findViewById(R.id.ll_class);
        classNameTV = (TextView) findViewById(R.id.txt_class_name);
        classArrowIV = (ImageView) findViewById(R.id.iv_class_arrow);
        typeV = findViewById(R.id.ll_type);
        typeNameTV = (TextView) findViewById(R.id.txt_type_name);
        myCourseV = findViewById(R.id.ll_my_course);
        // With no class id the class label is fixed text and no click listener is set, so the
        // class menu cannot be opened.
        if (classid == 0) {
            classNameTV.setText("我的班级");
            classArrowIV.setVisibility(View.GONE);
        } else {
            classNameTV.setText(classname);
            classNameV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClassroomMenuDialog();
                }
            });
        }
        typeNameTV.setText("不限类型");
        typeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenuDialog();
            }
        });
        myCourseV.setVisibility(hasMyCourse ? View.VISIBLE : View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        rvAdapter = new ClassChoiceListRVAdapter(this, this);
        rvAdapter.setOnFooterViewClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        // onRefreshList reads searchView, which is assigned only in onCreateOptionsMenu, so the
        // options menu must exist before this first load runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    @Override
    public void courseClicked(StudentItem studentItem) {
        // The dialog opens only when the student has at least one chosen course; a null or empty
        // list does nothing.
        if (studentItem.getChoosecources() != null && studentItem.getChoosecources().size() > 0) {
            CourseListDialog courseListDialog = new CourseListDialog(this, studentItem.getStudentname(),
                    studentItem.getChoosecources(), this);
            courseListDialog.show();
        }
    }

    /**
     * Called from the course dialog; only the course id is passed, without the fromXK flag that
     * the selection list sends.
     */
    @Override
    public void courseItemClicked(int courseid) {
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("id", courseid);
        startActivityAnim(intent);
    }

    public void toPageMyCourseList(View view) {
        startActivityAnim(new Intent(this, MyCourseListActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_multi_select_activity, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshList();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box also reloads page 1, using whatever query text the view
                // holds at that moment.
                swipeRefreshLayout.setRefreshing(true);
                onRefreshList();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void showTypeMenuDialog() {
        String[] types = new String[]{"快乐30分", "走读班", "不限类型"};
        typeMenuWindow = new ListPopupWindow(this);
        typeMenuWindow.setAnchorView(typeV);
        typeMenuWindow.setDropDownGravity(Gravity.RIGHT);//设置显示位置
        typeMenuWindow.setHeight(ListPopupWindow.WRAP_CONTENT);//设置ListPopupWindow的高
        typeMenuWindow.setWidth(typeV.getWidth());//设置ListPopupWindow的宽
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_dropdown, R.id.txt_item_title, types);
        typeMenuWindow.setAdapter(adapter);
        typeMenuWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                typeMenuWindow.dismiss();
                String name = ((TextView) view.findViewById(R.id.txt_item_title)).getText().toString();
                typeNameTV.setText(name);
                // Menu positions map to type codes as 0→1, 1→2 and 2→0, so the last entry restores
                // the default value 0.
                switch (position) {
                    case 0:
                        selectType = 1;
                        break;
                    case 1:
                        selectType = 2;
                        break;
                    case 2:
                        selectType = 0;
                        break;
                }
                // Any choice, even the type already selected, reloads from page 1.
                swipeRefreshLayout.setRefreshing(true);
                onRefreshList();
            }
        });
        typeMenuWindow.show();//把ListPopupWindow展示出来
    }

    public void showClassroomMenuDialog() {
        // Built only on first use and reused afterwards; position i in the menu corresponds to
        // index i of classroomItems.
        if (displayClassrooms == null) {
            displayClassrooms = new ArrayList<>();
            // 显示班级列表
            for (MyClassroomResult.ClassroomItem classroomItem : classroomItems) {
                displayClassrooms.add(classroomItem.getDisplayName());
            }
        }
        classMenuWindow = new ListPopupWindow(this);
        classMenuWindow.setAnchorView(classNameV);
        classMenuWindow.setDropDownGravity(Gravity.RIGHT);//设置显示位置
        classMenuWindow.setHeight(ListPopupWindow.WRAP_CONTENT);//设置ListPopupWindow的高
        classMenuWindow.setWidth(classNameV.getWidth());//设置ListPopupWindow的宽
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_dropdown, R.id.txt_item_title, displayClassrooms);
        classMenuWindow.setAdapter(adapter);
        classMenuWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                classMenuWindow.dismiss();
                String name = ((TextView) view.findViewById(R.id.txt_item_title)).getText().toString();
                classNameTV.setText(name);
                // The tapped position picks the class id from classroomItems, whose order matches
                // displayClassrooms.
                classid = classroomItems.get(position).getId();
                swipeRefreshLayout.setRefreshing(true);
                onRefreshList();
            }
        });
        classMenuWindow.show();//把ListPopupWindow展示出来
    }

    private void onRefreshList() {
        // A refresh during any load, whether of page 1 or a later page, is remembered and run by
        // onPostExecute; several such calls collapse into a single refresh.
        if (isloading) {
            refreshPending = true;
            return;
        }
        isloading = true;
        // Every refresh restarts from page 1, so its result replaces the adapter list instead of
        // being appended to it.
        pageIndex = 1;
        String searchKey = searchView.getQuery().toString();
        new LoadDataListTask(pageIndex, searchKey).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        // Footer taps during a load are ignored; they are not queued the way refreshes are.
        if (isloading) {
            return;
        }
        isloading = true;
        // Raised before the load starts; onPostExecute lowers it again if this page fails.
        pageIndex++;
        String searchKey = searchView.getQuery().toString();
        new LoadDataListTask(pageIndex, searchKey).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    class LoadDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String searchKey;
        private int page;
        private String errorMsg;
        private List<StudentItem> items;

        public LoadDataListTask(int page, String searchKey) {
            this.page = page;
            // "".endsWith(s) is true only when s is empty, so an empty query is sent as null.
            this.searchKey = "".endsWith(searchKey) ? null : searchKey;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // no class given: fall back to the first of the user's own classes
                if (classid == 0) {
                    Response<MyClassroomResult> myClassroomsResponse = api.queryMyClassrooms(
                            preferenceUtil.getToken(), 0).execute();
                    MyClassroomResult myClassroomsResult = myClassroomsResponse.body();
                    List<MyClassroomResult.ClassroomItem> classroomItems;
                    // A failed class lookup ends the task before the student query is made.
                    if (myClassroomsResult == null) {
                        errorMsg = getString(R.string.errmsg_result_null);
                        return false;
                    } else {
                        if (myClassroomsResult.isSuccess()) {
                            if (myClassroomsResult.getData() == null) {
                                classroomItems = new ArrayList<>();
                            } else {
                                classroomItems = myClassroomsResult.getData();
                            }
                            // When the user has no classes, classid stays 0 and the student query
                            // below still runs with 0; a class id found here stays in classid for
                            // all later loads.
                            if (classroomItems.size() > 0) {
                                classid = classroomItems.get(0).getId();
                            }
                        } else {
                            errorMsg = myClassroomsResult.getMessage();
                            return false;
                        }
                    }
                }
                // The query sends the current classid and selectType, the search key (null when
                // empty), Const.PAGE_SIZE and this task's page.
                Call<StudentsResult> call = api.queryStudentCourseResult(preferenceUtil.getToken(),
                        classid,
                        selectType,
                        searchKey, Const.PAGE_SIZE, page);
                Response<StudentsResult> response = call.execute();
                StudentsResult studentsResult = response.body();
                if (studentsResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else {
                    if (studentsResult.isSuccess()) {
                        // Null data counts as success with an empty page.
                        if (studentsResult.getData() == null) {
                            items = new ArrayList<>();
                        } else {
                            items = studentsResult.getData();
                        }
                        return true;
                    } else {
                        errorMsg = studentsResult.getMessage();
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception thrown by either call ends the task with false and a message built
                // from the exception text.
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            // Load state, spinner and footer loading are reset before the pending check, so a
            // discarded load still clears them.
            rvAdapter.finishLoad();
            // The running load was for the old filter: drop its result and load the new one.
            if (refreshPending) {
                // isloading is already false here, so the new refresh starts at once. After a
                // failed later page, pageIndex is not lowered here, but the refresh resets it to
                // 1.
                refreshPending = false;
                swipeRefreshLayout.setRefreshing(true);
                onRefreshList();
                return;
            }
            if (result) {
                // Later pages are appended to the adapter's existing list; page 1 replaces it.
                if (page > 1) {
                    rvAdapter.getItems().addAll(items);
                } else {
                    rvAdapter.setItems(items);
                }
                // The footer stays only when a full page came back. If PAGE_SIZE were 20, a page
                // of 20 keeps it and a page of 7 hides it; an exact final page of 20 keeps it, and
                // the next tap then returns 0 rows and hides it.
                if (items.size() == Const.PAGE_SIZE) {
                    rvAdapter.setUseFooter(true);
                } else {
                    rvAdapter.setUseFooter(false);
                }
                rvAdapter.notifyDataSetChanged();
            } else {
                // A failed later page is asked for again at the next footer tap.
                if (page > 1) {
                    // For example, a failed page 3 sets pageIndex back to 2, so the next footer
                    // tap raises it to 3 again.
                    pageIndex--;
                }
                toast(errorMsg);
            }
        }
    }

}
