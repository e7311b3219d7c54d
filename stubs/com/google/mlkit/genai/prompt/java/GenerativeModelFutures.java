/* Stand-in for ML Kit GenAI Prompt and the on-device model: the client's methods as Guava futures. */
package com.google.mlkit.genai.prompt.java;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.FeatureStatus;
import com.google.mlkit.genai.common.GenAiException;
import com.google.mlkit.genai.prompt.GenerateContentRequest;
import com.google.mlkit.genai.prompt.GenerateContentResponse;
import com.google.mlkit.genai.prompt.GenerativeModel;
import com.google.mlkit.genai.prompt.StreamingCallback;

public final class GenerativeModelFutures {
    private static final long MODEL_BYTES = 3 << 20;

    private GenerativeModelFutures() {
    }

    /**
     * The model argument is ignored and all instances share the static state in GenerativeModel,
     * whereas ML Kit wraps the client it is given.
     */
    public static GenerativeModelFutures from(GenerativeModel model) {
        return new GenerativeModelFutures();
    }

    private static GenAiException error(String message) {
        return new GenAiException(message, null, GenAiException.ErrorCode.NOT_AVAILABLE);
    }

    public ListenableFuture<Integer> checkStatus() {
        String failure = GenerativeModel.failure;
        if (failure != null) return Futures.immediateFailedFuture(error(failure));
        return Futures.immediateFuture(GenerativeModel.status);
    }

    public ListenableFuture<String> getBaseModelName() {
        return Futures.immediateFuture("gemini-nano");
    }

    public ListenableFuture<Boolean> isSystemPromptAvailable() {
        return Futures.immediateFuture(GenerativeModel.systemPromptAvailable);
    }

    public ListenableFuture<Void> clearImplicitCaches() {
        return Futures.immediateVoidFuture();
    }

    /** Downloads the model in three parts on a background thread. */
    public ListenableFuture<Void> download(DownloadCallback callback) {
        SettableFuture<Void> done = SettableFuture.create();
        new Thread(() -> {
            String failure = GenerativeModel.failure;
            if (failure != null) {
                GenAiException e = error(failure);
                callback.onDownloadFailed(e);
                done.setException(e);
                return;
            }
            GenerativeModel.status = FeatureStatus.DOWNLOADING;
            callback.onDownloadStarted(MODEL_BYTES);
            // Progress comes in fixed steps of 1048576 bytes up to 3145728, not from a real
            // transfer as in ML Kit.
            for (long bytes = MODEL_BYTES / 3; bytes <= MODEL_BYTES; bytes += MODEL_BYTES / 3) {
                callback.onDownloadProgress(bytes);
            }
            GenerativeModel.status = FeatureStatus.AVAILABLE;
            callback.onDownloadCompleted();
            done.set(null);
        }).start();
        return done;
    }

    public ListenableFuture<GenerateContentResponse> generateContent(GenerateContentRequest request) {
        return generateContent(request, chunk -> { });
    }

    /** Hands the answer on word by word on a background thread, then completes with all of it. */
    public ListenableFuture<GenerateContentResponse> generateContent(GenerateContentRequest request, StreamingCallback callback) {
        if (GenerativeModel.status != FeatureStatus.AVAILABLE) return Futures.immediateFailedFuture(error("model not downloaded"));
        SettableFuture<GenerateContentResponse> done = SettableFuture.create();
        String answer = request.answer();
        new Thread(() -> {
            for (String chunk : answer.split("(?<= )")) callback.onNewText(chunk);
            done.set(new GenerateContentResponse(answer));
        }).start();
        return done;
    }
}
