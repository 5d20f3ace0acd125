// Stand-in for the Google Mobile Ads SDK, not the real SDK: its obfuscated ad request builder "c"
// as the older files (NoteSearch, BackupList) name it. b(String) adds a test device, a() builds.
package com.google.android.gms.ads;

public final class c {
    public c b(String testDevice) {
        return this;
    }

    public b_2 a() {
        return new b_2();
    }
}
