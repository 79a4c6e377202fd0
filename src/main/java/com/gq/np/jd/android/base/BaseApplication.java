/*
 * Application entry point that creates the shared BasePreference instance at process start, before
 * any activity reads it.
 */
package com.gq.np.jd.android.base;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BasePreference.initilize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
