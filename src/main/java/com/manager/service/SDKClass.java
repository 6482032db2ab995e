package com.manager.service;

import android.content.Context;
import android.content.Intent;

/**
 * The base of every plug-in. SDKManager creates each one named in the local config and forwards
 * the activity's events to it; a plug-in overrides the ones it needs.
 */
public class SDKClass {

    public void activityInit(Context activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called on the UI thread once the server config fetch has ended, with or without a config.
     */
    public void loadServerCfgFinish() {
    }

    public void onResume() {
    }
}
