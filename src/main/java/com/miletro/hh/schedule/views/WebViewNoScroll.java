/*
 * WebView that measures its height with an AT_MOST bound far above any content, so it takes the
 * full height of its content.
 */
package com.miletro.hh.schedule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 高度随内容增长、自身不滚动的 WebView，用在可滚动的页面里
 */
public class WebViewNoScroll extends WebView {

    public WebViewNoScroll(Context context) {
        super(context);
    }

    public WebViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits that MeasureSpec leaves beside its
        // 2 mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
