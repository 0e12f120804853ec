/*
 * Tests the connect game on plate 0's first board, a 6 x 4 grid. All tests share one screen and
 * run in name order. lay overwrites the dealt faces so that each case sets its own layout, and
 * connects is called directly so paths are checked without removing tiles.
 */
package com.LanleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectTest {
    private static SecondModeScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
        game = (SecondModeScreen) Phone.play(1, 0, 0);
    }

    /**
     * Lays out the 6 x 4 grid from rows of text: A and B are the pair, '.' an empty cell, any
     * other character a tile of its own face.
     */
    private static int[] lay(String rows) {
        int[] pair = new int[2];
        for (int i = 0; i < game.count; i++) {
            char c = rows.charAt(i);
            // Every other tile takes its own index, at most 23, as its face. So only A and B share
            // face 35, and no other pair can ever be joined.
            game.face[i] = c == '.' ? -1 : c == 'A' || c == 'B' ? 35 : i;
            if (c == 'A' || c == 'B') {
                pair[c - 'A'] = i;
            }
        }
        return pair;
    }

    @Test
    public void a_aPairJoinedByALineIsRemovedByTaps() throws Exception {
        int[] pair = lay("xxxxxx" + "xA.Bxx" + "xxxxxx" + "xxxxxx");
        SolitaireTest.tapTile(game, pair[0]);
        SolitaireTest.tapTile(game, pair[1]);
        assertEquals(-1, game.face[pair[0]]);
        assertEquals(-1, game.face[pair[1]]);
        assertTrue(game.score > 0);
    }

    @Test
    public void b_pathsOfUpToThreeSegmentsJoinAndLongerOnesDoNot() {
        int[] p = lay("xxxxxx" + "xA..xx" + "xxxBxx" + "xxxxxx");
        // A at column 1, row 1 goes right through two empty cells, then down onto B: two segments.
        assertTrue("one turn", game.connects(p[0], p[1]));
        p = lay("xxxxxx" + "xAxBxx" + "x...xx" + "xxxxxx");
        assertTrue("two turns", game.connects(p[0], p[1]));
        p = lay("xAxxBx" + "xxxxxx" + "xxxxxx" + "xxxxxx");
        // Up into the ring above the grid, across, then down again makes three segments.
        assertTrue("round the outer ring", game.connects(p[0], p[1]));
        p = lay("xxxxxx" + "xAxxxx" + "x.xxBx" + "xx.x.x");
        assertFalse("three turns", game.connects(p[0], p[1]));
        p = lay("xxxxxx" + "xAxBxx" + "xxxxxx" + "xxxxxx");
        assertFalse("blocked", game.connects(p[0], p[1]));
        // a refused pair stays, the second tile becoming the chosen one
        game.selected = -1;
        game.pick(p[0]);
        game.pick(p[1]);
        assertEquals(35, game.face[p[0]]);
        assertEquals(p[1], game.selected);
    }

    @Test
    public void c_runningOutOfTimeLosesTheBoard() throws Exception {
        // 180 * 1000 / 70 - 2 is 2569, three ticks short of 2572, where ticks * 70 / 1000 first
        // reaches 180.
        game.ticks = 180 * 1000 / 70 - 2;
        Phone.tick(5);
        assertTrue(game.lost());
        Phone.tick(40);
        assertEquals(37, Phone.state());
        assertTrue(MahjongUtil.getFont().toText(GameScreen.menuText).startsWith("Time is up!"));
        assertEquals(-1, GameSerializer.savedLevels[1]);
    }
}
