/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/** A progressive (single file) source. */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
        }

        /**
         * Drops the extractors factory, which ExoPlayer keeps; sources made here hold only a Uri.
         */
        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
