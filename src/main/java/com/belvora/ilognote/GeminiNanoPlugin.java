/*
 * Bridges ML Kit's on-device Prompt API to JavaScript: it reports model status, downloads the
 * model with progress events, opens the AICore App info screen, and generates text. One lazily
 * built model client is shared by every method. status and generate run their blocking future
 * waits on one background thread, so they queue one after another. download attaches a listener to
 * the download future instead of waiting. status and openModelSettings always resolve, while
 * download and generate reject with a prefixed error message.
 */
package com.belvora.ilognote;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.FeatureStatus;
import com.google.mlkit.genai.common.GenAiException;
import com.google.mlkit.genai.prompt.Candidate;
import com.google.mlkit.genai.prompt.GenerateContentRequest;
import com.google.mlkit.genai.prompt.GenerateContentResponse;
import com.google.mlkit.genai.prompt.Generation;
import com.google.mlkit.genai.prompt.SystemInstruction;
import com.google.mlkit.genai.prompt.TextPart;
import com.google.mlkit.genai.prompt.java.GenerativeModelFutures;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * On-device text generation via Google ML Kit GenAI Prompt API (Gemini Nano).
 * Bridges com.google.mlkit.genai.prompt to JS:
 *
 *   status()                         → { status, model?, detail? }  (never throws)
 *   download()                       → progress events + resolve() when model ready
 *   generate({ system?, prompt, temperature?, maxOutputTokens?, stream?, id? })
 *       → { text }                                     when stream=false
 *       → progressive `text` notifications {id,chunk}  when stream=true, then { text }
 *
 * The system prompt is passed as a first-class SystemInstruction when available,
 * otherwise it is prepended to the prompt.
 */
@CapacitorPlugin(name = "ILogGeminiNano")
public class GeminiNanoPlugin extends Plugin {

    /**
     * There is only one worker thread, so queued status and generate calls, and download
     * completion listeners, run strictly in order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private GenerativeModelFutures model;

    /**
     * This is synchronized because download and openModelSettings call it on the plugin's calling
     * thread while the executor may call it at the same time, and only one client should be
     * created.
     */
    private synchronized GenerativeModelFutures model() {
        if (model == null) {
            model = GenerativeModelFutures.from(Generation.INSTANCE.getClient());
        }
        return model;
    }

    private static String message(Throwable t) {
        // Future.get wraps failures in ExecutionException, so its cause is unwrapped to report the
        // real error. For example, ExecutionException(GenAiException("no model")) gives "no
        // model". A null message falls back to the simple class name.
        Throwable c = (t instanceof ExecutionException && t.getCause() != null) ? t.getCause() : t;
        String m = c.getMessage();
        return m != null ? m : c.getClass().getSimpleName();
    }

    /** Blocks until the future completes and returns its result. */
    private static <T> T await(ListenableFuture<T> f) throws Exception {
        // This blocks the calling thread, so callers use it only inside executor tasks.
        return f.get();
    }

    @PluginMethod
    public void status(final PluginCall call) {
        executor.execute(() -> {
            JSObject r = new JSObject();
            try {
                // The integer from checkStatus maps to four strings: AVAILABLE, DOWNLOADING and
                // DOWNLOADABLE each have their own name, and any other value reports "unavailable".
                int s = await(model().checkStatus());
                String status;
                if (s == FeatureStatus.AVAILABLE) status = "available";
                else if (s == FeatureStatus.DOWNLOADING) status = "downloading";
                else if (s == FeatureStatus.DOWNLOADABLE) status = "downloadable";
                else status = "unavailable";
                r.put("status", status);
                if (s == FeatureStatus.AVAILABLE) {
                    // The model name is only added when the status is available, and failing to
                    // read it still leaves the status set.
                    try { r.put("model", await(model().getBaseModelName())); } catch (Exception ignored) {}
                }
            } catch (Throwable t) {
                // Never reject: an ML Kit issue must not crash the app — report unavailable.
                r.put("status", "unavailable");
                // detail holds the unwrapped cause's message.
                r.put("detail", message(t));
            }
            call.resolve(r);
        });
    }

