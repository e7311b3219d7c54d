/*
 * Stand-in for ML Kit GenAI Prompt and the on-device model: a prompt with its settings. The model
 * answers with the text part, cut to maxOutputTokens words when that is set; the system
 * instruction, temperature and topK only steer a real model.
 */
package com.google.mlkit.genai.prompt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GenerateContentRequest {
    private final String text;
    private final Integer maxOutputTokens;

    private GenerateContentRequest(Builder b) {
        text = b.text.text;
        maxOutputTokens = b.maxOutputTokens;
    }

    /** The model's answer to this request. */
    public String answer() {
        if (maxOutputTokens == null) return text;
        Matcher token = Pattern.compile("\\S+").matcher(text);
        int end = 0;
        for (int i = 0; i < maxOutputTokens && token.find(); i++) end = token.end();
        return text.substring(0, end);
    }

    public static final class Builder {
        private final TextPart text;
        private Integer maxOutputTokens;

        public Builder(TextPart text) {
            this.text = text;
        }

        public Builder(SystemInstruction instruction, TextPart text) {
            this(text);
        }

        public Builder setTemperature(float temperature) {
            return this;
        }

        public Builder setTopK(int topK) {
            return this;
        }

        public Builder setMaxOutputTokens(int maxOutputTokens) {
            this.maxOutputTokens = maxOutputTokens;
            return this;
        }

        public GenerateContentRequest build() {
            return new GenerateContentRequest(this);
        }
    }
}
