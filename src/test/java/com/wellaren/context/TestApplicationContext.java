/*
 * Runs the application's normal start-up under Robolectric after one preparation step, so tests
 * get the same settings and forum services as the app.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric, which takes it in place of {@link ApplicationContext}: the
 * image library's native loader runs in its test mode, as the JVM has no app library folder.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        // Must come before super.onCreate, since Fresco.initialize runs there.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
