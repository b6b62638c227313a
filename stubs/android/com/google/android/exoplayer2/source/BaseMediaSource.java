/*
 * Part of the ExoPlayer stand-in (r2.5 is not served), shared by its media sources: preparing
 * opens the stream through the source's DataSource on a thread of its own and reads what the
 * type needs (by default only that it opens; HlsMediaSource reads the playlist for the duration).
 * A failure also goes to the source's own event listener, on its event handler.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private Listener listener;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    @Override
    public final void prepareSource(final Listener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        final Handler playerHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long durationMs = readDurationMs(dataSourceFactory.createDataSource(), uri);
                    playerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseMediaSource.this.listener == listener)
                                listener.onSourcePrepared(durationMs);
                        }
                    });
                } catch (final IOException e) {
                    if (eventHandler != null) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadError(e);
                            }
                        });
                    }
                    playerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseMediaSource.this.listener == listener)
                                listener.onSourceError(e);
                        }
                    });
                }
            }
        }, "MediaSource " + uri).start();
    }

    @Override
    public final void releaseSource() {
        // Only the listener is let go here; the thread already opening the stream runs on, whereas
        // ExoPlayer's release stops loading.
        listener = null;
    }

    /** Checks that the stream opens; the duration in ms, C.TIME_UNSET when the type does not tell it. */
    protected long readDurationMs(DataSource dataSource, Uri uri) throws IOException {
        dataSource.open(uri).close();
        return C.TIME_UNSET;
    }

    /** Tells the source's event listener, if any, that the stream could not be read. */
    protected abstract void onLoadError(IOException error);
}
