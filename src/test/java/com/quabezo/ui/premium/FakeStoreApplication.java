package com.quabezo.ui.premium;

import host.HostApplication;

/** The app with the test's {@link FakeStore} in place of the Play Store (tests only). */
public class FakeStoreApplication extends HostApplication {

    /** The store of the running test; a test may fill it before the app starts. */
    public static FakeStore store = new FakeStore();

    @Override
    public void onCreate() {
        store.bindFor(this);
        super.onCreate();
    }
}
