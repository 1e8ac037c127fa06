/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.source;

/** Plays several sources together (e.g. a video and a side-loaded subtitle). */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    public MediaSource[] getMediaSources() {
        return sources;
    }
}
