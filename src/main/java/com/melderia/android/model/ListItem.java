package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 * ListView에 들어가는 개별 항목의 기본 클래스<br>
 * <p>
 */
public class ListItem {
}
