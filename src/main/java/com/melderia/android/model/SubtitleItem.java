/*
 * One selectable subtitle track: a type code, a title and its data string, fixed at construction,
 * plus a mutable public position.
 */
package com.melderia.android.model;

public class SubtitleItem {
    /**
     * Type codes count up one per language from 0 to 6; they are distinct values, not combinable
     * flags.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ENGLISH = 0x1;
    public static final int TYPE_CHINESE_TW = 0x2;
    public static final int TYPE_CHINESE_CN = 0x3;
    public static final int TYPE_SPANISH = 0x4;
    public static final int TYPE_PORTUGUESE = 0x5;
    public static final int TYPE_KOREAN = 0x6;

    private String title;
    private String data;

    public int type;
    public int position;

    public SubtitleItem(int type, String title, String data) {
        this.type = type;
        this.title = title;
        this.data = data;
    }

    public String GetTitle() {
        return title;
    }

    public String GetData() {
        return data;
    }
}
