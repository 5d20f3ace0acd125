// Stand-in for the Daum Ad@m SDK, not the real SDK: its obfuscated animation enum "p"
// as the older files (NoteSearch, BackupList) name it.
package net.daum.adam.publisher;

public enum p {
    FLIP_HORIZONTAL
}
