package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) ad error: its type and message.
 */
public class AdError {
    public enum AdErrorType {
        /**
         * IMA also has a PLAY error type.
         */
        LOAD
    }

    private final AdErrorType errorType;
    private final String message;

    public AdError(AdErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
