/*
 * Shows a flat list that mixes classroom header rows and student rows, with each MultiSelectItem's
 * getType choosing its layout, plus an optional "load more" footer at the end. getItemCount adds a
 * slot for the footer, and getItemViewType maps the position past the data to it. Binding one of
 * the last three items or tapping the footer sends a request and sets isLoading, and finishLoad or
 * setUseFooter clears it. The adapter only reads each item's expanded, checked, disabled and
 * conflict state; a tap hands the bound item to the RVItemEventListener, which is left to change
 * that state and refresh the list.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.MultiSelectItem;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级/学生多选列表RecyclerView适配器
 */
public class MultiSelectListRVAdapter extends RecyclerView.Adapter<MultiSelectListRVAdapter.MViewHolder> {

    /**
     * Values MultiSelectItem.getType must return. 1 is kept for the footer, and onCreateViewHolder
     * gives the classroom layout to any type other than 1 and 2.
     */
    public static final int TYPE_CLASSROOM = 0;
    public static final int TYPE_STUDENT = 2;
    private static final int TYPE_FOOTER = 1;
    private boolean useFooter;
    private boolean isLoading;
    private OnFooterViewClickListener onFooterViewClickListener;

    private List<MultiSelectItem> items;
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    /**
     * Receives every classroom and student tap. It is called without a null check, so the
     * constructor must get a non-null listener.
     */
    private RVItemEventListener rvItemEventListener;

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    public void finishLoad() {
        this.isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    /**
     * Clears isLoading first so the next request can go out; the item count changes, so the owner
     * must notify the adapter afterwards.
     */
    public void setUseFooter(boolean useFooter) {
        this.finishLoad();
        this.useFooter = useFooter;
    }

    public MultiSelectListRVAdapter(Activity activity, RVItemEventListener rvItemEventListener) {
        this.mLayoutInflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>();
        this.mActivity = activity;
        this.rvItemEventListener = rvItemEventListener;
    }


    public List<MultiSelectItem> getItems() {
        return items;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter for the rows to change.
     */
    public void setItems(List<MultiSelectItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout by view type: 1 gives the footer, 2 gives a student row, and anything else gives
        // a classroom row.
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        } else if(viewType == TYPE_STUDENT){
            View view = mLayoutInflater.inflate(R.layout.item_student_multi_select_list, parent, false);
            return new StudentViewHolder(view);
        }else{
            View view = mLayoutInflater.inflate(R.layout.item_classroom_multi_select_list, parent, false);
            return new ClassroomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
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
     * Copies the listener only when one is set, and stores the adapter for the holder's click. The
     * text and progress bar show isLoading as of this bind.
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
        if (this.useFooter) {
            if (!this.isLoading) {
                // Prefetch when binding any of the last three items: with 20 items, positions 17
                // to 19 trigger, but position 16 (20 - 16 = 4) does not.
                if (items.size() - position < 4) {
                    this.isLoading = true;
                    if (this.onFooterViewClickListener != null) {
                        this.onFooterViewClickListener.onFooterViewClick(this);
                    }
                }
            }
        }
        final MultiSelectItem item = items.get(position);

        // The holder class, fixed by the item type when the holder was created, decides which
        // fields are bound; a holder of neither kind gets nothing bound here.
        if(holder instanceof ClassroomViewHolder) {
            ClassroomViewHolder hr = (ClassroomViewHolder) holder;
            // The label joins the grade text with the classroom name as returned by
            // MethodUtil.convertClassname.
            hr.classnameTV.setText(item.getClassItem().getGradetxt() + MethodUtil.convertClassname(item.getClassItem().getClassroomname()));
            // Expanded classrooms get a highlight color and an up arrow; collapsed ones get a dark
            // color and a down arrow.
            if (item.isExpanded()) {
                hr.classnameTV.setTextColor(Color.parseColor("#86D1DC"));
                hr.arrowIV.setImageResource(R.mipmap.icon_arrow_up);
            } else {
                hr.classnameTV.setTextColor(Color.parseColor("#2B4159"));
                hr.arrowIV.setImageResource(R.mipmap.icon_arrow_down);
            }
            // Stored on every bind because holders are recycled, so a tap reports whichever item
            // the row shows now.
            hr.item = item;
        }else if(holder instanceof StudentViewHolder){
            StudentViewHolder sh = (StudentViewHolder) holder;
            sh.nameTV.setText(item.getStudentItem().getStudentname());
            // Sex arrives as a string: "1" or "true" picks the male head background, and anything
            // else, null included, picks the female one.
            if ("1".equals(item.getStudentItem().getSex()) || "true".equals(item.getStudentItem().getSex())) {
                sh.headBgV.setBackgroundResource(R.drawable.head_bg_man);
            } else {
                sh.headBgV.setBackgroundResource(R.drawable.head_bg_woman);
            }
            sh.headSDV.setImageURI(MethodUtil.getImageTotalUrl(item.getStudentItem().getStudentimg()));
            // Disabled wins over conflict, which wins over the checked state. Each branch sets the
            // visibility of both checkbox and status text, so a recycled holder shows nothing from
            // its last row. A conflict row hides the checkbox with INVISIBLE so the row keeps its
            // layout width.
            if(item.isDisabled()){
                sh.checkboxIV.setImageResource(R.mipmap.icon_check_disable);
                sh.checkboxIV.setVisibility(View.VISIBLE);
                sh.statusTV.setVisibility(View.VISIBLE);
                sh.statusTV.setText("已选修");
            }else if(item.isConflict()){
                sh.checkboxIV.setVisibility(View.INVISIBLE);
                sh.statusTV.setVisibility(View.VISIBLE);
                sh.statusTV.setText("时间冲突，无法选择");
            }else{
                sh.statusTV.setVisibility(View.GONE);
                sh.checkboxIV.setVisibility(View.VISIBLE);
                if(item.isChecked()){
                    sh.checkboxIV.setImageResource(R.mipmap.icon_checked);
                }else{
                    sh.checkboxIV.setImageResource(R.mipmap.icon_unchecked);
                }
            }
            sh.item = item;
        }
    }

    @Override
    public int getItemCount() {
        return this.useFooter ? this.items.size() + 1 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position past the data is the footer; every other position takes its item's own
        // type, which must not be 1.
        if (this.useFooter) {
            // 多出来的是footer
            if (position >= this.items.size()) {
                return TYPE_FOOTER;
            }else{
                return items.get(position).getType();
            }
        } else {
            return this.items.get(position).getType();
        }
    }

    /**
     * Footer row that sends a load-more request on tap; its adapter and listener fields come from
     * onBindFootView.
     */
    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

        ProgressBar progressBar;
        TextView titleView;
        MultiSelectListRVAdapter adapter;
        OnFooterViewClickListener onFooterViewClickListener;

        FooterViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            this.titleView = (TextView) view.findViewById(R.id.txt_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.onFooterViewClickListener != null) {
                if (!this.adapter.isLoading) {
                    // Set before the call, so a second tap or a prefetch cannot send a duplicate
                    // request while this one runs.
                    this.adapter.isLoading = true;
                    this.onFooterViewClickListener.onFooterViewClick(this.adapter);
                }
            }
        }

    }

