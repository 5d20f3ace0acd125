// Stand-in for the Google User Messaging Platform SDK (UMP consent), not the real SDK.
// The stand-in never reports an error, so nothing creates one.
package com.google.android.ump;

public final class FormError {
    private FormError() {
    }

    public String getMessage() {
        return "";
    }
}
