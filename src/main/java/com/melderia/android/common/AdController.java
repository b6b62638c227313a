/*
 * Declares an empty class with no fields or methods.
 */
package com.melderia.android.common;

public class AdController {
}
