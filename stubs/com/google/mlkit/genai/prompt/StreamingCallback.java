/* Stand-in for ML Kit GenAI Prompt and the on-device model: receives an answer as it is generated. */
package com.google.mlkit.genai.prompt;

public interface StreamingCallback {
    void onNewText(String chunk);
}
