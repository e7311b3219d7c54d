/*
 * Exposes the device's Android ID to JavaScript as { id }, always resolving and using an empty
 * string in place of a null or unreadable value.
 */
package com.belvora.ilognote;

import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Returns the device's Android ID (Settings.Secure ANDROID_ID).
 * Best-effort: an empty string when it can't be read.
 */
@CapacitorPlugin(name = "ILogDeviceId")
public class DeviceIdPlugin extends Plugin {
    @PluginMethod
    public void get(PluginCall call) {
        JSObject ret = new JSObject();
        String id = readAndroidId();
        // The null check repeats the one in readAndroidId, so JavaScript always gets a string.
        ret.put("id", id == null ? "" : id);
        call.resolve(ret);
    }

    /** Settings.Secure ANDROID_ID, or an empty string when unavailable. */
    private String readAndroidId() {
        try {
            String id = Settings.Secure.getString(
                getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
            );
            // Settings.Secure.getString can return null, and null becomes "".
            return id == null ? "" : id;
        } catch (Throwable t) {
            // Catching Throwable means even runtime errors resolve with "" rather than rejecting
            // the call.
            return "";
        }
    }
}
