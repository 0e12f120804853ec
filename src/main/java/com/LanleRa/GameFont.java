/*
 * Renders all text through one bold, small, proportional device font. Text comes in as dictionary
 * ids, plain strings or font-char arrays; every drawing call turns it into a String and goes
 * through drawString. drawString applies the anchor bits, an optional one-pixel black shadow and a
 * colour chosen from the heading, pressed and selected flags. The flags persist between calls, so
 * callers must set and clear them around the text they affect.
 */
package com.LanleRa;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn with the device's font, and the dictionary's strings by id (MahjongScreen.strings).
 * In font characters a space is char 0, where a line may break, and a new line is char 1, a
 * forced break (see MessageBox); toChars and toText convert between those and plain text. Anchor
 * bit 4 centres the text across the given width and bit 8 down the given height; without them it
 * is drawn from the top left.
 */
public final class GameFont {
    private static final int TEXT_COLOUR = 0xFFFFFF;
    private static final int SELECTED_COLOUR = 0xFFE000;
    private static final int PRESSED_COLOUR = 0xFF8000;
    private static final int HEADING_COLOUR = 0x90C0FF;

    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final String path;
    private Image glyphs;
    private Image iconGlyphs;
    private String iconCodes;
    private boolean shadow;
    private boolean pressed;
    private boolean heading;

    /** path names the bitmap font of the art; the device font stands in for it. */
    public GameFont(String path) {
        this.path = path;
    }

    public static char[] getText(int id) {
        // toCharArray gives a new array, so the caller may change the result freely.
        return toFontChars(MahjongScreen.strings[id]);
    }

    public String getString(int id) {
        return MahjongScreen.strings[id];
    }

    public char[] toChars(String text) {
        return toFontChars(text);
    }

    public String toText(char[] chars) {
        char[] plain = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Reverses toFontChars: 0 goes back to a space and 1 to a newline.
            plain[i] = chars[i] == 0 ? ' ' : chars[i] == 1 ? '\n' : chars[i];
        }
        return new String(plain);
    }

    private static char[] toFontChars(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                chars[i] = 0;
            } else if (chars[i] == '\n') {
                chars[i] = 1;
            }
        }
        return chars;
    }

    /** The inline icons of the art: each code of two characters after the first names a frame. */
    public void loadGlyphs(Image image, String codes) {
        iconGlyphs = image;
        iconCodes = codes;
    }

    public void setGlyphs(Image image) {
        glyphs = image;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getLineHeight() {
        // One pixel more than the font height, to leave a gap between lines.
        return font.getHeight() + 1;
    }

    public int charWidth(char c) {
        // A forced break (1) takes no width, and a break space (0) measures as a space.
        return c == 1 ? 0 : font.charWidth(c == 0 ? ' ' : c);
    }

    public int charsWidth(char[] chars) {
        return font.stringWidth(toText(chars));
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int getTextWidth(int id) {
        return font.stringWidth(MahjongScreen.strings[id]);
    }

    public void setShadow(boolean on) {
        shadow = on;
    }

    public void setPressed(boolean on) {
        pressed = on;
    }

    public void setHeading(boolean on) {
        heading = on;
    }

    public void drawText(Graphics g, char[] chars, int x, int y, int width, int height, int anchor, boolean selected) {
        drawString(g, toText(chars), x, y, width, height, anchor, selected);
    }

    public void drawTextId(Graphics g, int id, int x, int y, int width, int height, int anchor, boolean selected) {
        drawString(g, MahjongScreen.strings[id], x, y, width, height, anchor, selected);
    }

    public void drawNumber(Graphics g, int value, int x, int y, int width, int height, int anchor, boolean selected) {
        drawString(g, String.valueOf(value), x, y, width, height, anchor, selected);
    }

    public void drawString(Graphics g, String text, int x, int y, int width, int height, int anchor, boolean selected) {
        g.setFont(font);
        if ((anchor & 4) != 0) {
            // Text 30 pixels wide in a 100-pixel box starts 35 pixels right of x.
            x += (width - font.stringWidth(text)) / 2;
        }
        if ((anchor & 8) != 0) {
            y += (height - font.getHeight()) / 2;
        }
        // The shadow is drawn first, one pixel down and right, so the coloured text lies over it.
        if (shadow) {
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        // heading takes precedence over pressed, pressed over selected, and selected over the
        // plain colour.
        g.setColor(heading ? HEADING_COLOUR : pressed ? PRESSED_COLOUR : selected ? SELECTED_COLOUR : TEXT_COLOUR);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Text wider than the box runs through it from right to left, one full run of text and gap
     * every period steps of offset; text that fits is centred.
     */
    public void drawMarquee(Graphics g, char[] chars, int x, int y, int width, int height, int gap, int offset, int period, boolean selected) {
        String text = toText(chars);
        int textWidth = font.stringWidth(text);
        if (textWidth <= width) {
            drawString(g, text, x, y, width, height, 4, selected);
            return;
        }
        // With text 120 wide and gap 20 the run is 140; at offset 25 of period 100 the text is
        // shifted 35 pixels left.
        int run = textWidth + gap;
        int shift = offset * run / period;
        // The caller's clip is saved here and restored after both copies are drawn.
        MahjongUtil.pushClip(g);
        MahjongUtil.setClipRegion(g, x, y, width, height);
        drawString(g, text, x - shift, y, width, height, 0, selected);
        // A second copy one run later fills the box as the first scrolls out, and the clip keeps
        // both copies inside the box.
        drawString(g, text, x - shift + run, y, width, height, 0, selected);
        MahjongUtil.popClip(g);
    }

    /** The name editor: the text with the cursor image under the character at cursor. */
    public void drawEditText(Graphics g, Image cursorImage, char[] chars, int x, int y, int width, int cursor) {
        // cursor must index a character of chars; the cursor's x is the width of the text before
        // it.
        int cursorX = x + font.stringWidth(toText(chars).substring(0, cursor));
        int charWidth = charWidth(chars[cursor]);
        MahjongUtil.drawImageTransformed(g, cursorImage, cursorX + charWidth / 2, y + font.getHeight(), Graphics.HCENTER | Graphics.TOP, 0);
        drawText(g, chars, x, y, width, font.getHeight(), 0, false);
        g.setColor(SELECTED_COLOUR);
        // A frame one pixel outside the character marks it.
        g.drawRect(cursorX - 1, y - 1, charWidth + 1, font.getHeight() + 1);
    }
}
