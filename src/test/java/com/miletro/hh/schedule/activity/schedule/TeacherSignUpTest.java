/*
 * Runs a teacher's sign-up of students into one of the teacher's own courses through index, course
 * list, course detail and multi-select, then checks the class results screen. A second test opens
 * the multi-select screen directly to cover refused rows, an empty submit and the search filter.
 * The static helpers at the end are shared with TeacherMyCourseTest: start() follows the last
 * recorded start intent, row() scrolls a RecyclerView so a row is bound, and text(), find() and
 * clickText() read or tap views by id or by shown text.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (teacher side) and 12: a teacher signs students up for an own course; job 13 then lists it. */
public class TeacherSignUpTest extends ServerTestBase {

    @Test
    public void teacherSignsTwoStudentsUpAndClassResultsListTheCourse() {
        login("13900000005", "123456");
        Activity index = Robolectric.buildActivity(IndexScheduleActivity.class).setup().get();
        index.findViewById(R.id.txt_choice_course).performClick();
        // The choice-course button opens a dialog, and this taps one of its options inside the
        // latest shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_klssf).performClick();
        ChoiceCourseListActivity list = start(index, ChoiceCourseListActivity.class);
        RecyclerView courses = list.findViewById(R.id.rv_main);
        waitFor(() -> courses.getAdapter().getItemCount() > 0);
        // own and fillable only: 合唱团 (open), the separator, 篮球训练 (full); not 剪纸 (teachers may not fill it)
        assertEquals(3, courses.getAdapter().getItemCount());
        assertEquals("篮球训练", text(row(courses, 2), R.id.txt_course_name));

        // Row 0 is the open course; its operation button records the start of the course detail.
        row(courses, 0).findViewById(R.id.btn_operation).performClick();
        Activity detail = start(list, CourseDetailActivity.class);
        TextView apply = detail.findViewById(R.id.btn_apply);
        // Before submitting, the detail shows a cap of 30 with one student signed up; after two
        // more it must show three.
        waitFor(() -> "上限30人，已报1人".equals(text(detail.getWindow().getDecorView(), R.id.txt_status_info)));
        apply.performClick();
        MultiSelectActivity select = start(detail, MultiSelectActivity.class);
        RecyclerView rv = select.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // The count rising from 4 to 7 shows that tapping row 2 inserts three rows after it, and
        // the checks then read the new rows below it.
        row(rv, 2).findViewById(R.id.ll_content).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals("初二1班", text(row(rv, 2), R.id.txt_name));
        assertEquals("时间冲突，无法选择", text(row(rv, 3), R.id.txt_status));
        // Rows 4 and 5 are both selectable; two taps give the 2 shown in the selected count, while
        // the clashing row 3 stays out.
        row(rv, 4).findViewById(R.id.ll_content).performClick();
        row(rv, 5).findViewById(R.id.ll_content).performClick();
        assertEquals("已选择 2 人", text(select.getWindow().getDecorView(), R.id.txt_selected_info));
        clickText(select.getWindow().getDecorView(), "提交");
        waitFor(() -> "报名成功".equals(dialogTitle()));
        // EVENT_APPLY_COURSE_SUCCESS reloads the course detail behind
        waitFor(() -> "上限30人，已报3人".equals(text(detail.getWindow().getDecorView(), R.id.txt_status_info)));

        // The index screen is still alive behind the other screens, so its course-result button
        // can be clicked directly.
        index.findViewById(R.id.txt_course_result).performClick();
        ClassroomListActivity classes = start(index, ClassroomListActivity.class);
        assertTrue(classes.findViewById(R.id.btn_my_course).isShown());
        RecyclerView classList = classes.findViewById(R.id.rv_main);
        waitFor(() -> classList.getAdapter().getItemCount() == 2);
        row(classList, 0).findViewById(R.id.ll_content).performClick();
        ClassChoiceCourseResultActivity result = start(classes, ClassChoiceCourseResultActivity.class);
        RecyclerView students = result.findViewById(R.id.rv_main);
        waitFor(() -> students.getAdapter().getItemCount() == 3);
        assertEquals("马超", text(row(students, 1), R.id.txt_student_name));
        // A student in both courses lists them comma-joined in the order shown; the next row only
        // has the course joined just now.
        assertEquals("合唱团,篮球训练", text(row(students, 1), R.id.txt_courses));
        assertEquals("合唱团", text(row(students, 2), R.id.txt_courses));
    }

