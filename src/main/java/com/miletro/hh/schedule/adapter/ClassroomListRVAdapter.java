/*
 * Shows a list of classrooms in a RecyclerView, with an optional footer row that loads further
 * pages. The footer flag alone decides row kinds: every position below items.size() is a classroom
 * row, and with the footer on, one extra last position is the footer. The next page is requested
 * through OnFooterViewClickListener when a row within three of the end is bound or when the footer
 * is tapped. The shared isLoading flag blocks further requests until the caller calls finishLoad.
 * Tapping a classroom row reports its id and display name to the RVItemEventListener given to the
 * constructor.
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
import com.miletro.hh.schedule.entity.result.MyClassroomResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class ClassroomListRVAdapter extends RecyclerView.Adapter<ClassroomListRVAdapter.MViewHolder> {

  private static final int TYPE_NORMAL = 0;
  private static final int TYPE_FOOTER = 1;

  private OnFooterViewClickListener onFooterViewClickListener;
  private RVItemEventListener rvItemEventListener;
  private LayoutInflater mLayoutInflater;
  private boolean useFooter;
  /**
   * Set when a page load is requested and cleared only by finishLoad or setUseFooter, so the code
   * that finishes loading must reset it or no further page loads are requested.
   */
  private boolean isLoading;
  private List<MyClassroomResult.ClassroomItem> items;
  private Activity mActivity;

  public interface RVItemEventListener {
    void itemClicked(int classid, String classname);
  }

  public OnFooterViewClickListener getOnFooterViewClickListener() {
    return onFooterViewClickListener;
  }

  public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
    this.onFooterViewClickListener = onFooterViewClickListener;
  }

  public void finishLoad() {
    isLoading = false;
  }

  public boolean isUseFooter() {
    return useFooter;
  }

  /**
   * Also clears isLoading, so turning the footer on or off starts with no load pending.
   */
  public void setUseFooter(boolean useFooter) {
    finishLoad();
    this.useFooter = useFooter;
  }

  public ClassroomListRVAdapter(Activity activity, RVItemEventListener rvItemEventListener) {
    this.mLayoutInflater = LayoutInflater.from(activity);
    this.items = new ArrayList<>();
    this.mActivity = activity;
    this.rvItemEventListener = rvItemEventListener;
  }

  /**
   * Returns the backing list itself, so callers can add to it and then notify the adapter.
   */
  public List<MyClassroomResult.ClassroomItem> getItems() {
    return items;
  }

  /**
   * Only swaps the reference; no change notification is sent here.
   */
  public void setItems(List<MyClassroomResult.ClassroomItem> items) {
    this.items = items;
  }

  @Override
  public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FOOTER) {
      View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
      return new FooterViewHolder(view);
    }
    View view = mLayoutInflater.inflate(R.layout.item_classroom_list, parent, false);
    return new NormalViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MViewHolder holder, int position) {
    if (useFooter) {
      // With the footer on, the single position equal to items.size() is the footer; with 10
      // items, position 10 is the footer.
      if (position < items.size()) onBindNormalView(holder, position);
      else onBindFootView(holder, position);
    } else {
      onBindNormalView(holder, position);
    }
  }

  private void onBindFootView(MViewHolder holder, int position) {
    FooterViewHolder viewHolder = (FooterViewHolder) holder;
    if (onFooterViewClickListener != null) {
      // When no listener is set, a recycled footer holder keeps whatever listener it held before.
      viewHolder.onFooterViewClickListener = onFooterViewClickListener;
    }
    viewHolder.adapter = this;
    // The label and progress bar reflect isLoading at bind time, so a change shows only after the
    // footer is rebound.
    if (isLoading) {
      viewHolder.progressBar.setVisibility(View.VISIBLE);
      viewHolder.titleView.setText("正在加载更多...");
    } else {
      viewHolder.progressBar.setVisibility(View.GONE);
      viewHolder.titleView.setText("点击加载更多");
    }
  }

  private void onBindNormalView(MViewHolder holder, int position) {
    if (useFooter) {
      // Prefetch requests the next page when the bound row is among the last three. With 20 items,
      // binding position 17 gives 20 - 17 = 3 < 4 and fires once, and isLoading then blocks
      // repeats. With fewer than four items, the first bind fires.
      if (!isLoading && items.size() - position < 4) {
        isLoading = true;
        if (onFooterViewClickListener != null)
          onFooterViewClickListener.onFooterViewClick(this);
      }
    }
    MyClassroomResult.ClassroomItem item = items.get(position);
    if (holder instanceof NormalViewHolder) {
      NormalViewHolder nh = (NormalViewHolder) holder;
      nh.classNameTV.setText(item.getDisplayName());
      // The id and name are stored on the holder so a click reports the item last bound to it, not
      // the one the holder was first created for.
      nh.classname = item.getDisplayName();
      nh.classid = item.getId();
    }
  }

  @Override
  public int getItemCount() {
    return useFooter ? items.size() + 1 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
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
    TextView classNameTV;//班级名字
    int classid;
    String classname;

    NormalViewHolder(View view) {
      super(view);
      contentLL = (LinearLayout) view.findViewById(R.id.ll_content);
      classNameTV = (TextView) view.findViewById(R.id.txt_class_name);
      // Only the content layout is clickable, not the whole row view.
      contentLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        rvItemEventListener.itemClicked(classid, classname);
    }
  }

  public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

    TextView titleView;
    ProgressBar progressBar;
    ClassroomListRVAdapter adapter;
    OnFooterViewClickListener onFooterViewClickListener;

    FooterViewHolder(View view) {
      super(view);
      progressBar = (ProgressBar) view.findViewById(R.id.progress);
      titleView = (TextView) view.findViewById(R.id.txt_title);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The isLoading check keeps a tap during an ongoing load from sending a second request.
      if (onFooterViewClickListener != null && !adapter.isLoading) {
        adapter.isLoading = true;
        onFooterViewClickListener.onFooterViewClick(adapter);
      }
    }
  }
}
