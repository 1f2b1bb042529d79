/*
 * Shows the student's own courses in a RecyclerView, optionally followed by one footer row that
 * asks for more data. When useFooter is on, getItemCount adds one slot, and positions at or past
 * items.size() become the footer through getItemViewType and onBindViewHolder. The isLoading flag
 * is shared by near-end binding and the footer's click handler, and only finishLoad or
 * setUseFooter clears it, so one request is outstanding at a time. Each course row shows its name,
 * place and time, and a tap reports the stored course id to the RVItemEventListener.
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

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseListRVAdapter extends RecyclerView.Adapter<StudentCourseListRVAdapter.MViewHolder>{
    private final static int TYPE_NORMAL = 0;
    private final static int TYPE_FOOTER = 1;
    private LayoutInflater mLayoutInflater;
    private List<MyCourseResult.MyCourseItem> items;
    private Activity mActivity;
    private RVItemEventListener rvItemEventListener;

    private OnFooterViewClickListener onFooterViewClickListener;
    /**
     * When true, the adapter reports one extra position after the items and treats it as the
     * footer.
     */
    private boolean useFooter;
    /**
     * Blocks repeated load requests until finishLoad or setUseFooter clears it.
     */
    private boolean isLoading;

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    /**
     * Call this after a load ends so the next near-end bind or footer tap can request again.
     */
    public void finishLoad(){
        this.isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        // Any pending request flag is dropped before the mode switches.
        finishLoad();
        this.useFooter = useFooter;
    }

    public StudentCourseListRVAdapter(Activity activity, RVItemEventListener rvItemEventListener){
        this.mLayoutInflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        this.mActivity = activity;
        this.rvItemEventListener = rvItemEventListener;
    }

    public List<MyCourseResult.MyCourseItem> getItems() {
        // Returns the live list, not a copy, so callers can append to it and then notify the
        // adapter.
        return items;
    }

    public void setItems(List<MyCourseResult.MyCourseItem> items) {
        // Only the reference is swapped; nothing here tells RecyclerView that the data changed.
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_FOOTER only comes from getItemViewType when useFooter is on.
        if (viewType == TYPE_FOOTER) {
            View v = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(v);
        }
        View view = mLayoutInflater.inflate(R.layout.item_my_course_list, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if(useFooter){
            // 底部加载数据视图
            if(position >= items.size()){
                // With 8 items and the footer on, getItemCount is 9, and only position 8 reaches
                // this branch.
                onBindFootView(holder, position);
                return;
            }else{
                onBindNormalView(holder, position);
            }
        }else{
            // 课程数据视图
            onBindNormalView(holder, position);
        }
    }

    private void onBindFootView(MViewHolder holder, int position) {
        // The cast holds because getItemViewType marks exactly these positions as the footer.
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        if(onFooterViewClickListener != null){
            footerViewHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // Gives the holder this adapter so its onClick can read and set isLoading.
        footerViewHolder.adapter = this;
        // A pending request shows the progress bar and the loading label; otherwise the bar is
        // gone and the tap-to-load label is shown.
        if(isLoading){
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            footerViewHolder.titleView.setText("正在加载更多...");
        }else{
            footerViewHolder.progressBar.setVisibility(View.GONE);
            footerViewHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // 接近加载时间
        if(useFooter){
            // 等加载时，不重复加载
            if(!isLoading){
                // 剩余不足4项时提前加载
                int loadNum = 4;
                // Prefetch trigger, worked with 8 items: positions 5, 6 and 7 leave 3, 2 and 1
                // items and fire, while position 4 leaves 4 and does not. The flag is set even
                // without a listener.
                if( (items.size() - position) < loadNum ){
                    isLoading = true;
                    if(onFooterViewClickListener != null){
                        onFooterViewClickListener.onFooterViewClick(this);
                    }
                }
            }
        }
        // The item is read only for a course holder, after the prefetch check has run.
        if( holder instanceof NormalViewHolder ){
            MyCourseResult.MyCourseItem item = items.get(position);
            NormalViewHolder normalViewHolder = (NormalViewHolder)holder;
            normalViewHolder.courseNameTV.setText(item.getCourcename());
            normalViewHolder.classroomTV.setText(item.getAddress());
            // Time text reads start-end, followed by a comma and the week text.
            normalViewHolder.timeTV.setText(item.getStarttime()+"-"+item.getEndtime()+","+item.getAttendweektxt());
            // Kept on the holder so onClick can report it. Each rebind overwrites it.
            normalViewHolder.courseid = item.getCourceid();
        }
    }

    @Override
    public int getItemCount() {
        if(useFooter){
            // The extra slot is the footer position, equal to items.size().
            return items.size() + 1;
        }else{
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(useFooter){
            // Uses the same boundary as onBindViewHolder, so the view type and the bind path
            // agree.
            if(position >= items.size()){
                return TYPE_FOOTER;
            }else{
                return TYPE_NORMAL;
            }
        }
        return TYPE_NORMAL;
    }

    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        TextView titleView;
        StudentCourseListRVAdapter adapter;
        OnFooterViewClickListener onFooterViewClickListener;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            titleView = (TextView)itemView.findViewById(R.id.txt_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onFooterViewClickListener != null){
                // A tap while a request is pending does nothing. Otherwise the tap marks the
                // adapter as loading and asks the listener for more.
                if(!adapter.isLoading){
                    adapter.isLoading = true;
                    onFooterViewClickListener.onFooterViewClick(adapter);
                }
            }
        }
    }

    public interface RVItemEventListener {
        void itemClicked(int courseid);
    }

    public class NormalViewHolder extends MViewHolder implements View.OnClickListener{
        TextView courseNameTV;
        TextView classroomTV;
        TextView timeTV;

        int courseid;

        NormalViewHolder(View itemView) {
            super(itemView);
            // The content layout is kept only as a local, because it is needed only to attach the
            // click handler.
            LinearLayout llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
            courseNameTV = (TextView) itemView.findViewById(R.id.txt_course_name);
            classroomTV = (TextView) itemView.findViewById(R.id.txt_course_place);
            timeTV = (TextView) itemView.findViewById(R.id.txt_course_time);

            llContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the course id stored at the last bind.
            rvItemEventListener.itemClicked(courseid);
        }
    }

    /**
     * Shared base type that lets one adapter return both footer and course holders.
     */
    public class MViewHolder extends RecyclerView.ViewHolder{
        public MViewHolder(View itemView) {
            super(itemView);
        }

    }
}
