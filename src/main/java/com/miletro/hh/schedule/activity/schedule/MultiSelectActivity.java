/*
 * Lets the user pick students to enroll in one course and submits them. Start-up reads the course
 * and its time slot from the launching intent, then loads the classrooms that can take the course.
 * Expanding a classroom fetches its students once and caches them per classroom id, while a search
 * query swaps the list for matching students. Each student row is marked when the student already
 * has the course, or has one on the same week index whose time slot collides, and such rows cannot
 * be ticked. Ticked student ids live in one list shared by all views, so rebuilt rows regain their
 * ticks, and submission sends that list with the course id.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.MultiSelectListRVAdapter;
import com.miletro.hh.schedule.entity.ClassItem;
import com.miletro.hh.schedule.entity.MultiSelectItem;
import com.miletro.hh.schedule.entity.StudentItem;
import com.miletro.hh.schedule.entity.request.TeacherApplyCourseRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.ClassroomResult;
import com.miletro.hh.schedule.entity.result.StudentsResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives classroom and student row clicks through the adapter's RVItemEventListener callbacks.
 * All network work runs in background tasks whose onPostExecute updates the views.
 */
public class MultiSelectActivity extends BaseAuthActivity implements MultiSelectListRVAdapter.RVItemEventListener {

    /**
     * Held so the progress dialog's cancel button can cancel the running student load; cleared in
     * that task's onCancelled.
     */
    private LoadStudentsTask loadStudentsTask;
    /**
     * Held so the progress dialog's cancel button can cancel the running submission; cleared in
     * that task's onCancelled.
     */
    private SubmitSelectedTask submitSelectedTask;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView selectInfoTV;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private MultiSelectListRVAdapter rvAdapter;
    /**
     * Rows the adapter currently shows: the classroom rows, the classroom rows with one
     * classroom's students spliced in, or search results. It is replaced by a new list each time
     * rather than edited in place.
     */
    private List<MultiSelectItem> rvItems;

    /**
     * Classroom rows from the last successful load, in server order; the base for every rebuilt
     * classroom view.
     */
    private List<MultiSelectItem> allClassrooms = new ArrayList<>();
    /**
     * Student rows per classroom id, filled the first time a classroom is expanded and emptied
     * whenever the classrooms reload, so those students are fetched again.
     */
    private Map<Integer, List<MultiSelectItem>> classStudents = new HashMap<>();
    /**
     * Student ids ticked so far, kept across expand, collapse and search so rows built later start
     * ticked. Submission sends this list.
     */
    private List<Integer> selectedStudents = new ArrayList<>();

    /**
     * One dialog slot shared by the progress, error and success dialogs; each task replaces it and
     * later dismisses whatever it holds.
     */
    private SweetAlertDialog pDialog;

    /**
     * Set by onRefreshList and cleared in each task's onPostExecute, so a pull-to-refresh that
     * arrives while a load runs is dropped.
     */
    private boolean isloading = false;