    @PluginMethod
    public void download(final PluginCall call) {
        try {
            // The start callback reports 0 bytes, not the total. Later callbacks forward the bytes
            // done so far as downloadProgress events.
            final ListenableFuture<Void> f = model().download(new DownloadCallback() {
                @Override public void onDownloadStarted(long total) { progress(0); }
                @Override public void onDownloadProgress(long done) { progress(done); }
                @Override public void onDownloadCompleted() {}
                @Override public void onDownloadFailed(GenAiException e) {}
            });
            f.addListener(() -> {
                // The listener runs after the future is done, so get() returns at once or throws
                // the download's failure, which becomes the rejection.
                try { f.get(); call.resolve(); }
                catch (Exception e) { call.reject("download failed: " + message(e)); }
            }, executor);
        } catch (Throwable t) {
            // This catches failures that happen synchronously while starting the download, before
            // any future exists.
            call.reject("download failed: " + message(t));
        }
    }

    /**
     * Best-effort recovery helper:
     *   1) clears the model's implicit caches,
     *   2) opens the App info screen of com.google.android.aicore ("AI Core").
     * If AICore isn't installed or the screen can't be opened, returns { opened: false }.
     */
    @PluginMethod
    public void openModelSettings(final PluginCall call) {
        // 1) Best-effort: clear implicit caches.
        try { model().clearImplicitCaches(); } catch (Throwable ignored) {}

        JSObject r = new JSObject();
        // 2) Open AICore's App info screen. No ComponentName needed.
        try {
            // This throws when the package is not installed, which skips straight to opened:
            // false.
            getContext().getPackageManager().getPackageInfo("com.google.android.aicore", 0);
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.google.android.aicore"));
            // This flag lets startActivity launch the screen from a context that is not an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            r.put("opened", true);
        } catch (Throwable t) {
            // AICore not installed or App info unreachable — let the UI fall back.
            r.put("opened", false);
        }
        call.resolve(r);
    }

    private void progress(long bytes) {
        JSObject e = new JSObject();
        e.put("bytes", bytes);
        notifyListeners("downloadProgress", e);
    }

    @PluginMethod
    public void generate(final PluginCall call) {
        final String id = call.getString("id", "");
        final String system = call.getString("system", "");
        final String prompt = call.getString("prompt", "");
        final Double temperature = call.getDouble("temperature");
        final Integer maxOut = call.getInt("maxOutputTokens");
        // getBoolean can yield null, and comparing with Boolean.TRUE treats null as false.
        final boolean stream = Boolean.TRUE.equals(call.getBoolean("stream", false));

        executor.execute(() -> {
            try {
                GenerativeModelFutures m = model();
                boolean sys = false;
                // If the capability check fails, sys stays false and the system text is prepended
                // to the prompt instead.
                try { sys = Boolean.TRUE.equals(await(m.isSystemPromptAvailable())); } catch (Exception ignored) {}

                GenerateContentRequest.Builder b;
                if (sys && !system.isEmpty()) {
                    b = new GenerateContentRequest.Builder(new SystemInstruction(system), new TextPart(prompt));
                } else {
                    // With system "Be brief" and prompt "Hi", the single part is "Be brief\n\nHi".
                    // With an empty system string, only the prompt is sent.
                    b = new GenerateContentRequest.Builder(new TextPart(system.isEmpty() ? prompt : (system + "\n\n" + prompt)));
                }
                // Temperature defaults to 0.2 when the caller omits it, and topK is fixed at 16
                // for every request.
                b.setTemperature(temperature != null ? temperature.floatValue() : 0.2f);
                b.setTopK(16);
                // When maxOutputTokens is absent, the request keeps the library's default limit.
                if (maxOut != null) b.setMaxOutputTokens(maxOut);
                GenerateContentRequest req = b.build();

                GenerateContentResponse res;
                if (stream) {
                    // Each streamed chunk is sent as a "text" event tagged with the caller's id so
                    // JavaScript can route it. The call still resolves with the full text from the
                    // final response.
                    res = await(m.generateContent(req, chunk -> {
                        JSObject e = new JSObject();
                        e.put("id", id);
                        e.put("chunk", chunk);
                        notifyListeners("text", e);
                    }));
                } else {
                    res = await(m.generateContent(req));
                }

                StringBuilder text = new StringBuilder();
                List<Candidate> cs = res.getCandidates();
                // Only the first candidate is used, and a missing list or missing text resolves
                // with "".
                if (cs != null && !cs.isEmpty() && cs.get(0).getText() != null) {
                    text.append(cs.get(0).getText());
                }
                JSObject r = new JSObject();
                r.put("text", text.toString());
                call.resolve(r);
            } catch (Throwable t) {
                call.reject("generate failed: " + message(t));
            }
        });
    }
}
