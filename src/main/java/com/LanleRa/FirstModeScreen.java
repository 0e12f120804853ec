/*
 * Runs one mahjong-solitaire board, and the entry and exit flow shared by the games built on it.
 * enter deals a board from a seed made of game, plate and board. Each tick, resolveTransition
 * takes one tap or key and moves the cursor or picks a tile, then runs step and checks for a win
 * or a loss. paint draws the live tiles with the selection and cursor frames. The per-tile arrays
 * face, column, row, layer, tileX and tileY run in parallel by tile number: deal or layGrid must
 * fill them before sizeChanged places the tiles and before any input or painting.
 */
package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Game 1, mahjong solitaire: tiles lie in layers, one layout per plate. A tile is free when no
 * tile lies on it and its left or right side is open; two free tiles of one face are removed. An
 * empty board wins, and a board with no free pair left is lost.
 *
 * It also holds the way into and out of every game, which SecondModeScreen and ThirdModeScreen
 * share: enter(0) deals board GameScreen.boardIndex of plate GameScreen.levelIndex, enter(3)
 * continues the board kept in GameSerializer.savedLevels, enter(1) comes back from the pause
 * menu as it was; the left soft key (or 6001) returns 25 for the pause menu, and the end of a
 * board returns the game's end code once its result is saved.
 */
public class FirstModeScreen implements Screen {
    /** Codes handed back when a board ends, per game: MenuScreen shows the end text. */
    private static final int[] END_CODES = { 24, 102, 202 };
    /** The end texts: board cleared, and the loss of each game. */
    protected static final int TEXT_WON = 100;
    private static final int[] TEXT_LOST = { 101, 103, 104 };
    /** Points for a pair, and the bonus for a pair found within QUICK_TICKS of the last one. */
    protected static final int PAIR_POINTS = 10, QUICK_BONUS = 10, QUICK_TICKS = 42;
    /** Ticks the result banner shows before the end text. */
    private static final int BANNER_TICKS = 30;
    /** Per plate, the layers as { layer, first column, first row, columns, rows }. */
    private static final int[][][] LAYOUTS = {
        { { 0, 0, 0, 6, 4 }, { 1, 1, 1, 4, 2 }, { 2, 2, 1, 2, 2 } },
        { { 0, 0, 0, 8, 5 }, { 1, 1, 1, 6, 3 }, { 2, 2, 2, 4, 1 }, { 3, 3, 2, 2, 1 } },
        { { 0, 0, 0, 10, 6 }, { 1, 1, 1, 8, 4 }, { 2, 2, 2, 6, 2 }, { 3, 3, 2, 4, 2 } }
    };
    /** Pixels each layer is drawn up and left of the one below. */
    private static final int LAYER_SHIFT = 3;

    /**
     * Which game this screen plays; it indexes END_CODES, TEXT_LOST, the saved levels, the save
     * data and the high scores.
     */
    protected final int game;
    /**
     * Copied from GameScreen when dealing; together with game they seed the deal and locate the
     * board's mark in the save data.
     */
    protected int plate, board;
    protected Sprite tiles;
    /**
     * The tile sprite's frame size, used by layout, hit tests and painting.
     */
    protected int tileWidth, tileHeight;
    /**
     * The view size, kept by sizeChanged.
     */
    protected int width, height;
    /**
     * Number of tiles on the board, removed ones included; every per-tile array has this length.
     */
    protected int count;
    /** Per tile its face, -1 once removed. */
    protected int[] face;
    /**
     * Grid position per tile; layer 0 is the bottom, and a tile is covered only by one in the same
     * column and row one layer up.
     */
    protected int[] column, row, layer;
    /**
     * Pixel positions computed by layoutTiles; null until sizeChanged has run with tiles loaded.
     */
    protected int[] tileX, tileY;
    /**
     * cursor is the tile highlighted for key input and selected is the first tile of a pair being
     * chosen; both are -1 when there is none.
     */
    protected int cursor, selected;
    /**
     * ticks counts play ticks for the clock and the quick bonus; the board is won when removed
     * reaches count.
     */
    protected int score, ticks, lastPairTick, removed;
    /**
     * Counts calls to enter, so that the first shows the game's name and the second deals.
     */
    private int entering;
    /**
     * -1 while playing; once the board ends, it counts the banner's ticks.
     */
    private int endTimer;
    private boolean won;
    /**
     * A tap kept by pointerPressed for the next tick; -1 means no tap is waiting.
     */
    private int tapX = -1, tapY;

