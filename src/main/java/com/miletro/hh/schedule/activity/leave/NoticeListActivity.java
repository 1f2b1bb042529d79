/*
 * Shows a paged list of notices in a RecyclerView backed by NoticeListRVAdapter, loading each page
 * through a QueryRecordTask on the shared executor. Pull-to-refresh and a delayed first load reset
 * to page 1, while footer taps fetch the next page. The isloading flag allows only one page
 * request at a time: the task constructor sets it and its onPostExecute clears it. Tapping an
 * unread item, or the mark-all button, runs MarkReadTagTask behind a cancellable progress dialog.
 * A successful mark-all reloads the list, and every successful mark-read sets the static
 * noticeListChanged flag.
 */
package com.miletro.hh.schedule.activity.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.activity.schedule.CourseDetailActivity;
import com.miletro.hh.schedule.adapter.NoticeListRVAdapter;
import com.miletro.hh.schedule.entity.request.MarkRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.NoticeListResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.UIUtil;
import com.miletro.hh.schedule.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoticeListActivity extends BaseAuthActivity implements OnFooterViewClickListener, NoticeListRVAdapter.RVItemEventListener {

    /**
     * Set to true after each successful mark-read request; nothing in this class ever sets it back
     * to false.
     */
    public static boolean noticeListChanged;
    /**
     * Page number of the latest request, starting at 1; a footer tap increments it before loading
     * and a failed later page decrements it again.
     */
    private int currentPage = 1;
    /**
     * True from a QueryRecordTask's construction until its onPostExecute; both load entry points
     * return early while it is set.
     */
    private boolean isloading;
    private SwipeRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerView;
    private SweetAlertDialog pDialog;
    /**
     * Most recently started mark-read task, kept so the progress dialog's cancel button can cancel
     * it.
     */
    private MarkReadTagTask markReadTagTask;
    private NoticeListRVAdapter rvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.mipmap.normal_page_bg);
        setContentView(R.layout.activity_notice_list);
        setTitleText("通知");

        Button btnMarkAll = (Button) findViewById(R.id.btn_mark_all);

        btnMarkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Id 0 means the request carries no id list, and type 3 makes a successful result
                // reload the whole list from page 1.
                markReadTagTask = new MarkReadTagTask(NoticeListActivity.this, 0, 3);
                markReadTagTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        });

        pullRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.prl_notice_list);

        recyclerView = (RecyclerView) findViewById(R.id.rv_notice);

        rvAdapter = new NoticeListRVAdapter(this, this);

        rvAdapter.setOnFooterViewClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        // Start with an empty list so the adapter has items to count and append to before the
        // first page arrives.
        rvAdapter.setItems(new ArrayList<NoticeListResult.NoticeItem>());
        rvAdapter.notifyDataSetChanged();

        pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                onRefreshList();
            }
        });
        // Show the spinner at once; the first load itself runs 600 ms later from the handler.
        pullRefreshLayout.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshList();
            }
        }, 600);
    }

    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {

        // Ignore footer taps while a load is in flight so the page counter cannot advance twice
        // for one request.
        if (isloading) {
            return;
        }

        currentPage++;
        new QueryRecordTask(this, currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private void onRefreshList() {
        if (isloading) {
            return;
        }
        // Page 1 makes QueryRecordTask replace the adapter's list instead of appending to it.
        currentPage = 1;
        new QueryRecordTask(this, currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    public void itemClicked(NoticeListResult.NoticeItem noticeItem) {

        // The item is flagged read locally before the server call, so the row can redraw as read
        // even before the request returns.
        if (!noticeItem.isIsread()) {
            noticeItem.setIsread(true);
            markReadTagTask = new MarkReadTagTask(this, noticeItem.getId(), 1);
            markReadTagTask.executeOnExecutor(MethodUtil.getMyExecutor());
        }

        // 排课
        if (noticeItem.getPushinfo().getPushSourceType() == 3) {
            Intent i = new Intent(this, CourseDetailActivity.class);
            i.putExtra("id", noticeItem.getPushinfo().getParameter().getOpcourceid());
            startActivityAnim(i);
        }
    }

    /**
     * Fetches one page of notices in the background and, on the UI thread, replaces or extends the
     * adapter's list and shows or hides the load-more footer.
     */
    private class QueryRecordTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        /**
         * The page this task requested, kept separately so onPostExecute decides between append
         * and replace by this value, not by the outer counter.
         */
        private int currentPage;
        private List<NoticeListResult.NoticeItem> items;
        private String errorMsg;

        public QueryRecordTask(Context context, int currentPage) {
            super(context);
            this.currentPage = currentPage;

            // Set in the constructor on the UI thread, before execution starts, so a second
            // trigger that arrives before doInBackground runs is still blocked.
            isloading = true;

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                Api api = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);

                // Synchronous call on the background thread, sending the stored token, the page
                // number and Const.PAGE_SIZE.
                Response<NoticeListResult> response = api.queryNoticeList(preferenceUtil.getToken(), currentPage, Const.PAGE_SIZE).execute();
                NoticeListResult result = response.body();

                // Retrofit leaves the body null for a non-2xx response, and that case is reported
                // with the generic string resource.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if (result.isSuccess()) {
                    // Null data is treated as an empty page so onPostExecute can always read
                    // items.size().
                    items = result.getData() == null ? new ArrayList<NoticeListResult.NoticeItem>() : result.getData();
                    return true;
                }

                errorMsg = result.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The exception text becomes the message; onPostExecute checks it for "timeout" to
                // choose the toast.
                errorMsg = ValidUtil.exceptionStr(ex.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            isloading = false;

            pullRefreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();

            if (success) {

                // Later pages are appended to the current list; page 1 replaces it.
                if (currentPage > 1) {
                    rvAdapter.getItems().addAll(items);
                } else {
                    rvAdapter.setItems(items);
                }

                // A full page keeps the load-more footer and a short page hides it. With a page
                // size of 10, exactly 10 remaining items keep the footer, and the next tap returns
                // 0 items and hides it.
                if (items.size() == Const.PAGE_SIZE) {
                    rvAdapter.setUseFooter(true);
                } else {
                    rvAdapter.setUseFooter(false);
                }

                rvAdapter.notifyDataSetChanged();
            } else {
                // A failed later page is asked for again at the next footer tap.
                if (currentPage > 1) {
                    NoticeListActivity.this.currentPage--;
                }

                // Any message containing "timeout" in any letter case gets a fixed toast; any
                // other message is shown as received.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(NoticeListActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NoticeListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }


            // The list is hidden whenever it is empty, including after a failed first load.
            if (rvAdapter.getItems() == null || rvAdapter.getItems().size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Sends a mark-read request, for one notice or for all, behind a cancellable progress dialog,
     * then refreshes the list or redraws it.
     */
    private class MarkReadTagTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private int noticeid;
        private int type;
        private String errorMsg;


        public MarkReadTagTask(Context context, int noticeid, int type) {
            super(context);
            this.noticeid = noticeid;
            this.type = type;

            // A new dialog is built for each task; its cancel button cancels whichever task
            // markReadTagTask refers to at that moment.
            pDialog = new SweetAlertDialog(NoticeListActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("加载中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    if (markReadTagTask != null) {
                        markReadTagTask.cancel(true);
                    }

                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                Api api = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);

                List<Integer> ids = null;

                // A non-zero id is wrapped in a one-element list; 0 leaves ids null for the
                // mark-all request.
                if (noticeid != 0) {
                    ids = new ArrayList<>();
                    ids.add(noticeid);
                }

                Response<BaseResult> response = api.markReadNotice(preferenceUtil.getToken(), new MarkRequest(type, ids)).execute();
                BaseResult result = response.body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if (result.isSuccess()) {
                    return true;
                }

                errorMsg = result.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(ex.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (success) {

                // Type 3 reloads from page 1 to pick up the server's read states; a single mark
                // only needs a redraw because itemClicked already flagged the item.
                if (type == 3) {
                    pullRefreshLayout.setRefreshing(true);
                    onRefreshList();
                } else {
                    rvAdapter.notifyDataSetChanged();
                }

                noticeListChanged = true;
            } else {
                // On failure the item keeps the read flag that itemClicked set locally.
                UIUtil.showTopToast(NoticeListActivity.this, errorMsg, Toast.LENGTH_SHORT);
            }
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, and the
         * dialog's cancel listener has already dismissed the dialog.
         */
        @Override
        protected void onCancelled() {
            markReadTagTask = null;
        }

    }

}
