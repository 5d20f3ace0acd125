package com.evlavan.SmartNotepad;

/**
 * Ad listener that NoteSearch passes to the Daum Ad@m view (net.daum.adam.publisher.AdView.a(Object)).
 * The SDK listener type it implemented is not known, and the stand-in view calls nothing, so it is empty.
 */
public class AdamFailListener2 {
    public AdamFailListener2(NoteSearch activity) {
    }
}
