/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