    @Test
    public void chosenAndClashingStudentsAreMarkedAndRefused() {
        login("13900000005", "123456");
        // Building the intent by hand with course id, name, weekday index and time slot opens the
        // multi-select screen without going through the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiSelectActivity.class);
        intent.putExtra("courseid", 2).putExtra("coursename", "合唱团").putExtra("weekindex", 1)
                .putExtra("startTime", "16:45").putExtra("endTime", "17:15");
        MultiSelectActivity select = Robolectric.buildActivity(MultiSelectActivity.class, intent).setup().get();
        View screen = select.getWindow().getDecorView();
        RecyclerView rv = select.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // Keeping the latest dialog from before lets assertSame prove that the empty submit only
        // raised a toast and opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(screen, "提交");
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        row(rv, 0).findViewById(R.id.ll_content).performClick();
        // Tapping row 0 expands it from 4 to 8 rows, so rows 1 to 4 are its students.
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        // 刘洋 chose 趣味数学 on the same Monday slot, 杨帆 chose this course already
        assertEquals("时间冲突，无法选择", text(row(rv, 1), R.id.txt_status));
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.txt_status).getVisibility());
        assertEquals("已选修", text(row(rv, 3), R.id.txt_status));
        row(rv, 1).findViewById(R.id.ll_content).performClick();
        assertEquals("刘洋已选课中有与本课时间冲突的课程，无法选择", ShadowToast.getTextOfLatestToast());
        row(rv, 3).findViewById(R.id.ll_content).performClick();
        assertEquals("杨帆已选择了该课", ShadowToast.getTextOfLatestToast());
        // Only row 2 is free; the two refused taps left the count at zero, so this tap makes it
        // one.
        row(rv, 2).findViewById(R.id.ll_content).performClick();
        assertEquals("已选择 1 人", text(screen, R.id.txt_selected_info));

        SearchView search = (SearchView) ((Toolbar) select.findViewById(R.id.bar_top)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        // Submitting the query narrows the list to one match, which keeps its already-chosen
        // status.
        search.setQuery("杨", true);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("已选修", text(row(rv, 0), R.id.txt_status));
        View close = search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        // The first tap clears the query text; the second, on an empty query, closes the search
        // view. The list then returns to its four top rows and the earlier selection is still
        // counted.
        close.performClick();
        close.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("已选择 1 人", text(screen, R.id.txt_selected_info));
    }

    /**
     * Takes the intent that from last started and fails unless it names cls, then builds and sets
     * up cls with that same intent so its extras reach the new screen. getNextStartedActivity
     * removes the intent it returns, so each started screen can be followed only once.
     */
    static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row at an adapter position, scrolled into view and laid out. */
    static View row(RecyclerView rv, int position) {
        // A RecyclerView binds holders only for laid-out rows, so scrolling first and then waiting
        // for the holder makes rows off screen reachable.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown; otherwise reads the SweetAlert title view of the
     * latest dialog, whether or not it is still open.
     */
    static String dialogTitle() {
        return ShadowDialog.getLatestDialog() == null ? null : text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text);
    }

    /**
     * Fails with the missing text in the message instead of a NullPointerException when no view
     * shows that text.
     */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertTrue("no view " + text, view != null);
        view.performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the string. contentEquals compares characters, so styled text matches too; a partial match
     * does not count.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
