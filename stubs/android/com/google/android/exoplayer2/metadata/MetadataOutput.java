/*
 * Stand-in for ExoPlayer's MetadataOutput (ExoPlayer r2.5 is not served). The stand-in renderer
 * reads no stream, so it has no metadata to output: the interface has no callback.
 */
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
