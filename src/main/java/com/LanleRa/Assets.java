/*
 * Holds the music resource ids, indexed by music type.
 */
package com.LanleRa;

/**
 * Resource ids of the music, one per music type: /res/900.bin is the menu tune.
 */
public final class Assets {
    public static final int[] music = { 900 };
}
