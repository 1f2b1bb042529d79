/*
 * Stand-in for the push SDK's PushManager (com.igexin.sdk), which no package registry serves, so
 * the app can be built and run here. It offers only the members the app calls: it delivers no
 * pushes, it only keeps a client id for the install and the on/off flag.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS_NAME = "push_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_PUSH_ON = "push_on";

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the client id on the first start. The service class is not used by the stand-in.
     */
    public void initialize(Context context, Class<?> userServiceClass) {
        getClientid(context);
    }

    /**
     * The id made once for this install and kept in the stand-in's own preferences.
     */
    public synchronized String getClientid(Context context) {
        SharedPreferences preferences = prefs(context);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, false).commit();
    }

    /**
     * Whether push is on: true until turnOffPush is called.
     */
    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ON, true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
