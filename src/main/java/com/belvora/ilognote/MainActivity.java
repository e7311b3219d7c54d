package com.belvora.ilognote;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** Hosts the web app in Capacitor's bridge with the app's own plugins registered. */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(DeviceIdPlugin.class);
        registerPlugin(GeminiNanoPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
