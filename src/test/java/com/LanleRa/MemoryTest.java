/*
 * Tests the memory game on plate 0, board 1: a 4 x 4 grid that allows 8 misses. The tests run in
 * name order on one shared screen, and each continues from where the last one stopped. partner and
 * otherFace search the faces directly for a matching or a mismatching tile, so no test depends on
 * the shuffle.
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
public class MemoryTest {
    private static ThirdModeScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
        game = (ThirdModeScreen) Phone.play(2, 0, 1);
    }

    private static int partner(int tile) {
        for (int i = 0; i < game.count; i++) {
            // Removed tiles all hold -1, so the result is meaningful only for a tile still on the
            // board.
            if (i != tile && game.face[i] == game.face[tile]) {
                return i;
            }
        }
        return -1;
    }

    private static int otherFace(int tile) {
        for (int i = 0; i < game.count; i++) {
            if (game.face[i] >= 0 && game.face[i] != game.face[tile]) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void a_aMatchIsRemovedAndAMissTurnsBackAndCounts() throws Exception {
        // 36 is BACK, the face-down frame.
        assertEquals(36, game.shownFrame(0));
        SolitaireTest.tapTile(game, 0);
        assertEquals(game.face[0], game.shownFrame(0));
        assertFalse("turned already", game.pickable(0));
        int pair = partner(0);
        SolitaireTest.tapTile(game, pair);
        assertEquals(-1, game.face[0]);
        assertEquals(2, game.removed);
        assertFalse("removed", game.pickable(0));
        int a = game.nextPickable(-1), b = otherFace(a);
        SolitaireTest.tapTile(game, a);
        game.pick(b);
        // The plate allows 8 misses; one miss leaves 7.
        assertEquals("7", game.titleText());
        int c = game.nextPickable(b);
        game.pick(c);
        assertEquals("no third tile while two show", 36, game.shownFrame(c));
        // 22 frames are more than the 20 steps for which SHOW_TICKS keeps a mismatch face up.
        Phone.tick(22);
        assertEquals(36, game.shownFrame(a));
        assertEquals(36, game.shownFrame(b));
    }

    @Test
    public void b_aBoardIsWonByFindingAllPairs() throws Exception {
        for (int tile = game.nextPickable(-1); tile >= 0; tile = game.nextPickable(-1)) {
            SolitaireTest.tapTile(game, tile);
            SolitaireTest.tapTile(game, partner(tile));
        }
        Phone.tick(40);
        assertEquals(45, Phone.state());
        assertTrue(MahjongUtil.getFont().toText(GameScreen.menuText).startsWith("Board cleared!"));
        // The entry for board 1 in the current slot is set to 1 once the board is cleared.
        assertEquals(1, GameScreen.saveData[2][GameSerializer.currentSlot][1]);
        Phone.key(Phone.FIRE);
        assertEquals(47, Phone.state());
    }

    @Test
    public void c_oneMissMoreThanAllowedLosesTheBoard() throws Exception {
        Phone.key(Phone.FIRE);
        game = (ThirdModeScreen) Phone.held();
        // Makes nine misses, one more than the 8 allowed. Each 22-frame wait lets the pair turn
        // back, because pick ignores new tiles while a mismatch shows.
        for (int miss = 0; miss <= 8; miss++) {
            int a = game.nextPickable(-1);
            game.pick(a);
            game.pick(otherFace(a));
            Phone.tick(22);
        }
        Phone.tick(40);
        assertEquals(45, Phone.state());
        assertTrue(MahjongUtil.getFont().toText(GameScreen.menuText).startsWith("Too many misses!"));
        Phone.key(Phone.FIRE);
        assertEquals(1, ((GridCursor) Phone.field(Phone.held(), "board")).cellFrames[2].length);
    }
}
