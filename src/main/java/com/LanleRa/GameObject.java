package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Neither load nor save declares IOException, so implementations must catch stream errors and
 * report them through the boolean result.
 */
public interface GameObject {
    void      setMode(int mode);
    void      setIndex(int idx);
    void      setValue(int val);
    void      setPosition(int tileX, int tileY, int layer);
    int       getCount();
    boolean   load(DataInputStream dis);
    boolean   save(DataOutputStream dos);
    int       getValue(int col);
    int       getHeight();
    int       getWidth();
    void      paint(Graphics g);
    void      paintOverlay(Graphics g);
    void      update();
    void      reset();
}
