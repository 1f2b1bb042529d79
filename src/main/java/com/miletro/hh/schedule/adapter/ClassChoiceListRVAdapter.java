/*
 * Shows a class's students, each with an avatar, a head background chosen by sex and either their
 * chosen courses or a no-choice note, plus the same optional load-more footer as the course list.
 * There are only two row kinds: the footer at the index past the data while useFooter is set, and
 * a student row everywhere else. Binding a student within three of the end, or tapping the footer,
 * fires one load-more request. isLoading then blocks more requests until finishLoad or
 * setUseFooter clears it. Tapping a student's course text hands that StudentItem to the
 * RVItemEventListener.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.StudentItem;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassChoiceListRVAdapter extends RecyclerView.Adapter<ClassChoiceListRVAdapter.MViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<StudentItem> items;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 0;

    private Activity mActivity;
    private RVItemEventListener rvItemEventListener;

    /**
     * Set when a load-more request fires and cleared only by finishLoad or setUseFooter. The
     * footer shows progress while it is true.
     */
    private boolean isLoading;

    private OnFooterViewClickListener onFooterViewClickListener;

    private boolean useFooter;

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
     * Clears isLoading as well. Toggling the footer changes the row count by one, so the caller
     * must notify.
     */
    public void setUseFooter(boolean useFooter) {
        finishLoad();
        this.useFooter = useFooter;
    }

    public ClassChoiceListRVAdapter(Activity activity, RVItemEventListener listener) {
        mLayoutInflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        this.mActivity = activity;
        this.rvItemEventListener = listener;
    }

    public List<StudentItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself without notifying; the caller must notify after changing it.
     */
    public void setItems(List<StudentItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerView = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(footerView);
        }
        View normalView = mLayoutInflater.inflate(R.layout.item_student_class_choice_list, parent, false);
        return new NormalViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if (useFooter) {
            // The row at index items.size() exists only while useFooter is set, and it is the
            // footer.
            if (position >= items.size()) {
                onBindFootView(holder, position);
            } else {
                onBindNormalView(holder, position);
            }
        } else {
            onBindNormalView(holder, position);
        }
    }

    /**
     * The listener and the adapter reach the holder here, not in its constructor. The label
     * reflects isLoading as of this bind.
     */
    private void onBindFootView(MViewHolder mholder, int position) {
        final FooterViewHolder holder = (FooterViewHolder) mholder;
        if (onFooterViewClickListener != null) {
            holder.onFooterViewClickListener = onFooterViewClickListener;
        }
        holder.adapter = this;
        if (isLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.titleView.setText("正在加载更多...");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        if (useFooter && !isLoading) {
            // With 12 items, binding position 9, 10 or 11 fires the request (12−9=3, below 4).
            // isLoading is set even with no listener, so nothing fires again until finishLoad.
            if (items.size() - position < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }

        final StudentItem item = items.get(position);
        if (holder instanceof NormalViewHolder) {
            ((NormalViewHolder) holder).headSDV.setImageURI(MethodUtil.getImageTotalUrl(item.getStudentimg()));
            // Sex arrives as a string. "1" or "true" selects the man background; any other value,
            // including null, selects the woman one.
            if ("1".equals(item.getSex()) || "true".equals(item.getSex())) {
                ((NormalViewHolder) holder).headBgV.setBackgroundResource(R.drawable.head_bg_man);
            } else {
                ((NormalViewHolder) holder).headBgV.setBackgroundResource(R.drawable.head_bg_woman);
            }
            ((NormalViewHolder) holder).studentNameTV.setText(item.getStudentname());

            // A null or empty course list shows the no-choice text. The click listener is set only
            // in the other branch, so a recycled row may keep an older listener, but its course
            // text is hidden in that case.
            if (item.getChoosecources() == null || item.getChoosecources().size() == 0) {
                ((NormalViewHolder) holder).noChoiceTV.setVisibility(View.VISIBLE);
                ((NormalViewHolder) holder).choiceInfoTV.setVisibility(View.GONE);
            } else {
                ((NormalViewHolder) holder).noChoiceTV.setVisibility(View.GONE);
                ((NormalViewHolder) holder).choiceInfoTV.setVisibility(View.VISIBLE);
                ((NormalViewHolder) holder).choiceInfoTV.setText(item.getDisplayCourseInfo());
                ((NormalViewHolder) holder).choiceInfoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the item captured when this row was bound, not a position, so the
                        // callback gets the student this row shows.
                        rvItemEventListener.courseClicked(item);
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        return useFooter ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-footer position is a student row.
        if (useFooter && position >= items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        public MViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class NormalViewHolder extends MViewHolder implements View.OnClickListener {

        LinearLayout contentLL;
        TextView studentNameTV;
        View headBgV;
        SimpleDraweeView headSDV;
        TextView choiceInfoTV;
        TextView noChoiceTV;

        NormalViewHolder(View itemView) {
            super(itemView);
            contentLL = (LinearLayout) itemView.findViewById(R.id.ll_content);
            studentNameTV = (TextView) itemView.findViewById(R.id.txt_student_name);
            headBgV = itemView.findViewById(R.id.ll_head_bg);
            headSDV = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            noChoiceTV = (TextView) itemView.findViewById(R.id.txt_no_choice);
            choiceInfoTV = (TextView) itemView.findViewById(R.id.txt_courses);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

        ProgressBar progressBar;
        TextView titleView;
        OnFooterViewClickListener onFooterViewClickListener;
        ClassChoiceListRVAdapter adapter;

        FooterViewHolder(View footerView) {
            super(footerView);
            progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
            titleView = (TextView) footerView.findViewById(R.id.txt_title);
            footerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap is ignored while a request is pending; the flag is set before the callback so
            // a second quick tap cannot fire again.
            if (onFooterViewClickListener != null && !adapter.isLoading) {
                adapter.isLoading = true;
                onFooterViewClickListener.onFooterViewClick(adapter);
            }
        }
    }

    /**
     * Implemented by the host screen; called with the whole StudentItem whose course text was
     * tapped.
     */
    public interface RVItemEventListener {
        void courseClicked(StudentItem item);
    }
}
