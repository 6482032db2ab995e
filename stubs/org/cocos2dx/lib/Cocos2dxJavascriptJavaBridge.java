/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not part of this project: only
 * the member SDKManager calls. There is no JavaScript engine here, so it logs the code it is given.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
