/*
 * Shows a schedule table in a RecyclerView in which each row carries up to five course cells,
 * mixed with divider rows, plus an optional footer that loads further pages. Unlike a plain list,
 * row kind comes from each ScheduleTableItem's own type: divider rows get the divider layout, and
 * every other non-footer type gets the normal five-cell layout. Optional courses are drawn in a
 * highlight colour and open a CourseDetailDialog on tap. Page loads go through
 * OnFooterViewClickListener when a row within three of the end is bound or the footer is tapped,
 * guarded by the shared isLoading flag until finishLoad is called.
 */
package com.miletro.hh.schedule.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.ScheduleItem;
import com.miletro.hh.schedule.entity.ScheduleTableItem;
import com.miletro.hh.schedule.listener.OnFooterViewClickListener;
import com.miletro.hh.schedule.widgets.CourseDetailDialog;

import java.util.ArrayList;
import java.util.List;

public class IndexScheduleRVAdapter extends RecyclerView.Adapter<IndexScheduleRVAdapter.MViewHolder> {

  public static final int TYPE_NORMAL = 0;
  private static final int TYPE_FOOTER = 1;
  public static final int TYPE_DIVIDER = 2;
  /**
   * Not checked in onCreateViewHolder, so an item of this type is built with the normal five-cell
   * layout.
   */
  public static final int TYPE_CLASS_OVER_TIME = 3;

  private OnFooterViewClickListener onFooterViewClickListener;
  private LayoutInflater mLayoutInflater;
  private boolean useFooter;
  /**
   * Set when a page request is sent and cleared only by finishLoad or setUseFooter.
   */
  private boolean isLoading;
  private List<ScheduleTableItem> items;
  private Activity mActivity;

  private int role;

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

  public void finishLoad() {
    isLoading = false;
  }

  public boolean isUseFooter() {
    return useFooter;
  }

  /**
   * Clears isLoading as well, so no pending state survives a footer toggle.
   */
  public void setUseFooter(boolean useFooter) {
    finishLoad();
    this.useFooter = useFooter;
  }

  public IndexScheduleRVAdapter(Activity activity) {
    this.mLayoutInflater = LayoutInflater.from(activity);
    this.items = new ArrayList<>();
    this.mActivity = activity;
  }

  /**
   * Returns the live backing list, so appended items show after the caller notifies the adapter.
   */
  public List<ScheduleTableItem> getItems() {
    return items;
  }

  /**
   * Swaps the reference without notifying.
   */
  public void setItems(List<ScheduleTableItem> items) {
    this.items = items;
  }

