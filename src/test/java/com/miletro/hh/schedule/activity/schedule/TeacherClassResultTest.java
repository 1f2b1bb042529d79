/*
 * Checks a teacher's class list, the electives of the students in a class, the class, type and
 * search filters, and paging in steps of 50 with a footer row, all against the server fixtures.
 * openClass logs in as a seeded teacher, opens ClassroomListActivity as home does and clicks a
 * class. pickMenu taps a row of the latest drop-down popup. pageThrough pages a 55-student list
 * and uses withRefusedToken from the base class to make one next-page request fail. The row, start
 * and text helpers come from TeacherSignUpTest.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.row;
import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.start;
import static com.miletro.hh.schedule.activity.schedule.TeacherSignUpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a teacher's classes, their students' electives, and the paging of the class and course lists. */
public class TeacherClassResultTest extends ServerTestBase {

    @Test
    public void studentsCoursesOpenTheCourseListThenTheDetail() {
        // Position 1 is the second of the teacher's two classes.
        ClassChoiceCourseResultActivity result = openClass(1);
        RecyclerView rv = result.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("胡斌", text(row(rv, 0), R.id.txt_student_name));
        // A student with no electives shows txt_no_choice instead of courses.
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.txt_no_choice).getVisibility());
        // Clicking a student's course cell opens a dialog of that student's courses, titled with
        // the name.
        row(rv, 0).findViewById(R.id.txt_courses).performClick();
        Dialog courses = ShadowDialog.getLatestDialog();
        assertEquals("胡斌", text(courses.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("周4, 16:45~17:15", text(courses.getWindow().getDecorView(), R.id.txt_info));
        ((View) courses.findViewById(R.id.txt_info).getParent()).performClick();
        View detail = start(result, CourseDetailActivity.class).getWindow().getDecorView();
        // This course's detail shows the full-class status line.
        waitFor(() -> "已满班".equals(text(detail, R.id.txt_status_info)));

        // ll_my_course is visible because the class list was opened with hasMyCourse true, and it
        // starts MyCourseListActivity.
        result.findViewById(R.id.ll_my_course).performClick();
        assertEquals(MyCourseListActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classAndTypeMenusAndSearchFilterTheStudents() {
        ClassChoiceCourseResultActivity result = openClass(1);
        RecyclerView rv = result.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        result.findViewById(R.id.ll_class).performClick();
        // Class menu row 0 switches to another class, which changes the first student and the
        // class name.
        pickMenu(0);
        waitFor(() -> "孙悦".equals(text(row(rv, 0), R.id.txt_student_name)));
        assertEquals("初二1班", text(result.getWindow().getDecorView(), R.id.txt_class_name));
        assertEquals("趣味数学,走读班（初二初三）", text(row(rv, 0), R.id.txt_courses));
        // menu rows 快乐30分, 走读班, 不限类型 ask for types 1, 2 and 0
        String[] shown = {"趣味数学", "走读班（初二初三）", "趣味数学,走读班（初二初三）"};
        for (int i = 0; i < 3; i++) {
            result.findViewById(R.id.ll_type).performClick();
            pickMenu(i);
            // A local copy is needed because the lambda can only capture effectively final
            // variables, and the loop index is not.
            String courses = shown[i];
            waitFor(() -> courses.equals(text(row(rv, 0), R.id.txt_courses)));
        }

        // The search box is the action view of menu_search in the bar_top toolbar.
        SearchView search = (SearchView) ((Toolbar) result.findViewById(R.id.bar_top)).getMenu().findItem(R.id.menu_search).getActionView();
        // The view is expanded first, and setQuery with submit true runs the search.
        search.setIconified(false);
        search.setQuery("马", true);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("马超", text(row(rv, 0), R.id.txt_student_name));
        View close = search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        // The first click clears the query; the second, on an empty field, closes the search, and
        // the list returns to all three students.
        close.performClick();
        close.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pagesOfFiftyAppendAndAShortPageHidesTheFooter() {
        login("13900000005", "123456");
        // 55 students in class 302, all in course 12
        Intent toClass = new Intent(RuntimeEnvironment.getApplication(), ClassChoiceCourseResultActivity.class);
        // Class 302 is the fixture class with 55 students.
        toClass.putExtra("classid", 302).putExtra("classname", "初三2班");
        pageThrough(Robolectric.buildActivity(ClassChoiceCourseResultActivity.class, toClass).setup().get());
        // The course list pages the same 55 students by courseid.
        Intent toCourse = new Intent(RuntimeEnvironment.getApplication(), CourseStudentsActivity.class).putExtra("courseid", 12);
        pageThrough(Robolectric.buildActivity(CourseStudentsActivity.class, toCourse).setup().get());
    }

    @Test
    public void aSearchSubmittedWhileTheListLoadsRunsOnceTheLoadEnds() {
        login("13900000005", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChoiceCourseResultActivity.class)
                .putExtra("classid", 201).putExtra("classname", "初二1班");
        ClassChoiceCourseResultActivity result = Robolectric.buildActivity(ClassChoiceCourseResultActivity.class, intent).setup().get();
        RecyclerView rv = result.findViewById(R.id.rv_main);
        // The first load starts 600 ms after the screen opens; its answer waits for the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        SearchView search = (SearchView) ((Toolbar) result.findViewById(R.id.bar_top)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("马", true);
        // The search result must win, so one matching student is left once both requests end.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("马超", text(row(rv, 0), R.id.txt_student_name));
    }

    /**
     * A first page of 50 and the footer; scrolling to the footer asks for the next page. When that
     * request fails, a tap on the footer asks for it again, which appends the last 5 and drops it.
     */
    private static void pageThrough(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv_main);
        // 51 rows: the first page of 50 plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 51);
        // Binding the footer asks for the next page; under withRefusedToken that request fails, so
        // the count stays 51.
        withRefusedToken(() -> row(rv, 50));
        assertEquals(51, rv.getAdapter().getItemCount());
        // Tapping the footer retries the page, which adds students 51 to 55 and drops the footer.
        row(rv, 50).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 55);
        // The first and last names show that the pages were joined in order.
        assertEquals("学生1", text(row(rv, 0), R.id.txt_student_name));
        assertEquals("学生55", text(row(rv, 54), R.id.txt_student_name));
    }

    /** Teacher 周强's class list (as the home screen opens it), then the class at a position. */
    private static ClassChoiceCourseResultActivity openClass(int position) {
        login("13900000005", "123456");
        // hasMyCourse true is what shows ll_my_course on the result screen, as openClass asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassroomListActivity.class).putExtra("hasMyCourse", true);
        ClassroomListActivity classes = Robolectric.buildActivity(ClassroomListActivity.class, intent).setup().get();
        RecyclerView rv = classes.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, position).findViewById(R.id.ll_content).performClick();
        ClassChoiceCourseResultActivity result = start(classes, ClassChoiceCourseResultActivity.class);
        assertTrue(result.findViewById(R.id.ll_my_course).isShown());
        return result;
    }

    /** Taps a row of the drop-down menu last shown. */
    private static void pickMenu(int position) {
        // The latest popup's content view is the ListView of menu rows.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // getView with a null convertView builds a row view for performItemClick; the position is
        // also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
