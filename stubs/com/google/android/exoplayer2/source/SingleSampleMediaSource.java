/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/** One sample loaded whole, such as a subtitle file. */
public final class SingleSampleMediaSource implements MediaSource {
    private final Uri uri;
    private final Format format;

    private SingleSampleMediaSource(Uri uri, Format format) {
        this.uri = uri;
        this.format = format;
    }

    public Uri getUri() {
        return uri;
    }

    public Format getFormat() {
        return format;
    }

    public static final class Factory {
        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(uri, format);
        }
    }
}
