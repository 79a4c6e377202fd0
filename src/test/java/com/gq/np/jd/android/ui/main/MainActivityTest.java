/*
 * Builds MainActivity under Robolectric and checks its web shell. It covers the WebView placed
 * inside the swipe layout, its settings and console bridge, and pull-to-refresh gated by load
 * state and scroll position. It also covers back-key handling with a confirm toast, geolocation
 * limited to the home origin, and SSL error cancellation. Each test stores the home address before
 * the activity is built. Tests reach the app's WebViewClient and WebChromeClient through the
 * ShadowWebView and call their callbacks directly, in the order a real load would.
 */
package com.gq.np.jd.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.gq.np.jd.android.R;
import com.gq.np.jd.android.base.BasePreference;
import com.gq.np.jd.android.js.Console;
import com.gq.np.jd.android.widget.MyWebView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "http://127.0.0.1:8699/index.html";

    private MainActivity activity;
    private MyWebView webView;
    private ShadowWebView shadowWebView;
    private SwipeRefreshLayout swipeLayout;

    @Before
    public void startApp() {
        // Must precede buildActivity, because the startup check expects the activity to load this
        // address.
        BasePreference.getInstance().setHomeAddress(HOME);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.wv_main);
        swipeLayout = activity.findViewById(R.id.swipe_container);
        shadowWebView = shadowOf(webView);
    }

    @Test
    public void startsAndLoadsTheStoredHomeAddress() {
        assertSame(swipeLayout, webView.getParent());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(shadowWebView.getJavascriptInterface("console") instanceof Console);
        assertEquals(HOME, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void consoleLogsEachCallAtItsLevel() {
        ShadowLog.clear();
        Console console = (Console) shadowWebView.getJavascriptInterface("console");
        console.log("l");
        console.verbose("v");
        console.debug("d");
        console.info("i");
        console.warn("w");
        console.error("e");
        // Paired by index with the calls above: log is expected at INFO, each other method at its
        // own level.
        int[] levels = {Log.INFO, Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Console");
        assertEquals(levels.length, logs.size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
        }
    }

    @Test
    public void pullRefreshesUnlessAPageIsLoading() throws Exception {
        // A pull ends in an animation that Robolectric never finishes; the layout has no getter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The activity itself is the refresh listener, so calling onRefresh directly stands in for
        // a finished pull.
        assertSame(activity, listener.get(swipeLayout));
        WebViewClient client = shadowWebView.getWebViewClient();
        WebSettings settings = webView.getSettings();

        // Started but not finished counts as loading, so the refresh below must not reload.
        client.onPageStarted(webView, HOME, null);
        activity.onRefresh();
        assertEquals(0, shadowWebView.getReloadInvocations());

        // Images are turned off first so the check below shows that onPageFinished turns them back
        // on as well as stopping the spinner.
        settings.setLoadsImagesAutomatically(false);
        swipeLayout.setRefreshing(true);
        client.onPageFinished(webView, HOME);
        assertFalse(swipeLayout.isRefreshing());
        assertTrue(settings.getLoadsImagesAutomatically());

        activity.onRefresh();
        assertEquals(1, shadowWebView.getReloadInvocations());

        // A load error ends loading just as a finish does: the spinner stops and the next refresh
        // reloads, bringing the count to 2.
        client.onPageStarted(webView, HOME, null);
        swipeLayout.setRefreshing(true);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", HOME);
        assertFalse(swipeLayout.isRefreshing());
        activity.onRefresh();
        assertEquals(2, shadowWebView.getReloadInvocations());
    }

    @Test
    public void pullIsEnabledOnlyFromTheTopOfThePage() {
        // A touch at y 50 enables the pull and one at y 150 disables it, so the allowed band
        // starts at the top edge.
        touchDown(50);
        assertTrue(swipeLayout.isEnabled());
        touchDown(150);
        assertFalse(swipeLayout.isEnabled());
        // This resets the layout to enabled, so the later false can come only from the scroll
        // offset of 200.
        touchDown(50);
        webView.scrollTo(0, 200);
        touchDown(50);
        assertFalse(swipeLayout.isEnabled());
    }

    private void touchDown(float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState; only y varies between
        // calls.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    @Test
    public void backGoesBackThenAsksOnceBeforeLeaving() {
        // Keys other than back are not consumed and raise no toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowToast.getLatestToast());

        // With history present, back navigates the WebView and the activity keeps running.
        shadowWebView.setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        pressBack();
        assertEquals("再点一次后退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // Down and up are both sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void geolocationIsGrantedOnlyToTheHomeOrigin() {
        // A match needs the same scheme, host and port as the home address. A different port,
        // https, localhost or null is refused.
        assertEquals(Boolean.TRUE, geolocationAllowed("http://127.0.0.1:8699"));
        assertEquals(Boolean.FALSE, geolocationAllowed("http://127.0.0.1:8700"));
        assertEquals(Boolean.FALSE, geolocationAllowed("https://127.0.0.1:8699"));
        assertEquals(Boolean.FALSE, geolocationAllowed("http://localhost:8699"));
        assertEquals(Boolean.FALSE, geolocationAllowed(null));
        // With no port in this https address, 443 is implied, so the :443 origin matches and :80
        // does not.
        BasePreference.getInstance().setHomeAddress("https://127.0.0.1/index.html");
        assertEquals(Boolean.TRUE, geolocationAllowed("https://127.0.0.1:443"));
        assertEquals(Boolean.FALSE, geolocationAllowed("https://127.0.0.1:80"));
    }

    /** Answers the page's prompt through the app's WebChromeClient; a grant must not be remembered. */
    private Boolean geolocationAllowed(String origin) {
        // The one-slot array lets the lambda record the answer, which stays null if the callback
        // never runs.
        Boolean[] answer = new Boolean[1];
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
            assertEquals(origin, o);
            assertFalse(retain);
            answer[0] = allow;
        });
        return answer[0];
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // The same array trick records whether the client called cancel on the handler it was
        // given.
        boolean[] cancelled = new boolean[1];
        shadowWebView.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
