/*
 * Stand-in for ML Kit GenAI Prompt and the on-device model: the model client, with the device's
 * model state, which tests set.
 */
package com.google.mlkit.genai.prompt;

public final class GenerativeModel {
    /** FeatureStatus: 1 downloadable, 2 downloading, 3 available. */
    public static volatile int status = 1;
    public static volatile boolean systemPromptAvailable;
    /** When set, checking the status and downloading fail with this message. */
    public static volatile String failure;
}
