// Stand-in for the Naver Adpost SDK, not the real SDK: its obfuscated ad listener interface "n"
// as the older files (NoteSearch, BackupList) name it. a(int) receives a result code.
package com.nbpcorp.mobilead.sdk;

public interface n {
    void a(int code);
}
