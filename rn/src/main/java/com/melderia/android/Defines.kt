/*
 * Shared request code that marks results coming back from the consent preference center.
 */
package com.melderia.android

const val ONE_TRUST_ACTIVITY_REQUEST_CODE = 256
