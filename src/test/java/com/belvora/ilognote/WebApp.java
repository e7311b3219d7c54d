package com.belvora.ilognote;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity under Robolectric and calls its plugins as the web app does, through the bridge. */
class WebApp {
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    final MainActivity activity;
    private final WebView webView;
    private final List<JSObject> messages = new ArrayList<>();
    private String lastScript;
    private int lastId;

    WebApp() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0.6778.200";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    /** Posts a call to the bridge's message handler and returns its callback id. */
    String post(String pluginId, String methodName, String options) {
        String id = String.valueOf(++lastId);
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage("{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\""
            + methodName + "\",\"options\":" + options + ",\"type\":\"message\"}");
        return id;
    }

    /** Calls a method and returns the last message the bridge sends back for it. */
    JSObject call(String pluginId, String methodName, String options) throws Exception {
        String id = post(pluginId, methodName, options);
        long deadline = System.currentTimeMillis() + 10_000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            for (JSObject m : messages) {
                if (m.getString("callbackId").equals(id) && !m.getBool("save")) return m;
            }
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer to " + methodName);
            if (main.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            main.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != lastScript && script.startsWith(FROM_NATIVE)) {
                messages.add(new JSObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
            }
            lastScript = script;
        }
    }

    /** The data of what the bridge has sent so far to a kept-alive call, such as an event listener. */
    List<JSObject> sent(String id) {
        List<JSObject> data = new ArrayList<>();
        for (JSObject m : messages) {
            if (m.getString("callbackId").equals(id)) data.add(m.getJSObject("data"));
        }
        return data;
    }
}