  @Override
  public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FOOTER) {
      View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
      return new FooterViewHolder(view);
    } else if (viewType == TYPE_DIVIDER) {
      View view = mLayoutInflater.inflate(R.layout.item_schedule_divider_list, parent, false);
      return new DividerViewHolder(view);
    }
    // Reached for TYPE_NORMAL, TYPE_CLASS_OVER_TIME and any other item type that is neither footer
    // nor divider.
    View view = mLayoutInflater.inflate(R.layout.item_schedule_normal_list, parent, false);
    return new NormalViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MViewHolder holder, int position) {
    if (useFooter) {
      // Divider rows also go through onBindNormalView, so they can trigger the prefetch even
      // though nothing is drawn into them.
      if (position < items.size()) onBindNormalView(holder, position);
      else onBindFootView(holder, position);
    } else {
      onBindNormalView(holder, position);
    }
  }

  private void onBindFootView(MViewHolder holder, int position) {
    FooterViewHolder viewHolder = (FooterViewHolder) holder;
    if (onFooterViewClickListener != null) {
      viewHolder.onFooterViewClickListener = onFooterViewClickListener;
    }
    viewHolder.adapter = this;
    // The bound state follows isLoading at bind time: a spinner plus the loading label while a
    // request is pending, and the tap-to-load label otherwise.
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
      // With 30 rows, binding position 27 gives 30 - 27 = 3 < 4 and sends one request; isLoading
      // then stops later binds from repeating it.
      if (!isLoading && items.size() - position < 4) {
        isLoading = true;
        if (onFooterViewClickListener != null)
          onFooterViewClickListener.onFooterViewClick(this);
      }
    }
    // Divider holders skip the cell binding.
    if (holder instanceof NormalViewHolder) {
      ScheduleTableItem item = items.get(position);
      NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
      // The background resource and the row number come straight from the item.
      normalViewHolder.contentLL.setBackgroundResource(item.getBgResourse());
      normalViewHolder.numTV.setText(item.getNumTxt());
      // A null course list is treated as empty. Missing slots are padded with blank courses, so
      // with 3 courses slots 1-3 show them and slots 4-5 are blank, with their listeners reset.
      List<ScheduleItem> courses = item.getCourses() == null ? new ArrayList<ScheduleItem>() : new ArrayList<>(item.getCourses());
      while (courses.size() < 5) courses.add(new ScheduleItem());
      // Fills exactly five slots. Courses past the fifth are ignored.
      try {
        // If filling any cell throws, all five cells are blanked rather than left partly filled.
        // Colours and listeners already set before the failure stay.
        setupCourseUI(normalViewHolder.course1TV, courses.get(0));
        setupCourseUI(normalViewHolder.course2TV, courses.get(1));
        setupCourseUI(normalViewHolder.course3TV, courses.get(2));
        setupCourseUI(normalViewHolder.course4TV, courses.get(3));
        setupCourseUI(normalViewHolder.course5TV, courses.get(4));
      } catch (Exception e) {
        normalViewHolder.course1TV.setText("");
        normalViewHolder.course2TV.setText("");
        normalViewHolder.course3TV.setText("");
        normalViewHolder.course4TV.setText("");
        normalViewHolder.course5TV.setText("");
      }
    }
  }

  /**
   * The empty listener in the else branch replaces any dialog listener that a recycled cell kept
   * from an earlier bind.
   */
  private void setupCourseUI(TextView tv, final ScheduleItem course) {
    tv.setText(course.getCourcename());
    if (course.isIsoption()) {
      tv.setTextColor(Color.parseColor("#4A90E2"));
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The dialog uses the course captured at bind time: its name, address, start time and
          // end time.
          CourseDetailDialog detailDialog = new CourseDetailDialog(mActivity,
              course.getCourcename(), course.getAddress(), course.getStarttime(),
              course.getEndtime());
          detailDialog.show();
        }
      });
    } else {
      tv.setTextColor(Color.parseColor("#2B4159"));
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return useFooter ? items.size() + 1 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // With the footer on, the position equal to items.size() is the footer, and earlier positions
    // take the item's own type.
    if (useFooter) {
      if (position < items.size())
        return items.get(position).getType();
      else
        return TYPE_FOOTER;
    }
    return items.get(position).getType();
  }

  public class MViewHolder extends RecyclerView.ViewHolder {
    public MViewHolder(View itemView) {
      super(itemView);
    }
  }

  public class NormalViewHolder extends MViewHolder implements View.OnClickListener {

    LinearLayout contentLL;//全部内容
    TextView numTV;//标号
    TextView course1TV;
    TextView course2TV;
    TextView course3TV;
    TextView course4TV;
    TextView course5TV;

    NormalViewHolder(View view) {
      super(view);

      contentLL = (LinearLayout) view.findViewById(R.id.ll_item_content);
      numTV = (TextView) view.findViewById(R.id.txt_num);

      course1TV = (TextView) view.findViewById(R.id.txt_course_1);
      course2TV = (TextView) view.findViewById(R.id.txt_course_2);
      course3TV = (TextView) view.findViewById(R.id.txt_course_3);
      course4TV = (TextView) view.findViewById(R.id.txt_course_4);
      course5TV = (TextView) view.findViewById(R.id.txt_course_5);

      // Row-level clicks go to an empty handler; course taps are handled per cell in
      // setupCourseUI.
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }
  }

  public class DividerViewHolder extends MViewHolder implements View.OnClickListener {

    DividerViewHolder(View view) {
      super(view);
      // Divider rows likewise get an empty click handler.
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }
  }

  public class FooterViewHolder extends MViewHolder implements View.OnClickListener {

    TextView titleView;
    ProgressBar progressBar;
    IndexScheduleRVAdapter adapter;
    OnFooterViewClickListener onFooterViewClickListener;

    FooterViewHolder(View view) {
      super(view);
      progressBar = (ProgressBar) view.findViewById(R.id.progress);
      titleView = (TextView) view.findViewById(R.id.txt_title);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // A tap while loading is ignored, so only one request is pending.
      if (onFooterViewClickListener != null && !adapter.isLoading) {
        adapter.isLoading = true;
        onFooterViewClickListener.onFooterViewClick(adapter);
      }
    }
  }
}
