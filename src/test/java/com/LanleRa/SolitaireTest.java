/*
 * Plays game 1 through the emulated phone with keys and taps, then follows it through the result
 * screen, the board picker, the pause menu and back to the main menu. The tests run in name order,
 * and each starts on the screen the last one left. Test a clears board 2, b opens board 3 from the
 * picker, c and d keep playing it, and e opens board 4 and quits, so renaming a test can break the
 * chain. solve finds a clearing order by search and restores the board before it returns.
 */
package com.LanleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game 1 as a player meets it, and the way into and out of every game, which it holds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SolitaireTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
    }

    /** Taps the middle of the tile. */
    static void tapTile(FirstModeScreen game, int tile) {
        Phone.tap(game.tileX[tile] + game.tileWidth / 2, game.tileY[tile] + game.tileHeight / 2);
    }

    /** An order of pairs that clears the board from here, found by trying; null when none. */
    static int[] solve(FirstModeScreen game) {
        // With every tile gone, an empty order ends the search.
        if (game.removed == game.count) {
            return new int[0];
        }
        for (int a = 0; a < game.count; a++) {
            // The pickable(a) check sits in the loop condition, so no b is tried when a itself is
            // not free.
            for (int b = a + 1; b < game.count && game.pickable(a); b++) {
                if (game.face[b] != game.face[a] || !game.pickable(b)) {
                    continue;
                }
                int face = game.face[a];
                // Marks the pair removed with face -1 for the recursive call. The faces and the
                // count are put back whatever the outcome, so the caller's board is unchanged.
                game.face[a] = game.face[b] = -1;
                game.removed += 2;
                int[] rest = solve(game);
                game.face[a] = game.face[b] = face;
                game.removed -= 2;
                if (rest != null) {
                    int[] order = new int[rest.length + 2];
                    order[0] = a;
                    order[1] = b;
                    System.arraycopy(rest, 0, order, 2, rest.length);
                    return order;
                }
            }
        }
        // No free matching pair leads to a cleared board from here.
        return null;
    }

    @Test
    public void a_aBoardIsClearedByKeysAndTapsThenMarkedAndScored() throws Exception {
        // Game 0, board 2: starting it records 2 as the board in progress.
        FirstModeScreen game = Phone.play(0, 0, 2);
        assertEquals(2, game.board);
        assertEquals(2, GameSerializer.savedLevels[0]);
        int[] order = solve(game);
        // the first pair by keys: fire on one, the arrows to the other, fire
        game.cursor = order[0];
        Phone.key(Phone.FIRE);
        assertEquals(order[0], game.selected);
        // Steers the cursor greedily. Each arrow is tried, its distance to the second tile
        // (horizontal plus vertical) is noted and the cursor is put back, then the best arrow is
        // pressed for real. The cap of 30 presses stops a loop if no arrow gets closer.
        for (int i = 0; i < 30 && game.cursor != order[1]; i++) {
            int[] arrows = { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT };
            int best = arrows[0], bestDistance = Integer.MAX_VALUE;
            for (int k = 0; k < 4; k++) {
                int from = game.cursor;
                game.moveCursor(arrows[k]);
                int distance = Math.abs(game.tileX[game.cursor] - game.tileX[order[1]]) + Math.abs(game.tileY[game.cursor] - game.tileY[order[1]]);
                game.cursor = from;
                if (distance < bestDistance) {
                    best = arrows[k];
                    bestDistance = distance;
                }
            }
            Phone.key(best);
        }
        Phone.key(Phone.FIRE);
        assertEquals(2, game.removed);
        assertTrue(game.score >= FirstModeScreen.PAIR_POINTS);
        // the rest by taps
        for (int i = 2; i < order.length; i++) {
            tapTile(game, order[i]);
        }
        // Every tile is removed, and 40 frames later the result screen, state 29, shows.
        assertEquals(game.count, game.removed);
        Phone.tick(40);
        assertEquals(29, Phone.state());
        String text = MahjongUtil.getFont().toText(GameScreen.menuText);
        assertTrue(text, text.startsWith("Board cleared!\nScore: " + game.score));
        // A finished board is no longer in progress, and its score heads the first table with the
        // current slot as holder.
        assertEquals(-1, GameSerializer.savedLevels[0]);
        assertEquals(game.score, GameSerializer.hiScores[0][0][1]);
        assertEquals(GameSerializer.currentSlot, GameSerializer.hiScores[0][0][0]);
        Phone.key(Phone.FIRE);
        // Fire leads to the picker, state 31. Board 2's frames now read {0, 2}, and the cursor has
        // moved on to board 3.
        assertEquals(31, Phone.state());
        GridCursor picker = (GridCursor) Phone.field(Phone.held(), "board");
        assertArrayEquals(new int[] { 0, 2 }, picker.cellFrames[2]);
        assertEquals(3, picker.cellIndex);
    }

    @Test
    public void b_aBlockedTileAndAWrongPairAreRefused() throws Exception {
        Phone.key(Phone.FIRE);
        FirstModeScreen game = (FirstModeScreen) Phone.held();
        int blocked = -1, other = -1;
        for (int i = 0; i < game.count; i++) {
            // Looks for a tile that is not pickable but is the top one under its own centre, so a
            // tap reaches it and must be refused.
            if (!game.pickable(i) && game.tileAt(game.tileX[i] + game.tileWidth / 2, game.tileY[i] + game.tileHeight / 2) == i) {
                blocked = i;
            }
        }
        tapTile(game, blocked);
        assertEquals(-1, game.selected);
        int first = game.nextPickable(-1);
        for (other = 0; game.face[other] == game.face[first] || !game.pickable(other); other++) {
        }
        tapTile(game, first);
        tapTile(game, other);
        assertEquals(0, game.removed);
        // A mismatched pair removes nothing; the second tile becomes the selection.
        assertEquals(other, game.selected);
    }

    @Test
    public void c_pauseResumesAndRestartsTheBoard() throws Exception {
        FirstModeScreen game = (FirstModeScreen) Phone.held();
        int[] dealt = (int[]) game.face.clone();
        int[] order = solve(game);
        tapTile(game, order[0]);
        tapTile(game, order[1]);
        // Soft left pauses the game (state 14), and choice 0 resumes the same game with its pair
        // still gone.
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(14, Phone.state());
        Phone.choose(0);
        assertSame(game, Phone.held());
        assertEquals(2, game.removed);
        Phone.key(Phone.SOFT_LEFT);
        // Choice 1 leads to state 18, and fire there restarts the board: the same game object,
        // nothing removed, and the faces as first dealt.
        Phone.choose(1);
        assertEquals(18, Phone.state());
        Phone.key(Phone.FIRE);
        Phone.tick(4);
        assertSame(game, Phone.held());
        assertEquals(0, game.removed);
        assertArrayEquals(dealt, game.face);
    }

    @Test
    public void d_aBoardWithNoFreePairIsLost() throws Exception {
        FirstModeScreen game = (FirstModeScreen) Phone.held();
        for (int i = 0; i < game.count; i++) {
            game.face[i] = i % 36;
        }
        assertTrue(game.lost());
        Phone.tick(40);
        assertEquals(29, Phone.state());
        assertTrue(MahjongUtil.getFont().toText(GameScreen.menuText).startsWith("No more moves!"));
        Phone.key(Phone.FIRE);
        GridCursor picker = (GridCursor) Phone.field(Phone.held(), "board");
        // Unlike the cleared board 2, the lost board 3 keeps a single frame.
        assertEquals(1, picker.cellFrames[3].length);
    }

    @Test
    public void e_continueDealsTheBoardInProgressAfterARestart() throws Exception {
        // Right then fire in the picker opens board 4.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.tick(4);
        FirstModeScreen game = (FirstModeScreen) Phone.held();
        int[] dealt = (int[]) game.face.clone();
        Phone.key(Phone.SOFT_LEFT);
        // Pause choice 5 and fire leave the game for the main menu, state 0.
        Phone.choose(5);
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.state());
        // what a restart reads back
        GameSerializer.savedLevels[0] = -1;
        assertTrue(MahjongUtil.loadState(1, GameSerializer.currentSlot));
        assertEquals(4, GameSerializer.savedLevels[0]);
        Phone.choose(0);
        Phone.key(Phone.FIRE);
        assertEquals(27, Phone.state());
        // Choice 0 here, after choice 0 on the main menu led to state 27, continues the game. It
        // gives a new screen object on board 4, dealt exactly as before.
        Phone.choose(0);
        Phone.tick(4);
        FirstModeScreen again = (FirstModeScreen) Phone.held();
        assertFalse(again == game);
        assertEquals(4, again.board);
        assertArrayEquals(dealt, again.face);
    }

    @Test
    public void f_aTileIsFreeWithNothingOnItAndOneSideOpen() throws Exception {
        // A bare screen with four tiles: tiles 0, 1 and 2 side by side on layer 0, and tile 3 on
        // layer 1 over tile 1.
        FirstModeScreen game = new FirstModeScreen();
        game.count = 4;
        game.face = new int[] { 1, 1, 1, 1 };
        game.column = new int[] { 0, 1, 2, 1 };
        game.row = new int[] { 0, 0, 0, 0 };
        game.layer = new int[] { 0, 0, 0, 1 };
        assertTrue(game.isFree(0, null));
        assertFalse("covered", game.isFree(1, null));
        // With 3 gone, tile 1 is uncovered, but 0 and 2 still shut both its sides. Once 0 is gone,
        // its left side opens.
        game.face[3] = -1;
        assertFalse("both sides shut", game.isFree(1, null));
        game.face[0] = -1;
        assertTrue(game.isFree(1, null));
    }
}
