package com.tencent.app.ocr;

import android.app.Application;

/**
 * The app's Application: holds the one instance so that the helpers without a Context of their
 * own can reach the app's resources and settings.
 */
public class TheApplication extends Application {

    private static TheApplication instance;

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
