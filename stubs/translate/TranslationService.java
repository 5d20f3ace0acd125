// Stand-in for the online translation service, not the real service: the service (its account,
// access keys and network endpoint) can't be had here. It answers no request: getting an access
// token and translating both fail with "translation service not available".
package translate;

import java.io.IOException;

public class TranslationService {

    public static final String ERROR_NOT_AVAILABLE = "translation service not available";

    /**
     * Returns an access token for later translate calls; the caller keeps it with its time.
     */
    public String requestAccessToken() throws IOException {
        throw new IOException(ERROR_NOT_AVAILABLE);
    }

    /**
     * Translates text into the language with the given code (e.g. "en", "ko", "zh-CN").
     */
    public String translate(String accessToken, String text, String toLanguage) throws IOException {
        if (text == null || toLanguage == null) {
            throw new IllegalArgumentException("text and language are required");
        }
        throw new IOException(ERROR_NOT_AVAILABLE);
    }
}
