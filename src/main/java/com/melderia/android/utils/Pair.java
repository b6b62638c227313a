/*
 * Holds two values in public mutable fields, both starting null.
 */
package com.melderia.android.utils;

public class Pair<K, V> {

    public K first;
    public V second;

}
