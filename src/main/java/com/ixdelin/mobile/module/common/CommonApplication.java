/*
 * Sets up CommonApi with this application as the process starts, before any screen runs.
 */
package com.ixdelin.mobile.module.common;

import android.app.Application;

import com.ixdelin.mobile.module.common.api.CommonApi;

public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonApi.init(this);
    }
}
