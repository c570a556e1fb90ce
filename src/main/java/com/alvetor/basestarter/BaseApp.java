package com.alvetor.basestarter;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Application base that keeps the application context, so code without a Context of its own
 * (preferences, database, resources) can reach it through the static helpers. The helpers can be
 * used only after onCreate has run.
 */
public class BaseApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until the application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static String getAppString(int resId) {
        return context.getString(resId);
    }

    public static int getAppColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
}
