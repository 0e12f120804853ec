/*
 * Wraps a char array into display lines for a rectangular text area, and holds the scroll-bar
 * style, arrow offsets and scroll state that go with it. The constructor applies style defaults
 * and then calls setBounds, which does all the layout. setBounds stores the area, walks the text
 * once measuring each char with the font's charWidth, and records each line as a packed
 * start/length Integer in lines. Afterwards textHeight and scrollState tell whether the text
 * overflows the area. Calling setBounds again discards the old lines and rebuilds them from the
 * same text.
 */
package com.LanleRa;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Splits a char array into lines that fit a pixel width, measured with the font's character
 * widths.
 */
public final class MessageBox {

    /**
     * Style defaults and the text are set before setBounds runs, because layout reads the text
     * from its field and keeps the current lineLimit.
     */
    public MessageBox(GameFont font, char[] text, int x, int y, int width, int height, int bg) {
        this.font = font;
        charLimit = -1;
        fullLayout = true;
        setStyle(false, 4, 3, 0xffff, 0xff);
        lineLimit = 4;
        this.text = text;
        setBounds(x, y, width, height);
    }

    /**
     * Returns to the top and stops scroll motion. setBounds calls it both before and after layout,
     * so an offset from the old layout is not kept.
     */
    private void resetCursor() {
        scrollOffset = 0;
        scrollSpeed  = 0;
    }

    /**
     * Rebuilds all lines for a new area. Char 0 marks a permitted break and is dropped when the
     * line breaks there. Char 1 forces a break and is itself skipped.
     */
    public final void setBounds(int x, int y, int width, int height) {
        left       = x;
        top        = y;
        viewWidth  = width;
        viewHeight = height;

        // The text is held in a local while the fields are cleared and then put back, so every
        // rebuild starts from empty lines and a charLimit of -1.
        char[] saved = text;
        text = null;
        lines = null;
        charLimit = -1;
        fullLayout = true;
        resetCursor();

        // lineLimit passes through the rebuild unchanged. cw is the full view width, with nothing
        // taken off for margins or the scroll bar.
        int lh = lineLimit;
        int cw = width;
        char[] src = saved;

        MessageBox self = this;
        // Any exception ends layout early, keeping the lines added so far and leaving textHeight
        // and scrollState as they were.
        try {
            self.lineLimit = lh;
            self.text      = src;
            // The list is created before the text is read, so a null text leaves an empty list.
            self.lines     = new Vector(10);

            int breakPos = -1;
            int lineStart = 0;
            int lineW     = 0;
            int limit     = self.charLimit;
            int wideMode  = 0;

            // charLimit was just reset to -1 and fullLayout set, so the whole text is always laid
            // out.
            if (limit < 0 || limit > src.length || self.fullLayout) {
                limit = src.length;
            }

            // each line is stored as (start << 16) + length
            int ci;
            for (ci = 0; ci < limit; ci++) {
                char c;
                // A 0 only records a candidate break, and the line keeps growing until the width
                // test fires.
                if ((c = src[ci]) == 0) breakPos = ci;
                if (c == 1) wideMode = 1;
                // After a char 1, lineW is pushed to the full width, so the test below fires on
                // this same char and any pending 0 break is dropped.
                if (wideMode != 0) {
                    lineW = cw;
                    breakPos = -1;
                }
                int adv;
                adv = self.font.charWidth(c);
                // Negative widths count as zero, so lineW never shrinks.
                if (adv < 0) adv = 0;
                lineW += adv;

                // A line breaks while room for about two more glyphs of the current width remains:
                // with width 100 and advance 8, it breaks once lineW reaches 83.
                if (lineW + adv >= cw - adv - 1) {
                    if (breakPos != -1) {
                        // Start and length must each stay below 65536 for the packing to decode.
                        self.lines.addElement(new Integer((lineStart << 16) + (breakPos - lineStart)));
                        lineStart = breakPos + 1;
                        // Setting ci back to the break position makes the loop resume at the char
                        // after the 0 with lineW at 0, so those chars are measured again for the
                        // new line. For example, a break at 5 with ci at 12 resumes at 6.
                        ci = breakPos;
                        breakPos = -1;
                    } else if (wideMode != 0) {
                        self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
                        wideMode = 0;
                        lineStart = ci + 1;
                    } else {
                        // With no break point, the line ends before the current char, which starts
                        // the next line.
                        self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
                        lineStart = ci;
                    }
                    // A char that starts the next line keeps its width there.
                    lineW = (lineStart == ci) ? adv : 0;
                }
            }

            // Flushes the last partial line. Empty text adds no line.
            if (lineStart < ci) {
                self.lines.addElement(new Integer((lineStart << 16) + (ci - lineStart)));
            }

            self.resetCursor();
            self.lines.trimToSize();
            // For example, 7 lines with a line height of 12 give 84 pixels.
            self.textHeight = self.font.getLineHeight() * self.lines.size();
            self.scrollOffset = 0;
            self.scrollState = 2;
            // scrollState 2 marks text taller than the area, and 0 means it fits.
            if (self.textHeight - self.viewHeight <= 0) {
                self.scrollState = 0;
            }
        } catch (Exception ex) {
            // silently ignore
        }
    }

    public final void setStyle(boolean showBar, int barWidth, int gap, int fill, int border) {
        this.showScrollBar = showBar;
        // One size serves as both the bar's width and its height, and one gap is used on both
        // axes.
        this.scrollBarWidth = scrollBarHeight = barWidth;
        scrollBarGapX = scrollBarGapY = gap;
        scrollBarFillColour   = fill;
        scrollBarBorderColour = border;
    }

    public final void setArrowOffsets(int upX, int upY, int downX, int downY) {
        downArrowX = downX;
        downArrowY = downY;
        upArrowX   = upX;
        upArrowY   = upY;
    }

    /**
     * Each Integer holds the start index into text in its high 16 bits and the line length in its
     * low 16 bits, so value >>> 16 and value & 0xffff decode it.
     */
    Vector    lines;
    char[]    text;
    GameFont  font;
    public Image background;
    boolean   showScrollBar;
    int       scrollBarWidth;
    int       scrollBarHeight;
    int       scrollBarGapX;
    int       scrollBarGapY;
    int       scrollBarFillColour;
    int       scrollBarBorderColour;
    int       left;
    int       top;
    int       viewWidth;
    int       viewHeight;
    int       scrollOffset;
    int       scrollState;
    int       scrollSpeed;
    /**
     * While this is true, layout ignores charLimit and covers the whole text.
     */
    private   boolean fullLayout;
    int       upArrowX;
    int       upArrowY;
    int       downArrowX;
    int       downArrowY;
    int       lineLimit;
    /**
     * Values below 0 or past the text length mean the whole text.
     */
    int       charLimit;
    public int pageIndex;
    /**
     * Pixel height of all lines, set by setBounds and compared with viewHeight to choose
     * scrollState.
     */
    int       textHeight;
    public int lineSpacing;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public boolean wordWrap;
    /** 2 pages by whole lines with left/right, for split screens whose up/down keys belong to the menu. */
    public int scrollMode;
    public int textAnchor;
    public boolean showArrows;
    public Image arrowImage;
    public int offsetTop, offsetLeft, offsetBottom, offsetRight;
}
