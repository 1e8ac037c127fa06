/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.source;

/** Media to play. Single sources expose their Uri, a merged one its parts. */
public interface MediaSource {
}
