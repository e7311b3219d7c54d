package com.belvora.ilognote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.google.mlkit.genai.common.FeatureStatus;
import com.google.mlkit.genai.prompt.GenerativeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeminiNanoPluginTest {
    private final WebApp app = new WebApp();

    @Before
    public void deviceWithoutModel() {
        GenerativeModel.status = FeatureStatus.DOWNLOADABLE;
        GenerativeModel.systemPromptAvailable = false;
        GenerativeModel.failure = null;
    }

    /**
     * Waits for the call's final message; data and error then pick out its resolved payload or its
     * rejection message.
     */
    private JSObject call(String methodName, String options) throws Exception {
        return app.call("ILogGeminiNano", methodName, options);
    }

    private JSObject data(String methodName, String options) throws Exception {
        return call(methodName, options).getJSObject("data");
    }

    private String error(String methodName, String options) throws Exception {
        return call(methodName, options).getJSObject("error").getString("message");
    }

    @Test
    public void statusFollowsTheModel() throws Exception {
        assertEquals("downloadable", data("status", "{}").getString("status"));
        call("download", "{}");
        JSObject available = data("status", "{}");
        assertEquals("available", available.getString("status"));
        assertEquals("gemini-nano", available.getString("model"));

        // A failing status check comes back as a resolved unavailable status, with the failure
        // text as detail, not as a rejection.
        GenerativeModel.failure = "AICore is not installed";
        JSObject unavailable = data("status", "{}");
        assertEquals("unavailable", unavailable.getString("status"));
        assertEquals("AICore is not installed", unavailable.getString("detail"));
    }

    @Test
    public void downloadSendsProgressThenResolvesOrRejects() throws Exception {
        // Uses post, not call, because call only returns a message whose save flag is false; the
        // listener's events are read afterwards with sent.
        String listener = app.post("ILogGeminiNano", "addListener", "{\"eventName\":\"downloadProgress\"}");
        assertTrue(call("download", "{}").getBool("success"));
        List<JSObject> progress = app.sent(listener);
        assertEquals(0, progress.get(0).getLong("bytes"));
        assertEquals(3 << 20, progress.get(progress.size() - 1).getLong("bytes"));

        GenerativeModel.failure = "not enough disk space";
        assertEquals("download failed: not enough disk space", error("download", "{}"));
    }

    @Test
    public void openModelSettingsOpensAICoreAppInfoWhenInstalled() throws Exception {
        assertFalse(data("openModelSettings", "{}").getBool("opened"));

        PackageInfo aicore = new PackageInfo();
        aicore.packageName = "com.google.android.aicore";
        shadowOf(app.activity.getPackageManager()).installPackage(aicore);
        assertTrue(data("openModelSettings", "{}").getBool("opened"));
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.google.android.aicore", started.getDataString());
    }

    @Test
    public void generateAnswersThePromptWithTheSystemText() throws Exception {
        GenerativeModel.status = FeatureStatus.AVAILABLE;
        String options = "{\"system\":\"Be brief\",\"prompt\":\"Name a colour\"}";
        assertEquals("Be brief\n\nName a colour", data("generate", options).getString("text"));
        GenerativeModel.systemPromptAvailable = true;
        assertEquals("Name a colour", data("generate", options).getString("text"));
        assertEquals("Name a", data("generate", "{\"prompt\":\"Name a colour\",\"maxOutputTokens\":2}").getString("text"));
    }

    @Test
    public void generateStreamsChunksThatAddUpToTheText() throws Exception {
        GenerativeModel.status = FeatureStatus.AVAILABLE;
        String listener = app.post("ILogGeminiNano", "addListener", "{\"eventName\":\"text\"}");
        JSObject answer = data("generate", "{\"prompt\":\"Name a colour\",\"stream\":true,\"id\":\"q1\"}");
        List<JSObject> chunks = app.sent(listener);
        StringBuilder text = new StringBuilder();
        for (JSObject chunk : chunks) {
            assertEquals("q1", chunk.getString("id"));
            text.append(chunk.getString("chunk"));
        }
        assertTrue(chunks.size() > 1);
        assertEquals("Name a colour", text.toString());
        assertEquals("Name a colour", answer.getString("text"));
    }

    @Test
    public void generateRejectsBeforeTheModelIsAvailable() throws Exception {
        assertEquals("generate failed: model not downloaded", error("generate", "{\"prompt\":\"Hi\"}"));
    }
}
