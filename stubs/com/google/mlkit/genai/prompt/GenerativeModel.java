/*
 * Stand-in for ML Kit GenAI Prompt and the on-device model: the model client, with the device's
 * model state, which tests set.
 */
package com.google.mlkit.genai.prompt;

import com.google.mlkit.genai.common.FeatureStatus;

public final class GenerativeModel {
    public static volatile int status = FeatureStatus.DOWNLOADABLE;
    public static volatile boolean systemPromptAvailable;
    /** When set, checking the status and downloading fail with this message. */
    public static volatile String failure;
}
