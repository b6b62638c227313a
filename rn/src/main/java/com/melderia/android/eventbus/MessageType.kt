/*
 * Kinds of consent messages that MainActivity handles from the event bus.
 */
package com.melderia.android.eventbus

enum class MessageType {
    OPEN_COOKIE_CONSENT,
    SET_SUBJECT_ID_COOKIE_CONSENT
}
