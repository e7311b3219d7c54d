/*
 * Starts MainActivity through WebApp and checks two things over the bridge: that both plugin ids
 * resolve to registered plugins, and that the ILogDeviceId get call reports the ANDROID_ID secure
 * setting as data.id.
 */
package com.belvora.ilognote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdPluginTest {
    private final WebApp app = new WebApp();

    @Test
    public void appStartsWithBothPluginsRegistered() {
        assertNotNull(app.activity.getBridge().getPlugin("ILogDeviceId"));
        assertNotNull(app.activity.getBridge().getPlugin("ILogGeminiNano"));
    }

    @Test
    public void getReturnsTheAndroidIdOrEmpty() throws Exception {
        // A null ANDROID_ID must still resolve, with data.id as the empty string rather than a
        // missing key.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", app.call("ILogDeviceId", "get", "{}").getJSObject("data").getString("id"));

        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c01d3e5b7a8");
        JSObject answer = app.call("ILogDeviceId", "get", "{}");
        assertEquals("4f2a9c01d3e5b7a8", answer.getJSObject("data").getString("id"));
    }
}
