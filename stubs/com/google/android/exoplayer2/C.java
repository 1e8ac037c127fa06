/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int SELECTION_FLAG_DEFAULT = 1;

    private C() {
    }
}
