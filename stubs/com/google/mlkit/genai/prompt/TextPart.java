/* Stand-in for ML Kit GenAI Prompt and the on-device model: a request's text. */
package com.google.mlkit.genai.prompt;

public final class TextPart {
    final String text;

    public TextPart(String text) {
        this.text = text;
    }
}
