package com.LanleRa;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Splits a char array into lines that fit a pixel width, measured with the font's character
 * widths.
 */
public final class TextLayout {

    public TextLayout(BitmapFont font, char[] text, int x, int y, int width, int height, int bg) {
        fontRef = font;
        maxChars = -1;
        fullLayout = true;
        setStyle(false, 4, 3, 0xffff, 0xff);
        int lh = 4;
        int cx = x, cy = y, cw = width, ch = height;
        lineLimit = lh;
        this.text = text;
        layoutText(cx, cy, cw, ch);
    }

    private void resetCursor() {
        lineStart = 0;
        lineEnd   = 0;
    }

    /**
     * Rebuilds all lines for a new area. Char 0 marks a permitted break and is dropped when the
     * line breaks there. Char 1 forces a break and is itself skipped.
     */
    public final void layoutText(int x, int y, int width, int height) {
        areaX      = x;
        areaY      = y;
        areaWidth  = width;
        areaHeight = height;

        char[] saved = text;
        text = null;
        lines = null;
        maxChars = -1;
        fullLayout = true;
        resetCursor();

        int lh = lineLimit;
        int cw = width;
        char[] src = saved;

        TextLayout self = this;
        try {
            self.lineLimit = lh;
            self.text      = src;
            // The list is created before the text is read, so a null text leaves an empty list.
            self.lines     = new Vector(10);

            int breakPos = -1;
            int lineStart = 0;
            int lineW     = 0;
            int limit     = self.maxChars;
            int wideMode  = 0;

            // maxChars was just reset to -1 and fullLayout set, so the whole text is always laid
            // out.
            if (limit < 0 || limit > src.length || self.fullLayout) {
                limit = src.length;
            }

            // each line is stored as (start << 16) + length
            int ci;
            for (ci = 0; ci < limit; ci++) {
                char c;
                if ((c = src[ci]) == 0) breakPos = ci;
                if (c == 1) wideMode = 1;
                if (wideMode != 0) {
                    lineW = cw;
                    breakPos = -1;
                }
                int adv;
                adv = self.fontRef.charWidth(c);
                if (adv < 0) adv = 0;
                lineW += adv;

                // A line breaks while room for about two more glyphs of the current width remains:
                // with width 100 and advance 8, it breaks once lineW reaches 83.
                if (lineW + adv >= cw - adv - 1) {
                    if (breakPos != -1) {
                        // Start and length must each stay below 65536 for the packing to decode.
                        self.lines.addElement(new Integer((lineStart << 16) + (breakPos - lineStart)));
                        ci = lineStart = breakPos + 1;
                        breakPos = -1;
                        if (ci < self.maxChars) {}
                    } else if (wideMode != 0) {
                        self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
                        wideMode = 0;
                        lineStart = ci + 1;
                        if (ci < self.maxChars) {}
                    } else {
                        // With no break point, the line ends before the current char, which starts
                        // the next line.
                        self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
                        lineStart = ci;
                        int unusedLimit = self.maxChars;
                    }
                    lineW = 0;
                }
            }

            // Flushes the last partial line. Empty text adds no line.
            if (lineStart < ci) {
                self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
                int unusedLimit = self.maxChars;
            }

            self.resetCursor();
            self.lines.trimToSize();
            self.totalHeight = self.fontRef.getLineHeight() * self.lines.size();
            self.fontRef.getLineHeight();
            self.lineStart  = 0;
            self.scrollState = 2;
            // scrollState 2 marks text taller than the area, and 0 means it fits.
            if (self.totalHeight - self.areaHeight <= 0) {
                self.scrollState = 0;
            }
        } catch (Exception ex) {
            // silently ignore
        }
    }

    public final void setStyle(boolean centered, int anchor, int font, int fg, int bg) {
        this.centered = centered;
        this.anchor   = anchor;
        fontId        = font;
        fgColor       = fg;
        bgColor       = bg;
    }

    public final void setCursor(int anchor, int font, int x, int y) {
        cursorX  = x;
        cursorY  = y;
        this.anchor = anchor;
        fontId      = font;
    }

    Vector    lines;
    char[]    text;
    BitmapFont fontRef;
    public Image background;
    boolean   centered;
    int       anchor;
    int       fontId;
    int       fgColor;
    int       bgColor;
    int       areaX;
    int       areaY;
    int       areaWidth;
    int       areaHeight;
    int       lineStart;
    int       scrollState;
    int       lineEnd;
    private   boolean fullLayout;
    int       cursorX;
    int       cursorY;
    int       lineLimit;
    int       maxChars;
    public int pageIndex;
    int       totalHeight;
    public int lineSpacing;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public boolean wordWrap;
}
