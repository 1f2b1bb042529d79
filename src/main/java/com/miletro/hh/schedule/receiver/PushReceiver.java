/*
 * Receives push SDK broadcasts and acts on the integer "action" extra. A payload message is parsed
 * with Gson into a NoticeListResult.Pushinfo and shown as a system notification that opens
 * NoticeListActivity. After posting the notification, sendNotification also posts
 * Const.EVENT_APPLY_COURSE_SUCCESS on the default EventBus. The client id, online-state and
 * tag-result actions only read their extras, and the last two only write logs. Any other action is
 * ignored.
 */
package com.miletro.hh.schedule.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.activity.leave.NoticeListActivity;
import com.miletro.hh.schedule.entity.result.NoticeListResult;
import com.miletro.hh.schedule.utils.Const;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.i("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Bundle.getInt returns 0 when "action" is missing, so such a broadcast falls to default
        // and does nothing.
        switch (bundle.getInt("action")) {
            case 10002:
                // 获取 cid
                String clientid = bundle.getString("clientid");
                break;
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                // A broadcast with no payload bytes produces no notification.
                if (payload != null) {
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    Log.i("GetuiSdkDemo", "Got Payload:" + data);
                    // If the JSON is malformed or building the notification fails, the empty catch
                    // swallows the exception and the push is dropped without any trace.
                    try {
                        Gson gson = new Gson();
                        NoticeListResult.Pushinfo pushMsg = gson.fromJson(data, NoticeListResult.Pushinfo.class);
                        // The push source type is passed through as the notification id, and the
                        // image URL is always empty because sendNotification never reads it.
                        sendNotification(pushMsg.getPushSourceType(),
                                pushMsg.getTitle(),
                                pushMsg.getMsg(),
                                "");
                    } catch (Exception e) {
                    }
                }
                break;
            case 10007:
                // 获取在线状态
                boolean isOnline = bundle.getBoolean("onlineState", false);
                Log.d("GetuiSdkDemo", "online = " + isOnline);
                break;
            case 10009:
                // 获取设置标签状态，接口调用成功后，SDK 会将 tag 信息上传服务器，结果通过该回调返回给开发者
                String sn = bundle.getString("sn");
                // 获取错误码，code = 0 说明设置标签成功，其余为失败
                String code = bundle.getString("code");
                // code 转化为int
                int result = Integer.valueOf(code);

                // 根据code的不同返回自己相应的提示内容
                String text = "设置标签失败, 未知异常";
                switch (result) {
                    case 0:
                        text = "设置标签成功";
                        break;
                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;
                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;
                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;
                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20008:
                        text = "还未登陆成功";
                        break;
                    case 20010:
                        text = "已存 tag 超过限制";
                        break;
                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;
                    default:
                        break;
                }

                // The raw code and its mapped text only go to the debug log and are never shown to
                // the user.
                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + text);
                break;
            default:
                break;
        }
    }

    private void sendNotification(int pushSourceType, String title, String srcMsg, String imgUrl) {
        // With setAutoCancel the notification is dismissed when tapped, and DEFAULT_SOUND requests
        // only the default sound, not the default vibration or lights.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(MyApplication.getInstance())
                        .setSmallIcon(R.drawable.push_small)
                        .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.push))
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentText(srcMsg)
                        .setAutoCancel(true);


        Intent intent = new Intent(MyApplication.getInstance(), NoticeListActivity.class);

        // Use TaskStackBuilder to build the back stack and get the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyApplication.getInstance());
        // add back stack for the intent
        stackBuilder.addParentStack(NoticeListActivity.class);
        stackBuilder.addNextIntent(intent);

        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
        // PendingIntent, and all of them open the same notice list.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);


        // Post a notification
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // A later push of the same source type replaces the earlier notification. Different types
        // are shown side by side.
        // the push source type serves as the notification id
        mNotificationManager.notify(pushSourceType, builder.build());


        // 发送通知类型消息
        EventBus.getDefault().post(Const.EVENT_APPLY_COURSE_SUCCESS);
    }
}