    public FirstModeScreen() {
        this(0);
    }

    protected FirstModeScreen(int game) {
        this.game = game;
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public void keyRepeated(int key) {
    }

    public void sizeChanged(int width, int height, int rootOffset) {
        this.width = width;
        this.height = height;
        // Places the score effect a third of the way across, just under one line of text, and the
        // bonus effect at the right edge, halfway down.
        GameScreen.startScoreEffect(0, width / 3, MahjongUtil.getFont().getLineHeight() + MahjongUtil.getPadding() + 2);
        GameScreen.startBonusEffect(0, width, height / 2);
        // Before the first deal there are no tiles to place, so only the effects are positioned.
        if (tiles != null) {
            GameScreen.layoutTitle(width, height, titleDigits());
            int top = GameScreen.getTitleBottom();
            // The tiles get the area between the title's bottom and the HUD, less the padding.
            layoutTiles(top, height - MahjongUtil.getHudY() - MahjongUtil.getPadding() - top);
        }
    }

    public void pointerPressed(int x, int y) {
        // The tap is only stored here and is handled on the next tick, so that all input runs on
        // the game tick.
        tapX = x;
        tapY = y;
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public int getCode() {
        return END_CODES[game];
    }

    public boolean loadState(DataInputStream in) {
        return true;
    }

    public boolean saveState(DataOutputStream out) {
        return true;
    }

    /**
     * The first call shows the game's name on the loading screen, the second deals; 1 comes back
     * from the pause menu as it was.
     */
    public int enter(int command) {
        // Coming back from the pause menu leaves the board, score and clock as they were.
        if (command == 1) {
            return 3;
        }
        // On the first call entering goes from 0 to 1, the name text 21 + game is shown and 4 is
        // returned; the next call resets entering and deals.
        if (entering++ == 0) {
            GameStateManager.showText(0, 2, GameFont.getText(21 + game));
            return 4;
        }
        entering = 0;
        // Continue splits the saved-level byte back into plate and board: the loop keeps the last
        // plate whose offset is at or below level. If the offsets were 0, 30 and 60, level 45
        // would give plate 1 and board 15.
        if (command == 3) {
            int level = GameSerializer.savedLevels[game];
            for (int p = 0; p < 3; p++) {
                if (level >= Layouts.offsets[game][p]) {
                    GameScreen.levelIndex = p;
                }
            }
            GameScreen.boardIndex = level - Layouts.offsets[game][GameScreen.levelIndex];
        }
        plate = GameScreen.levelIndex;
        board = GameScreen.boardIndex;
        // The sprite is made anew on each deal, and its frame size becomes the tile size.
        tiles = new Sprite(40, 16, 37, 1);
        tileWidth = tiles.frameWidth;
        tileHeight = tiles.frameHeight;
        score = ticks = removed = 0;
        // Starting at -QUICK_TICKS keeps the first pair from earning the bonus: a pair on tick 1
        // is 1 + 42 = 43 ticks after it, which is not under 42.
        lastPairTick = -QUICK_TICKS;
        endTimer = -1;
        selected = -1;
        // The seed depends only on game, plate and board, so a board always deals alike; game 0,
        // plate 1, board 5 uses seed 1005.
        deal(new Random(game * 10000 + plate * 1000 + board));
        // From -1 the search starts at tile 0.
        cursor = nextPickable(-1);
        GameScreen.hideBonus();
        GameScreen.setScore(0);
        // The board in progress is kept in the profile, for Continue.
        GameSerializer.savedLevels[game] = Layouts.offsets[game][plate] + board;
        // Written at once, so the board in progress is in the profile record before any play.
        MahjongUtil.saveState(1, GameSerializer.currentSlot);
        return 3;
    }

    /**
     * Shows the title card and the score popup, places everything for the current view size, and
     * returns 5.
     */
    public int update() {
        GameScreen.initTitleCard(titleStyle());
        GameScreen.showScorePopup();
        MahjongUtil.setPendingPair(3, 0);
        sizeChanged(MahjongUtil.getViewWidth(), MahjongUtil.getViewHeight(), MahjongUtil.getRootOffset());
        return 5;
    }

    public int resolveTransition() {
        int key = MahjongUtil.getResultCode();
        // The tap is taken and cleared together, so each tap is handled on one tick only.
        int x = tapX, y = tapY;
        tapX = -1;
        // After the end, input is ignored and the banner counts up: ticks 1 to 29 return 0, and on
        // tick 30 finish saves the result and returns the end code.
        if (endTimer >= 0) {
            return ++endTimer < BANNER_TICKS ? 0 : finish();
        }
        // The pause request is handled before ticks++, so the clock does not move on that tick.
        if (key == -6 || key == 6001) {
            return 25;
        }
        ticks++;
        // A tap wins over a key in the same tick, and a tap that misses every tile does nothing.
        if (x >= 0) {
            int tile = tileAt(x, y);
            if (tile >= 0) {
                cursor = tile;
                pick(tile);
            }
        } else if (key == -5 || key == -7) {
            if (cursor >= 0) {
                pick(cursor);
            }
        } else if (key <= -1 && key >= -4) {
            moveCursor(key);
        }
        step();
        // The win is tested first because an empty board has no free pair, so lost() would also be
        // true for it.
        int end = removed == count ? 1 : lost() ? 2 : 0;
        if (end != 0) {
            won = end == 1;
            endTimer = 0;
            GameScreen.initResult(end, 0);
        }
        return 0;
    }

    public void paint(Graphics g) {
        paintOverlay(g);
    }

    public void paintOverlay(Graphics g) {
        MahjongUtil.resetViewIndex(0);
        GameScreen.paintBackground(g, width, height);
        // Tiles are drawn in index order; deal lays each layer after the one below it, so upper
        // tiles are drawn over lower ones.
        for (int i = 0; i < count; i++) {
            if (face[i] >= 0) {
                tiles.drawFrame(g, shownFrame(i), tileX[i], tileY[i]);
                if (i == selected) {
                    // The selected tile gets a red frame with a white one inside it.
                    MahjongUtil.drawRectColor(g, tileX[i] + 1, tileY[i] + 1, tileWidth - 3, tileHeight - 3, 0xFF2020);
                    MahjongUtil.drawRectColor(g, tileX[i] + 2, tileY[i] + 2, tileWidth - 5, tileHeight - 5, 0xFFFFFF);
                }
            }
        }
        // The cursor frame is hidden once the board has ended.
        if (cursor >= 0 && endTimer < 0) {
            MahjongUtil.drawRectColor(g, tileX[cursor] - 1, tileY[cursor] - 1, tileWidth + 1, tileHeight + 1, 0xFFFF00);
            MahjongUtil.drawRectColor(g, tileX[cursor], tileY[cursor], tileWidth - 1, tileHeight - 1, 0xFFFF00);
        }
        GameScreen.paintTitle(g, titleText());
        GameScreen.setScore(score);
        GameScreen.paintScorePopup(g);
        GameScreen.paintBonus(g);
        if (endTimer >= 0) {
            GameScreen.paintResult(g, width / 2, height / 2);
        }
    }

    public void advance() {
    }

    public void cleanup() {
        GameScreen.hideScore();
        GameScreen.hideBonus();
    }

    /**
     * The board's result is kept: a won board is marked, the score goes to the high scores, the
     * board is no longer in progress, both records are saved and the end text is set.
     */
    private int finish() {
        int slot = GameSerializer.currentSlot;
        // Ticks become seconds at 70 per 1000, so 1000 ticks read as 70 seconds.
        int seconds = ticks * 70 / 1000;
        if (won) {
            // Marks the board won in this profile's save data, at its saved-level index.
            GameScreen.saveData[game][slot][Layouts.offsets[game][plate] + board] = 1;
        }
        GameScreen.saveHiScore(game, score, plate);
        // -1 means this game has no board in progress.
        GameSerializer.savedLevels[game] = -1;
        // The board picker opens on the next board not yet won from this one.
        GameScreen.modeIndex = board;
        // Both the profile record (1) and the settings record (0), which holds the high scores,
        // are written.
        MahjongUtil.saveState(1, slot);
        MahjongUtil.saveState(0, 0);
        GameScreen.showMessagePanel(width, height, won ? TEXT_WON : TEXT_LOST[game]);
        // Fills the end text with the score and the seconds taken.
        GameScreen.menuText = GameScreen.formatMessage(MahjongUtil.getFont(), GameScreen.menuText, new int[] { score, seconds }, 0, null, null);
        return END_CODES[game];
    }

    /** Two tiles of one face leave the board: points, and a bonus for a quick pair. */
    protected void removePair(int a, int b) {
        // The tiles stay in the arrays with face -1, so tile numbers and count never change during
        // play.
        face[a] = face[b] = -1;
        removed += 2;
        score += PAIR_POINTS;
        // A pair on tick 100 after one on tick 70 is 30 ticks apart, under 42, so it earns 20
        // points in all.
        if (ticks - lastPairTick < QUICK_TICKS) {
            score += QUICK_BONUS;
            GameScreen.showBonus(QUICK_BONUS);
        }
        lastPairTick = ticks;
        selected = -1;
        // The cursor moves on from its old tile, or becomes -1 when no tile can be picked.
        cursor = nextPickable(cursor);
    }

    /** The next tile the player may pick after tile from, in board order; -1 when none. */
    protected int nextPickable(int from) {
        // Wraps round: with count 10 and from 7 it tries 8, 9, 0 and on up to 7 itself, which is
        // tried last.
        for (int i = 1; i <= count; i++) {
            // Adding count keeps the index from going negative when from is -1.
            int tile = (from + i + count) % count;
            if (pickable(tile)) {
                return tile;
            }
        }
        return -1;
    }

    /** The cursor goes to the nearest pickable tile whose middle lies that way on screen. */
    protected void moveCursor(int key) {
        // With no cursor, any direction key only selects the first pickable tile.
        if (cursor < 0) {
            cursor = nextPickable(-1);
            return;
        }
        int best = -1, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            if (i == cursor || !pickable(i)) {
                continue;
            }
            int dx = tileX[i] - tileX[cursor], dy = tileY[i] - tileY[cursor];
            // ahead is the distance in the key's direction, and any key other than -1, -2 or -3 is
            // taken as right.
            int ahead = key == -1 ? -dy : key == -2 ? dy : key == -3 ? -dx : dx;
            int aside = key == -1 || key == -2 ? Math.abs(dx) : Math.abs(dy);
            // Sideways distance counts double, so 40 ahead and 0 aside (score 40) beats 10 ahead
            // and 20 aside (score 50).
            if (ahead > 0 && ahead + 2 * aside < bestDistance) {
                best = i;
                bestDistance = ahead + 2 * aside;
            }
        }
        // When no pickable tile lies that way, the cursor stays where it is.
        if (best >= 0) {
            cursor = best;
        }
    }

    /** The topmost tile under the point, -1 when none. */
    protected int tileAt(int x, int y) {
        // Scanning from the last tile back finds the tile drawn on top where tiles overlap,
        // matching the paint order.
        for (int i = count - 1; i >= 0; i--) {
            if (face[i] >= 0 && MahjongUtil.isInsideRect(x, y, tileX[i], tileY[i], tileWidth - 1, tileHeight - 1)) {
                return i;
            }
        }
        return -1;
    }

    /** A flat grid of tiles, numbered row by row, with no face dealt yet. */
    protected void layGrid(int columns, int rows) {
        // Replaces all the per-tile arrays; layers stay 0 and faces stay 0 until dealt, and tileX
        // and tileY are untouched.
        count = columns * rows;
        face = new int[count];
        column = new int[count];
        row = new int[count];
        layer = new int[count];
        for (int i = 0; i < count; i++) {
            // With 4 columns, tile 6 is at column 2, row 1.
            column[i] = i % columns;
            row[i] = i / columns;
        }
    }

    /** Shuffles the order with the board's own random numbers. */
    protected static void shuffle(int[] order, Random random) {
        // Each place from the end swaps with a random place at or before it.
        for (int i = order.length - 1; i > 0; i--) {
            int j = Math.abs(random.nextInt()) % (i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
    }

    // The rules of solitaire; the other games replace these.

    protected int titleStyle() {
        return 2;
    }

    protected int titleDigits() {
        return 5;
    }

    protected String titleText() {
        return MahjongUtil.formatTime(ticks * 70 / 1000);
    }

    protected int shownFrame(int tile) {
        return face[tile];
    }

    /** Per tick rule work after the input. */
    protected void step() {
    }

    protected boolean pickable(int tile) {
        return face[tile] >= 0 && isFree(tile, null);
    }

    /** A blocked tile is refused; a second free tile of the chosen one's face removes both. */
    protected void pick(int tile) {
        if (!pickable(tile)) {
            return;
        }
        // Picking the selected tile again deselects it.
        if (selected == tile) {
            selected = -1;
        } else if (selected >= 0 && face[selected] == face[tile] && joined(selected, tile)) {
            removePair(selected, tile);
        } else {
            // Any other pickable tile becomes the selection, replacing the old one.
            selected = tile;
        }
    }

    /** Whether two chosen tiles of one face may leave; in solitaire being free is enough. */
    protected boolean joined(int a, int b) {
        return true;
    }

    /** Lost when no two free tiles share a face. */
    protected boolean lost() {
        // Freedom is worked out once per tile, so the pair search does not repeat isFree.
        boolean[] free = new boolean[count];
        for (int i = 0; i < count; i++) {
            free[i] = pickable(i);
        }
        for (int a = 0; a < count; a++) {
            // The inner loop stops at once when tile a is not free.
            for (int b = a + 1; b < count && free[a]; b++) {
                if (free[b] && face[b] == face[a]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether nothing lies on the tile and its left or right side is open, counting the tiles
     * still on the board, or when placed is given, only the placed ones.
     */
    protected boolean isFree(int tile, boolean[] placed) {
        // Only tiles in the same row matter: a tile one layer up in the same column covers it, and
        // a same-layer tile in the next column closes that side.
        boolean left = true, right = true;
        for (int i = 0; i < count; i++) {
            // Without placed, removed tiles (face -1) are skipped; while dealing, only the tiles
            // placed so far count.
            if (i == tile || (placed == null ? face[i] < 0 : !placed[i]) || row[i] != row[tile]) {
                continue;
            }
            if (column[i] == column[tile] && layer[i] == layer[tile] + 1) {
                return false;
            }
            if (layer[i] == layer[tile]) {
                left &= column[i] != column[tile] - 1;
                right &= column[i] != column[tile] + 1;
            }
        }
        // A tile closed on the left but open on the right is free; closed on both sides it is not.
        return left || right;
    }

    /**
     * Lays the plate's layout and deals its faces by placing pairs in reverse: each pair goes
     * where both tiles would be free, so that the board can be cleared. A board whose placing
     * runs into a dead end is placed again.
     */
    protected void deal(Random random) {
        int[][] layout = LAYOUTS[plate];
        // Counts the tiles: 36, 64 and 112 for the three plates, all even, so every tile gets a
        // pair.
        count = 0;
        for (int r = 0; r < layout.length; r++) {
            count += layout[r][3] * layout[r][4];
        }
        column = new int[count];
        row = new int[count];
        layer = new int[count];
        face = new int[count];
        int n = 0;
        for (int r = 0; r < layout.length; r++) {
            for (int y = 0; y < layout[r][4]; y++) {
                for (int x = 0; x < layout[r][3]; x++, n++) {
                    layer[n] = layout[r][0];
                    column[n] = layout[r][1] + x;
                    row[n] = layout[r][2] + y;
                }
            }
        }
        // One face per pair, repeating every 36, so the 56 pairs of plate 2 reuse some faces.
        int[] faces = new int[count / 2];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = i % 36;
        }
        // The faces are shuffled once, and every retry places them in that same order.
        shuffle(faces, random);
        // Each try starts with nothing placed; the random numbers run on, so a retry places
        // differently while the deal stays fixed by the seed.
        for (boolean done = false; !done; ) {
            boolean[] placed = new boolean[count];
            done = true;
            for (int p = 0; p < faces.length && done; p++) {
                // a is placed at once, so that the search for b tests that a stays free beside it.
                int a = placeable(placed, -1, random);
                if (a >= 0) {
                    placed[a] = true;
                }
                int b = a < 0 ? -1 : placeable(placed, a, random);
                // A dead end for either tile ends this try, and its placed array is dropped.
                if (b < 0) {
                    done = false;
                } else {
                    placed[b] = true;
                    face[a] = face[b] = faces[p];
                }
            }
        }
    }

    /**
     * A random free spot whose tile below is placed and which starts or extends its row's run
     * (a gap left in a row could never be filled), keeping partner free too; -1 when none.
     */
    private int placeable(boolean[] placed, int partner, Random random) {
        int[] spots = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            // Spots already placed, and spots whose tile below is not placed yet, are skipped.
            if (placed[i] || !supported(i, placed)) {
                continue;
            }
            boolean started = false, next = false;
            for (int j = 0; j < count; j++) {
                if (placed[j] && layer[j] == layer[i] && row[j] == row[i]) {
                    started = true;
                    next |= Math.abs(column[j] - column[i]) == 1;
                }
            }
            // A row that already has placed tiles takes only a spot next to one of them, so each
            // row grows as one unbroken run.
            if (started && !next) {
                continue;
            }
            // The spot is placed only for the test of it and the partner, then taken back.
            placed[i] = true;
            boolean ok = isFree(i, placed) && (partner < 0 || isFree(partner, placed));
            placed[i] = false;
            if (ok) {
                spots[n++] = i;
            }
        }
        return n == 0 ? -1 : spots[Math.abs(random.nextInt()) % n];
    }

    private boolean supported(int tile, boolean[] placed) {
        // The loop runs only for tiles above layer 0. A tile is placed after the one under it, so
        // when play runs the placing in reverse, the upper tile leaves first.
        for (int i = 0; i < count && layer[tile] > 0; i++) {
            if (column[i] == column[tile] && row[i] == row[tile] && layer[i] == layer[tile] - 1 && !placed[i]) {
                return false;
            }
        }
        return true;
    }

    /** Centres the layout in the area, each layer drawn a little up and left of the one below. */
    protected void layoutTiles(int top, int areaHeight) {
        // Finds the grid's extent from the largest column and row in use.
        int columns = 0, rows = 0;
        for (int i = 0; i < count; i++) {
            columns = Math.max(columns, column[i] + 1);
            rows = Math.max(rows, row[i] + 1);
        }
        // Centres the grid: with 20-pixel tiles, 6 columns and a 240-pixel view, left is 60.
        int left = (width - columns * tileWidth) / 2;
        top += (areaHeight - rows * tileHeight) / 2;
        tileX = new int[count];
        tileY = new int[count];
        for (int i = 0; i < count; i++) {
            // The layer shift moves upper tiles up and left: column 2 on layer 1 with 20-pixel
            // tiles and left 60 is drawn at x 60 + 40 - 3 = 97.
            tileX[i] = left + column[i] * tileWidth - layer[i] * LAYER_SHIFT;
            tileY[i] = top + row[i] * tileHeight - layer[i] * LAYER_SHIFT;
        }
    }
}
