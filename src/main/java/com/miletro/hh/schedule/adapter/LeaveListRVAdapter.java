/*
 * Shows a paged list of students and their leave state, one row per LeaveListResult.StudentItem
 * plus an optional trailing "load more" footer row. getItemCount adds one slot when useFooter is
 * on, getItemViewType marks each position at or past the list size as the footer, and
 * onBindViewHolder sends each position to the footer binder or the row binder. The isLoading flag
 * is shared by the row binder, the footer binder and FooterViewHolder: it is set when a request
 * for more data goes out and stays set until the owner calls finishLoad or setUseFooter. Each
 * row's button either asks to cancel the student's first leave through LeaveListActivity or opens
 * ApplyLeaveActivity for a result.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.leave.ApplyLeaveActivity;
import com.miletro.hh.schedule.activity.leave.LeaveListActivity;
import com.miletro.hh.schedule.entity.result.LeaveListResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveListRVAdapter extends RecyclerView.Adapter<LeaveListRVAdapter.MViewHolder> {

    private int count_i = 3;
    private int classroomid;
    private int role;
    /**
     * View types used by getItemViewType and onCreateViewHolder; the footer type appears only
     * while useFooter is on, at the one extra position equal to items.size().
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;
    private boolean useFooter;
    /**
     * True from the moment a load-more request is sent until finishLoad runs; while it is true,
     * neither scrolling nor tapping the footer sends another request.
     */
    private boolean isLoading;
    private OnFooterViewClickListener onFooterViewClickListener;

    private List<LeaveListResult.StudentItem> items;
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;


    private Map<String, Integer> bgMaps = new HashMap<>();
    private Map<String, Integer> gradeclassColorMaps = new HashMap<>();
/**
 * Reads factleavetime as hours, minutes and seconds; hmFormat below writes it back as hours and
 * minutes for the row, so "08:30:15" shows as "08:30".
 */
