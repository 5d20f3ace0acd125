// Stand-in for the Google Mobile Ads SDK, not the real SDK: its obfuscated ad size class "d"
// as the older files (NoteSearch, BackupList) name it. Field "a" is the banner size.
package com.google.android.gms.ads;

public final class d {
    public static final d a = new d();

    private d() {
    }
}
