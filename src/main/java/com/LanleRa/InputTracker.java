/*
 * Keeps pointer state in static flags: a press sets pressed and clears any earlier drag, a move
 * sets dragging, and a release clears both. The key and frame notices do nothing, and none of
 * these methods writes touchX or touchY.
 */
package com.LanleRa;

/**
 * The canvas's input notices. The pointer state is what MahjongUtil.isTouchInView reads: pressed
 * from a press to its release, dragging from the first drag to the release, and the last touch.
 */
public final class InputTracker {
    public static boolean pressed;
    public static boolean dragging;
    public static int touchX, touchY;

    static void keyDown() {
    }

    static void keyHeld() {
    }

    static void keyUp() {
    }

    static void pointerDown() {
        pressed = true;
        dragging = false;
    }

    static void pointerMove() {
        dragging = true;
    }

    static void pointerUp() {
        pressed = false;
        dragging = false;
    }

    static void frameDone() {
    }
}
