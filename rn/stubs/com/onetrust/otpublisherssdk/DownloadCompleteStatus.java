package com.onetrust.otpublisherssdk;

/** Stand-in for OneTrust's DownloadCompleteStatus: how the consent data download ended. */
public class DownloadCompleteStatus {
    private final boolean success;

    public DownloadCompleteStatus(boolean success) {
        // Fixed at construction; OTPublishersSDK always reports true.
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
