package com.alrozo.reallife_exp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll position changes, so that the browser screen can show its
 * bottom bar when the page is scrolled up and hide it when the page is scrolled down.
 */
public class CustomWebView extends WebView {

    /**
     * Called on every scroll position change of the page, with the new and the old position.
     */
    public interface OnScrollChangeListener {
        void onScrollChange(WebView v, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangeListener onScrollChangeListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
