/*
 * Boots the MIDlet in MicroEmulator's headless host, then stops its frame timer so that tests
 * advance frames with tick. key, tap and choose wrap the canvas events with the frames each one
 * needs, and play chains them into the full route to a board. held, state and field read private
 * fields by reflection. start runs only once per JVM, so every test class in that JVM shares the
 * MIDlet and all its static state.
 */
package com.LanleRa;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host on a 240x320
 * screen, stops its frame timer and drives the frames itself, as the timer would: one update,
 * then one paint. Keys and taps go through the canvas as the device sends them.
 */
final class Phone {
    /**
     * Negative key codes, as the canvas receives them, for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MahjongScreen screen;
    static MahjongCanvas canvas;
    static Graphics graphics;

    static synchronized void start(String jad) throws Exception {
        if (screen != null) {
            return;
        }
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system",
            "--propertiesjad", "target/" + jad, "com.LanleRa.LanleRa" });
        // Waits up to ten seconds, 200 tries of 50 ms each, for the MIDlet to set
        // MahjongScreen.midlet.
        for (int i = 0; i < 200 && MahjongScreen.midlet == null; i++) {
            Thread.sleep(50);
        }
        canvas = GameHost.currentScreen;
        Thread.sleep(300);
        // From here on only tick runs update and paint, so every frame in a test is one the test
        // asked for.
        canvas.stopTimer();
        Thread.sleep(200);
        screen = (MahjongScreen) MahjongCanvas.getEngine(canvas);
        // An offscreen image of the emulated screen's size gives paint somewhere to draw.
        graphics = Image.createImage(240, 320).getGraphics();
    }

    static void start() throws Exception {
        start("LanleRa.jad");
    }

    static void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            screen.update();
            screen.paint(graphics);
        }
    }

    /** Presses and releases the key, then lets the frames pass that a press takes to act. */
    static void key(int code) {
        canvas.keyPressed(code);
        tick(1);
        canvas.keyReleased(code);
        tick(12);
    }

    /** Moves the current menu's selection to the item and confirms it. */
    static void choose(int item) throws Exception {
        ItemList menu = (ItemList) field(held(), "menu");
        // Makes at most ten moves. For example, going from item 0 to item 2 presses DOWN twice,
        // then FIRE.
        for (int i = 0; i < 10 && menu.selected != item; i++) {
            key(menu.selected < item ? DOWN : UP);
        }
        // An item outside the menu's range is never reached, and the error reports the current
        // state.
        if (menu.selected != item) {
            throw new AssertionError("item " + item + " not reached in state " + state());
        }
        key(FIRE);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        tick(1);
        canvas.pointerReleased(x, y);
        tick(12);
    }

    /**
     * From the main menu (or the splash) to a board, as a player gets there: Play, the first
     * profile if none is chosen, the game in the carousel, New game when one is in progress, the
     * plate, then the board in the picker.
     */
    static FirstModeScreen play(int game, int plate, int board) throws Exception {
        if (state() == 22) {
            key(FIRE);
        }
        choose(0);
        if (state() == 9) {
            choose(0);
        }
        for (int i = 0; i < 4 && ((Integer) field(held(), "carouselIndex")).intValue() != game; i++) {
            key(LEFT);
            tick(6);
        }
        key(FIRE);
        // In these states, item 1 followed by FIRE takes the New game route described above.
        if (state() == 27 || state() == 35 || state() == 43) {
            choose(1);
            key(FIRE);
        }
        choose(plate);
        GridCursor picker = (GridCursor) field(held(), "board");
        // Moves the picker's cursor one board at a time toward the wanted index, with at most 60
        // keys.
        for (int i = 0; i < 60 && picker.cellIndex != board; i++) {
            key(picker.cellIndex < board ? RIGHT : LEFT);
        }
        key(FIRE);
        tick(4);
        return (FirstModeScreen) held();
    }

    /** The screen the game is on: the scene's held screen. */
    static Screen held() throws Exception {
        return (Screen) field(field(screen, "scene"), "currentState");
    }

    /** The state of the MenuScreen. */
    static int state() throws Exception {
        return ((Integer) field(held(), "state")).intValue();
    }

    static Object field(Object owner, String name) throws Exception {
        // Searches the object's own class first, then each superclass, so fields declared in a
        // parent such as FirstModeScreen are found.
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // Reaching a class whose parent is Object means no class declared the field, so
                // the exception goes to the caller.
                if (c.getSuperclass() == Object.class) {
                    throw e;
                }
            }
        }
    }

    /** Keys until the menu screen reaches the state, or fails after the given number of frames. */
    static void until(int wanted, int frames) throws Exception {
        // instanceof is checked first, so state() is called only on a menu screen, whose state
        // field it reads.
        for (int i = 0; i < frames && !(held() instanceof MenuScreen && state() == wanted); i++) {
            tick(1);
        }
    }
}
