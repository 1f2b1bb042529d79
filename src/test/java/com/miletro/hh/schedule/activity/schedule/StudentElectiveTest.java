/*
 * Walks the seeded student's elective screens: the course list of one type, the course detail with
 * its sign-up flow, and the student's own course results. openList logs in, opens home and picks a
 * type in its dialog. openDetail clicks a row's button and builds the detail from the intent that
 * was queued. The home and list controllers are kept in fields so a test can pause, stop and
 * restart the list and read home's timetable after a sign-up. One test calls the server API
 * directly as a teacher to change state while the student's detail is open.
 */
package com.miletro.hh.schedule.activity.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.adapter.IndexScheduleRVAdapter;
import com.miletro.hh.schedule.entity.request.LoginRequest;
import com.miletro.hh.schedule.entity.request.TeacherApplyCourseRequest;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.utils.Const;
import com.miletro.hh.schedule.widgets.ApplySuccessDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 (student side), 10 and 11 as the seeded student 刘洋 (class 101; electives 1, 7, 10).
 * A tall screen keeps every row of the lists laid out.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class StudentElectiveTest extends ServerTestBase {

    /**
     * Set by openList or by the own-electives test; home stays alive through the detail flow so
     * its timetable reload can be checked.
     */
    private ActivityController<IndexScheduleActivity> home;
    /**
     * Kept as a controller so the sign-up test can stop the list while the detail is in front and
     * restart it later.
     */
    private ActivityController<ChoiceCourseListActivity> list;

    /** Logs in, opens home and picks a course type in its dialog, as the student would. */
    private RecyclerView openList(int typeViewId) {
        login("13800000001", "123456");
        home = Robolectric.buildActivity(IndexScheduleActivity.class).setup();
        home.get().findViewById(R.id.txt_choice_course).performClick();
        // typeViewId picks the type row in the dialog; ll_klssf is used by every list test here.
        ShadowDialog.getLatestDialog().findViewById(typeViewId).performClick();
        list = Robolectric.buildActivity(ChoiceCourseListActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        RecyclerView rv = list.get().findViewById(R.id.rv_main);
        // Waits only for a non-empty adapter; the tall screen is what makes every row reachable by
        // position.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Opens the detail that a click on the list's row starts and waits for its first load. */
    private CourseDetailActivity openDetail(RecyclerView rv, int position) {
        // The row's btn_operation click queues the detail intent from the list activity, and start
        // consumes it.
        row(rv, position).findViewById(R.id.btn_operation).performClick();
        CourseDetailActivity detail = start(list.get(), CourseDetailActivity.class);
        // A non-empty status line marks the detail's first load as done.
        waitFor(() -> text(detail, R.id.txt_status_info).length() > 0);
        return detail;
    }

    @Test
    public void listGroupsCoursesOfTheTypeWithButtonPerStatus() {
        // Eleven rows: nine courses, the separator at index 9, then the one full course at index
        // 10.
        RecyclerView rv = openList(R.id.ll_klssf);
        // open, not yet open and closed courses first, in server order; the separator; then the full ones
        String[][] rows = {{"趣味数学", "已报名"}, {"合唱团", "时间冲突"}, {"围棋入门", "报名"}, {"书法", "即将开始"}, {"剪纸", "报名结束"},
                {"魔方", "报名"}, {"折纸", "报名"}, {"口琴", "时间冲突"}, {"象棋", "时间冲突"}, null, {"篮球训练", "已满"}};
        assertEquals(rows.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) {
                // The separator row is a bare TextView rather than a course layout.
                assertEquals("以下课程已报满", ((TextView) row(rv, i)).getText().toString());
            } else {
                assertEquals(rows[i][0], text(row(rv, i), R.id.txt_course_name));
                // The course name is the failure message, so a wrong button names its row.
                assertEquals(rows[i][0], rows[i][1], text(row(rv, i), R.id.btn_operation));
            }
        }
        // The date cell holds the weekday and the start time on two lines.
        assertEquals("周三\n16:45", text(row(rv, 2), R.id.txt_date_time));
        // The progress is signed-up over limit; 2/2 marks the course as full.
        assertEquals("2/2", text(row(rv, 10), R.id.txt_progress));
        // each group's corners follow the row's place in it
        assertEquals(R.drawable.white_content_corner_bg_top, background(rv, 0));
        assertEquals(R.drawable.white_content_corner_bg_mid, background(rv, 4));
        assertEquals(R.drawable.white_content_corner_bg_bottom, background(rv, 8));
        assertEquals(R.drawable.tint_content_corner_bg, background(rv, 10));

        // ib_to_my_result starts the student's result screen, and start asserts its class.
        list.get().findViewById(R.id.ib_to_my_result).performClick();
        start(list.get(), StudentCourseResultActivity.class);
    }

    @Test
    public void signUpClosesDetailAndListAndHomeShowTheCourse() {
        RecyclerView rv = openList(R.id.ll_klssf);
        // Position 2 is an open course the student has not joined.
        CourseDetailActivity detail = openDetail(rv, 2);
        // The list is paused and stopped as if the detail covered it, so its restart later takes
        // the reload path.
        list.pause().stop();
        assertEquals("上限30人，已报0人", text(detail, R.id.txt_status_info));
        assertEquals("周三 16:45~17:15", text(detail, R.id.txt_time));
        assertEquals("实验楼202", text(detail, R.id.txt_place));
        assertEquals("初一 初二 初三", text(detail, R.id.txt_grade));
        // The course content is loaded into the WebView with loadDataWithBaseURL; the shadow gives
        // back the raw HTML.
        assertEquals("<p>从零开始学围棋。</p>", shadowOf((WebView) detail.findViewById(R.id.web_course_content)).getLastLoadDataWithBaseURL().data);
        assertEquals("立即报名", text(detail, R.id.btn_apply));

        detail.findViewById(R.id.btn_apply).performClick();
        // The confirm dialog shows the same counts as the detail with a different separator.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("上限30人 | 已报0人", ((TextView) confirm.findViewById(R.id.txt_status_info)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        // After the request succeeds an ApplySuccessDialog appears; closing it finishes the
        // detail.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApplySuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        waitFor(detail::isFinishing);

        // Bringing the list back to the front must reload it: row 2 becomes signed up and its
        // progress goes from 0 to 1 of 30.
        list.restart().start().resume();
        waitFor(() -> "已报名".equals(text(row(rv, 2), R.id.btn_operation)));
        assertEquals("1/30", text(row(rv, 2), R.id.txt_progress));
        // home reloads its timetable too: Wednesday, section 8
        IndexScheduleRVAdapter timetable = (IndexScheduleRVAdapter) ((RecyclerView) home.get().findViewById(R.id.rv_main)).getAdapter();
        // getItems().get(7) is section 8, and getCourses().get(2) is its Wednesday slot, counting
        // Monday as 0.
        waitFor(() -> "围棋入门".equals(timetable.getItems().get(7).getCourses().get(2).getCourcename()));
    }

    @Test
    public void myElectivesListTheStudentsCoursesAndOpenTheirDetail() {
        login("13800000001", "123456");
        home = Robolectric.buildActivity(IndexScheduleActivity.class).setup();
        // txt_course_result on home opens the student's own electives.
        home.get().findViewById(R.id.txt_course_result).performClick();
        StudentCourseResultActivity mine = start(home.get(), StudentCourseResultActivity.class);
        RecyclerView rv = mine.findViewById(R.id.rv_main);
        // Three rows, in the order the assertion lists them.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("趣味数学", "走读班（初一）", "走读班（上学期）"),
                Arrays.asList(text(row(rv, 0), R.id.txt_course_name), text(row(rv, 1), R.id.txt_course_name), text(row(rv, 2), R.id.txt_course_name)));
        // The time reads start-end, then the weekday after a comma.
        assertEquals("16:45-17:15,周二", text(row(rv, 1), R.id.txt_course_time));
        assertEquals("教学楼103", text(row(rv, 1), R.id.txt_course_place));

        row(rv, 1).findViewById(R.id.ll_content).performClick();
        CourseDetailActivity detail = start(mine, CourseDetailActivity.class);
        waitFor(() -> "教学楼103".equals(text(detail, R.id.txt_place)));
        // A detail opened from the student's own list hides the sign-up button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_apply).getVisibility());
    }

    @Test
    public void detailStatusLinePerStatus() {
        RecyclerView rv = openList(R.id.ll_klssf);
        // 书法 not yet open, 剪纸 closed, 篮球训练 full (and no sign-up button)
        String[] lines = {"即将开始 2098-01-01 00:00:00~2099-12-31 23:59:59", "报名结束", "已满班"};
        int[] positions = {3, 4, 10};
        CourseDetailActivity detail = null;
        for (int i = 0; i < lines.length; i++) {
            // Each pass clicks a new row on the same list, which queues a new intent for start.
            detail = openDetail(rv, positions[i]);
            assertEquals(lines[i], text(detail, R.id.txt_status_info));
        }
        // Only the last detail, the full course, is checked for a hidden button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_apply).getVisibility());
    }

    @Test
    public void detailRefusesOverlapAndEnclosureButAllowsTouchingEnds() {
        // 魔方 starts as 趣味数学 (Monday 16:45-17:15) ends, 折纸 ends as it starts, 口琴 overlaps, 象棋 encloses it
        RecyclerView rv = openList(R.id.ll_klssf);
        // Positions 5 to 8: the two courses that touch the Monday elective's ends are open, while
        // the overlapping and enclosing ones are refused and disabled.
        String[] buttons = {"立即报名", "立即报名", "与已选课时间冲突，无法选该课", "与已选课时间冲突，无法选该课"};
        for (int i = 0; i < buttons.length; i++) {
            CourseDetailActivity detail = openDetail(rv, 5 + i);
            assertEquals(buttons[i], text(detail, R.id.btn_apply));
            assertEquals(i < 2, detail.findViewById(R.id.btn_apply).isEnabled());
        }
        // Position 0 is already joined: its button shows that and is disabled.
        CourseDetailActivity signedUp = openDetail(rv, 0);
        assertEquals("已报名", text(signedUp, R.id.btn_apply));
        assertFalse(signedUp.findViewById(R.id.btn_apply).isEnabled());
    }

    @Test
    public void refusedSignUpShowsTheServersReason() throws Exception {
        RecyclerView rv = openList(R.id.ll_klssf);
        CourseDetailActivity detail = openDetail(rv, 2);
        // meanwhile the teacher 王芳 signs the student up for 围棋入门
        Api api = new Retrofit.Builder().baseUrl(Const.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
        // The token is formed like the app's: "Basic " followed by the access token from the login
        // response.
        String token = "Basic " + api.toLogin(new LoginRequest("13900000001", "123456", "")).execute().body().getData().getAccesstoken();
        // The teacher's request must report success before the student tries to sign up.
        assertTrue(api.applyCourseByTeacher(token, new TeacherApplyCourseRequest(3, Collections.singletonList(2001))).execute().body().isSuccess());

        detail.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The student's request then fails: the SweetAlert title and content carry the server's
        // refusal, and the detail stays open.
        waitFor(() -> "报名失败".equals(dialogText(cn.pedant.SweetAlert.R.id.title_text)));
        assertEquals("你已报名该课程", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertFalse(detail.isFinishing());
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        // Takes the intent queued by from, asserts its target class and builds that activity from
        // it; it fails when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View row(RecyclerView rv, int position) {
        // Returns the laid-out row view; it fails if the row is off screen.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int background(RecyclerView rv, int position) {
        // getCreatedFromResId gives the drawable resource the row's background was built from.
        return shadowOf(row(rv, position).findViewById(R.id.ll_content).getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the window's decor view, so views anywhere in the activity's window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String dialogText(int id) {
        // Reads a text view in the latest dialog's window, as SweetAlert dialogs use.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }
}
