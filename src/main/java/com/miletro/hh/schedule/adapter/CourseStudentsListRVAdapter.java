/*
 * Shows a list of students with avatar, name and class, plus an optional footer row that loads
 * further pages. The footer flag alone decides row kinds: positions below items.size() are student
 * rows, and with the footer on, one extra last position is the footer. A next page is requested
 * through OnFooterViewClickListener when a row among the last three is bound or when the footer is
 * tapped. The shared isLoading flag blocks more requests until finishLoad or setUseFooter clears
 * it.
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
import com.miletro.hh.schedule.entity.result.CourseStudentsResult;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseStudentsListRVAdapter extends RecyclerView.Adapter<CourseStudentsListRVAdapter.MViewHolder> {

  private static final int TYPE_NORMAL = 0;
  private static final int TYPE_FOOTER = 1;

  private OnFooterViewClickListener onFooterViewClickListener;
  private LayoutInflater mLayoutInflater;
  private boolean useFooter;
  /**
   * True from the moment a page request is sent until finishLoad is called; both the bind-time
   * prefetch and the footer tap check it.
   */
  private boolean isLoading;
  private List<CourseStudentsResult.StudentInfo> items;
  private Activity mActivity;

  public interface RVItemEventListener {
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
   * Resets isLoading first, so a pending-load state does not carry over when the footer is
   * toggled.
   */
  public void setUseFooter(boolean useFooter) {
    finishLoad();
    this.useFooter = useFooter;
  }

  public CourseStudentsListRVAdapter(Activity activity) {
    this.mLayoutInflater = LayoutInflater.from(activity);
    this.items = new ArrayList<>();
    this.mActivity = activity;
  }

  /**
   * The backing list itself is returned, so callers may append to it before notifying the adapter.
   */
  public List<CourseStudentsResult.StudentInfo> getItems() {
    return items;
  }

  /**
   * Replaces the reference only; the caller has to notify the adapter.
   */
  public void setItems(List<CourseStudentsResult.StudentInfo> items) {
    this.items = items;
  }

  @Override
  public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FOOTER) {
      View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
      return new FooterViewHolder(view);
    }
    View view = mLayoutInflater.inflate(R.layout.item_student_info, parent, false);
    return new NormalViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MViewHolder holder, int position) {
    if (useFooter) {
      // The footer sits at position items.size(); with 5 students, positions 0-4 bind students and
      // position 5 binds the footer.
      if (position < items.size()) onBindNormalView(holder, position);
      else onBindFootView(holder, position);
    } else {
      onBindNormalView(holder, position);
    }
  }

  private void onBindFootView(MViewHolder holder, int position) {
    FooterViewHolder viewHolder = (FooterViewHolder) holder;
    // When no listener is set, a recycled footer holder keeps its previous one.
    if (onFooterViewClickListener != null) {
      viewHolder.onFooterViewClickListener = onFooterViewClickListener;
    }
    viewHolder.adapter = this;
    // The footer shows a spinner with the loading label while a request is pending, and the
    // tap-to-load label otherwise.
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
      // Requests the next page once a row among the last three is bound; with 12 students,
      // position 9 gives 12 - 9 = 3 < 4. Setting isLoading before calling the listener keeps the
      // following binds from requesting again.
      if (!isLoading && items.size() - position < 4) {
        isLoading = true;
        if (onFooterViewClickListener != null)
          onFooterViewClickListener.onFooterViewClick(this);
      }
    }
    CourseStudentsResult.StudentInfo item = items.get(position);
    if (holder instanceof NormalViewHolder) {
      NormalViewHolder nh = (NormalViewHolder) holder;
      nh.studentNameTV.setText(item.getStudentname());
      // Sex is compared as a string: "1" or "true" selects the male background, and any other
      // value, null included, selects the female one.
      if("1".equals(item.getSex()) || "true".equals(item.getSex())) {
        nh.headBgV.setBackgroundResource(R.drawable.head_bg_man);
      }else {
        nh.headBgV.setBackgroundResource(R.drawable.head_bg_woman);
      }
      // The stored header image value is turned into a full URL by MethodUtil before it is handed
      // to the drawee view.
      nh.headSDV.setImageURI(MethodUtil.getImageTotalUrl(item.getHeaderimg()));
      // Class text is the grade text followed by the classroom name as converted by MethodUtil.
      nh.classNameTV.setText(item.getClassinfo().getGradetxt() + MethodUtil.convertClassname(item.getClassinfo().getClassroomname()));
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

    LinearLayout contentLL;//全部内容
    TextView studentNameTV;//学生姓名
    TextView classNameTV;//学生班级
    View headBgV;//头像背景颜色
    SimpleDraweeView headSDV;

    NormalViewHolder(View view) {
      super(view);
      contentLL = (LinearLayout) view.findViewById(R.id.ll_content);
      studentNameTV = (TextView) view.findViewById(R.id.txt_student_name);
      classNameTV = (TextView) view.findViewById(R.id.txt_class_name);
      headBgV = view.findViewById(R.id.ll_head_bg);
      headSDV = (SimpleDraweeView) view.findViewById(R.id.sdv_head);
    }

    @Override
    public void onClick(View view) {
    }
  }

  public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

    TextView titleView;
    ProgressBar progressBar;
    CourseStudentsListRVAdapter adapter;
    OnFooterViewClickListener onFooterViewClickListener;

    FooterViewHolder(View view) {
      super(view);
      progressBar = (ProgressBar) view.findViewById(R.id.progress);
      titleView = (TextView) view.findViewById(R.id.txt_title);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Ignores taps while a load is pending, so only one request is outstanding.
      if (onFooterViewClickListener != null && !adapter.isLoading) {
        adapter.isLoading = true;
        onFooterViewClickListener.onFooterViewClick(adapter);
      }
    }
  }
}
