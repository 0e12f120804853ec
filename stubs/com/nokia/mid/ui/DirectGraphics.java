/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the one drawing call
 * the game makes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface also has pixel and polygon calls and the flip and rotate constants, all absent
 * here.
 */
public interface DirectGraphics
{
	/** Draws the image at the anchor; manipulation 0 draws it as it is. */
	void drawImage( Image img, int x, int y, int anchor, int manipulation );
}
