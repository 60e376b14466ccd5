package com.fenvavik.pro.Mobile;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every script the app sends to a map page, in order, where Robolectric keeps only the last. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    static List<String> scripts(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).scripts;
    }
}
