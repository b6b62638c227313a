/*
 * Part of the Google Cast stand-in (not a Cast class): one connection from a GoogleApiClient to
 * the stand-in device. The served play-services-base client builds it through Cast.API and drives
 * it through Api.Client, as it drives a Play services client: connect() reports the binding, then
 * getRemoteService() reports the connection to the callbacks it was built with, each on the
 * client's looper. No Play services are needed: the device is in this process, so both come right
 * away, or the binding fails with NETWORK_ERROR while the device is unreachable.
 * It also holds the message callbacks the sender registers per namespace.
 */
package com.google.android.gms.cast;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Set;

final class CastClient implements Api.Client {
    private static final String TAG = "CastStandIn";

    final CastDevice device;
    final Cast.Listener listener;
    final Receiver receiver;
    private final boolean verboseLogging;
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final HashMap<String, Cast.MessageReceivedCallback> channels = new HashMap<String, Cast.MessageReceivedCallback>();
    private boolean connecting;
    private boolean connected;

    CastClient(Cast.CastOptions options, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
        device = options.device;
        listener = options.listener;
        verboseLogging = options.verboseLogging;
        receiver = Receiver.of(device);
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                if (!receiver.reachable) {
                    log("cannot reach " + device);
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                    return;
                }
                connected = true;
                receiver.attach(CastClient.this);
                log("connected to " + device);
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect() {
        if (connected)
            log("disconnected from " + device);
        connecting = false;
        connected = false;
        receiver.detach(this);
        channels.clear();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks) {
        if (callbacks == null)
            channels.remove(namespace);
        else
            channels.put(namespace, callbacks);
    }

    /** A message from the device on a namespace; dropped when nothing is registered for it. */
    void deliver(String namespace, String message) {
        Cast.MessageReceivedCallback callbacks = channels.get(namespace);
        if (callbacks != null)
            callbacks.onMessageReceived(device, namespace, message);
    }

    private void log(String message) {
        if (verboseLogging)
            Log.d(TAG, message);
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected)
                    connectionCallbacks.onConnected(null);
            }
        });
    }

    // The rest of Api.Client: no account, no sign-in, no Play services, no remote binder.

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("CastClient ").append(String.valueOf(device)).append(connected ? " connected" : " not connected").println();
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms.cast";
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
