/*
 * Application subclass that, in onCreate, publishes itself as a static singleton and builds a
 * main-thread Handler and a shared PreferenceUtil before initializing Fresco. The static getters
 * return null until that has run.
 */
package com.miletro.hh.schedule;

import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.miletro.hh.schedule.activity.AppBaseActivity;
import com.miletro.hh.schedule.utils.PreferenceUtil;

public class MyApplication extends MultiDexApplication {
    public static volatile Handler applicationHandler;

    /**
     * Set by AppBaseActivity.onResume, so it holds the most recently resumed activity of that
     * type.
     */
    private AppBaseActivity currentActivity;
    public  AppBaseActivity getCurrentActivity() {
        return currentActivity;
    }
    public  void setCurrentActivity(AppBaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }

    private static PreferenceUtil preferenceUtil;
    public static PreferenceUtil getPreferenceUtil() {
        return preferenceUtil;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so runnables posted here run on the UI thread.
        applicationHandler = new Handler(instance.getMainLooper());
        preferenceUtil = new PreferenceUtil(instance);

        Fresco.initialize(this);

    }
}
