/*
 * Shows a paged, filterable list of student leave records fetched from the server, and lets the
 * user cancel a leave. Three background tasks do the network work: QueryRecordTask loads one page
 * for the current class id and search text, QueryMyClassroomTask fills the class picker, and
 * CancelApplyLeaveTask cancels one leave and then reloads. Reloads started by the activity go
 * through onRefreshList, which resets to page 1, while the list footer asks for the next page. The
 * isloading and refreshPending flags are shared between the activity and QueryRecordTask, so at
 * most one page request starts at a time and a refresh asked for mid-load runs once that load
 * ends. The shared pDialog field holds whichever progress or error dialog is showing.
 */
package com.miletro.hh.schedule.activity.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.adapter.LeaveListRVAdapter;
import com.miletro.hh.schedule.entity.request.LeaveListRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.LeaveListResult;
import com.miletro.hh.schedule.entity.result.MyClassroomResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives footer clicks from the list adapter and uses them to load further pages.
 */
public class LeaveListActivity extends BaseAuthActivity implements OnFooterViewClickListener {
    /**
     * Null until the class query first succeeds. Index i matches displayClassnames index i and the
     * popup row at position i, because both lists are built in one loop.
     */
    private List<MyClassroomResult.ClassroomItem> classroomItems;
    private List<String> displayClassnames;
    private ListPopupWindow classroomMenuV;
    private View choiceClassV;
    private TextView classnameTV;
    /**
     * Class filter sent with each page request. 0 means no class filter, and it is also the id
     * given to the extra "不限" entry.
     */
    private int theClassid;
    /**
     * Page number of the last requested page. It is raised before a next-page request and lowered
     * again if that request fails.
     */
    private int currentPage=1;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout pullRefreshLayout;
    private LeaveListRVAdapter rvAdapter;
    private EditText searchEdit;
    private int role;
    /**
     * True from the moment a QueryRecordTask is constructed until its onPostExecute runs.
     */
    private boolean isloading;
    //加载期间要求的刷新,等这次加载结束后再执行
    private boolean refreshPending;
    /**
     * Used for the class-loading dialog, the cancel-leave progress dialog and the cancel error
     * dialog. Each new dialog dismisses the previous one first.
     */
    private SweetAlertDialog pDialog;
    private QueryMyClassroomTask queryMyClassroomTask;
    private CancelApplyLeaveTask cancelApplyLeaveTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_leave_list);
        setTitleText(getIntent().getStringExtra("title"));
        searchEdit=(EditText)findViewById(R.id.edit_search);
        searchEdit.setText(getIntent().getStringExtra("searchtext"));
        // A missing extra yields 0, so the list then starts with no class filter.
        theClassid=getIntent().getIntExtra("classid",0);
        role=preferenceUtil.getSettingParam(Const.PK_ROLE,Const.ROLE_OF_TEACHER_DOOR);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //刷新列表
                pullRefreshLayout.setRefreshing(true);
                onRefreshList();
                return false;
            }
        });
        choiceClassV=findViewById(R.id.ll_choice_class);
        classnameTV=(TextView)findViewById(R.id.txt_classname);
        // With a preset class, the title text also serves as the initial class name label.
        if(theClassid!=0){
            classnameTV.setText(getIntent().getStringExtra("title"));
        }
        choiceClassV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllClassMenu();
            }
        });
        pullRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.srl_main);
        recyclerView=(RecyclerView)findViewById(R.id.rv_student);
        rvAdapter=new LeaveListRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);
        rvAdapter.setRole(preferenceUtil.getSettingParam(Const.PK_ROLE,Const.ROLE_OF_TEACHER_DOOR));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        // Gives the adapter an empty list before any data arrives.
        List<LeaveListResult.StudentItem> items=new ArrayList<>();
        rvAdapter.setItems(items);
        rvAdapter.notifyDataSetChanged();
        pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });

        // Loads classes in the background with autoload true, so success only stores the lists and
        // shows no popup.
        queryMyClassroomTask = new QueryMyClassroomTask(true);
        queryMyClassroomTask.executeOnExecutor(MethodUtil.getMyExecutor());
        //autoload
        pullRefreshLayout.setRefreshing(true);
        // The first page load runs 600 ms later. The spinner is switched on right away so the wait
        // shows as loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }
    /**
     * Loads classes on demand when none are cached, shows a toast when the cached list is empty,
     * and otherwise opens the picker. After a successful on-demand load, QueryMyClassroomTask
     * calls this method again, which then reaches the popup branch.
     */
    private void showAllClassMenu(){

        // A failed load leaves classroomItems null, so the next tap tries the query again.
        if(classroomItems==null){
            //load classroom data first
            queryMyClassroomTask = new QueryMyClassroomTask(false);
            queryMyClassroomTask.executeOnExecutor(MethodUtil.getMyExecutor());
            if(this.pDialog!=null){
                this.pDialog.dismiss();
            }
            this.pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            this.pDialog.setTitleText("获取班级数据...");
            this.pDialog.setCancelable(true);
            this.pDialog.showCancelButton(true);
            this.pDialog.setCancelText("取消");
            this.pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if(queryMyClassroomTask!=null){
                        queryMyClassroomTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            this.pDialog.show();
        }else if(classroomItems.size()==0){
            //data is empty
            toast("没有班级数据");
        }else {
            //show classroomitems
            showClassroomPopup();
        }
    }
    private void showClassroomPopup(){
        classroomMenuV = new ListPopupWindow(this);
        classroomMenuV.setAnchorView(choiceClassV);
        classroomMenuV.setDropDownGravity(Gravity.RIGHT);
        classroomMenuV.setHeight(ListPopupWindow.WRAP_CONTENT);
        // The popup is rebuilt on every open and sized to the width of the class row it hangs
        // from.
        classroomMenuV.setWidth(choiceClassV.getWidth());
        classroomMenuV.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dropdown, R.id.txt_item_title, displayClassnames));//为ListPopWindow列表设置值。
        classroomMenuV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classroomMenuV.dismiss();
                classnameTV.setText(((TextView)view.findViewById(R.id.txt_item_title)).getText().toString());
                // The position indexes classroomItems directly because the adapter shows
                // displayClassnames in the same order.
                theClassid=classroomItems.get(position).getId();
                //刷新列表
                pullRefreshLayout.setRefreshing(true);
                onRefreshList();
            }
        });
        classroomMenuV.show();
    }
    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        // Footer taps during any load are dropped, so the page counter cannot run ahead of the
        // requests.
        if(isloading)
            return;
        // currentPage is raised before the request. After page 1, a tap asks for page 2; if page 2
        // fails the counter goes back to 1, so the next tap asks for page 2 again.
        new QueryRecordTask(this,++currentPage,theClassid,searchEdit.getText().toString()).executeOnExecutor(MethodUtil.getMyExecutor());
    }
    /**
     * Reloads from page 1 with the current class and search text. Callers other than
     * pull-to-refresh turn the spinner on themselves before calling.
     */
    private void onRefreshList(){
        // A refresh asked for mid-load is only recorded. QueryRecordTask's onPostExecute then
        // discards its own result and calls this method again, so the list ends up matching the
        // latest filter.
        if(isloading){
            refreshPending=true;
            return;
        }
        // With the page reset to 1, the returned page replaces the adapter items instead of being
        // appended.
        currentPage=1;
        new QueryRecordTask(this,currentPage,theClassid,searchEdit.getText().toString()).executeOnExecutor(MethodUtil.getMyExecutor());
        // Hides the keyboard and takes focus off the search box after the request has been
        // started.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        searchEdit.clearFocus();
    }
    /**
     * Only a result code equal to the apply-leave success code triggers a reload; the request code
     * is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Const.RESULT_CODE_OF_APPLYLEAVE_SUCCESS){
            pullRefreshLayout.setRefreshing(true);
            onRefreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the cancel request for one leave id. The task is kept in a field so the dialog's
     * cancel button can stop it.
     */
    public void cancelApplyLeave(int leaveid){
        cancelApplyLeaveTask=new CancelApplyLeaveTask(this,leaveid);
        cancelApplyLeaveTask.executeOnExecutor(MethodUtil.getMyExecutor());
    }
    private class CancelApplyLeaveTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private int leaveid;
        private String errorMsg;
        public CancelApplyLeaveTask(Context context,int leaveid) {
            super(context);
            // The constructor runs where the task is created, so the progress dialog is already
            // showing before the request starts.
            if(pDialog!=null){
                pDialog.dismiss();
            }
            this.leaveid=leaveid;
            pDialog = new SweetAlertDialog(LeaveListActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if(cancelApplyLeaveTask!=null){
                        cancelApplyLeaveTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Retrofit client=new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api=client.create(Api.class);
                // The leave id is sent as a decimal string; for example, 42 becomes "42".
                Call<BaseResult> call=api.cancelApplyLeave(preferenceUtil.getToken(),leaveid+"");
                Response<BaseResult> response=call.execute();
                BaseResult result=response.body();
                // A null body, a server failure and an exception each set errorMsg and end with
                // false. Only a successful result returns true.
                if(result==null){
                    errorMsg=getString(R.string.errmsg_result_null);
                }else if(result.isSuccess()){
                    return true;
                }else{
                    errorMsg=result.getMessage();
                }
            }catch(Exception e){
                e.printStackTrace();
                errorMsg= ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            cancelApplyLeaveTask=null;
            if(pDialog!=null){
                pDialog.dismiss();
            }
            // Success reloads page 1. If a page load is still running, this goes through the
            // refreshPending path.
            if(isSuccess){
                //刷新列表
                pullRefreshLayout.setRefreshing(true);
                onRefreshList();
            }else{
                // Replaces the shared pDialog with an error dialog showing the server message or
                // the formatted exception text.
                pDialog=new SweetAlertDialog(LeaveListActivity.this,SweetAlertDialog.ERROR_TYPE);

                pDialog.setTitleText("取消请假失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        /**
         * Clearing the field here keeps a later cancel tap from acting on a task that has already
         * been cancelled.
         */
        @Override
        protected void onCancelled() {
            cancelApplyLeaveTask=null;
        }
    }
    /**
     * Fetches the user's classes and builds the picker lists in the background. Only onPostExecute
     * copies them into the activity fields, so the activity never holds a partly built list.
     */
    class QueryMyClassroomTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private boolean autoload;
        //在后台填好,完成后才交给界面
        private List<MyClassroomResult.ClassroomItem> rooms;
        private List<String> names;
        /**
         * autoload true loads silently at start-up. False means the user tapped the picker and the
         * popup should open on success.
         */
        public QueryMyClassroomTask(boolean autoload){
            super();
            this.autoload=autoload;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Retrofit client=new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api=client.create(Api.class);
                Call<MyClassroomResult> call=api.queryMyClassrooms(preferenceUtil.getToken(),0);
                Response<MyClassroomResult> response=call.execute();
                MyClassroomResult result=response.body();
                if(result==null){
                    errorMsg=getString(R.string.errmsg_result_null);
                }else if(result.isSuccess()){
                    names=new ArrayList<>();
                    // A null data field becomes an empty list, so the extra entry below still
                    // gives one row.
                    rooms=result.getData()==null?new ArrayList<MyClassroomResult.ClassroomItem>():result.getData();
                    // Appends a "不限" entry with id 0 at the end; choosing it clears the class
                    // filter. For example, with two classes, positions 0 and 1 are those classes
                    // and position 2 is "不限".
                    MyClassroomResult.ClassroomItem additionItem=(new MyClassroomResult()).new ClassroomItem();
                    additionItem.setId(0);
                    additionItem.setSchoolgradetxt("");
                    additionItem.setClassname("不限");
                    rooms.add(additionItem);
                    // Each display name is the grade text followed by the converted class name.
                    // The extra entry's empty grade text leaves only its converted name.
                    for(MyClassroomResult.ClassroomItem item:rooms){
                        names.add(item.getSchoolgradetxt()+ MethodUtil.convertClassname(item.getClassname()));
                    }
                    return true;
                }else{
                    errorMsg=result.getMessage();
                }
            }catch(Exception e){
                e.printStackTrace();
                errorMsg= ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if(pDialog!=null){
                pDialog.dismiss();
            }
            if(isSuccess){
                classroomItems=rooms;
                displayClassnames=names;
                // Calls showAllClassMenu again, which now finds the stored list and shows the
                // popup.
                if(!autoload){
                    showAllClassMenu();
                }
            }else{
                // On failure the previous classroomItems value is kept, and only the error message
                // is shown.
                toast(errorMsg);
            }
        }
    }

    /**
     * Requests one page of leave records and applies it to the adapter: page 1 replaces the items
     * and later pages are appended.
     */
    private class QueryRecordTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private List<LeaveListResult.StudentItem> items;
        private String errorMsg;
        /**
         * Shadows the activity's currentPage and holds the page this request was made for. The
         * outer counter is reached through LeaveListActivity.this.
         */
        private int currentPage;
        private int classroomid;
        private String studentname;
        public QueryRecordTask(Context context,int currentPage,int classroomid,String studentname) {
            super(context);
            this.currentPage=currentPage;
            this.classroomid=classroomid;
            this.studentname=studentname;
            // Set in the constructor so the flag is already true before the task is executed.
            isloading=true;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Retrofit client=new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api=client.create(Api.class);
                // The query uses today's date in year-month-day form, taken from the device clock.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Call<LeaveListResult> call=api.queryStudentLeaveList(
                        preferenceUtil.getToken(),
                        new LeaveListRequest(format.format(new Date()),classroomid, currentPage, Const.PAGE_SIZE,studentname)
                );
                Response<LeaveListResult> response=call.execute();
                LeaveListResult result=response.body();
                if(result==null){
                    errorMsg=getString(R.string.errmsg_result_null);
                }else if(result.isSuccess()){
                    // A null data field counts as an empty page, which hides the footer and, on
                    // page 1, empties the list.
                    items=result.getData()==null?new ArrayList<LeaveListResult.StudentItem>():result.getData();
                    return true;
                }else{
                    errorMsg=result.getMessage();
                }
            }catch(Exception e){
                e.printStackTrace();
                errorMsg= ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // The flag is cleared before the pending check so that onRefreshList starts a new load
            // instead of only marking the refresh as pending again.
            isloading=false;
            pullRefreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();
            //这次加载用的是旧的筛选条件:丢弃结果,按新条件重新加载
            if(refreshPending){
                refreshPending=false;
                pullRefreshLayout.setRefreshing(true);
                onRefreshList();
                return;
            }
            if(isSuccess){
                if(currentPage>1){
                    rvAdapter.getItems().addAll(items);
                }else{
                    rvAdapter.setItems(items);
                }
                // A full page suggests more may follow, so the footer stays. If PAGE_SIZE were 10,
                // 10 items would keep it and 7 would hide it. A last page of exactly PAGE_SIZE
                // items keeps the footer until the next request returns fewer.
                if(items.size()==Const.PAGE_SIZE){
                    rvAdapter.setUseFooter(true);
                }else{
                    rvAdapter.setUseFooter(false);
                }
                rvAdapter.notifyDataSetChanged();
            }else{
                //失败的下一页在下次点击时重新请求
                if(currentPage>1){
                    // Undoes the increment made in onFooterViewClick so the same page is requested
                    // again.
                    LeaveListActivity.this.currentPage--;
                }
                //未筛选班级和姓名时,第一页失败则清空列表
                if(currentPage==1&&classroomid==0&&"".equals(studentname)){
                    rvAdapter.setItems(new ArrayList<LeaveListResult.StudentItem>());
                    rvAdapter.notifyDataSetChanged();
                }else{
                    // A message containing "timeout" in any letter case gets a fixed retry
                    // message. Other failures show errorMsg as it is.
                    if(errorMsg!=null&&errorMsg.toLowerCase().contains("timeout")){
                        Toast.makeText(LeaveListActivity.this, "请求超时，请稍后重试。",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LeaveListActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The list view is hidden whenever the adapter holds no items, whether after an empty
            // page or a cleared list.
            if(rvAdapter.getItems()==null||rvAdapter.getItems().size()==0){
                recyclerView.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
