/* Stand-in for ML Kit GenAI Prompt and the on-device model: the answers to a request. */
package com.google.mlkit.genai.prompt;

import java.util.List;

public final class GenerateContentResponse {
    private final List<Candidate> candidates;

    public GenerateContentResponse(String text) {
        candidates = List.of(new Candidate(text));
    }

    public List<Candidate> getCandidates() {
        return candidates;
    }
}
