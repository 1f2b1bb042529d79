/*
 * Checks the notice list against the school server. Leaves sent straight through the Api raise the
 * door teacher's unread count, and a tap or mark-all marks notices read, with the leave home's
 * badge following. Each notice type shows its own label, and only a course notice opens a screen.
 * A full page shows a footer, and reaching it loads the next page or, after a failure, a tap on
 * the footer retries it.
 */
package com.miletro.hh.schedule.activity.leave;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.activity.schedule.CourseDetailActivity;
import com.miletro.hh.schedule.adapter.NoticeListRVAdapter;
import com.miletro.hh.schedule.entity.request.ApplyLeaveRequest;
import com.miletro.hh.schedule.entity.result.NoticeListResult;
import com.miletro.hh.schedule.net.Api;
import com.miletro.hh.schedule.net.NetUtils;
import com.miletro.hh.schedule.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeListTest extends ServerTestBase {

    /**
     * Formatted once, as the date part the notices show, both for the leaves sent and for the
     * expected text.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void clearChangedFlag() {
        // The flag is static and outlives a test, so each test resets it to false before waiting
        // for it to turn true.
        NoticeListActivity.noticeListChanged = false;
    }

    @Test
    public void appliedLeaveGivesDoorTeacherUnreadNoticeThatTapAndMarkAllRead() throws Exception {
        login("13900000002", "123456");
        // One leave is sent directly, without going through the apply screen.
        applyLeaves(1);
        ActivityController<LeaveIndexActivity> home = Robolectric.buildActivity(LeaveIndexActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.txt_count_tag);
        // Two are unread: the new leave's notice and one already in the data.
        waitFor(() -> "2".contentEquals(badge.getText()));
        // Stopping the home now and restarting it later makes it load the count again.
        home.pause().stop();

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_notice);
        shadowOf(list).clearNextStartedActivities();
        // There are three notices in all, so one of them was already read.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        View row = row(rv, 0);
        assertEquals("请假通知！", text(row, R.id.txt_type_name));
        assertEquals("姓名：刘洋\n班级：初一1班\n请假原因：发烧", text(row, R.id.txt_content));
        assertEquals("请假时间：" + TODAY + " 15:30", text(row, R.id.txt_sub_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_new_tag).getVisibility());

        row.findViewById(R.id.ll_item).performClick();
        // The tap marks the notice read; the test waits for the changed flag and for the row, laid
        // out again, to hide its new tag.
        waitFor(() -> NoticeListActivity.noticeListChanged && row(rv, 0) != null && row(rv, 0).findViewById(R.id.img_new_tag).getVisibility() == View.INVISIBLE);
        // A leave notice opens no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        home.restart().start().resume();
        waitFor(() -> "1".contentEquals(badge.getText()));
        home.pause().stop();

        list.findViewById(R.id.btn_mark_all).performClick();
        // Row 1 is checked on screen first, then the read flag of every adapter item.
        waitFor(() -> row(rv, 1) != null && row(rv, 1).findViewById(R.id.img_new_tag).getVisibility() == View.INVISIBLE);
        for (NoticeListResult.NoticeItem item : ((NoticeListRVAdapter) rv.getAdapter()).getItems()) {
            assertTrue(item.isIsread());
        }
        home.restart().start().resume();
        // With no unread notices left, the badge is hidden rather than shown as 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void courseAndSystemNoticesShowTheirLabelsAndOnlyCourseNoticeOpensTheCourse() {
        login("13800000001", "123456");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_notice);
        shadowOf(list).clearNextStartedActivities();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        View system = row(rv, 0);
        assertEquals("系统消息！", text(system, R.id.txt_type_name));
        assertEquals("本学期选修课报名已开放。", text(system, R.id.txt_content));
        // A system notice has no sub-content line.
        assertEquals(View.GONE, system.findViewById(R.id.txt_sub_content).getVisibility());
        system.findViewById(R.id.ll_item).performClick();
        // Tapping a system notice still marks it read but opens nothing.
        waitFor(() -> NoticeListActivity.noticeListChanged);
        assertNull(shadowOf(list).getNextStartedActivity());

        View course = row(rv, 1);
        assertEquals("报名成功！", text(course, R.id.txt_type_name));
        assertEquals("王芳老师为你报名了选修课《走读班（初一）》", text(course, R.id.txt_content));
        course.findViewById(R.id.ll_item).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The course id travels in the extra "id".
        assertEquals(7, opened.getIntExtra("id", 0));
    }

    @Test
    public void fullPageShowsFooterAndReachingTheEndLoadsTheNextPage() throws Exception {
        login("13900000002", "123456");
        // With the two notices already there, 50 leaves make 52 in all: a first page of 50 plus
        // the footer is 51 rows.
        applyLeaves(50);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_notice);
        waitFor(() -> rv.getAdapter().getItemCount() == 51);
        assertTrue(((NoticeListRVAdapter) rv.getAdapter()).isUseFooter());

        // A next page that fails is asked for again by a tap on the footer.
        withRefusedToken(() -> rv.scrollToPosition(50));
        assertEquals(51, rv.getAdapter().getItemCount());
        // Tapping the footer asks for the page again: the last 2 notices arrive and the footer
        // goes, giving 50 + 2 = 52.
        row(rv, 50).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 52);
        assertFalse(((NoticeListRVAdapter) rv.getAdapter()).isUseFooter());
        rv.scrollToPosition(51);
        waitFor(() -> row(rv, 51) != null);
        assertEquals("门卫值班表已更新。", text(row(rv, 51), R.id.txt_content));
    }

    private static void applyLeaves(int count) throws Exception {
        // A Retrofit client of its own, built on the same base URL and HTTPS client, sends the
        // leaves without any screen.
        Api api = new Retrofit.Builder()
                .baseUrl(Const.BASE_URL)
                .client(NetUtils.verifyHttpsClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
        for (int i = 0; i < count; i++) {
            // Each leave starts at 15:30 today, which is the time the notice's sub-content shows.
            ApplyLeaveRequest request = new ApplyLeaveRequest(101, 2001, "发烧", TODAY + " 15:30:00", TODAY + " 17:00:00");
            assertTrue(api.applyLeave(MyApplication.getPreferenceUtil().getToken(), request).execute().body().isSuccess());
        }
    }

    private static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Returns null while the row is not laid out, so callers inside waitFor keep polling.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
