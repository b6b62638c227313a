/*
 * Stand-in for Google Cast's Cast entry point (play-services-cast, the Cast v2 API; a device
 * library, not served at this API). Cast.API plugs a connection to the stand-in device (CastClient)
 * into the served play-services-base GoogleApiClient: the client's Builder builds it through the
 * Api's client builder, and connect()/disconnect()/isConnected() run through the served client
 * as usual. Cast.CastApi then works on that connection: it launches and stops the receiver app on
 * the device and reads and sets the device volume.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

public final class Cast {
    static final Api.ClientKey<CastClient> CLIENT_KEY = new Api.ClientKey<CastClient>();

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API",
            new Api.AbstractClientBuilder<CastClient, CastOptions>() {
                @Override
                public CastClient buildClient(Context context, Looper looper, ClientSettings settings, CastOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new CastClient(options, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final CastApi CastApi = new CastApi();

    private Cast() {
    }

    /** The connection to the device that the given client holds; it must be connected. */
    static CastClient connectedClient(GoogleApiClient apiClient) {
        CastClient client = apiClient.getClient(CLIENT_KEY);
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client;
    }

    public static final class CastApi {
        private CastApi() {
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient apiClient, String applicationId, LaunchOptions options) {
            // The result is ready at once; the real call completes only when the device answers.
            return PendingResults.immediatePendingResult(connectedClient(apiClient).receiver.launch(applicationId, options != null && options.getRelaunchIfRunning()));
        }

        public PendingResult<Status> stopApplication(GoogleApiClient apiClient) {
            connectedClient(apiClient).receiver.stopApplication();
            // Always success here; the real result carries the device's answer.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        /** The status text of the running receiver app, null when none runs. */
        public String getApplicationStatus(GoogleApiClient apiClient) {
            return connectedClient(apiClient).receiver.getApplicationStatus();
        }

        public double getVolume(GoogleApiClient apiClient) {
            return connectedClient(apiClient).receiver.getVolume();
        }

        /**
         * The real call also declares IOException for a failed request; none can come from this
         * one.
         */
        public void setVolume(GoogleApiClient apiClient, double volume) {
            if (Double.isNaN(volume) || volume < 0.0 || volume > 1.0)
                throw new IllegalArgumentException("Volume cannot be " + volume);
            connectedClient(apiClient).receiver.setVolume(volume);
        }

        /** Messages the device sends on the namespace go to the callbacks; null removes them. */
        public void setMessageReceivedCallbacks(GoogleApiClient apiClient, String namespace, MessageReceivedCallback callbacks) {
            connectedClient(apiClient).setMessageReceivedCallbacks(namespace, callbacks);
        }
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice device;
        final Listener listener;
        final boolean verboseLogging;

        private CastOptions(Builder builder) {
            device = builder.device;
            listener = builder.listener;
            verboseLogging = builder.verboseLogging;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public static final class Builder {
            private final CastDevice device;
            private final Listener listener;
            private boolean verboseLogging;

            private Builder(CastDevice device, Listener listener) {
                if (device == null)
                    throw new IllegalArgumentException("CastDevice parameter cannot be null");
                this.device = device;
                this.listener = listener;
            }

            public Builder setVerboseLoggingEnabled(boolean enabled) {
                verboseLogging = enabled;
                return this;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }

    /** What the device reports about the receiver app, on the main looper. */
    public abstract static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }
}
