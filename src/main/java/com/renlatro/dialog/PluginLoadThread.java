/*
 * Background thread whose only job is to run PluginResourceLoader.initPlugin with the activity and
 * version given at construction, keeping that file work off the starting thread.
 */
package com.renlatro.dialog;

import android.app.Activity;

/**
 * 初始化弹窗对象
 *
 */
public final class PluginLoadThread extends Thread {
    private Activity activity;
    private String version;

    public PluginLoadThread(Activity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public final void run() {
        super.run();
        PluginResourceLoader.initPlugin(this.activity, this.version);
    }
}
