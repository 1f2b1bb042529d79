/*
 * Drives a teacher's own-course screens against the test server in one fixed order: teacher login,
 * the course list, one course's students, then that course's detail. Each next screen is built
 * from the intent the previous screen recorded, using the helpers from TeacherSignUpTest, so every
 * step depends on the one before it.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.clickText;
import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.row;
import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.start;
import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.text;
import static org.junit.Assert.assertEquals;

/** Job 14: a teacher's own courses, a course's students and its detail. */
public class TeacherMyCourseTest extends ServerTestBase {

    @Test
    public void ownCoursesListTheirStudentsAndOpenTheDetail() {
        login("13900000005", "123456");
        Activity myCourses = Robolectric.buildActivity(MyCourseListActivity.class).setup().get();
        RecyclerView courses = myCourses.findViewById(R.id.rv_main);
        // 周强's five courses, 剪纸 too though teachers may not fill it
        waitFor(() -> courses.getAdapter().getItemCount() == 5);
        assertEquals("篮球训练", text(row(courses, 1), R.id.txt_course_name));
        // The click only records a start intent; start() then checks that the intent targets
        // CourseStudentsActivity and builds that screen from it, so the course extras carry over.
        row(courses, 1).findViewById(R.id.ll_content).performClick();
        CourseStudentsActivity students = start(myCourses, CourseStudentsActivity.class);
        RecyclerView rv = students.findViewById(R.id.rv_main);
        // Two students are expected for this course: the first row is checked by name and the
        // second by class name.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("马超", text(row(rv, 0), R.id.txt_student_name));
        assertEquals("初三1班", text(row(rv, 1), R.id.txt_class_name));

        clickText(students.getWindow().getDecorView(), "课程详情");
        View detail = start(students, CourseDetailActivity.class).getWindow().getDecorView();
        // The status text is filled in after the detail loads, so it is polled rather than read
        // once; this course is expected to be full.
        waitFor(() -> "已满班".equals(text(detail, R.id.txt_status_info)));
    }
}
