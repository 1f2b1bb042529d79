/*
 * Static helpers the screens share: one cached thread pool for their AsyncTasks, cancelling a task
 * that has not finished, dp-to-pixel conversion by the system display density, reading the window
 * width, and turning class names and image paths into the form that is shown or loaded.
 */
package com.miletro.hh.schedule.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MethodUtil {

    /**
     * newCachedThreadPool starts a thread for each busy task and reuses idle ones, so no task
     * waits behind another.
     */
    private static final Executor MY_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 页面的 AsyncTask 都在这个线程池上执行，互不排队
     */
    public static Executor getMyExecutor() {
        return MY_EXECUTOR;
    }

    /**
     * 取消还没有结束的任务
     */
    public static void cancelAsyncTask(AsyncTask<?, ?, ?> task) {
        // A null or finished task is left alone; cancel(true) also interrupts a worker thread that
        // is already running.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
        // plus 0.5 is 5.0, so 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 班级名称转换为显示用的名称，如 "03" 转为 "3班"，已带 "班" 的原样返回
     */
    public static String convertClassname(String classname) {
        if (TextUtils.isEmpty(classname)) {
            return "";
        }
        if (classname.endsWith("班")) {
            return classname;
        }
        if (TextUtils.isDigitsOnly(classname)) {
            // The lookahead keeps the last digit, so "03" becomes "3班" and "000" becomes "0班".
            return classname.replaceFirst("^0+(?=\\d)", "") + "班";
        }
        return classname + "班";
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 服务器返回的图片相对路径加上前缀；已是完整地址的原样返回，没有图片时返回 null
     */
    public static String getImageTotalUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return Const.ROOT_PATH + path;
    }
}
