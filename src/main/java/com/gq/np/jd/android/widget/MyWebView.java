/*
 * WebView that records its vertical scroll offset. On each touch-down it enables the attached
 * SwipeRefreshLayout only when the page is at its top and the touch starts near the top edge;
 * otherwise a pull scrolls the page.
 */
package com.gq.np.jd.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private int mScrollTop;
    private SwipeRefreshLayout mSwipeLayout;

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context) {
        super(context);
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        mSwipeLayout = swipeLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Updated on every scroll; 0 means the content is at its top.
        mScrollTop = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwipeLayout != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, scroll 0 with y 40 px enables refresh, while y 150 or scroll 20
            // disables it until the next touch-down.
            mSwipeLayout.setEnabled(mScrollTop == 0 && ev.getY() < 100.0f);
        }
        return super.onTouchEvent(ev);
    }
}
