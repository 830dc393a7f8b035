/*
 * Application class that stores itself in a static field when created and then initializes
 * LitePal. Static helpers can then reach a Context and the token database without being handed
 * one, but only after onCreate has run.
 */
package com.belbevik.phonetoken.base;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application. Its name, with BaseActivity.name, picks the key assets; PRIVATE_KEY decrypts
 * them.
 */
public class BaseApp extends Application {
    public static String name = "token";
    public static String PRIVATE_KEY = "Kp0qS3eRu9HlMo2M";
    private static BaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
