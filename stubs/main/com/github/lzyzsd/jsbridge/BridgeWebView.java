// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge). The app registers no bridge
// handler and sets its own WebViewClient (which replaces the bridge's), so it uses this view as a
// plain WebView; the stand-in is that WebView, with the constructors a layout needs.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
