/*
 * Stores the application context in a static field when the application is created, so classes
 * without their own Context, such as HttpCallback, can read string resources through
 * getAssistContext.
 */
package com.dordavik.accessmnha.application;

import android.app.Application;
import android.content.Context;

public class AssistApplication extends Application {

    public static final String USER_AGENT = "ANDROID_ASSIST_APP";
    public static final String SCHEME_HOST_BACK_PRESSED_CLOSE = "setBackPressedClose";

    /**
     * Null until onCreate has run.
     */
    private static Context assistContext;

    @Override
    public void onCreate() {
        super.onCreate();
        assistContext = getApplicationContext();
    }

    public static Context getAssistContext() {
        return assistContext;
    }
}
