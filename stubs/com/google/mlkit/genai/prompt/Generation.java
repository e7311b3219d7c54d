/* Stand-in for ML Kit GenAI Prompt and the on-device model: hands out the model client. */
package com.google.mlkit.genai.prompt;

public final class Generation {
    public static final Generation INSTANCE = new Generation();

    private Generation() {
    }

    public GenerativeModel getClient() {
        return new GenerativeModel();
    }
}