private SimpleDateFormat hmsFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
    public LeaveListRVAdapter(Activity activity) {
        this.mLayoutInflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>();
        this.mActivity = activity;
    }

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }


    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * The owner must call this once a load-more request ends, or no later request will be sent. It
     * does not redraw the footer, which shows the new state only when it is bound again.
     */
    public void finishLoad() {
        this.isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    /**
     * Clears isLoading first, so turning the footer on or off always starts from a state where the
     * next request can go out. This changes getItemCount, so the owner must notify the adapter
     * afterwards.
     */
    public void setUseFooter(boolean useFooter) {
        this.finishLoad();
        this.useFooter = useFooter;
    }


    public List<LeaveListResult.StudentItem> getItems() {
        return items;
    }

    /**
     * Only swaps the list reference; the adapter reads the caller's list directly, and the caller
     * must notify the adapter for the rows to change.
     */
    public void setItems(List<LeaveListResult.StudentItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_leave_list_door, parent, false);
            return new MViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // With the footer on, the position equal to items.size() is the footer and every earlier
        // one is a row; without it every position is a row.
        if (this.useFooter) {
            // 多出来的是footer
            if (position >= items.size()) {
                onBindFootView(holder, position);
            } else {
                onBindNormalView(holder, position);
            }
        } else {
            this.onBindNormalView(holder, position);
        }
    }

    /**
     * The listener is copied into the holder only when one is set, and the adapter is stored so
     * the holder's click can read and set isLoading. The progress bar and text reflect isLoading
     * as of this bind.
     */
    private void onBindFootView(MViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        if (this.onFooterViewClickListener != null) {
            footerViewHolder.onFooterViewClickListener = this.onFooterViewClickListener;
        }
        footerViewHolder.adapter = this;

        if (this.isLoading) {
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            footerViewHolder.titleView.setText("正在加载更多...");
        } else {
            footerViewHolder.progressBar.setVisibility(View.GONE);
            footerViewHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // Prefetch: binding any of the last three rows sends a request before the footer is
        // reached. With 10 items, position 7 gives 10 - 7 = 3 < 4 and triggers, while position 6
        // gives 4 and does not; isLoading blocks repeats until finishLoad.
        if (this.useFooter) {
            if (!this.isLoading) {
                if (items.size() - position < 4) {
                    this.isLoading = true;
                    if (this.onFooterViewClickListener != null) {
                        this.onFooterViewClickListener.onFooterViewClick(this);
                    }
                }
            }
        }
        final LeaveListResult.StudentItem item = items.get(position);

        // Any exception is only printed. A factleavetime that is missing or doesn't parse leaves
        // the time blank, and the rest of the row is still bound.
        try {
            Date startTime;
            String startTimeStr;
            try {
                startTime = hmsFormat.parse(item.getFactleavetime());
                startTimeStr = hmFormat.format(startTime);
            } catch (Exception e) {
                e.printStackTrace();
                startTimeStr = "";
            }
            holder.timeText.setText(startTimeStr);

            holder.nameText.setText(item.getStudentname());
            // A student with at least one leave gets a cancel button tied to the first entry of
            // askleaves, otherwise an apply button. Both branches set text, background, color and
            // listener, so a recycled holder keeps nothing from its previous row.
            if(item.getAskleaves()!=null && item.getAskleaves().size()>0) {
                holder.applyBtn.setText("取消");
                holder.applyBtn.setBackgroundResource(R.drawable.cancel_leave_btn_bg_selector);
                holder.applyBtn.setTextColor(Color.parseColor("#FFFFFF"));
                holder.applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                        dialog.setMessage("确定要取消" + item.getStudentname() + "同学对假条吗？");
                        // Confirming casts mActivity to LeaveListActivity and cancels by the id of
                        // the first leave. The cast happens at click time, outside the bind's try
                        // block, so this path needs the adapter to be built with a
                        // LeaveListActivity.
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               ((LeaveListActivity)mActivity).cancelApplyLeave(item.getAskleaves().get(0).getAskleaveid());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.create().show();
                    }
                });
            }else{
                holder.applyBtn.setText("请假");
                holder.applyBtn.setBackgroundResource(R.drawable.tint_storke_btn_bg_selector);
                holder.applyBtn.setTextColor(Color.parseColor("#86DCD9"));
                holder.applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Pair<View, String>> viewList = new ArrayList<Pair<View, String>>();
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(mActivity, viewList.toArray(new Pair[viewList.size()]));
                        // Passes the row's classroom id, student id and name as extras.
                        Intent intent = new Intent(mActivity, ApplyLeaveActivity.class);
                        intent.putExtra("classid", item.getClassroomid());
                        intent.putExtra("studentid", item.getStudentid());
                        intent.putExtra("studentname", item.getStudentname());
                        // The result comes back to mActivity's onActivityResult.
                        mActivity.startActivityForResult(intent, Const.REQUEST_CODE_TO_APPLYLEAVE, options.toBundle());
                    }
                });
            }

            // Sex code 1 picks the male head background; any other value, 0 included, picks the
            // female one.
            if(item.getStudentsex()==1){
                holder.headBgV.setBackgroundResource(R.drawable.head_bg_man);
            }else{
                holder.headBgV.setBackgroundResource(R.drawable.head_bg_woman);
            }

            // Corner shapes follow the row's place in the data list, ignoring the footer: a single
            // item is rounded all round, and with three items positions 0, 1 and 2 get the top,
            // middle and bottom shapes.
            if (items.size() == 1) {
                holder.contentV.setBackgroundResource(R.drawable.white_content_corner_bg);
            } else {
                if (position == 0) {
                    holder.contentV.setBackgroundResource(R.drawable.white_content_corner_bg_top);
                } else if (position == items.size() - 1) {
                    holder.contentV.setBackgroundResource(R.drawable.white_content_corner_bg_bottom);
                } else {
                    holder.contentV.setBackgroundResource(R.drawable.white_content_corner_bg_mid);
                }
            }

            holder.headSDV.setImageURI(MethodUtil.getImageTotalUrl(item.getHeaderimg()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer when it is on, so 5 items report 6 positions.
        return this.useFooter ? this.items.size() + 1 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.useFooter) {
            // 多出来的是footer
            if (position >= this.items.size()) {
                return TYPE_FOOTER;
            }
        }
        return TYPE_NORMAL;
    }

    /**
     * Footer row that sends a load-more request when tapped. Its adapter and listener fields are
     * filled by onBindFootView, so a tap does nothing until a bind has supplied a listener.
     */
    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

        ProgressBar progressBar;
        TextView titleView;
        LeaveListRVAdapter adapter;
        OnFooterViewClickListener onFooterViewClickListener;

        FooterViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            this.titleView = (TextView) view.findViewById(R.id.txt_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Setting isLoading before the call stops a second tap, or a prefetch from a row bind,
            // from sending a duplicate request while this one runs.
            if (this.onFooterViewClickListener != null) {
                if (!this.adapter.isLoading) {
                    this.adapter.isLoading = true;
                    this.onFooterViewClickListener.onFooterViewClick(this.adapter);
                }
            }
        }

    }

    /**
     * Holds the row views, looked up once per inflated view; FooterViewHolder extends it so the
     * adapter's single holder type covers both kinds of row.
     */
    public class MViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView nameText;
        Button applyBtn;
        View headBgV;
        View contentV;
        SimpleDraweeView headSDV;

        public MViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            nameText = (TextView) itemView.findViewById(R.id.txt_username);
            applyBtn = (Button) itemView.findViewById(R.id.btn_apply);
            headBgV = itemView.findViewById(R.id.ll_head_bg);
            contentV = itemView.findViewById(R.id.ll_content);
            headSDV = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
        }

    }
}
