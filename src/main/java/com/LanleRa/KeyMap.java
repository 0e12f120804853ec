/*
 * Groups device key codes under logical keys: each row starts with the logical code, followed by
 * every device code that counts as that key.
 */
package com.LanleRa;

/**
 * Rows of { logical key, device key codes... }: the arrows -1 up, -2 down, -3 left, -4 right
 * (also 2, 8, 4, 6), -5 fire (also 5), the soft keys -6 left and -7 right, 6001 clear/back.
 */
public final class KeyMap {
    public static final int[][] groups = {
        { -1, -1, '2' }, { -2, -2, '8' }, { -3, -3, '4' }, { -4, -4, '6' }, { -5, -5, '5' },
        { -6, -6 }, { -7, -7 }, { 6001, -8 }
    };
}
