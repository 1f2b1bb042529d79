/*
 * Shows notifications in a RecyclerView, optionally followed by one footer row that asks for more
 * data. Footer handling works as in the other list adapters. getItemCount adds one slot when
 * useFooter is on, getItemViewType marks positions at or past items.size() as the footer, and the
 * shared isLoading flag, set by near-end binding or a footer tap and cleared by finishLoad or
 * setUseFooter, allows only one request at a time. Rows are bound straight onto the base
 * MViewHolder. The row title, content and optional sub-line are chosen by the push source type.
 * Each row's click reports its whole NoticeItem to the RVItemEventListener.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.result.NoticeListResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoticeListRVAdapter extends RecyclerView.Adapter<NoticeListRVAdapter.MViewHolder>{
    private final static int TYPE_NORMAL = 0;
    private final static int TYPE_FOOTER = 1;

    private LayoutInflater mLayoutInflater;
    private List<NoticeListResult.NoticeItem> items;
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
    /**
     * Both formats are used together to reformat a leave start time. The text is parsed with
     * seconds and printed without them.
     */
    private SimpleDateFormat hmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat hmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    public void finishLoad(){
        // Call this after a load ends so another request can be made. The footer label updates
        // only on its next bind.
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

    public NoticeListRVAdapter(Activity activity, RVItemEventListener rvItemEventListener){
        this.mLayoutInflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        this.mActivity = activity;
        this.rvItemEventListener = rvItemEventListener;
    }

    public List<NoticeListResult.NoticeItem> getItems() {
        // Returns the live list, not a copy, so callers can append to it and then notify the
        // adapter.
        return items;
    }

    public void setItems(List<NoticeListResult.NoticeItem> items) {
        // Only the reference is swapped; nothing here tells RecyclerView that the data changed.
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View v = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(v);
        }
        View view = mLayoutInflater.inflate(R.layout.item_notice_list, parent, false);
        // Notice rows use the base holder directly. FooterViewHolder extends it, so the footer
        // also runs these id lookups.
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if(useFooter){
            // 底部加载数据视图
            if(position >= items.size()){
                // With 10 items and the footer on, getItemCount is 11, and only position 10 is
                // bound here.
                onBindFootView(holder, position);
                return;
            }else{
                onBindNormalView(holder, position);
            }
        }else{
            // 通知数据视图
            onBindNormalView(holder, position);
        }
    }

    private void onBindFootView(MViewHolder holder, int position) {
        // The cast holds because getItemViewType and onCreateViewHolder agree on the footer
        // positions.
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
                // Prefetch trigger, worked with 10 items: positions 7 to 9 leave fewer than 4
                // items and fire, while position 6 does not. The flag is set even when no listener
                // is registered.
                if( (items.size() - position) < loadNum ){
                    isLoading = true;
                    if(onFooterViewClickListener != null){
                        onFooterViewClickListener.onFooterViewClick(this);
                    }
                }
            }
        }
        final NoticeListResult.NoticeItem item = items.get(position);
        // This default title remains for type 2 and for any unlisted type.
        String typeStr = "系统消息！";
        String content;
        // Every branch sets subContentTV's visibility, because a recycled holder may still show a
        // leave time from an earlier item.
        switch (item.getPushinfo().getPushSourceType()){
            case 1:
                typeStr = "请假通知！";
                NoticeListResult.Parameter parameter = item.getPushinfo().getParameter();
                holder.subContentTV.setVisibility(View.VISIBLE);
                try {
                    // The seconds are dropped by parsing with hmsFormat and printing with
                    // hmFormat. If parsing throws, the catch shows the raw start time text
                    // instead.
                    holder.subContentTV.setText("请假时间："+hmFormat.format(hmsFormat.parse(parameter.getStarttime())));
                } catch (Exception e) {
                    holder.subContentTV.setText("请假时间："+parameter.getStarttime());
                }
                // Leave content is three lines: student name, grade text followed by the converted
                // class name, and the reason.
                content = "姓名："+parameter.getStudentname()+"\n"+
                        "班级："+parameter.getSchoolgradetxt()+ MethodUtil.convertClassname(parameter.getClassname())+"\n"+
                        "请假原因："+parameter.getReason();
                break;
            case 2:
                // Falls back to the push message when there is no parameter or the parameter has
                // no content.
                content = item.getPushinfo().getParameter()==null || item.getPushinfo().getParameter().getContent() == null?
                        item.getPushinfo().getMsg():
                        item.getPushinfo().getParameter().getContent();
                holder.subContentTV.setVisibility(View.GONE);
                break;
            case 3:
                // The title is chosen by whether the content text contains the cancel word: a
                // cancellation title if it does, a success title if not.
                typeStr = item.getPushinfo().getParameter().getContent().contains("取消")?"取消报名通知！":"报名成功！";
                content = item.getPushinfo().getParameter().getContent();
                holder.subContentTV.setVisibility(View.GONE);
                break;
            default:
                // Same fallback as type 2: use the parameter content when present, otherwise the
                // push message.
                content = item.getPushinfo().getParameter()==null || item.getPushinfo().getParameter().getContent() == null?
                        item.getPushinfo().getMsg():
                        item.getPushinfo().getParameter().getContent();
                holder.subContentTV.setVisibility(View.GONE);
        }

        holder.typeNameTV.setText(typeStr);
        holder.createTimeTV.setText(item.getCreatetime());
        holder.contentTV.setText(content);

        // Read items hide the new tag with INVISIBLE, so the tag keeps its layout space and rows
        // stay aligned.
        if(item.isIsread()){
            holder.imageNewTagView.setVisibility(View.INVISIBLE);
        }else{
            holder.imageNewTagView.setVisibility(View.VISIBLE);
        }

        // A fresh listener is attached on each bind. It captures this bind's final item, so a
        // recycled row reports the item it currently shows.
        holder.theItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemEventListener.itemClicked(item);
            }
        });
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
        NoticeListRVAdapter adapter;
        OnFooterViewClickListener onFooterViewClickListener;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            titleView = (TextView)itemView.findViewById(R.id.txt_title);
            // The whole footer row is clickable, not just its label.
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
        void itemClicked(NoticeListResult.NoticeItem item);
    }

    /**
     * Holds the notice row's views. Lookups run in the constructor, so binding only sets text and
     * visibility.
     */
    public class MViewHolder extends RecyclerView.ViewHolder{
        TextView typeNameTV;
        TextView createTimeTV;
        TextView contentTV;
        TextView subContentTV;
        ImageView imageNewTagView;
        View theItemView;

        public MViewHolder(View itemView) {
            super(itemView);
            typeNameTV = (TextView)itemView.findViewById(R.id.txt_type_name);
            createTimeTV = (TextView) itemView.findViewById(R.id.txt_createtime);
            contentTV = (TextView) itemView.findViewById(R.id.txt_content);
            subContentTV = (TextView) itemView.findViewById(R.id.txt_sub_content);

            imageNewTagView = (ImageView) itemView.findViewById(R.id.img_new_tag);
            // The click target is the ll_item child, not the root itemView.
            theItemView = itemView.findViewById(R.id.ll_item);
        }
    }
}
