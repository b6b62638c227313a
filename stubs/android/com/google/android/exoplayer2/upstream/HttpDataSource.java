/*
 * Stand-in for ExoPlayer's HttpDataSource (ExoPlayer r2.5 is not served): a DataSource over HTTP.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
