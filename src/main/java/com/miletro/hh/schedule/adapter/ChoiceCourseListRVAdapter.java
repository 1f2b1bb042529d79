/*
 * Shows a paged list of elective courses in a RecyclerView, each row with a status button, plus an
 * optional last row that loads more. Each item's own list type picks the row layout, except for
 * the index just past the data, which is the footer while useFooter is set. Loading more starts
 * either when a data row within three of the end is bound or when the footer is tapped. isLoading
 * then blocks further requests until finishLoad or setUseFooter clears it. For students, status-2
 * courses are checked against studentCourses, and a clashing time shows a conflict label instead
 * of the sign-up button.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.result.ChoiceCourseListResult;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChoiceCourseListRVAdapter extends RecyclerView.Adapter<ChoiceCourseListRVAdapter.MViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<ChoiceCourseListResult.CourseInfoItem> items;
    /**
     * Courses the user already has, which checkTimeConflict compares against. It starts empty, so
     * until setStudentCourses is called no course is reported as a conflict.
     */
    private List<MyCourseResult.MyCourseItem> studentCourses;

    /**
     * TYPE_FOOTER marks the extra row past the data. The public values are matched against what
     * each item's getListType returns.
     */
    private static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DIVIDER = 2;
    public static final int TYPE_FINISHED = 3;

    private Activity mActivity;
    private RVItemEventListener rvItemEventListener;

    /**
     * True from the moment a load-more request fires until finishLoad runs. While it is set,
     * neither a near-end bind nor a footer tap fires another request, and the footer shows its
     * progress bar.
     */
    private boolean isLoading;

    private OnFooterViewClickListener onFooterViewClickListener;

    private boolean useFooter;
    /**
     * Set only in the constructor from the stored role, so a later role change needs a new
     * adapter.
     */
    private boolean isStudent;

    public void setStudentCourses(List<MyCourseResult.MyCourseItem> studentCourses) {
        this.studentCourses = studentCourses;
    }

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    /**
     * Must be called once a requested page has been handled; otherwise isLoading stays true and no
     * further page is ever requested.
     */
    public void finishLoad() {
        this.isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    /**
     * Also clears isLoading, so after toggling, the next near-end bind can request again. The row
     * count changes by one, so the caller must notify the view.
     */
    public void setUseFooter(boolean useFooter) {
        finishLoad();
        this.useFooter = useFooter;
    }

    public ChoiceCourseListRVAdapter(Activity activity, RVItemEventListener listener) {
        mLayoutInflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        this.mActivity = activity;
        this.rvItemEventListener = listener;
        studentCourses = new ArrayList<>();
        PreferenceUtil preferenceUtil = new PreferenceUtil(activity);
        // A missing role setting counts as student, so the conflict check is on by default.
        int role = preferenceUtil.getSettingParam(Const.PK_ROLE, Const.ROLE_OF_STUDENT);
        isStudent = role == Const.ROLE_OF_STUDENT;
    }

    public List<ChoiceCourseListResult.CourseInfoItem> getItems() {
        return items;
    }

    /**
     * Stores the list by reference and does not notify; the caller must call a notify method after
     * replacing or appending items.
     */
    public void setItems(List<ChoiceCourseListResult.CourseInfoItem> items) {
        this.items = items;
    }

    /**
     * TYPE_FINISHED and any unmatched type both inflate the normal course row with a
     * NormalViewHolder, so those rows are bound exactly like normal ones.
     */
    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerView = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(footerView);
        } else if (viewType == TYPE_DIVIDER) {
            View dividerView = mLayoutInflater.inflate(R.layout.item_divider_choice_course_list, parent, false);
            return new DividerViewHolder(dividerView);
        } else if (viewType == TYPE_FINISHED) {
            View view = mLayoutInflater.inflate(R.layout.item_normal_choice_course_list, parent, false);
            return new NormalViewHolder(view);
        }
        View normalView = mLayoutInflater.inflate(R.layout.item_normal_choice_course_list, parent, false);
        return new NormalViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // With the footer on, the position equal to items.size() is the footer. For example, 10
        // items give positions 0–9 as data and position 10 as the footer.
        if (useFooter) {
            if (position >= items.size()) {
                onBindFootView(holder, position);
            } else {
                onBindNormalView(holder, position);
            }
        } else {
            onBindNormalView(holder, position);
        }
    }

    private void onBindFootView(MViewHolder mholder, int position) {
        final FooterViewHolder holder = (FooterViewHolder) mholder;
        // The listener and the adapter are handed to the holder here rather than in its
        // constructor. A null listener leaves whatever the holder already had.
        if (onFooterViewClickListener != null) {
            holder.onFooterViewClickListener = onFooterViewClickListener;
        }
        holder.adapter = this;
        // The footer text follows isLoading only when the footer is rebound, so the footer must be
        // notified for the label to switch back after finishLoad.
        if (isLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.titleView.setText("正在加载更多...");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.titleView.setText("点击加载更多");
        }
    }

    /**
     * Returns true if the item has the same attendweek as any enrolled course and their HH:mm
     * ranges overlap. Every time is parsed onto the same base date, so only clock time is
     * compared. A time that cannot be parsed throws to the caller, which then treats the item as
     * free.
     */
    private boolean checkTimeConflict(ChoiceCourseListResult.CourseInfoItem item) throws Exception {
        for (MyCourseResult.MyCourseItem courseItem : studentCourses) {
            if (item.getAttendweek() == courseItem.getAttendweek()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                long courseStartTime = simpleDateFormat.parse(courseItem.getStarttime()).getTime();
                long courseEndTime = simpleDateFormat.parse(courseItem.getEndtime()).getTime();

                long itemStartTime = simpleDateFormat.parse(item.getStarttime()).getTime();
                long itemEndTime = simpleDateFormat.parse(item.getEndtime()).getTime();

                // Ranges that only touch do not conflict. Take enrolled 08:00–09:30. Item
                // 09:00–10:00 starts strictly inside, so the result is true. Item 09:30–10:30
                // starts exactly at the other's end and matches no clause, so the result is false.
                // Item 08:00–08:45 has equal starts, so the result is true.
                if (itemStartTime == courseStartTime || itemEndTime == courseEndTime
                        || (itemStartTime < courseEndTime && itemStartTime > courseStartTime)
                        || (itemEndTime < courseEndTime && itemEndTime > courseStartTime)
                        || (itemStartTime < courseStartTime && itemEndTime > courseEndTime)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // Prefetch trigger: binding any data row in the last three positions fires one request.
        // With 20 items, positions 17, 18 and 19 qualify (20−17=3, below 4), while 16 does not
        // (20−16=4). isLoading is set first, even with no listener, so later binds skip this block
        // until finishLoad.
        if (useFooter && !isLoading) {
            if (items.size() - position < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }
        // Divider rows also reach this line but match neither holder check below, so nothing is
        // bound on them.
        final ChoiceCourseListResult.CourseInfoItem item = items.get(position);
        // Every branch below sets the button's text, background and text color, so a recycled
        // holder never keeps the previous row's look. courseid is rewritten as well, so a click
        // reports the course now shown.
        if (holder instanceof NormalViewHolder) {
            ((NormalViewHolder) holder).contentLL.setBackgroundResource(item.getItemBgResource());
            ((NormalViewHolder) holder).courseNameTV.setText(item.getName());
            ((NormalViewHolder) holder).datetimeTV.setText(item.getAttendweektxt() + "\n" + item.getStarttime());
            ((NormalViewHolder) holder).progressTV.setText(item.getCurrentnumber() + "/" + item.getLimitnumber());
            ((NormalViewHolder) holder).courseid = item.getOpcourceid();

            // An item already chosen shows the enrolled label whatever its status.
            if (item.isIschoose()) {
                ((NormalViewHolder) holder).operationBtn.setText("已报名");
                ((NormalViewHolder) holder).operationBtn.setBackgroundColor(0);
                ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#89D1DB"));
            } else {
                // Status codes map to labels: 1 starting soon, 2 open for sign-up, 3 full, 4
                // sign-up closed. Any other value leaves the button blank. A background color of 0
                // makes the background transparent.
                switch (item.getStatus()) {
                    case 2:
                        // The conflict check runs only for status 2 and only for students.
                        // Other roles always see the sign-up button, and so does a time that
                        // fails to parse.
                        boolean conflict = false;
                        try {
                            conflict = isStudent && checkTimeConflict(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (conflict) {
                            ((NormalViewHolder) holder).operationBtn.setText("时间冲突");
                            ((NormalViewHolder) holder).operationBtn.setBackgroundColor(0);
                            ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#C2C2C2"));
                        } else {
                            ((NormalViewHolder) holder).operationBtn.setText("报名");
                            ((NormalViewHolder) holder).operationBtn.setBackgroundResource(R.drawable.apply_btn_bg);
                            ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        break;
                    case 3:
                        ((NormalViewHolder) holder).operationBtn.setText("已满");
                        ((NormalViewHolder) holder).operationBtn.setBackgroundResource(R.drawable.apply_btn_bg_disable);
                        ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#A8BBD0"));
                        break;
                    case 1:
                        ((NormalViewHolder) holder).operationBtn.setText("即将开始");
                        ((NormalViewHolder) holder).operationBtn.setBackgroundColor(0);
                        ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#2B4159"));
                        break;
                    case 4:
                        ((NormalViewHolder) holder).operationBtn.setText("报名结束");
                        ((NormalViewHolder) holder).operationBtn.setBackgroundColor(0);
                        ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#C2C2C2"));
                        break;
                    default:
                        ((NormalViewHolder) holder).operationBtn.setText("");
                        ((NormalViewHolder) holder).operationBtn.setBackgroundColor(0);
                        ((NormalViewHolder) holder).operationBtn.setTextColor(Color.parseColor("#C2C2C2"));
                        break;
                }
            }
        } else if (holder instanceof FinishedViewHolder) {
            ((FinishedViewHolder) holder).contentLL.setBackgroundResource(item.getItemBgResource());
        }
    }


    @Override
    public int getItemCount() {
        return useFooter ? items.size() + 1 : items.size();
    }

    /**
     * The footer position is checked first because items.get would be out of range there. Data
     * rows take their type from the item, so each listType must be one that onCreateViewHolder
     * handles.
     */
    @Override
    public int getItemViewType(int position) {
        if (useFooter) {
            if (position >= items.size()) {
                return TYPE_FOOTER;
            } else {
                return items.get(position).getListType();
            }
        } else {
            return items.get(position).getListType();
        }

    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        public MViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class NormalViewHolder extends MViewHolder implements View.OnClickListener {
        LinearLayout contentLL;
        TextView courseNameTV;
        TextView datetimeTV;
        TextView progressTV;
        Button operationBtn;
        int courseid;

        NormalViewHolder(View itemView) {
            super(itemView);
            contentLL = (LinearLayout) itemView.findViewById(R.id.ll_content);
            courseNameTV = (TextView) itemView.findViewById(R.id.txt_course_name);
            datetimeTV = (TextView) itemView.findViewById(R.id.txt_date_time);
            progressTV = (TextView) itemView.findViewById(R.id.txt_progress);
            operationBtn = (Button) itemView.findViewById(R.id.btn_operation);

            // Both the row content and the button open the detail page for the courseid set at
            // bind time.
            itemView.findViewById(R.id.ll_item_content).setOnClickListener(this);
            operationBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            rvItemEventListener.toPageCourseDetail(courseid);
        }
    }

    public class FinishedViewHolder extends MViewHolder implements View.OnClickListener {

        LinearLayout contentLL;

        FinishedViewHolder(View view) {
            super(view);
            contentLL = (LinearLayout) view.findViewById(R.id.ll_content);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public class DividerViewHolder extends MViewHolder implements View.OnClickListener {

        DividerViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * adapter and onFooterViewClickListener are filled in by onBindFootView, so the footer must be
     * bound before a tap can act.
     */
    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

        ProgressBar progressBar;
        TextView titleView;
        OnFooterViewClickListener onFooterViewClickListener;
        ChoiceCourseListRVAdapter adapter;

        FooterViewHolder(View footerView) {
            super(footerView);
            progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
            titleView = (TextView) footerView.findViewById(R.id.txt_title);
            footerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Shares the adapter's isLoading guard with the near-end trigger, so a tap while a
            // request is pending is ignored.
            if (onFooterViewClickListener != null && !adapter.isLoading) {
                adapter.isLoading = true;
                onFooterViewClickListener.onFooterViewClick(adapter);
            }
        }
    }

    /**
     * Implemented by the host screen; it receives the opcourceid of the tapped row.
     */
    public interface RVItemEventListener {
        void toPageCourseDetail(int id);
    }
}
