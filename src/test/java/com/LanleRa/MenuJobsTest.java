/*
 * Runs the menus in order through a single MIDlet start. Each test begins in the state the one
 * before it left, so the letters in the test names fix the sequence. Phone supplies the keys, taps
 * and frames, and the tests read screen fields by reflection. The loadState(0, 0) calls reload
 * saved settings after a field was changed in memory, which proves a choice was written to storage
 * and not just held.
 */
package com.LanleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs, played as a new user would, one after the other in one start of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
    }

    @Test
    public void a_splashLeadsToTheShortMainMenuAndTheCornerKeysWork() throws Exception {
        assertEquals(22, Phone.state());
        // A first entry other than -1 in cellTable[1] means the right corner entry is shown. Its
        // next two values serve as the tap point, moved 2 pixels inside.
        assertTrue(MahjongScreen.cellTable[1][0] != -1);
        // a tap on the right corner entry acts as its key
        Phone.tap(MahjongScreen.cellTable[1][1] + 2, MahjongScreen.cellTable[1][2] + 2);
        assertEquals(0, Phone.state());
        assertEquals(6, ((ItemList) Phone.field(Phone.held(), "menu")).iconIndex.length);
        assertEquals(-1, MahjongScreen.cellTable[0][0]);
    }

    @Test
    public void b_optionsTurnTheSoundAndItsMusicOnAndOff() throws Exception {
        Phone.choose(1);
        assertEquals(1, Phone.state());
        Phone.choose(0);
        assertTrue(MahjongScreen.soundOn);
        assertEquals(0, ((ItemList) Phone.field(Phone.held(), "menu")).iconIndex[0]);
        // Playback can start some time after the choice, so this polls for up to four seconds.
        for (int i = 0; i < 40 && !InputHandler.isPlaying(0); i++) {
            Thread.sleep(100);
        }
        assertTrue(InputHandler.isPlaying(0));
        // Clearing the flag in memory and then reloading it shows that turning sound on was saved.
        MahjongScreen.soundOn = false;
        assertTrue(MahjongUtil.loadState(0, 0));
        assertTrue("kept", MahjongScreen.soundOn);
        Phone.choose(0);
        assertFalse(MahjongScreen.soundOn);
        assertEquals(1, ((ItemList) Phone.field(Phone.held(), "menu")).iconIndex[0]);
        Thread.sleep(300);
        assertFalse(InputHandler.isPlaying(0));
    }

    @Test
    public void c_theLanguageChangesTheTextsAtOnceAndIsKept() throws Exception {
        String english = MahjongScreen.strings[8];
        Phone.choose(1);
        assertEquals(6, Phone.state());
        Phone.choose(2);
        // Entry 8 serves as a sample text: it changes as soon as language 2 is chosen.
        assertNotEquals(english, MahjongScreen.strings[8]);
        assertEquals(2, MahjongScreen.language);
        MahjongScreen.language = 0;
        assertTrue(MahjongUtil.loadState(0, 0));
        assertEquals(2, MahjongScreen.language);
        Phone.choose(0);
        assertEquals(english, MahjongScreen.strings[8]);
        // Two soft-left presses lead from the language list and then the options back to the main
        // menu.
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, Phone.state());
    }

    @Test
    public void d_helpTopicsShowTheirTextsAndLongOnesScroll() throws Exception {
        Phone.choose(2);
        assertEquals(2, Phone.state());
        // The states the four help topics open, in menu order.
        int[] topics = { 21, 25, 33, 41 };
        for (int topic = 0; topic < 4; topic++) {
            Phone.choose(topic);
            assertEquals(topics[topic], Phone.state());
            MessageBox text = GameScreen.mainLayer.getTextList();
            assertTrue(text.textHeight > text.viewHeight);
            // the panel's blinking arrows: only down at the top, up once it has scrolled
            assertTrue(text.showArrows && text.arrowImage != null);
            assertEquals(2, text.scrollState);
            // The key is held down for six frames so the panel scrolls before the release.
            // Afterwards bit 1 of scrollState is set, which the comment above ties to the up
            // arrow.
            Phone.canvas.keyPressed(Phone.DOWN);
            Phone.tick(6);
            Phone.canvas.keyReleased(Phone.DOWN);
            assertTrue(text.scrollOffset > 0);
            assertEquals(1, text.scrollState & 1);
            Phone.key(Phone.FIRE);
            assertEquals(2, Phone.state());
        }
        Phone.key(Phone.SOFT_LEFT);
    }

    @Test
    public void e_aboutShowsTheNameAndVersionFromTheDescriptor() throws Exception {
        Phone.choose(4);
        assertEquals(4, Phone.state());
        String text = new String(GameScreen.mainLayer.getTextList().text);
        assertTrue(text, MahjongUtil.getFont().toText(GameScreen.mainLayer.getTextList().text).startsWith("LanleRa Mahjong\nV1.0.0"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.state());
    }

    @Test
    public void f_playAsksForAProfileFirstThenTheGameSelectTurns() throws Exception {
        Phone.choose(0);
        // With no profile chosen, Play asks for one first, and item 1 makes slot 1 the current
        // one.
        assertEquals(9, Phone.state());
        Phone.choose(1);
        assertEquals(1, GameSerializer.currentSlot);
        assertEquals(7, Phone.state());
        Object select = Phone.held();
        Phone.key(Phone.RIGHT);
        Phone.tick(6);
        // One step right from index 0 lands on 3, so the carousel wraps around four items.
        assertEquals(3, ((Integer) Phone.field(select, "carouselIndex")).intValue());
        // a tap on the left arrow turns it back
        int x = ((Integer) Phone.field(select, "leftButtonX")).intValue() + 2;
        int y = ((Integer) Phone.field(select, "buttonsY")).intValue() + 2;
        Phone.tap(x, y);
        Phone.tick(6);
        assertEquals(0, ((Integer) Phone.field(select, "carouselIndex")).intValue());
        // the fourth item leads to the profiles
        Phone.key(Phone.RIGHT);
        Phone.tick(6);
        Phone.key(Phone.FIRE);
        assertEquals(10, Phone.state());
    }

    @Test
    public void g_aProfileIsRenamedAndResetAndKept() throws Exception {
        Phone.choose(1);
        assertEquals(12, Phone.state());
        Phone.choose(0);
        assertEquals(11, Phone.state());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        // These four keys edit the profile name in the editor; the asserts below check its first
        // two characters.
        Phone.key(Phone.FIRE);
        assertEquals(12, Phone.state());
        String name = GameSerializer.slotNames[1];
        assertEquals("Qlayer 2".substring(0, 1), name.substring(0, 1));
        assertEquals('k', name.charAt(1));
        // Values set by hand give the reset something to clear.
        GameScreen.saveData[0][1][3] = 1;
        GameSerializer.savedLevels[0] = 3;
        Phone.choose(1);
        assertEquals(13, Phone.state());
        Phone.key(Phone.FIRE);
        assertEquals(0, GameScreen.saveData[0][1][3]);
        assertEquals(-1, GameSerializer.savedLevels[0]);
        // a restart keeps the name
        GameSerializer.slotNames[1] = "";
        assertTrue(MahjongUtil.loadState(0, 0));
        assertEquals(name, GameSerializer.slotNames[1]);
        // Two soft-left presses return to the game select, state 7.
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(7, Phone.state());
    }

    @Test
    public void h_highScoresListEachPlateWithProfileNames() throws Exception {
        // Stores a score of 250, which the list must show next to the name of slot 1 as renamed in
        // g.
        GameScreen.saveHiScore(1, 250, 2);
        // Goes back from the game select to the main menu, where item 3 opens the high scores.
        Phone.key(Phone.SOFT_LEFT);
        Phone.choose(3);
        assertEquals(3, Phone.state());
        Phone.choose(1);
        assertEquals(32, Phone.state());
        String text = MahjongUtil.getFont().toText(GameScreen.mainLayer.getTextList().text);
        String empty = MahjongScreen.strings[42];
        assertTrue(text, text.indexOf(empty) < text.indexOf(GameSerializer.slotNames[1] + " : 250"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, Phone.state());
    }

    @Test
    public void i_theBoardPickerPagesAndMarksFinishedBoards() throws Exception {
        GameScreen.saveData[2][1][50] = 1;
        Phone.choose(0);
        // Steps left until the carousel shows item 2, at most four times, because it wraps around
        // four items.
        for (int i = 0; i < 4 && ((Integer) Phone.field(Phone.held(), "carouselIndex")).intValue() != 2; i++) {
            Phone.key(Phone.LEFT);
            Phone.tick(6);
        }
        Phone.key(Phone.FIRE);
        assertEquals(46, Phone.state());
        Phone.choose(1);
        assertEquals(47, Phone.state());
        GridCursor picker = (GridCursor) Phone.field(Phone.held(), "board");
        assertEquals(1, picker.cellIndex);
        assertEquals(2, picker.cellFrames[0][1]);
        // A page holds columns * rows boards, so the right pager moves both pageStart and
        // cellIndex forward by that many.
        int perPage = picker.columns * picker.rows;
        // RIGHT first moves the cursor from 1 to 2, and the page turn keeps that offset: cellIndex
        // ends at perPage + 2.
        Phone.key(Phone.RIGHT);
        Phone.tick(2);
        int pagerX = ((Integer) Phone.field(Phone.held(), "pagerRightX")).intValue();
        int pagerY = ((Integer) Phone.field(Phone.held(), "pagerY")).intValue();
        Phone.tap(pagerX + 2, pagerY + 2);
        assertEquals(perPage, picker.pageStart);
        assertEquals(perPage + 2, picker.cellIndex);
        Phone.key(Phone.FIRE);
        assertEquals(perPage + 2, GameScreen.boardIndex);
        Phone.tick(4);
        assertTrue(Phone.held() instanceof ThirdModeScreen);
    }
}
