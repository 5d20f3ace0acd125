/*
 * Holds a chosen kind and a year, month and day in mutable static fields shared across the
 * process, starting as empty and zero.
 */
package com.evlavan.SmartNotepad.utils;

public class ChoiceData {
    public static String m_choice_kind = "";

    public static int m_choice_year = 0;
    public static int m_choice_month = 0;
    public static int m_choice_day = 0;
}
