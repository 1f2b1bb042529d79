/*
 * Drives the leave screens against the school server as different teachers would: searching by
 * grade and class or by name, opening the paged student list, filling in and submitting the apply
 * form, cancelling the leave, and seeing the door teacher's unread count. The helpers find the
 * drop-down menu a screen has just shown as the list in the newest window. They wait until enough
 * rows are laid out before clicking or reading, and they set the time picker that a tap has
 * opened. Each test logs in first, because the screens read the saved login.
 */
package com.miletro.hh.schedule.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.ServerTestBase;
import com.miletro.hh.schedule.widgets.ReasonEditDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends ServerTestBase {

    /** The list inside the newest window, i.e. the drop-down menu a screen has just shown. */
    private static ListView shownMenu() {
        // Robolectric's window manager keeps each view added as a window, in the order added, so
        // the last one is the most recently shown popup; with no windows there is no menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.isEmpty() ? null : findList(windows.get(windows.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void pickMenuItem(int position) {
        // Waits until the menu has more rows than position, for example four rows for position 3,
        // because a menu filled from a server answer appears later.
        waitFor(() -> shownMenu() != null && shownMenu().getChildCount() > position);
        ListView menu = shownMenu();
        // The position is also passed as the id; idling afterwards runs whatever the item listener
        // posted to the main looper before the test reads the screen.
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The count includes the footer row when one is shown, so a full first page of 50 students is
     * asked for as 51. Waiting for the first holder as well makes sure rows are laid out before
     * they are read.
     */
    private static ActivityController<LeaveListActivity> openList(Intent intent, int students) {
        ActivityController<LeaveListActivity> screen = Robolectric.buildActivity(LeaveListActivity.class, intent).setup();
        RecyclerView rows = screen.get().findViewById(R.id.rv_student);
        waitFor(() -> rows.getAdapter().getItemCount() == students && rows.findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    private static View firstRow(LeaveListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.rv_student)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** The first row's button once the refreshed list is laid out again. */
    private static String firstButton(LeaveListActivity list) {
        // Returns null while the first row is not laid out, so waitFor keeps polling instead of
        // failing.
        RecyclerView.ViewHolder row = ((RecyclerView) list.findViewById(R.id.rv_student)).findViewHolderForAdapterPosition(0);
        return row == null ? null : text(row.itemView, R.id.btn_apply);
    }

    /** Logs in and opens the leave home, leaving no started screen behind but its own. */
    private static LeaveIndexActivity openHome(String phone) {
        // All the accounts used here share this password.
        login(phone, "123456");
        LeaveIndexActivity home = Robolectric.buildActivity(LeaveIndexActivity.class).setup().get();
        // Clears the intents left by the login and by the home's setup, so the next intent read is
        // the one the test's own tap caused.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static void pickTime(int hour, int minute) {
        // Relies on the tap just before it having opened a time picker as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The picked time reaches the form through the positive button.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void leaveAppliedForStudentShowsOnListThenIsCancelled() {
        LeaveIndexActivity home = openHome("13900000003");
        // The teacher layout is shown only after a load, so the test waits for it.
        waitFor(() -> home.findViewById(R.id.ll_normal_teacher).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_search).performClick();
        // A first page of 50 students and the footer.
        ActivityController<LeaveListActivity> listScreen = openList(shadowOf(home).getNextStartedActivity(), 51);
        LeaveListActivity list = listScreen.get();
        assertEquals("所有班级", text(list, R.id.txt_title));
        // 刘洋 of 初一1 comes first, with his class's leave time for today's weekday.
        String[] classTimes = {"16:45", "16:45", "16:45", "16:45", "15:50", "12:00", "12:00"};
        assertEquals("刘洋", text(firstRow(list), R.id.txt_username));
        assertEquals(classTimes[LocalDate.now().getDayOfWeek().getValue() - 1], text(firstRow(list), R.id.txt_time));

        firstRow(list).findViewById(R.id.btn_apply).performClick();
        Intent toApply = shadowOf(list).getNextStartedActivity();
        // Stopping the list now and restarting it later lets it handle the returned result the way
        // it does when the user comes back.
        listScreen.pause().stop();
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, toApply).setup().get();
        assertEquals("刘洋", text(apply, R.id.txt_student_name));
        apply.findViewById(R.id.txt_reason).performClick();
        // Item 0 of the reason menu is the reason checked below; the time picker opens on the tap
        // that follows.
        pickMenuItem(0);
        apply.findViewById(R.id.txt_leave_time).performClick();
        pickTime(15, 30);
        assertEquals("病假", text(apply, R.id.txt_reason));
        assertEquals("15:30", text(apply, R.id.txt_leave_time));
        apply.findViewById(R.id.btn_search).performClick();
        waitFor(apply::isFinishing);
        // The form closes with result code 2001, and that code is handed back to the list next.
        assertEquals(2001, shadowOf(apply).getResultCode());

        shadowOf(list).receiveResult(toApply, 2001, null);
        listScreen.restart().resume();
        // After the refresh, the first row's button reads 取消 for a leave that can be cancelled.
        waitFor(() -> "取消".equals(firstButton(list)));

        firstRow(list).findViewById(R.id.btn_apply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "请假".equals(firstButton(list)));

        // The door teacher 李建国 had one unread notice; the leave left him another. (Logged out first.)
        MyApplication.getPreferenceUtil().setSettingParam("PK_IS_LOGIN", false);
        LeaveIndexActivity door = openHome("13900000002");
        waitFor(() -> door.findViewById(R.id.txt_count_tag).getVisibility() == View.VISIBLE);
        assertEquals("2", text(door, R.id.txt_count_tag));
    }

    @Test
    public void applyFormNeedsReasonAndTimeAndShowsRefusal() {
        login("13900000001", "123456");
        // Opens the form directly with the extras it reads for the student, the class and the
        // name, skipping the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyLeaveActivity.class)
                .putExtra("studentid", 2005).putExtra("classid", 101).putExtra("studentname", "赵磊");
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, intent).setup().get();
        View submit = apply.findViewById(R.id.btn_search);

        submit.performClick();
        // The reason is checked before the time, so an empty form reports the missing reason.
        assertEquals("请选择请假原因", ShadowToast.getTextOfLatestToast());
        // The refusal opens the reason menu; 其他 asks for a reason of one's own and refuses an empty one.
        pickMenuItem(2);
        ReasonEditDialog reasonDialog = (ReasonEditDialog) ShadowDialog.getLatestDialog();
        reasonDialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        assertTrue(reasonDialog.isShowing());
        // The dialog stays open after refusing the empty reason, and the form's field stays empty
        // until a reason is confirmed.
        assertEquals("", text(apply, R.id.txt_reason));
        ((EditText) reasonDialog.findViewById(R.id.edit_reason)).setText("看牙");
        reasonDialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(reasonDialog.isShowing());
        assertEquals("看牙", text(apply, R.id.txt_reason));

        submit.performClick();
        assertEquals("请选择离校时间", ShadowToast.getTextOfLatestToast());
        // No time field is tapped here: the refusal itself opened the time picker that pickTime
        // reads.
        pickTime(16, 0);

        // 赵磊 is not in class 101: the server's refusal is shown and the form stays open.
        submit.performClick();
        // The server's answer arrives later and is shown as a SweetAlert dialog's content text, so
        // the test waits for that text.
        waitFor(() -> "该学生不在所选班级".equals(text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.content_text)));
        assertFalse(apply.isFinishing());
    }

    @Test
    public void classMenuNeedsGradeAndPickedClassFiltersPagedList() {
        LeaveIndexActivity home = openHome("13900000001");
        waitFor(() -> home.findViewById(R.id.ll_normal_teacher).getVisibility() == View.VISIBLE);
        // This teacher gets no notice entry on the home screen.
        assertEquals(View.GONE, home.findViewById(R.id.fl_to_notice).getVisibility());

        home.findViewById(R.id.ll_class).performClick();
        // Opening the class menu before a grade is picked is refused with a toast.
        assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.ll_grade).performClick();
        pickMenuItem(1);
        assertEquals("初一", text(home, R.id.txt_grade));
        home.findViewById(R.id.btn_search).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // Without a class, no list screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Another grade; its classes load from the server, then 初三2 (class 302, 55 students) is picked.
        home.findViewById(R.id.ll_grade).performClick();
        pickMenuItem(3);
        home.findViewById(R.id.ll_class).performClick();
        pickMenuItem(1);
        home.findViewById(R.id.btn_search).performClick();
        // 55 students give a first page of 50 plus the footer, so 51 rows.
        LeaveListActivity list = openList(shadowOf(home).getNextStartedActivity(), 51).get();
        assertEquals("初三2", text(list, R.id.txt_title));
        assertEquals("初三2", text(list, R.id.txt_classname));
        assertEquals("学生1", text(firstRow(list), R.id.txt_username));
        // Nearing the end of the first page loads the second one.
        RecyclerView rows = list.findViewById(R.id.rv_student);
        rows.scrollToPosition(50);
        // The second page adds the remaining 5 and drops the footer: 50 + 5 = 55.
        waitFor(() -> rows.getAdapter().getItemCount() == 55);
    }

    @Test
    public void nameSearchedWhileTheListLoadsRunsOnceTheLoadEnds() {
        login("13900000003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveListActivity.class).putExtra("title", "所有班级");
        LeaveListActivity list = Robolectric.buildActivity(LeaveListActivity.class, intent).setup().get();
        // The first load starts 600 ms after the screen opens; its answer waits for the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        EditText search = list.findViewById(R.id.edit_search);
        // The name is searched before the first load's answer is delivered, so the list must hold
        // the search and run it once that answer is in.
        search.setText("刘");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rows = list.findViewById(R.id.rv_student);
        // One matching student and no footer, so the count is 1.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("刘洋", text(firstRow(list), R.id.txt_username));
    }

    @Test
    public void doorTeacherSearchHandsNameToList() {
        LeaveIndexActivity home = openHome("13900000002");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_door_teacher).getVisibility());
        assertEquals("李建国老师", text(home, R.id.txt_teacher_name));
        LocalDate today = LocalDate.now();
        // The month is shown without a leading zero, for example 3月.
        assertEquals(today.getMonthValue() + "月", text(home, R.id.txt_month));
        // The calendar image is the mipmap named c_ followed by the day in two digits, for example
        // c_07 on the 7th, and it is compared by resource id.
        assertEquals(home.getResources().getIdentifier(String.format("c_%02d", today.getDayOfMonth()), "mipmap", home.getPackageName()),
                shadowOf(((ImageView) home.findViewById(R.id.img_calender)).getDrawable()).getCreatedFromResId());

        ((EditText) home.findViewById(R.id.edit_search)).setText("刘");
        home.findViewById(R.id.btn_search).performClick();
        LeaveListActivity list = openList(shadowOf(home).getNextStartedActivity(), 1).get();
        assertEquals("搜索", text(list, R.id.txt_title));
        // The name typed on the home screen is carried into the list's search field.
        assertEquals("刘", text(list, R.id.edit_search));
        assertEquals("刘洋", text(firstRow(list), R.id.txt_username));
    }
}
