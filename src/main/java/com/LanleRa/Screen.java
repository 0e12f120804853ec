/*
 * Declares what the host calls on whichever screen is active: key, pointer and resize events, a
 * per-frame update with its follow-up transition, main and overlay painting, and saving and
 * loading state through data streams. enter, update and resolveTransition hand int results back to
 * the caller.
 */
package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Neither load nor save declares IOException, so implementations must catch stream errors and
 * report them through the boolean result.
 */
public interface Screen {
    void      keyPressed(int key);
    void      keyReleased(int key);
    void      keyRepeated(int key);
    void      sizeChanged(int width, int height, int rootOffset);
    void      pointerPressed(int x, int y);
    void      pointerDragged(int x, int y);
    void      pointerReleased(int x, int y);
    int       getCode();
    boolean   loadState(DataInputStream dis);
    boolean   saveState(DataOutputStream dos);
    int       enter(int command);
    int       update();
    int       resolveTransition();
    void      paint(Graphics g);
    void      paintOverlay(Graphics g);
    void      advance();
    void      cleanup();
}
