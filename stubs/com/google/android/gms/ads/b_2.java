// Stand-in for the Google Mobile Ads SDK, not the real SDK: its obfuscated ad request class "b_2"
// as the older files (NoteSearch, BackupList) name it. Field "a" is the emulator test-device id.
package com.google.android.gms.ads;

public final class b_2 {
    public static final String a = "emulator";

    b_2() {
    }
}
