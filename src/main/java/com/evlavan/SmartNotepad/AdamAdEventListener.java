package com.evlavan.SmartNotepad;

/**
 * Ad listener that BackupList passes to the Daum Ad@m view (net.daum.adam.publisher.AdView.a(Object)).
 * The SDK listener type it implemented is not known, and the stand-in view calls nothing, so it is empty.
 */
public class AdamAdEventListener {
    public AdamAdEventListener(BackupList activity) {
    }
}
