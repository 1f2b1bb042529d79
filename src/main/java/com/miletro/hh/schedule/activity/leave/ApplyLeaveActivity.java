/*
 * Collects one leave request for a student and sends it to the server. The student's name and the
 * class and student ids come from the launching intent, and the date is fixed to today. The reason
 * is picked from a popup list or typed into a dialog, and the leave time comes from a time picker.
 * Submitting checks both choices, then runs ApplyLeaveTask on a background executor, which posts
 * the request through Retrofit. The activity and the task share the applyLeaveTask and pDialog
 * fields: on success the task sets a result code and finishes the activity, otherwise it shows an
 * error dialog.
 */
package com.miletro.hh.schedule.activity.leave;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.activity.BaseAuthActivity;
import com.miletro.hh.schedule.entity.request.ApplyLeaveRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.UIUtil;
import com.miletro.hh.schedule.utils.ValidUtil;
import com.miletro.hh.schedule.widgets.ReasonEditDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApplyLeaveActivity extends BaseAuthActivity {

    /**
     * Read from the "classid" intent extra, or 0 when the extra is absent, and sent unchanged in
     * the request.
     */
    private int classroomid;
    private int studentid;
    private TextView leaveDateText;
    private TextView leaveTimeText;
    private TextView reasonText;
    /**
     * Kept in a field so onKeyDown can dismiss it; showReasonPopup builds a new one on every call.
     */
    private ListPopupWindow reasonPopupWindow;
    /**
     * Both hint constants mark "nothing chosen yet": onCreate writes them into the fields and the
     * submit check compares the field text against them.
     */
    private static final String LEAVE_TIME_HINT = "";
    private static final String LEAVE_REASON_HINT = "";

    /**
     * The list entry that opens a free-text dialog instead of being used as the reason itself.
     */
    private static final String REASON_OTHER = "其他";
    /**
     * Non-null only while a submission runs; onPostExecute or onCancelled clears it, and the
     * progress dialog's cancel button reads it.
     */
    private ApplyLeaveTask applyLeaveTask;
    /**
     * Holds the progress dialog while a task runs, then the error dialog after a failure, so the
     * next task's constructor can dismiss whichever is showing.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);
        setTitleText("请假");
        String studentname = getIntent().getStringExtra("studentname");
        studentid = getIntent().getIntExtra("studentid",0);
        classroomid = getIntent().getIntExtra("classid",0);
        TextView studentNameText = (TextView) this.findViewById(R.id.txt_student_name);
        studentNameText.setText(studentname);
        reasonText = (TextView) this.findViewById(R.id.txt_reason);
        leaveDateText = (TextView) this.findViewById(R.id.txt_leave_date);
        leaveTimeText = (TextView) this.findViewById(R.id.txt_leave_time);
        leaveTimeText.setText(LEAVE_TIME_HINT);
        reasonText.setText(LEAVE_REASON_HINT);
        calculatePosition();
        // The date text is today in yyyy-MM-dd and cannot be changed; the request's start and end
        // times are built by appending to this text.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        leaveDateText.setText(sdf1.format(new Date()));
        reasonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonPopup();
            }
        });
        leaveTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveTimeDialog();
            }
        });
        Button searchBtn = (Button) this.findViewById(R.id.btn_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未选择原因
                if (LEAVE_REASON_HINT.equals(reasonText.getText().toString())) {
                    UIUtil.showTopToast(ApplyLeaveActivity.this, "请选择请假原因", Toast.LENGTH_SHORT);
                    showReasonPopup();
                    return;
                }
                //未选择时间
                if (LEAVE_TIME_HINT.equals(leaveTimeText.getText().toString())) {
                    UIUtil.showTopToast(ApplyLeaveActivity.this, "请选择离校时间", Toast.LENGTH_SHORT);
                    showLeaveTimeDialog();
                    return;
                }
                // A new task is created on each press. If one is already running, the constructor
                // dismisses its progress dialog and this field then points to the newer task.
                applyLeaveTask = new ApplyLeaveTask(ApplyLeaveActivity.this);
                applyLeaveTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        });


    }

    /**
     * Function: 按屏幕高度设置顶部布局的上边距
     */
    private void calculatePosition() {
        LinearLayout totalView = (LinearLayout) this.findViewById(R.id.ll_top);
        WindowManager wm = this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) totalView.getLayoutParams();
        // The top margin is 13% of the display height; for example, a 1920 px display gives 249.6,
        // which the cast truncates to 249.
        params.setMargins(0, (int) (point.y * 0.13f), 0, 0);
        totalView.setLayoutParams(params);
    }


    private void showReasonPopup() {
        // The three entries are rebuilt on each call; only the last entry equals REASON_OTHER.
        List<String> data = new ArrayList<String>();
        data.add("病假");
        data.add("事件");
        data.add(REASON_OTHER);
        reasonPopupWindow = new ListPopupWindow(this);
        reasonPopupWindow.setAnchorView(reasonText);
        reasonPopupWindow.setDropDownGravity(Gravity.RIGHT);
        reasonPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        // Matches the popup width to the reason field it drops down from.
        reasonPopupWindow.setWidth(reasonText.getWidth());
        reasonPopupWindow.setAdapter(new ArrayAdapter<Object>(this, R.layout.item_dropdown, R.id.txt_item_title, data.toArray()));
        reasonPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reasonPopupWindow.dismiss();
                // The chosen reason is read from the clicked row's text rather than looked up by
                // position.
                TextView itemText = (TextView) view.findViewById(R.id.txt_item_title);
                String title = itemText.getText().toString();
                if (title.equals(REASON_OTHER)) {
                    ReasonEditDialog reasonEditDialog = new ReasonEditDialog(ApplyLeaveActivity.this, new ReasonEditDialog.ReasonEditDialogListener() {
                        @Override
                        public void confirmClicked(ReasonEditDialog dialog, String reason) {
                            // An empty entry only shows a toast and leaves the dialog open; a
                            // non-empty one closes it and becomes the reason text.
                            if ("".equals(reason)) {
                                ApplyLeaveActivity.this.toast("请输入原因");
                            } else {
                                dialog.dismiss();
                                reasonText.setText(reason);
                            }
                        }


                    });
                    reasonEditDialog.show();

                } else {
                    reasonText.setText(title);
                }

            }
        });
        reasonPopupWindow.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open reason popup and consumes the key, so the activity stays open;
        // otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reasonPopupWindow != null && reasonPopupWindow.isShowing()) {
                reasonPopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLeaveTimeDialog() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Presets the picker to the time already chosen, or to the current time when the field
            // is empty.
            String leaveTime = this.leaveTimeText.getText().toString();
            if (!"".equals(leaveTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // If the text does not parse as HH:mm, the exception is caught and printed, and no
                // picker is shown.
                calendar.setTime(sdf.parse(leaveTime));
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    //更新时间
                    Calendar c = Calendar.getInstance();
                    // Only hour and minute reach the text; for example, 9 and 5 format as "09:05".
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    leaveTimeText.setText(sdf.format(c.getTime()));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class ApplyLeaveTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;

        public ApplyLeaveTask(Context context) {
            super(context);
            // Closes any earlier dialog, such as a previous failure's error dialog, before the
            // field is replaced.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(ApplyLeaveActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请假中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // cancel(true) leads to onCancelled instead of onPostExecute, and that method
                    // clears the field.
                    if (applyLeaveTask != null) {
                        applyLeaveTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit client is built for each request, using the HTTPS client from
                // NetUtils and Gson to convert the body.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // The start time is the date plus the chosen time plus ":00" (for example "14:30"
                // gives "… 14:30:00"), and the end is 23:59:59 on the same date.
                Call<BaseResult> call = api.applyLeave(preferenceUtil.getToken(),
                        new ApplyLeaveRequest(classroomid, studentid,
                                reasonText.getText().toString(),
                                leaveDateText.getText().toString() + " " + leaveTimeText.getText().toString() + ":00",
                                leaveDateText.getText().toString() + " 23:59:59"));
                // Runs synchronously on this worker thread; Retrofit gives a null body for an
                // unsuccessful HTTP response, and that is reported with the string resource.
                BaseResult result = call.execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    return true;
                }
                // When the server's flag is false, the server's own message becomes the error
                // text.
                errorMsg = result.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a network failure, is reported with text that ValidUtil
                // derives from the exception.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Cleared so that a later press is not treated as cancellable through this finished
            // task.
            applyLeaveTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (success) {
                // The result code tells the calling screen that the leave was recorded before this
                // screen closes.
                setResult(Const.RESULT_CODE_OF_APPLYLEAVE_SUCCESS);
                ApplyLeaveActivity.this.supportFinishAfterTransition();
            } else {
                // The error dialog is stored in pDialog so that the next submission's constructor
                // dismisses it.
                pDialog = new SweetAlertDialog(ApplyLeaveActivity.this,
                        SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("请假失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }

        }

        @Override
        protected void onCancelled() {
            // Only the field is cleared here, because the cancel click listener has already
            // dismissed the progress dialog.
            applyLeaveTask = null;
        }
    }
}