    /**
     * Empty base, so the adapter's one holder type covers footer, classroom and student holders.
     */
    public class MViewHolder extends RecyclerView.ViewHolder {

        public MViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Classroom header row; taps on its content layout pass the bound item to classroomClicked.
     */
    public class ClassroomViewHolder extends MViewHolder implements View.OnClickListener {

        LinearLayout contentLL;
        TextView classnameTV;
        ImageView arrowIV;
        MultiSelectItem item;
        ClassroomViewHolder(View itemView) {
            super(itemView);
            contentLL = (LinearLayout) itemView.findViewById(R.id.ll_content);
            classnameTV = (TextView) itemView.findViewById(R.id.txt_name);
            arrowIV = (ImageView)itemView.findViewById(R.id.iv_arrow);
            contentLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            rvItemEventListener.classroomClicked(item);
        }
    }


    /**
     * Student row. A tap is forwarded in every state, disabled and conflict included, so
     * studentClicked must decide whether the item may change.
     */
    public class StudentViewHolder extends MViewHolder implements View.OnClickListener {

        LinearLayout contentLL;
        ImageView checkboxIV;
        View headBgV;
        SimpleDraweeView headSDV;
        TextView nameTV;
        TextView statusTV;
        MultiSelectItem item;

        StudentViewHolder(View itemView) {
            super(itemView);
            contentLL = (LinearLayout) itemView.findViewById(R.id.ll_content);
            contentLL.setOnClickListener(this);
            checkboxIV = (ImageView)itemView.findViewById(R.id.iv_checkbox);
            headBgV = itemView.findViewById(R.id.ll_head_bg);
            headSDV = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            nameTV = (TextView) itemView.findViewById(R.id.txt_name);
            statusTV = (TextView) itemView.findViewById(R.id.txt_status);
        }

        @Override
        public void onClick(View v) {
            rvItemEventListener.studentClicked(item);
        }
    }


    /**
     * Row tap callbacks; each receives the MultiSelectItem bound to the tapped row at that moment.
     */
    public interface RVItemEventListener {
        void classroomClicked(MultiSelectItem item);
        void studentClicked(MultiSelectItem item);
    }
}
