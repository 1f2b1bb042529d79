/*
 * Base for screens that must close on logout. onCreate initializes the push SDK and registers a
 * local broadcast receiver for the logout action, and onDestroy unregisters it before the base
 * class cancels tracked tasks.
 */
package com.miletro.hh.schedule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.PushManager;
import com.miletro.hh.schedule.utils.Const;

public class BaseAuthActivity extends AppBaseActivity {

    private MyBroadCastReceiver myBroadCastReceiver;

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver,
                new IntentFilter(Const.BROADCAST_ACTION_LOGOUT));
    }
    private void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushManager.getInstance().initialize(this.getApplicationContext(), null);

        // The receiver must exist before registerBroadcast runs, and the same instance is passed
        // to unregister in onDestroy.
        myBroadCastReceiver = new MyBroadCastReceiver();
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        super.onDestroy();
    }

    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the logout action finishes the activity; other actions are ignored, although
            // the filter already limits delivery to it.
            if (Const.BROADCAST_ACTION_LOGOUT.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
