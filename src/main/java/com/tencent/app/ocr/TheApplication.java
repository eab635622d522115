package com.tencent.app.ocr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.app.ocr.ui.LoginActivity;
import com.tencent.app.ocr.ui.LoginPhoneActivity;
import com.tencent.app.ocr.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: holds the one instance so that the helpers without a Context of their
 * own can reach the app's resources and settings, and keeps the open activities so that a flow
 * can close the screens it opened.
 */
public class TheApplication extends Application {

    private static TheApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static TheApplication getInstance() {
        return instance;
    }

    /** Closes the login screens once the user is signed in. */
    public static void onLoginSuccess() {
        for (Activity activity : new ArrayList<>(instance.activities)) {
            if (activity instanceof LoginActivity || activity instanceof LoginPhoneActivity) {
                activity.finish();
            }
        }
    }

    /** Shows the home screen, closing the screens above it. */
    public static void backToHome() {
        instance.startActivity(new Intent(instance, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
