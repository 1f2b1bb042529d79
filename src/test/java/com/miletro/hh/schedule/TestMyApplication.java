package com.miletro.hh.schedule;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of MyApplication: SoLoader cannot read the native library dir
 * that Robolectric leaves null, so Fresco's initialisation needs SoLoader's test mode.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
