/* Stand-in for ML Kit GenAI Prompt and the on-device model: one generated answer. */
package com.google.mlkit.genai.prompt;

public final class Candidate {
    private final String text;

    Candidate(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
