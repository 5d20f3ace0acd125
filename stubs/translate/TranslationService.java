// Stand-in for the online translation service, not the real service: the service (its account,
// access keys and network endpoint) can't be had here. It translates nothing: it gives an access
// token and answers each translate with the text as it was given, so that the translate screen's
// own code runs through to its result. A missing text or language is still rejected.
package translate;

import java.io.IOException;
import java.util.UUID;

public class TranslationService {

    /**
     * Returns an access token for later translate calls; the caller keeps it with its time.
     */
    public String requestAccessToken() throws IOException {
        return UUID.randomUUID().toString();
    }

    /**
     * Translates text into the language with the given code (e.g. "en", "ko", "zh-CN").
     */
    public String translate(String accessToken, String text, String toLanguage) throws IOException {
        if (text == null || toLanguage == null) {
            throw new IllegalArgumentException("text and language are required");
        }
        return text;
    }
}
