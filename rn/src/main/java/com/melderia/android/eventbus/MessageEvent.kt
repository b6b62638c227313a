/*
 * Event carrying a message type and, for subject-id messages, an id that is fixed at construction
 * and defaults to empty.
 */
package com.melderia.android.eventbus

class MessageEvent {
    val messageType: MessageType
    var subjectId: String = ""
        private set

    constructor(messageType: MessageType) {
        this.messageType = messageType
    }

    constructor(messageType: MessageType, subjectId: String) {
        this.messageType = messageType
        this.subjectId = subjectId
    }
}
