/*
 * Thin wrappers that pass region drawing and RGB colour setting straight to the Graphics object.
 */
package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The two device calls behind MahjongUtil's drawing helpers.
 */
public final class ImageDraw {
    public static void draw(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // Copies the source region, with the given transform, to x and y at the anchor.
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static void setColor(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }
}
