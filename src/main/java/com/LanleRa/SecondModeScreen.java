/*
 * Adds the connect rules to FirstModeScreen's board: deal lays out the plate's grid from GRIDS,
 * and joined accepts a pair only when connects finds a path. connects searches a grid padded by
 * one cell on every side. In it, cell moves a tile's row and column in by one, and empty counts
 * the padding and removed tiles as open. deal must set columns and rows before connects or empty
 * run.
 */
package com.LanleRa;

import java.util.Random;

/**
 * Game 2, mahjong connect: the tiles lie flat in a grid that grows with the plate. Two tiles of
 * one face are removed when a line of at most three straight segments joins them through empty
 * cells, the ring just outside the grid counting as empty. Each board has a time limit; an empty
 * board wins and running out of time loses. The way in and out is FirstModeScreen's.
 */
public final class SecondModeScreen extends FirstModeScreen {
    /** Per plate: columns, rows and the time limit in seconds. */
    private static final int[][] GRIDS = { { 6, 4, 180 }, { 8, 6, 300 }, { 10, 7, 420 } };

    private int columns, rows;

    public SecondModeScreen() {
        super(1);
    }

    protected String titleText() {
        // ticks are counted as 70 ms each. For example, on plate 0 at 2000 ticks, 2000 * 70 / 1000
        // is 140 seconds, so the title shows 40 left. The max keeps an overshoot at 0.
        return MahjongUtil.formatTime(Math.max(0, GRIDS[plate][2] - ticks * 70 / 1000));
    }

    protected boolean pickable(int tile) {
        return face[tile] >= 0;
    }

    /** A second tile of the chosen one's face is removed with it when a path joins them. */
    protected boolean joined(int a, int b) {
        return connects(a, b);
    }

    /** Lost when the time is up. */
    protected boolean lost() {
        // Integer division rounds down, so on plate 0 the first losing value is 2572: 2571 * 70 /
        // 1000 is still 179.
        return ticks * 70 / 1000 >= GRIDS[plate][2];
    }

    /**
     * Whether a line of at most three straight segments joins the two tiles through empty cells
     * of the grid and of the ring around it. Each round walks one more segment from every cell
     * the last round reached.
     */
    protected boolean connects(int a, int b) {
        int w = columns + 2, h = rows + 2;
        boolean[] reached = new boolean[w * h];
        int[] frontier = { cell(a, w) };
        int[] dx = { 1, -1, 0, 0 }, dy = { 0, 0, 1, -1 };
        int target = cell(b, w);
        for (int segment = 0; segment < 3; segment++) {
            int[] next = new int[w * h];
            int n = 0;
            for (int f = 0; f < frontier.length; f++) {
                for (int d = 0; d < 4; d++) {
                    int x = frontier[f] % w + dx[d], y = frontier[f] / w + dy[d];
                    for (; x >= 0 && y >= 0 && x < w && y < h; x += dx[d], y += dy[d]) {
                        int c = y * w + x;
                        // The target holds a tile, not an empty cell, so it must be checked before
                        // the emptiness test, which would otherwise end the walk there.
                        if (c == target) {
                            return true;
                        }
                        if (!empty(x, y)) {
                            break;
                        }
                        // A cell reached in an earlier round is never queued again, because it was
                        // already reachable with fewer segments.
                        if (!reached[c]) {
                            reached[c] = true;
                            next[n++] = c;
                        }
                    }
                }
            }
            frontier = new int[n];
            System.arraycopy(next, 0, frontier, 0, n);
        }
        return false;
    }

    private int cell(int tile, int w) {
        return (row[tile] + 1) * w + column[tile] + 1;
    }

    private boolean empty(int x, int y) {
        // Faces are read by position, row-major. This agrees with cell only while tile i lies at
        // row i / columns and column i % columns.
        return x == 0 || y == 0 || x > columns || y > rows || face[(y - 1) * columns + x - 1] < 0;
    }

    /** Fills the plate's grid with shuffled pairs. */
    protected void deal(Random random) {
        columns = GRIDS[plate][0];
        rows = GRIDS[plate][1];
        layGrid(columns, rows);
        for (int i = 0; i < count; i++) {
            // Consecutive tiles share a face: tiles 0 and 1 get face 0, tiles 2 and 3 get face 1.
            // Plate 0's 24 tiles therefore hold faces 0 to 11 twice each.
            face[i] = (i / 2) % 36;
        }
        shuffle(face, random);
    }
}
