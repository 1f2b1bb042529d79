package com.miletro.hh.schedule;

import com.facebook.soloader.SoLoader;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of MyApplication: SoLoader cannot read the native library dir
 * that Robolectric leaves null, so Fresco's initialisation needs SoLoader's test mode.
 * Each test gets a new application, and with it a new default EventBus: screens that earlier
 * tests left registered would otherwise still answer events, and run requests after their test.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
