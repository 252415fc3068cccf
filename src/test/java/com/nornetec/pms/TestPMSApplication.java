package com.nornetec.pms;

import com.facebook.soloader.SoLoader;
import com.nornetec.pms.base.PMSApplication;

/** The app under Robolectric: SoLoader's own test mode first, as Fresco needs it there, then the app's start. */
public class TestPMSApplication extends PMSApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
