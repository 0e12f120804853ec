/*
 * Two tables indexed [game][plate]: every plate has 50 boards, and plate p's boards begin at byte
 * 50 × p.
 */
package com.LanleRa;

/**
 * Per game and plate: the number of boards, and where the plate's boards start in a game's 150
 * saved-level bytes (GameScreen.saveData).
 */
public final class Layouts {
    public static final int[][] sizes = { { 50, 50, 50 }, { 50, 50, 50 }, { 50, 50, 50 } };
    public static final int[][] offsets = { { 0, 50, 100 }, { 0, 50, 100 }, { 0, 50, 100 } };
}
