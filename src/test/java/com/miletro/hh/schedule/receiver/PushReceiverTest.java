/*
 * Sends push broadcasts the way the push service does and checks what the manifest's receiver
 * produces. A payload that parses must post one notification whose tap opens notices over the home
 * screen and post one event on EventBus; a payload that does not parse must post nothing. The
 * Before and After methods keep the event subscriber registered only during each test.
 */
package com.miletro.hh.schedule.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miletro.hh.schedule.activity.leave.NoticeListActivity;
import com.miletro.hh.schedule.activity.schedule.IndexScheduleActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager records posted notifications, so the tests can read
     * them back.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Events events = new Events();

    /**
     * Registering before each test means only events posted during that test are recorded.
     */
    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void payloadBroadcastPostsNotificationOpeningNoticesOverHome() {
        // A pushSourceType of 1 is the leave-notice case this test covers; title and msg become
        // the notification's title and text.
        push("{\"pushSourceType\":1,\"title\":\"请假通知\",\"msg\":\"刘洋请假：发烧\"}");

        // The notification is expected under id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("请假通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("刘洋请假：发烧", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent holds two intents, so home sits under the notice list when it
        // is tapped.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(IndexScheduleActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NoticeListActivity.class.getName(), stack[1].getComponent().getClassName());
        // Exactly one event is expected, and it is the one that reloads course data.
        assertEquals(1, events.received.size());
        assertEquals("EVENT_APPLY_COURSE_SUCCESS", events.received.get(0));
    }

    @Test
    public void payloadThatDoesNotParsePostsNothing() {
        // Plain text is not JSON, so the receiver must drop it without a notification or an event.
        push("请假通知");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(events.received.isEmpty());
    }

    /** Sends the broadcast as the push service does: to this package, through the manifest's receiver. */
    private void push(String payload) {
        // The action string, the package, the action code 10001 and the payload as bytes make up
        // the broadcast that the receiver handles.
        Intent intent = new Intent("com.igexin.sdk.action.schedule").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes());
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver's onReceive before the assertions read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Events {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            received.add(event);
        }
    }
}
