/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which is not part of this project: only the
 * member SDKManager calls. There is no engine thread here, so the Runnable runs at once.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
