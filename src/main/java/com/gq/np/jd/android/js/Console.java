/*
 * Receives console-style calls from page JavaScript, which MainActivity exposes under the name
 * console. Each call is forwarded to Logcat at the matching priority, tagged with the class name.
 */
package com.gq.np.jd.android.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class Console {

    private final String TAG = Console.class.getSimpleName();

    @JavascriptInterface
    public void log(String msg) {
        // log has no level of its own, so it is written at info priority.
        info(msg);
    }

    @JavascriptInterface
    public void verbose(String msg) {
        Log.v(TAG, msg);
    }

    @JavascriptInterface
    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    @JavascriptInterface
    public void info(String msg) {
        Log.i(TAG, msg);
    }

    @JavascriptInterface
    public void warn(String msg) {
        Log.w(TAG, msg);
    }

    @JavascriptInterface
    public void error(String msg) {
        Log.e(TAG, msg);
    }

}
