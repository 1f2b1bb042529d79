/*
 * Checks the home timetable for a seeded student and a seeded teacher after they log in against
 * the server fixtures. It covers row types, cell texts, the course detail dialog, the unread badge
 * and the course type picker. openTimetable logs in, builds the activity and waits until every
 * expected row is bound. cell can then read any row's column by view id. The tall screen set in
 * the class config lets all rows be laid out at once.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.adapter.IndexScheduleRVAdapter;
import com.miletro.hh.schedule.widgets.CourseDetailDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Tall enough for every timetable row to be laid out.
@Config(qualifiers = "w360dp-h1200dp")
public class IndexScheduleTest extends ServerTestBase {

    /**
     * Every seeded account here uses the password "123456"; rows is the number of timetable rows
     * expected for that account.
     */
    private IndexScheduleActivity openTimetable(String phone, int rows) {
        login(phone, "123456");
        IndexScheduleActivity activity = Robolectric.buildActivity(IndexScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_main);
        // The item count alone is not enough, because findViewHolderForAdapterPosition returns
        // null for rows that are not yet laid out, and cell would then fail.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return activity;
    }

    private static TextView cell(IndexScheduleActivity activity, int row, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_main);
        // As the assertions use them, txt_course_1 to txt_course_5 are the weekday columns from
        // Monday to Friday.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void studentSeesSectionsLeaveTimesAndUnreadBadge() {
        // 刘洋, class 101: eight sections, then the leave-time row; electives 1 (Mon), 7 (Tue), 10 (Fri) in section 8.
        IndexScheduleActivity activity = openTimetable("13800000001", 9);
        IndexScheduleRVAdapter adapter = (IndexScheduleRVAdapter) ((RecyclerView) activity.findViewById(R.id.rv_main)).getAdapter();
        // Nine rows: positions 0 to 7 are sections 1 to 8, and position 8 is the leave-time row,
        // which only the student gets.
        assertEquals(IndexScheduleRVAdapter.TYPE_NORMAL, adapter.getItemViewType(7));
        assertEquals(IndexScheduleRVAdapter.TYPE_CLASS_OVER_TIME, adapter.getItemViewType(8));
        assertEquals("1", cell(activity, 0, R.id.txt_num).getText().toString());
        assertEquals("数学", cell(activity, 0, R.id.txt_course_2).getText().toString());
        assertEquals("8", cell(activity, 7, R.id.txt_num).getText().toString());
        assertEquals("趣味数学", cell(activity, 7, R.id.txt_course_1).getText().toString());
        // A weekday's leave time is its last course's end when that is later than the class's time.
        assertEquals("17:15:00", cell(activity, 8, R.id.txt_course_1).getText().toString());
        assertEquals("16:45:00", cell(activity, 8, R.id.txt_course_3).getText().toString());
        assertEquals("17:15:00", cell(activity, 8, R.id.txt_course_5).getText().toString());

        // Clicking Monday's section 8 cell opens a CourseDetailDialog. It shows the start time as
        // hours and minutes, while the leave row also shows seconds.
        cell(activity, 7, R.id.txt_course_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CourseDetailDialog && dialog.isShowing());
        assertEquals("实验楼201", ((TextView) dialog.findViewById(R.id.txt_place)).getText().toString());
        assertEquals("16:45", ((TextView) dialog.findViewById(R.id.txt_start_time)).getText().toString());

        // One seeded notice is unread.
        TextView badge = activity.findViewById(R.id.txt_count_tag);
        // The badge fills in after the timetable, so the test waits for it to become visible.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void teacherSeesTaughtSlotsWithoutLeaveRow() {
        // 王芳 teaches 语文 in 初一1 and the electives 1 (Mon) and 3 (Wed) in section 8.
        IndexScheduleActivity activity = openTimetable("13900000001", 8);
        assertEquals("语文(初一1班)", cell(activity, 0, R.id.txt_course_1).getText().toString());
        // A slot the teacher does not teach shows an empty string.
        assertEquals("", cell(activity, 0, R.id.txt_course_2).getText().toString());
        assertEquals("围棋入门", cell(activity, 7, R.id.txt_course_3).getText().toString());
    }

    @Test
    public void typePickOpensCourseListOfThatType() {
        IndexScheduleActivity activity = openTimetable("13800000001", 9);
        activity.findViewById(R.id.txt_choice_course).performClick();
        // The ll_zdb row of the type dialog starts the course list with the type extra set to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_zdb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoiceCourseListActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes the assertion fail when the extra is missing.
        assertEquals(2, intent.getIntExtra("type", 0));
    }
}
