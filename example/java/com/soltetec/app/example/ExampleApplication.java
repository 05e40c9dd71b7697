/*
 * Forwards the application-level hooks to the SDK singleton, each after the framework's own
 * handling. attachBaseContext passes both the application and the base context, and runs before
 * onCreate and before any Activity exists.
 */
package com.soltetec.app.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import soltetec.anysdk.api.DPSAPI;

/**
 * The game's Application: it hands the app hooks to the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Passes this application and the raw base context; at this point the application's own
        // resources and services are not set up yet.
        DPSAPI.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DPSAPI.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DPSAPI.getInstance().onAppTerminate();
    }
}
