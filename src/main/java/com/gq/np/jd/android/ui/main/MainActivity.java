/*
 * Shows one full-screen web page, loaded from the stored home address, with pull-to-refresh.
 * BaseActivity's onCreate drives setup through findViewById, loadData and setEventListener; the
 * last of these configures the view, its settings and the JavaScript console bridge. The two
 * nested clients pass page start, finish and error events to setPageLoading, which gates onRefresh
 * and stops the refresh spinner. Back walks the web history first, then needs a second press
 * within three seconds to leave.
 */
package com.gq.np.jd.android.ui.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gq.np.jd.android.R;
import com.gq.np.jd.android.base.BaseActivity;
import com.gq.np.jd.android.base.BasePreference;
import com.gq.np.jd.android.js.Console;
import com.gq.np.jd.android.widget.MyWebView;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = MainActivity.class.getSimpleName();

    private MyWebView mWebView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError; while it is set, onRefresh
     * does not reload.
     */
    private boolean isPageLoading;

    /**
     * -1 until back is first pressed on the first history page; after that it holds the time of
     * the press that showed the exit toast.
     */
    private long lastGoBackTime = -1;
    private long currentGoBackTime;

    @Override
    public void findViewById() {
        // The layout is set here because BaseActivity.onCreate does not set one, and the later
        // hooks need the views.
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.wv_main);
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(Color.rgb(2, 169, 159));
    }

    @Override
    public void setEventListener() {
        configWebView();
        configWebSettings();
        configJavascriptInterface();
    }

    @Override
    public void loadData() {
        // The URL comes from BasePreference, initialised by BaseApplication: the stored address,
        // or the built-in default.
        mWebView.loadUrl(BasePreference.getInstance().getHomeAddress());
    }

    private void configWebView() {
        mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
        mWebView.setVerticalFadingEdgeEnabled(false);
        // 设置Web视图
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // 先阻塞图片，不然加载会很慢
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later load images right away; older versions hold them back until
            // onPageFinished turns loading back on.
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        // 使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Lets MyWebView turn pull-to-refresh on only when the page is scrolled to the top.
        mWebView.setSwipeLayout(mSwipeLayout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebSettings() {
        WebSettings wsettings = mWebView.getSettings();
        wsettings.setJavaScriptEnabled(true);
        wsettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wsettings.setDefaultTextEncodingName("utf-8");
        wsettings.setAppCacheEnabled(true);
        // Every load goes to the network; cached responses are not used.
        wsettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wsettings.setDomStorageEnabled(false);
        wsettings.setDatabaseEnabled(true);
        wsettings.setAllowFileAccess(false);
        wsettings.setLoadWithOverviewMode(true);
        wsettings.setSupportZoom(true);
        wsettings.setBuiltInZoomControls(false);
        wsettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wsettings.setUseWideViewPort(true);
        wsettings.setGeolocationEnabled(true);
        // Geolocation data is kept under the app's own databases directory.
        wsettings.setGeolocationDatabasePath(getDatabasePath("GeolocationDatabase").getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an https page may not load http subresources.
            wsettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void configJavascriptInterface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Added only from API 17, where scripts can call only the @JavascriptInterface
            // methods; page code reaches them as console.log, console.warn and so on.
            mWebView.addJavascriptInterface(new Console(), "console");
        }
    }

    /**
     * back 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断请求web返回
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Back first goes through the WebView history; the double-press exit logic runs only
            // once there is no earlier page.
            mWebView.goBack();
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            currentGoBackTime = System.currentTimeMillis();
            // The first press, or any press more than 3000 ms after the last one, only shows the
            // toast and records the time. For example, presses at 10000 and 12500 ms exit, while
            // presses at 10000 and 13500 ms just restart the wait.
            if (lastGoBackTime == -1) {
                lastGoBackTime = currentGoBackTime;
                Toast.makeText(this, "再点一次后退出", Toast.LENGTH_SHORT).show();
                return true;
            } else if ((currentGoBackTime - lastGoBackTime) > 3000) {
                lastGoBackTime = currentGoBackTime;
                Toast.makeText(this, "再点一次后退出", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // A second press within 3000 ms falls through to the default back handling.
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    public boolean isPageLoading() {
        return isPageLoading;
    }

    public void setPageLoading(boolean isPageLoading) {
        this.isPageLoading = isPageLoading;
        // Clearing the flag also stops the spinner that a pull started.
        if (!isPageLoading && mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    // Web Chrome配置
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location only when the origin matches the home address; false means the
            // choice is not remembered, so later requests are decided again.
            callback.invoke(origin, isHomeOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        private boolean isHomeOrigin(String origin) {
            if (origin == null) {
                return false;
            }
            Uri home = Uri.parse(BasePreference.getInstance().getHomeAddress());
            Uri target = Uri.parse(origin);
            String scheme = home.getScheme();
            String host = home.getHost();
            return scheme != null && scheme.equalsIgnoreCase(target.getScheme())
                    && host != null && host.equalsIgnoreCase(target.getHost())
                    && effectivePort(home) == effectivePort(target);
        }

        private int effectivePort(Uri uri) {
            int port = uri.getPort();
            if (port != -1) {
                return port;
            }
            // When the URI gives no port, https counts as 443 and any other scheme as 80.
            return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
    }

    /**
     * 自定义WebViewClient辅助WebView处理Web界面的通知消息处理
     *
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setPageLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setPageLoading(false);
            // Turns image loading back on once the page is done, for versions where configWebView
            // held images back.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()){
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error also ends loading, so the spinner stops and refresh works again.
            setPageLoading(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a load does not start a second load; the spinner stops when that load
        // finishes or fails.
        if (!isPageLoading) {
            mWebView.reload();
        }
    }
}
