/*
 * Checks the game's widgets and static helpers directly. The emulated phone is started once for
 * the class and run three frames, so every test has a running game to act on. Key tests send
 * events through Phone.canvas and read MahjongUtil.getResultCode or Phone.state. The menu, text
 * and picker tests build their own ItemList, LayoutPanel, MessageBox and GridCursor and call them
 * as a frame would. The record and score tests write shared statics of GameSerializer,
 * MahjongScreen and GameScreen, and values set in one test can still be there in the next.
 */
package com.LanleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: keys, scrolling, the board picker's pages, the two saved records,
 * high-score ranking and message formatting.
 */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
    }

    @Test
    public void arrowsActOnPressFireOnReleaseAndAQuickTapIsNotLost() throws Exception {
        // The digit 8 acts as the down arrow, and its code -2 is reported at the moment of the
        // press, before any frame runs.
        Phone.canvas.keyPressed('8');
        assertEquals("2 is down", -2, MahjongUtil.getResultCode());
        Phone.tick(1);
        Phone.canvas.keyReleased('8');
        Phone.tick(1);
        Phone.canvas.keyPressed(Phone.FIRE);
        // Fire reads 0 while it is held and becomes the confirm code -5 only on release.
        assertEquals(0, MahjongUtil.getResultCode());
        Phone.tick(1);
        Phone.canvas.keyReleased(Phone.FIRE);
        assertEquals(-5, MahjongUtil.getResultCode());
        Phone.tick(12);
        assertEquals(0, Phone.state());
        // pressed and released between two frames, fire still confirms
        Phone.canvas.keyPressed(Phone.FIRE);
        Phone.canvas.keyReleased(Phone.FIRE);
        Phone.tick(12);
        // Twelve frames after the first confirm the state still read 0, so this confirm must be
        // what moves it elsewhere.
        assertTrue(Phone.state() != 0);
    }

    @Test
    public void aMenuScrollsItsWindowStopsAtItsEndsAndConfirmsOnTheFifthFrame() {
        ItemList menu = new ItemList();
        int line = MahjongUtil.getFont().getLineHeight();
        menu.setItems(MahjongUtil.getFont(), new int[] { 7, 8, 9, 10, 11, 13 }, 0, 0, 100, line * 3, 4, 0, true, false);
        menu.setScroll(line, -1);
        menu.setArea(0, 0, 100, line * 3);
        // Up on the first item stays there; it does not wrap round to the last.
        menu.handleKey(-1);
        assertEquals(0, menu.selected);
        for (int i = 0; i < 4; i++) {
            menu.handleKey(-2);
        }
        // After four downs the window's top is 2, so the selected row 4 sits at the bottom of the
        // three visible rows 2, 3 and 4.
        assertEquals(4, menu.selected);
        assertEquals(2, ((Integer) field(menu, "top")).intValue());
        menu.handleKey(-2);
        menu.handleKey(-2);
        assertEquals(5, menu.selected);
        // Fire only starts the confirm and returns -1 for four calls. The three up keys in between
        // neither finish it nor move the selection, and the fifth call, with no key, returns 1.
        assertEquals(-1, menu.handleKey(-5));
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, menu.handleKey(-1));
        }
        assertEquals(1, menu.handleKey(0));
        assertEquals(5, menu.selected);
    }

    @Test
    public void aLongMenuDrawsItsLowerArrowBelowItsLastRow() {
        ItemList menu = new ItemList();
        menu.arrowsOn = true;
        menu.arrowImage = MahjongUtil.getTileImage(16, 11);
        int line = MahjongUtil.getFont().getLineHeight();
        int arrow = MahjongUtil.imageHeight(menu.arrowImage);
        // Room for three rows plus one arrow above and one below, so the lower arrow must land in
        // the last arrow-high strip.
        int height = line * 3 + arrow * 2;
        menu.setItems(MahjongUtil.getFont(), new int[] { 7, 8, 9, 10, 11, 13 }, 0, 0, 100, height, 4, 0, true, false);
        menu.setScroll(line, -1);
        menu.setArea(0, 0, 100, height);
        menu.handleKey(0);
        Image image = Image.createImage(100, height);
        // The frame counter is shared static state, so it is set to a known value before painting.
        MahjongScreen.tickCount = 0;
        menu.paint(image.getGraphics());
        int[] drawn = new int[1];
        int[] arrowColour = new int[1];
        // Samples the middle column halfway down that strip and expects the arrow image's top-left
        // colour there.
        image.getRGB(drawn, 0, 1, 50, height - arrow / 2, 1, 1);
        menu.arrowImage.getRGB(arrowColour, 0, 1, 0, 0, 1, 1);
        assertEquals(arrowColour[0], drawn[0]);
    }

    @Test
    public void longTextGlidesOrPagesAndStopsAtItsEnd() {
        LayoutPanel panel = new LayoutPanel();
        panel.setBounds(0, 0, 120, 60);
        MessageBox text = new MessageBox(MahjongUtil.getFont(), GameFont.getText(36), 0, 0, 120, 60, 4);
        panel.setTextList(text);
        int end = text.textHeight - text.viewHeight;
        assertTrue(end > 0);
        // With text longer than its view, a call with no key returns 2.
        assertEquals(2, panel.getListState(0));
        panel.getListState(-2);
        // One down moves gliding text by 16 pixels.
        assertEquals(16, text.scrollOffset);
        for (int i = 0; i < 200; i++) {
            panel.getListState(-2);
        }
        // The many further downs stop exactly at end and never pass it, and scrollState then reads
        // 1.
        assertEquals(end, text.scrollOffset);
        assertEquals(1, text.scrollState);
        text.scrollMode = 2;
        text.scrollOffset = 0;
        // A page is the whole lines that fit in the view. For example, a 14-pixel line in a
        // 60-pixel view fits 4 lines, so a page is 56 pixels.
        int page = text.viewHeight / text.font.getLineHeight() * text.font.getLineHeight();
        assertEquals(3, panel.getListState(-4));
        assertEquals(page, text.scrollOffset);
        // Two -3 calls from one page down end at 0 and go no lower.
        panel.getListState(-3);
        panel.getListState(-3);
        assertEquals(0, text.scrollOffset);
    }

    @Test
    public void theBoardPickerTurnsWholePagesAndWrapsRound() {
        // The area set next is 180 by 150 with 30-pixel cells, which gives 6 columns by 5 rows, or
        // 30 boards to a page.
        GridCursor picker = new GridCursor(1, 10, 5, 0, 0, 50, 50, 30, 30);
        picker.setArea(0, 0, 180, 150);
        assertEquals(30, picker.columns * picker.rows);
        picker.setCursor(7);
        // Turning a page keeps the cursor's place on the page, so 7 on page 0 becomes 30 + 7 = 37.
        picker.turnPage(true);
        assertEquals(30, picker.pageStart);
        assertEquals(37, picker.cellIndex);
        picker.turnPage(true);
        assertEquals(0, picker.pageStart);
        picker.setCursor(29);
        // Board 29 would become 59, which is past the last board, 49.
        picker.turnPage(true);
        assertEquals("clamped to the last board", 49, picker.cellIndex);
        picker.turnPage(false);
        assertEquals(0, picker.pageStart);
        // Turning back from page 0 wraps to the last page and brings the cursor back to 49; -3
        // then steps left to 48.
        picker.turnPage(false);
        assertEquals(30, picker.pageStart);
        picker.moveCursor(-3);
        assertEquals(48, picker.cellIndex);
    }

    @Test
    public void theBoardPickerTakesTheFirstBoardGivesTheChosenOnesDataAndNeedsAWholeCellInView() {
        GridCursor picker = new GridCursor(1, 10, 5, 0, 0, 180, 150, 30, 30);
        picker.cellData = new short[50];
        for (int i = 0; i < 50; i++) {
            picker.cellData[i] = (short) (100 + i);
        }
        picker.setCursor(7);
        picker.setCursor(0);
        assertEquals(0, picker.cellIndex);
        // -4 steps right to board 1 and returns that board's data, 100 + 1.
        assertEquals(101, picker.moveCursor(-4));
        // Here the cell height, 60, is more than the 50-pixel area, so no whole cell fits and down
        // leaves the cursor at 0.
        GridCursor low = new GridCursor(1, 10, 5, 0, 0, 50, 50, 30, 60);
        low.moveCursor(-2);
        assertEquals(0, low.cellIndex);
    }

    @Test
    public void bothRecordsSaveAndLoadAndAMissingOneIsReported() {
        GameSerializer.currentSlot = 2;
        GameSerializer.slotNames[2] = "Ann";
        GameSerializer.hiScores[2][1][1] = 77;
        MahjongScreen.language = 3;
        MahjongScreen.soundOn = true;
        GameScreen.saveData[1][2][60] = 1;
        GameSerializer.savedLevels[1] = 61;
        // Record 0 holds the settings: the current slot, the names, the high scores, the language
        // and the sound. Record 1 holds the game of the slot given, here 2.
        MahjongUtil.saveState(0, 0);
        MahjongUtil.saveState(1, 2);
        // Everything is wiped before loading, so each assertion shows a value that was read back
        // rather than one left in memory.
        GameSerializer.currentSlot = -1;
        GameSerializer.slotNames[2] = null;
        GameSerializer.hiScores[2][1][1] = 0;
        MahjongScreen.language = 0;
        MahjongScreen.soundOn = false;
        assertTrue(MahjongUtil.loadState(0, 0));
        assertEquals(2, GameSerializer.currentSlot);
        assertEquals("Ann", GameSerializer.slotNames[2]);
        assertEquals(77, GameSerializer.hiScores[2][1][1]);
        assertEquals(3, MahjongScreen.language);
        assertTrue(MahjongScreen.soundOn);
        GameScreen.saveData[1][2][60] = 0;
        GameSerializer.savedLevels[1] = -1;
        assertTrue(MahjongUtil.loadState(1, 2));
        assertEquals(1, GameScreen.saveData[1][2][60]);
        assertEquals(61, GameSerializer.savedLevels[1]);
        // Slot 0's game record was never saved here, and asking for it returns false.
        assertFalse(MahjongUtil.loadState(1, 0));
        MahjongScreen.soundOn = false;
    }

    @Test
    public void aHighScorePushesLowerOnesDownAndATieKeepsTheEarlierHolder() {
        int[] table = GameSerializer.hiScores[0][2];
        int[] scores = { 900, 700, 500, 300, 100 };
        // The table holds five name id and score pairs, best first; this fills it with 900 down to
        // 100 under the names 0, 1, 2, 0 and 1.
        for (int i = 0; i < 5; i++) {
            GameSerializer.defaultNameId = i % 3;
            GameScreen.saveHiScore(0, scores[i], 2);
        }
        GameSerializer.defaultNameId = 2;
        // 600 goes in third, 500 and 300 move down a place, and 100 drops off.
        GameScreen.saveHiScore(0, 600, 2);
        assertArrayEquals(new int[] { 0, 900, 1, 700, 2, 600, 2, 500, 0, 300 }, table);
        GameSerializer.defaultNameId = 1;
        // A second 300 only ties the last entry, which keeps its holder 0, and 50 is too low to
        // enter at all.
        GameScreen.saveHiScore(0, 300, 2);
        GameScreen.saveHiScore(0, 50, 2);
        assertEquals(0, table[8]);
        assertEquals(300, table[9]);
    }

    @Test
    public void messagesTakeNumbersTimesAndNamesAndLeaveUnknownCodes() {
        GameFont font = MahjongUtil.getFont();
        // [a takes the first number and [b the second, shown as -7. [g reads 125 as minutes and
        // seconds, 02:05, [z takes the first name, and the unknown [q stays as written.
        char[] text = GameScreen.formatMessage(font, font.toChars("[a pts [b [g by [z [q"), new int[] { 5, 7, 125 }, 0, new String[] { "Ann" }, null);
        assertEquals("5 pts -7 02:05 by Ann [q", font.toText(text));
    }

    /**
     * Turns any reflection failure into an AssertionError, so tests that read private fields need
     * no throws clause.
     */
    private static Object field(Object owner, String name) {
        try {
            return Phone.field(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