    private int courseid;
    /**
     * Milliseconds for the intent's clock times on the parser's base day, compared against the
     * times of students' existing courses.
     */
    private long itemStartTime;
    private long itemEndTime;
    /**
     * Compared with each existing course's attend week; only courses in the same week get the
     * time-clash check.
     */
    private int itemWeekindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.bar_top);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        setTitle(getIntent().getStringExtra("coursename"));

        // A missing courseid extra becomes 0.
        courseid = getIntent().getIntExtra("courseid", 0);
        // Parsing only hours and minutes puts both times on the same base day in the default time
        // zone, so 08:00 and 09:40 differ by 6,000,000 ms and compare like clock times.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // A missing or unparsable extra throws here; the error is printed and any field not yet
        // set stays 0.
        try {
            itemStartTime = df.parse(getIntent().getStringExtra("startTime")).getTime();
            itemEndTime = df.parse(getIntent().getStringExtra("endTime")).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemWeekindex = getIntent().getIntExtra("weekindex", 0);

        selectInfoTV = (TextView) findViewById(R.id.txt_selected_info);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);

        rvAdapter = new MultiSelectListRVAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        // The spinner shows at once, while the first load starts 600 ms later through the same
        // path a pull-to-refresh uses.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_select_activity, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // The search box is an action view in the toolbar menu; onRefreshList reads its query
        // text.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                swipeRefreshLayout.setRefreshing(true);
                // Submitting a query starts a search directly, without going through
                // onRefreshList. Returning false leaves the SearchView's default submit handling
                // in place.
                new SearchStudentsTask(query).executeOnExecutor(MethodUtil.getMyExecutor());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only submitting does.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                swipeRefreshLayout.setRefreshing(true);
                // Closing the search refreshes through onRefreshList, which picks classrooms or a
                // search by the query text the view holds at that moment.
                onRefreshList();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads whatever the user is looking at: the classroom list when the search box is empty,
     * otherwise the same search again. The isloading flag drops overlapping calls, and the started
     * task's onPostExecute clears it.
     */
    private void onRefreshList() {
        if (isloading)
            return;
        isloading = true;
        String searchStudentKey = searchView.getQuery().toString();
        if ("".equals(searchStudentKey)) {
            new LoadClassDataListTask().executeOnExecutor(MethodUtil.getMyExecutor());
        } else {
            new SearchStudentsTask(searchStudentKey).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

    /**
     * Click handler for the confirm view. With nothing ticked it only shows a toast. Otherwise it
     * starts the submit task and keeps it in submitSelectedTask for the cancel button.
     */
    public void confirmSelected(View view) {
        if (selectedStudents.size() == 0) {
            toast("请选择学生");
            return;
        }
        submitSelectedTask = new SubmitSelectedTask();
        submitSelectedTask.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    public void classroomClicked(MultiSelectItem clickedItem) {
        clickedItem.setExpanded(!clickedItem.isExpanded());
        if (clickedItem.isExpanded()) {
            List<MultiSelectItem> students = classStudents.get(clickedItem.getClassItem().getClassroomid());
            if (students == null) {
                loadStudentsTask = new LoadStudentsTask(clickedItem.getClassItem().getClassroomid());
                loadStudentsTask.executeOnExecutor(MethodUtil.getMyExecutor());
            } else {
                expandClassroom(clickedItem.getClassItem().getClassroomid());
            }
        } else {
            rvItems = new ArrayList<>(allClassrooms);
            rvAdapter.setItems(rvItems);
            rvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void studentClicked(MultiSelectItem clickedItem) {
        if (clickedItem.isDisabled()) {
            toast(clickedItem.getStudentItem().getStudentname() + "已选择了该课");
            return;
        }
        if (clickedItem.isConflict()) {
            toast(clickedItem.getStudentItem().getStudentname() + "已选课中有与本课时间冲突的课程，无法选择");
            return;
        }
        clickedItem.setChecked(!clickedItem.isChecked());
        if (clickedItem.isChecked()) {
            selectedStudents.add(clickedItem.getStudentItem().getStudentid());
        } else {
            // Cast to Object so List.remove(Object) removes the id value. The int overload would
            // treat the id as a position, so id 57 would mean index 57.
            selectedStudents.remove(((Object) clickedItem.getStudentItem().getStudentid()));
        }
        if (selectedStudents.size() == 0) {
            selectInfoTV.setText("请选择学生");
        } else {
            selectInfoTV.setText("已选择 " + selectedStudents.size() + " 人");
        }
        // Repaints every row so the toggled tick appears. Row objects are shared between rvItems
        // and the per-classroom cache, so a tick set here still shows when that classroom is
        // reopened.
        rvAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the shown rows as every classroom in order, with the cached students of classid
     * inserted right after its row, and sets each classroom's expanded flag to match. With
     * classrooms A, B, C and B opened, the rows are A, B, b1, b2, C. classStudents must already
     * hold classid; both callers ensure it.
     */
    private void expandClassroom(int classid) {
        rvItems = new ArrayList<>();
        for (MultiSelectItem item : allClassrooms) {
            rvItems.add(item);
            if (classid == item.getClassItem().getClassroomid()) {
                item.setExpanded(true);
                rvItems.addAll(classStudents.get(classid));
            } else {
                item.setExpanded(false);
            }
        }
        rvAdapter.setItems(rvItems);
        rvAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the classrooms open to this course, up to 1000 in the first page, and turns each
     * into a classroom row.
     */
    class LoadClassDataListTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        // Filled in the background and handed to the screen in onPostExecute.
        private List<MultiSelectItem> classrooms = new ArrayList<>();

        public LoadClassDataListTask() {
            super();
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
                Response<ClassroomResult> datasResponse = api.queryCanChoiceClassrooms(preferenceUtil.getToken(), courseid, 1000, 1, false).execute();
                ClassroomResult result = datasResponse.body();
                // A response without a parsed body, such as one with a non-success HTTP status,
                // gives the generic message.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    // A success with no data list counts as an empty list, so the screen shows no
                    // rows rather than failing.
                    List<ClassItem> resultData = result.getData() == null ? new ArrayList<ClassItem>() : result.getData();
                    for (ClassItem item : resultData) {
                        MultiSelectItem multiSelectItem = new MultiSelectItem();
                        multiSelectItem.setType(MultiSelectListRVAdapter.TYPE_CLASSROOM);
                        multiSelectItem.setClassItem(item);
                        classrooms.add(multiSelectItem);
                    }
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            // Reached after a server failure message or an exception, with errorMsg set by either.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);

            // Swapping in the new classrooms also drops every cached student list, so later
            // expansions fetch fresh students. Ticked ids are kept.
            if (success) {
                allClassrooms = classrooms;
                rvItems = new ArrayList<>(allClassrooms);
                classStudents = new HashMap<>();
                rvAdapter.setItems(rvItems);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }

    /**
     * Fetches one classroom's students and marks each row against this course before caching them
     * by classroom id.
     */
    class LoadStudentsTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private int classid;
        private String errorMsg;

        /**
         * Shows the cancellable progress dialog as soon as the task is built, before it runs. Its
         * cancel button reaches the task through loadStudentsTask, which classroomClicked sets
         * right after construction.
         */
        public LoadStudentsTask(int classid) {
            super();
            this.classid = classid;
            pDialog = new SweetAlertDialog(MultiSelectActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("获取学生信息...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if (loadStudentsTask != null) {
                        loadStudentsTask.cancel(true);
                    }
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
                Api api = retrofit.create(Api.class);
                Response<StudentsResult> studentsResponse = api.queryStudentDatas(preferenceUtil.getToken(), classid, 1000, 1).execute();
                StudentsResult result = studentsResponse.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    List<StudentItem> resultData = result.getData() == null ? new ArrayList<StudentItem>() : result.getData();
                    List<MultiSelectItem> studentItems = new ArrayList<>();
                    for (StudentItem item : resultData) {
                        MultiSelectItem multiSelectItem = new MultiSelectItem();
                        multiSelectItem.setType(MultiSelectListRVAdapter.TYPE_STUDENT);
                        multiSelectItem.setStudentItem(item);
                        // Scans the student's existing courses. Finding this course marks the row
                        // disabled and ends the scan. Otherwise, a course in the same week is
                        // compared by time.
                        if (item.getChoosecources() != null) {
                            for (StudentItem.ChooseCourseItem courseItem : item.getChoosecources()) {
                                if (courseItem.getCourceid() == courseid) {
                                    multiSelectItem.setDisabled(true);
                                    break;
                                }
                                if (itemWeekindex == courseItem.getAttendweek()) {
                                    // Existing times come as hours, minutes and seconds on the
                                    // same base day as the intent's times, so 08:00 and 08:00:00
                                    // give equal values.
                                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                                    long exsitItemStartTime = df.parse(courseItem.getStarttime()).getTime();
                                    long exsitItemEndTime = df.parse(courseItem.getEndtime()).getTime();
                                    // same weekday: mark if the time ranges touch or overlap
                                    if (itemStartTime == exsitItemStartTime
                                            || itemEndTime == exsitItemEndTime
                                            || ((itemStartTime < exsitItemEndTime && itemStartTime > exsitItemStartTime)
                                            || (itemEndTime < exsitItemEndTime && itemEndTime > exsitItemStartTime)
                                            || (itemStartTime < exsitItemStartTime && itemEndTime > exsitItemEndTime))) {
                                        // With this course at 08:00–09:40, an existing 09:00–10:00
                                        // clashes because the end 09:40 lies inside it. An
                                        // existing 09:40–10:30 does not clash: no start or end
                                        // matches, and 09:40 is not strictly after 09:40.
                                        multiSelectItem.setConflict(true);
                                    }
                                }
                            }
                        }
                        // Rows are new objects on every fetch, so ticks are restored from the
                        // shared id list.
                        if (selectedStudents.contains(item.getStudentid())) {
                            multiSelectItem.setChecked(true);
                        }
                        studentItems.add(multiSelectItem);
                    }
                    // Cached under the id the task was built with; classroomClicked reuses this
                    // list on later opens.
                    classStudents.put(classid, studentItems);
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
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Success opens the classroom just loaded, which closes any other. Failure shows an
            // error dialog in the shared slot.
            if (success) {
                expandClassroom(classid);
            } else {
                pDialog = new SweetAlertDialog(MultiSelectActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("获取学生信息失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            loadStudentsTask = null;
        }
    }

    /**
     * Looks up students by free text, taking the first page of up to 100. It builds the shown rows
     * from them directly, marked the same way as a classroom's students.
     */
    class SearchStudentsTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String searchKey;
        private String errorMsg;

        public SearchStudentsTask(String searchKey) {
            super();
            this.searchKey = searchKey;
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
                Response<StudentsResult> dataResponse = api.searchStudents(preferenceUtil.getToken(), searchKey, 100, 1).execute();
                StudentsResult result = dataResponse.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    List<StudentItem> resultData = result.getData() == null ? new ArrayList<StudentItem>() : result.getData();
                    // Results replace rvItems as a flat student list with no classroom rows. They
                    // are not cached, so refreshing repeats the query.
                    rvItems = new ArrayList<>();
                    for (StudentItem item : resultData) {
                        MultiSelectItem multiSelectItem = new MultiSelectItem();
                        multiSelectItem.setType(MultiSelectListRVAdapter.TYPE_STUDENT);
                        multiSelectItem.setStudentItem(item);
                        // Same disabled, same-week and time-clash checks as in LoadStudentsTask,
                        // with the same break once this course is found.
                        if (item.getChoosecources() != null) {
                            for (StudentItem.ChooseCourseItem courseItem : item.getChoosecources()) {
                                if (courseItem.getCourceid() == courseid) {
                                    multiSelectItem.setDisabled(true);
                                    break;
                                }
                                if (itemWeekindex == courseItem.getAttendweek()) {
                                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                                    long exsitItemStartTime = df.parse(courseItem.getStarttime()).getTime();
                                    long exsitItemEndTime = df.parse(courseItem.getEndtime()).getTime();
                                    // same weekday: mark if the time ranges touch or overlap
                                    if (itemStartTime == exsitItemStartTime
                                            || itemEndTime == exsitItemEndTime
                                            || ((itemStartTime < exsitItemEndTime && itemStartTime > exsitItemStartTime)
                                            || (itemEndTime < exsitItemEndTime && itemEndTime > exsitItemStartTime)
                                            || (itemStartTime < exsitItemStartTime && itemEndTime > exsitItemEndTime))) {
                                        multiSelectItem.setConflict(true);
                                    }
                                }
                            }
                        }
                        // Restores ticks for students already chosen in any earlier view.
                        if (selectedStudents.contains(item.getStudentid())) {
                            multiSelectItem.setChecked(true);
                        }
                        rvItems.add(multiSelectItem);
                    }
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
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            swipeRefreshLayout.setRefreshing(false);

            // The adapter only receives the list once the search succeeds; on failure the previous
            // rows stay.
            if (success) {
                rvAdapter.setItems(rvItems);
                rvAdapter.notifyDataSetChanged();
            } else {
                toast(errorMsg);
            }
        }
    }

    /**
     * Sends the course id and every ticked student id in one request.
     */
    class SubmitSelectedTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;

        /**
         * Builds the cancellable progress dialog. Its cancel button reaches this task through
         * submitSelectedTask, set by confirmSelected.
         */
        public SubmitSelectedTask() {
            super();
            pDialog = new SweetAlertDialog(MultiSelectActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("提交中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if (submitSelectedTask != null) {
                        submitSelectedTask.cancel(true);
                    }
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
                Api api = retrofit.create(Api.class);
                // Sends the ids in the order they were ticked.
                Response<BaseResult> dataResponse = api.applyCourseByTeacher(preferenceUtil.getToken(), new TeacherApplyCourseRequest(courseid, selectedStudents)).execute();
                BaseResult result = dataResponse.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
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
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            isloading = false;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (success) {
                // Posts the success constant on the default EventBus so any subscriber registered
                // for it receives it.
                EventBus.getDefault().post(Const.EVENT_APPLY_COURSE_SUCCESS);
                pDialog = new SweetAlertDialog(MultiSelectActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("报名成功");
                pDialog.setCancelable(true);
                pDialog.showCancelButton(false);
                pDialog.setConfirmText("确定");
                // Confirming the success dialog closes this screen. A failure leaves the screen
                // open with the ticks intact.
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        supportFinishAfterTransition();
                    }
                });
                pDialog.show();
            } else {
                pDialog = new SweetAlertDialog(MultiSelectActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("报名失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            submitSelectedTask = null;
        }
    }

}
