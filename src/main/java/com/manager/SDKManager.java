/*
 * Holds one shared instance that init fills: it parses the bundled config.json, creates and
 * initialises each plug-in class listed under sdkClasses, then fetches the server config on a
 * background thread. When the fetch ends, the UI thread stores the result and tells every plug-in,
 * even if the result is null. Getters read from the two configs, and onResume and onActivityResult
 * forward to the plug-ins in list order.
 */
package com.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.manager.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local config, creates each plug-in it names, fetches the server config and forwards
 * the activity's lifecycle to every plug-in.
 */
public class SDKManager {
    private static final String TAG = "SDKManager";
    private static final String LOCAL_CFG = "config.json";
    private static SDKManager mInstance;
    private List<SDKClass> mSDKClasses = new ArrayList<SDKClass>();
    private JSONObject mLocalCfg = new JSONObject();
    private JSONObject mServerCfg = null;

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static SDKManager getInstance() {
        if (mInstance == null) {
            mInstance = new SDKManager();
        }
        return mInstance;
    }

    public void init(final Activity activity) {
        // Resetting both fields lets init run again without keeping old plug-ins, and makes server
        // lookups return null until the new fetch has finished.
        mSDKClasses.clear();
        mServerCfg = null;
        try {
            mLocalCfg = new JSONObject(read(activity.getAssets().open(LOCAL_CFG)));
            JSONArray names = mLocalCfg.getJSONArray("sdkClasses");
            for (int i = 0; i < names.length(); i++) {
                // Each name must be a class with a public no-argument constructor that extends
                // SDKClass. An exception stops the loop, so later names are not created, while the
                // plug-ins already added stay in the list.
                SDKClass sdk = (SDKClass) Class.forName(names.getString(i)).newInstance();
                sdk.activityInit(activity);
                mSDKClasses.add(sdk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
        // With no serverCfgUrl key this gives null, and fetch then returns null without opening a
        // connection.
        final String url = mLocalCfg.optString("serverCfgUrl", null);
        // The thread is named after TAG, which is how tests find it and wait for it to end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject serverCfg = fetch(url);
                // Storing the result and calling the plug-ins on the UI thread keeps mServerCfg
                // and the plug-in calls on the same thread as the lifecycle calls.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mServerCfg = serverCfg;
                        for (SDKClass sdk : mSDKClasses) {
                            sdk.loadServerCfgFinish();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns the config at url, or null when there is no url or the fetch fails.
     */
    private static JSONObject fetch(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new JSONObject(read(conn.getInputStream()));
            } finally {
                // The connection is closed whether or not the body parsed as JSON.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "server config " + url + " Exception:" + e);
            return null;
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The stream is read in 4096-byte chunks until read returns -1, and the bytes are decoded
        // as UTF-8 only at the end, so a multi-byte character split across two chunks still
        // decodes.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    public JSONArray getLocalCfgByJSONArray(String name) {
        return mLocalCfg.optJSONArray(name);
    }

    public JSONArray getServerCfgByJSONArray(String name) {
        // Returns null until the fetch has ended, and also when the fetch failed or the key is
        // missing.
        return mServerCfg == null ? null : mServerCfg.optJSONArray(name);
    }

    public int getDesignWidth() {
        // optInt gives 0 when the key is missing or is not a number.
        return mLocalCfg.optInt("designWidth");
    }

    public int getDesignHeight() {
        return mLocalCfg.optInt("designHeight");
    }

    /**
     * Hands the JavaScript to the game engine, on the engine's thread.
     */
    public void evalString(final String jsCode) {
        // The JavaScript runs through the Runnable that runOnGLThread receives, not on the thread
        // that called evalString.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCode);
            }
        });
    }

    public void onResume() {
        for (SDKClass sdk : mSDKClasses) {
            sdk.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : mSDKClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }
}
