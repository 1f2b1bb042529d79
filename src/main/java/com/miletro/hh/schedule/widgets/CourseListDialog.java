/*
 * Lists chosen courses in a titled dialog, one inflated row per item showing the course name and a
 * weekday-plus-time line, and reports the course id of a tapped row to an optional listener. Rows
 * are built once in onCreate from the list given at construction; the close icon dismisses the
 * dialog, while tapping a row leaves it open.
 */
package com.miletro.hh.schedule.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.StudentItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CourseListDialog extends Dialog {
    /**
     * Iterated in order in onCreate, so rows appear on screen in list order.
     */
    private List<StudentItem.ChooseCourseItem> datas;
    private CourseListDialogListener listener;
    private String titleStr;
    public CourseListDialog(Context context, String title, List<StudentItem.ChooseCourseItem> datas, CourseListDialogListener listener) {
        super(context, R.style.DialogStyle);
        this.listener = listener;
        this.datas = datas;
        this.titleStr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_list);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseListDialog.this.dismiss();
            }
        });

        TextView textView = (TextView) findViewById(R.id.txt_title);
        textView.setText(titleStr);

        LinearLayout contentLL = (LinearLayout) findViewById(R.id.ll_content);
        // Times arrive as HH:mm:ss and are shown as HH:mm; e.g. 09:30:00 becomes 09:30.
        SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        SimpleDateFormat sdf2= new SimpleDateFormat("HH:mm", Locale.CHINA);

        // One try wraps the whole loop: if a time fails to parse, the rows already added stay and
        // the remaining items are skipped.
        try {

            for (final StudentItem.ChooseCourseItem item : datas) {
                // Inflated with the application context and no parent, then attached to contentLL
                // at the end of the iteration.
                View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.item_course_dialog, null);
                TextView courseNameText = (TextView) view.findViewById(R.id.txt_course_name);
                TextView infoText = (TextView) view.findViewById(R.id.txt_info);
                courseNameText.setText(item.getCourcename());
                String starttime = sdf2.format(sdf.parse(item.getStarttime()));
                String endtime = sdf2.format(sdf.parse(item.getEndtime()));
                // With attendweek 3 and the times above this yields 周3, 09:30~10:15.
                infoText.setText("周" + item.getAttendweek() + ", " + starttime + "~" + endtime);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener makes rows inert; the dialog is not dismissed on tap
                        // either way.
                        if (CourseListDialog.this.listener != null) {
                            CourseListDialog.this.listener.courseItemClicked(item.getCourceid());
                        }
                    }
                });
                contentLL.addView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public interface CourseListDialogListener {
        void courseItemClicked(int id);
    }
}
