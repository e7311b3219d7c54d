/* Stand-in for ML Kit GenAI Prompt and the on-device model: a request's system instruction. */
package com.google.mlkit.genai.prompt;

public final class SystemInstruction {
    final String text;

    public SystemInstruction(String text) {
        this.text = text;
    }
}
