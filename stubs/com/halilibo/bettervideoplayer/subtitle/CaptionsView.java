/* Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer, not served by any registry): no decoding. */
package com.halilibo.bettervideoplayer.subtitle;

/** Caption kinds the player reads; the stand-in only keeps them. */
public class CaptionsView {
    public enum CMime {
        SUBRIP
    }
}
