/*
 * Immutable holder of eight values, each exposed through a Lombok-generated getter such as
 * getData01().
 */
package com.evlavan.SmartNotepad.classes;

import lombok.Getter;

public class NoteListCustomObject {
    @Getter private final Integer data01;
    @Getter private final String data02;
    @Getter private final long data03;
    @Getter private final String data04;
    @Getter private final String data06;
    @Getter private final String data07;
    @Getter private final String data08;
    @Getter private final long data09;

    /**
     * data09 arrives as an Integer and is unboxed and widened into a long, so a null argument
     * throws NullPointerException. data01 stays boxed and may hold null.
     */
    public NoteListCustomObject(
                    Integer data01
                    , String data02
                    , long data03
                    , String data04
                    , String data06
                    , String data07
                    , String data08
                    , Integer data09
    ){
        this.data01 = data01;
        this.data02 = data02;
        this.data03 = data03;
        this.data04 = data04;
        this.data06 = data06;
        this.data07 = data07;
        this.data08 = data08;
        this.data09 = data09;
    }
}
