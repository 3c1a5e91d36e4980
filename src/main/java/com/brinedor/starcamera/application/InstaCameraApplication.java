package com.brinedor.starcamera.application;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

/**
 * The app's Application. It keeps the application context in the statics that the screens and
 * helpers read.
 */
public class InstaCameraApplication extends Application {
    public static Context appContext;
    public static Context context;
    private static InstaCameraApplication instance;

    public static InstaCameraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
        // The screens hand saved photos to other apps as file URIs (Uri.fromFile).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
