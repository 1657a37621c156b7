/*
 * WebView with only the XML inflation constructor, adding no behaviour.
 */
package com.weldemex.kuozhi.v3.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class InnerWebView extends WebView {
    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
