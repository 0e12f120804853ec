/*
 * Builds a memory game on FirstModeScreen's board. open marks the face-up tiles, first and second
 * hold the turned tiles, and turnBack counts down how long a mismatch stays visible. pick turns
 * tiles and counts misses, step closes a mismatch when its time runs out, and lost compares misses
 * with the plate's limit. deal resets all of this for each new board.
 */
package com.LanleRa;

import java.util.Random;

/**
 * Game 3, mahjong memory: all tiles lie face down in a grid that grows with the plate. The player
 * turns two; the same face removes them, else both turn back after a moment and count a miss.
 * Each board allows a number of misses; an empty board wins and one miss more loses. The way in
 * and out is FirstModeScreen's.
 */
public final class ThirdModeScreen extends FirstModeScreen {
    /** Per plate: columns, rows and the misses allowed. */
    private static final int[][] GRIDS = { { 4, 4, 8 }, { 6, 4, 12 }, { 6, 6, 18 } };
    /** The sprite frame of a face-down tile. */
    private static final int BACK = 36;
    /** Ticks two different faces stay up before they turn back. */
    private static final int SHOW_TICKS = 20;

    private boolean[] open;
    private int first = -1, second = -1;
    private int turnBack;
    private int misses;

    public ThirdModeScreen() {
        super(2);
    }

    protected int titleStyle() {
        return 1;
    }

    protected int titleDigits() {
        return 3;
    }

    /** The misses left. */
    protected String titleText() {
        return String.valueOf(Math.max(0, GRIDS[plate][2] - misses));
    }

    protected int shownFrame(int tile) {
        return open[tile] ? face[tile] : BACK;
    }

    protected boolean pickable(int tile) {
        return face[tile] >= 0 && !open[tile];
    }

    /** Turns the tile; a second one of the same face removes both, another face is a miss. */
    protected void pick(int tile) {
        // While a mismatch is showing, second is set and every further pick is ignored until step
        // turns the pair back.
        if (!pickable(tile) || second >= 0) {
            return;
        }
        open[tile] = true;
        if (first < 0) {
            first = tile;
            selected = tile;
        } else if (face[first] == face[tile]) {
            open[first] = open[tile] = false;
            removePair(first, tile);
            first = -1;
        } else {
            second = tile;
            turnBack = SHOW_TICKS;
            // Example on plate 0, which allows 8 misses: after the first miss the title reads 7.
            misses++;
        }
    }

    /** Two different faces turn back once their moment is over. */
    protected void step() {
        // With SHOW_TICKS at 20, the pair closes on the twentieth step after the miss.
        if (second >= 0 && --turnBack <= 0) {
            open[first] = open[second] = false;
            first = second = selected = -1;
        }
    }

    /** Lost with one miss more than the board allows, once the missed pair has turned back. */
    protected boolean lost() {
        // On plate 0 the ninth miss loses, but only once its pair has turned back and second is -1
        // again.
        return misses > GRIDS[plate][2] && second < 0;
    }

    /** Fills the plate's grid with shuffled pairs of different faces, all face down. */
    protected void deal(Random random) {
        layGrid(GRIDS[plate][0], GRIDS[plate][1]);
        open = new boolean[count];
        first = second = -1;
        misses = 0;
        int[] faces = new int[36];
        for (int i = 0; i < 36; i++) {
            faces[i] = i;
        }
        // Shuffling the 36 faces and then using only faces[0] to faces[count / 2 - 1] gives every
        // pair its own face. The largest grid, 6 x 6, needs 18 of the 36, and any count over 72
        // would run past the array.
        shuffle(faces, random);
        for (int i = 0; i < count; i++) {
            face[i] = faces[i / 2];
        }
        shuffle(face, random);
    }
}
