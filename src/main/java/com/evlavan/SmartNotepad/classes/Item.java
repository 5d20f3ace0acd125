/*
 * Pairs a text with an icon value, and toString returns the text so anything that displays an Item
 * shows it.
 */
package com.evlavan.SmartNotepad.classes;

import androidx.annotation.NonNull;

public class Item {
    public final String text;
    public final int icon;
    /**
     * The icon arrives boxed and is unboxed into an int, so passing null throws
     * NullPointerException.
     */
    public Item(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }
    @NonNull
    @Override
    public String toString() {
        return text;
    }
}
