/*
 * Maps the text of a failed request's exception to a message for the user. It also logs the user
 * out by clearing the saved login data, opening the login screen and broadcasting a logout inside
 * the app.
 */
package com.miletro.hh.schedule.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.miletro.hh.schedule.activity.login.LoginActivity;

public class ValidUtil {

    /**
     * 把异常的 toString() 转成给用户看的提示。超时的提示里保留 "timeout"，页面据此显示超时提示
     */
    public static String exceptionStr(String exception) {
        if (exception == null) {
            return "请求失败，请稍后重试";
        }
        // The checks run on a lower-case copy in this order, so "java.net.SocketTimeoutException:
        // failed to connect" is reported as a timeout, not as a connection failure.
        String lower = exception.toLowerCase();
        if (lower.contains("timeout") || lower.contains("timed out")) {
            return "网络请求超时(timeout)，请稍后重试";
        }
        if (lower.contains("unknownhost") || lower.contains("connectexception")
                || lower.contains("failed to connect") || lower.contains("unable to resolve host")) {
            return "无法连接服务器，请检查网络";
        }
        if (lower.contains("json")) {
            return "服务器返回数据格式错误";
        }
        // Otherwise the text after the first ": " is shown, so "java.io.IOException: closed" gives
        // "请求失败：closed"; with no separator the whole string is used.
        int index = exception.indexOf(": ");
        return "请求失败：" + (index >= 0 ? exception.substring(index + 2) : exception);
    }

    /**
     * 退出登录：清除保存的登录信息（登录名保留，登录页用它填入手机号），通知需登录的页面关闭，打开登录页
     *
     * @param tokenExpired 调用方都传 false，这里不用
     */
    public static void visitorToLoginPage(Activity activity, boolean tokenExpired) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(activity);
        preferenceUtil.setSettingParam(Const.PK_IS_LOGIN, false);
        preferenceUtil.removeParam(Const.PK_TOKEN);
        preferenceUtil.removeParam(Const.PK_USERNAME);
        preferenceUtil.removeParam(Const.PK_USERID);
        preferenceUtil.removeParam(Const.PK_ROLE);
        preferenceUtil.removeParam(Const.PK_STUDENT_CLASSNAME);
        preferenceUtil.removeParam(Const.PK_USER_HEADIMAGE);
        preferenceUtil.removeParam(Const.PK_USER_POSITION);
        preferenceUtil.removeParam(Const.PK_PUSH_CLIENTID);
        preferenceUtil.removeParam(Const.PK_IS_MAIN);

        // LocalBroadcastManager delivers the broadcast later on the main thread, after the login
        // screen has already been asked to start.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // BaseAuthActivity 通过 LocalBroadcastManager 注册接收
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Const.BROADCAST_ACTION_LOGOUT));
    }
}
