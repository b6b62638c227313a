/*
 * Stand-in for ExoPlayer's DefaultExtractorsFactory (ExoPlayer r2.5 is not served). The stand-in
 * ExtractorMediaSource parses no container, so there are no extractors to make.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
