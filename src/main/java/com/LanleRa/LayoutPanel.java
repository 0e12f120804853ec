/*
 * Lays out and paints a framed panel whose inner content box is shared by up to three children: an
 * ItemList, a MessageBox and a GridCursor. setBounds computes the content box by insetting the
 * outer bounds by one pixel, or by the tile set's frame sizes, and hands the box to each child.
 * setGridView then adopts the grid's own view rectangle and grows the outer bounds back around it.
 * getListState sends one action to the first child present, checking in that order; for a
 * MessageBox it does the scrolling itself and records a scroll state. paint draws the fill, the
 * tiled frame and then each child, drawing the MessageBox text, scroll bar and arrows and the grid
 * cells directly from the children's fields.
 */
package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutPanel
{
    private int x;
    private int y;
    private int width;
    private int height;

    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;

    private boolean hasFocus;
    private int focusIndex;
    private int focusRow;
    private int focusColumn;

    private Image background;
    private int borderColour;
    /**
     * Stays false unless setBorderColour gets a value other than 6710886. When true, paint fills
     * the content box, not an outline, in borderColour.
     */
    private boolean hasBorder;

    /**
     * paint draws the frames in this layout: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, 4 top edge, 5 bottom edge, 6 left edge, 7 right edge. The content box is inset
     * by frame 1's size on the left and top, and by frame 2's size on the right and bottom.
     */
    private Sprite tileSet;
    private int fillColour;

    private boolean dirty;
    private ItemList accessory;
    private MessageBox textList;
    private GridCursor gridView;
    /**
     * When false, getListState returns -1 and paint draws nothing.
     */
    private boolean visible;

    public LayoutPanel()
    {
        this.tileSet = null;
        this.dirty = false;

        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;

        this.fillColour = 16711935;
        this.hasFocus = false;
        this.focusIndex = 0;
        this.focusRow = 0;
        this.focusColumn = 0;

        this.background = null;

        this.hasBorder = false;
        this.borderColour = 16711680;

        this.visible = true;
    }

    public final void setBounds(final int x, final int y, final int width, final int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // Without a tile set the inset is one pixel on each side. For example, bounds
        // (10,20,100,50) give a content box of (11,21,98,48).
        if (this.tileSet == null)
        {
            this.contentX = x + 1;
            this.contentY = y + 1;
            this.contentWidth = width - 2;
            this.contentHeight = height - 2;
        }
        else
        {
            this.contentX = x + this.tileSet.getFrameWidth(1);
            this.contentY = y + this.tileSet.getFrameHeight(1);
            this.contentWidth = width - this.tileSet.getFrameWidth(1) - this.tileSet.getFrameWidth(2);
            this.contentHeight = height - this.tileSet.getFrameHeight(1) - this.tileSet.getFrameHeight(2);
        }

        // Each child is re-applied so it gets the new box. The grid goes last because setGridView
        // overwrites the content box and the outer bounds with the grid's view, so the text list
        // and item list receive the box before that change.
        this.setTextList(this.textList);
        this.setAccessory(this.accessory);
        this.setGridView(this.gridView);
    }

    public final void setBorderColour(final int borderColour)
    {
        // 6710886 is treated as no colour here. The grid cell drawing in paint uses the same value
        // to skip a fill or an outline.
        this.hasBorder = borderColour != 6710886;
        this.borderColour = borderColour;
    }

    public final void setTileSet(final Sprite tileSet)
    {
        this.tileSet = tileSet;
        // The insets are recomputed for the new frame sizes. Passing null brings back the
        // one-pixel inset.
        this.setBounds(this.x, this.y, this.width, this.height);

        if (this.textList != null && tileSet != null)
        {
            int n = 0;
            // The arrow offsets use frame 7's width minus 3 horizontally and the fifth value of
            // frame 7's rect plus one vertically. That value is taken as 0 when frameRects is
            // null.
            if (tileSet.frameRects != null) n = tileSet.frameRects[7][4];
            this.textList.setArrowOffsets(tileSet.getFrameWidth(7) - 3, n + 1, tileSet.getFrameHeight(5) - 3, n + 1);
        }
    }

    public final void setAccessory(final ItemList accessory)
    {
        this.accessory = accessory;
        // The item list is placed in the content box as it is and does not change the panel's
        // geometry.
        if (this.accessory != null) this.accessory.setArea(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
    }

    public final void setTextList(final MessageBox textList)
    {
        this.textList = textList;

        if (this.textList != null)
        {
            this.textList.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        }

        if (textList != null && this.tileSet != null)
        {
            int n = 0;
            if (this.tileSet.frameRects != null) n = this.tileSet.frameRects[7][4];
            textList.setArrowOffsets(this.tileSet.getFrameWidth(7) - 3, n + 1, this.tileSet.getFrameHeight(5) - 3,
                n + 1);
        }
        else if (textList != null)
        {
            // Without a tile set the arrows get fixed offsets.
            textList.setArrowOffsets(4, 3, 4, 3);
        }
    }

    public final void setGridView(final GridCursor gridView)
    {
        this.gridView = gridView;

        if (this.gridView != null)
        {
            // The grid may change the area it is given. The panel adopts the grid's view as its
            // content box and rebuilds the outer bounds around it with the same insets. For
            // example, with no tile set a grid view of (12,22,96,40) gives outer bounds of
            // (11,21,98,42).
            this.gridView.setArea(this.contentX, this.contentY, this.contentWidth, this.contentHeight);

            this.contentX = this.gridView.viewX;
            this.contentY = this.gridView.viewY;
            this.contentWidth = this.gridView.viewWidth;
            this.contentHeight = this.gridView.viewHeight;

            if (this.tileSet == null)
            {
                this.x = this.contentX - 1;
                this.y = this.contentY - 1;
                this.width = this.contentWidth + 2;
                this.height = this.contentHeight + 2;
            }
            else
            {
                this.x = this.contentX - this.tileSet.getFrameWidth(1);
                this.y = this.contentY - this.tileSet.getFrameHeight(1);
                this.width = this.contentWidth + this.tileSet.getFrameWidth(1) + this.tileSet.getFrameWidth(2);
                this.height = this.contentHeight + this.tileSet.getFrameHeight(1) + this.tileSet.getFrameHeight(2);
            }
        }
    }

    public final MessageBox getTextList()
    {
        return this.textList;
    }

    /**
     * Returns -1 when the panel is hidden or has no child. Otherwise it returns the ItemList's or
     * GridCursor's own result, or a MessageBox scroll state from 0 to 3.
     */
    public final int getListState(final int action)
    {
        int result = -1;

        if (this.visible)
        {
            if (this.accessory != null) result = this.accessory.handleKey(action);
            else if (this.textList != null)
            {
                final MessageBox textList = this.textList;
                // The furthest the text can scroll. Zero or less means all of it fits in the view.
                final int maxOffset = textList.textHeight - textList.viewHeight;

                if (textList.scrollMode == 2)
                {
                    // paged scrolling by whole lines
                    if (action == -4)
                    {
                        if (textList.scrollOffset < textList.textHeight - textList.viewHeight)
                        {
                            // A page step is the view height rounded down to whole lines. For
                            // example, a view of 50 with lines of 12 steps by 48.
                            textList.scrollOffset += textList.viewHeight / textList.font.getLineHeight() * textList.font.getLineHeight();
                        }
                    }
                    else if (action == -3)
                    {
                        if (textList.scrollOffset > 0)
                        {
                            // Paging back can undershoot zero on the first page, so the offset is
                            // clamped right after.
                            textList.scrollOffset -= textList.viewHeight / textList.font.getLineHeight() * textList.font.getLineHeight();
                        }
                        if (textList.scrollOffset < 0)
                        {
                            textList.scrollOffset = 0;
                        }
                    }
                }
                else
                {
                    // smooth scrolling with a decaying speed
                    if (maxOffset > 0)
                    {
                        if (action == -2)
                        {
                            // scrollSpeed is in sixteenths of a pixel. Action -2 adds 256 only
                            // while the speed is below 256, so repeated presses build up speed
                            // only as it decays.
                            if (textList.scrollSpeed < 256) textList.scrollSpeed += 256;
                        }
                        else if (action == -1 && textList.scrollSpeed > -256)
                        {
                            textList.scrollSpeed -= 256;
                        }
                    }
                    else
                    {
                        textList.scrollSpeed = 0;
                        textList.scrollOffset = 0;
                    }

                    if (maxOffset > 0)
                    {
                        // Each call moves the text by speed/16 and then decays the speed by 64
                        // toward zero. Starting from 256, the text moves 16, 12, 8 and 4 pixels
                        // over four calls, 40 in all.
                        textList.scrollOffset += textList.scrollSpeed >> 4;
                        if (textList.scrollSpeed > 0) textList.scrollSpeed -= 64;
                        else if (textList.scrollSpeed < 0) textList.scrollSpeed += 64;
                        else textList.scrollSpeed = 0;

                        // Hitting either end stops the motion and pins the offset inside 0 to
                        // maxOffset.
                        if (textList.scrollOffset < 0)
                        {
                            textList.scrollOffset = 0;
                            textList.scrollSpeed = 0;
                        }
                        else if (textList.scrollOffset > maxOffset)
                        {
                            textList.scrollOffset = maxOffset;
                            textList.scrollSpeed = 0;
                        }
                    }
                }

                int state;
                // State 2 means at the top, 3 somewhere in between, and 1 at or past the end.
                if (textList.scrollOffset <= 0) state = 2;
                else if (textList.scrollOffset > 0 && textList.scrollOffset < maxOffset) state = 3;
                else state = 1;

                // Text that fits gets state 0 even though its offset of 0 first gave 2.
                if (textList.textHeight - textList.viewHeight <= 0) state = 0;

                // paint reads this value as bits. Bit 1, set for states 1 and 3, shows the first
                // arrow; bit 2, set for states 2 and 3, shows the second. So at the top only the
                // second arrow shows, and at the end only the first.
                textList.scrollState = state;
                result = state;
            }
            else if (this.gridView != null) result = this.gridView.moveCursor(action);
        }

        return result;
    }

    public final void paint(final Graphics g)
    {
        if (this.visible)
        {
            // The fill is drawn first so the frame and children paint over it.
            if (this.hasBorder) MahjongUtil.fillRectColor(g, this.contentX, this.contentY,
                this.contentWidth, this.contentHeight, this.borderColour);

            if (this.tileSet != null)
            {
                MahjongUtil.pushClip(g);

                // The top and bottom edges are tiled inside a clip that leaves out frame 0's width
                // at each end. The loop draws one tile beyond the span, and the clip trims that
                // last partial tile so it does not cover the corners.
                final int clipWidth = this.width - (this.tileSet.getFrameWidth(0) << 1);
                MahjongUtil.setClipRegion(g, this.x + this.tileSet.getFrameWidth(0), this.y, clipWidth, this.height);
                for (int x = this.tileSet.getFrameWidth(0); x <= clipWidth + this.tileSet.getFrameWidth(0); x += this.tileSet.getFrameWidth(4))
                {
                    this.tileSet.drawFrame(g, 4, this.x + x, this.y);
                    this.tileSet.drawFrame(g, 5, this.x + x, this.y + this.height - this.tileSet.getFrameHeight(2));
                }

                final int clipHeight = this.height - (this.tileSet.getFrameHeight(0) << 1);
                // The left and right edges are clipped in the same way, leaving out frame 0's
                // height at the top and bottom.
                MahjongUtil.setClipRegion(g, this.x, this.y + this.tileSet.getFrameHeight(0), this.width, clipHeight);
                for (int y = this.tileSet.getFrameHeight(0); y <= clipHeight + this.tileSet.getFrameHeight(0); y += this.tileSet.getFrameHeight(7))
                {
                    this.tileSet.drawFrame(g, 6, this.x, this.y + y);
                    this.tileSet.drawFrame(g, 7, this.x + this.width - this.tileSet.getFrameWidth(1), this.y + y);
                }

                // The corners are drawn after the edges so they cover the ends of the edge tiles.
                MahjongUtil.setClipRegion(g, this.x, this.y, this.width, this.height);

                final int xEnd = this.x + this.width - this.tileSet.getFrameWidth(1);
                final int yEnd = this.y + this.height - this.tileSet.getFrameHeight(2);
                this.tileSet.drawFrame(g, 1, xEnd, this.y);
                this.tileSet.drawFrame(g, 0, this.x, this.y);
                this.tileSet.drawFrame(g, 3, xEnd, yEnd);
                this.tileSet.drawFrame(g, 2, this.x, yEnd);

                MahjongUtil.popClip(g);
            }

            if (this.accessory != null) this.accessory.paint(g);

            if (this.textList != null)
            {
                final MessageBox textList = this.textList;
                if (textList.lines != null)
                {
                    int textTop = textList.top;
                    // Text shorter than the view is centred vertically. For example, a view of 60
                    // with text 36 high starts the text 12 pixels lower.
                    if (textList.textHeight - textList.viewHeight < 0) textTop += (textList.viewHeight - textList.textHeight) / 2;

                    MahjongUtil.pushClip(g);
                    MahjongUtil.setClipRegion(g, textList.left, textTop, textList.viewWidth, textList.viewHeight);

                    int clipHeight = textList.viewHeight;
                    if (textList.scrollMode == 2 && textList.textHeight > textList.scrollOffset)
                    {
                        // In paged mode the draw limit shrinks to viewHeight minus lineHeight plus
                        // 2. A line whose bottom would reach two or more pixels past the view is
                        // then left for the next page.
                        clipHeight -= textList.font.getLineHeight() - 2;
                    }

                    for (int line = 0; line < textList.lines.size(); ++line)
                    {
                        final int y = line * textList.font.getLineHeight() - textList.scrollOffset;
                        // Lines whose top lies more than one line height above the view, or at or
                        // below the limit, are skipped. The clip trims the lines that are partly
                        // visible.
                        if (-textList.font.getLineHeight() < y && y < clipHeight)
                        {
                            // each line entry packs its start offset in the high 16 bits and its length in the low 16 bits
                            final int packed = (int) textList.lines.elementAt(line);
                            // For example, 0x0005000C gives start 5 and length 12.
                            final int start = packed >> 16;
                            int length = packed & 0xFFFF;

                            // When charLimit is set, text is cut at that character. A line that
                            // starts at or after the limit ends up with a length of zero or less
                            // and is not drawn.
                            if (textList.charLimit != -1 && start + length > textList.charLimit)
                            {
                                length = textList.charLimit - start;
                            }

                            if (length > 0)
                            {
                                final char[] chars = new char[length];
                                System.arraycopy(textList.text, start, chars, 0, length);
                                textList.font.drawText(g, chars, textList.left,
                                    textTop + y, textList.viewWidth, textList.viewHeight, textList.textAnchor, false);
                            }
                        }
                    }

                    MahjongUtil.popClip(g);

                    if (textList.scrollMode == 2)
                    {
                        if (textList.showScrollBar && textList.scrollState != 0)
                        {
                            int pageCount = 0;
                            final int pageStep = textList.viewHeight / textList.font.getLineHeight() * textList.font.getLineHeight();
                            // The page count is the text height divided by the page step, rounded
                            // up. For example, text 130 high with a step of 48 has pages at 0, 48
                            // and 96, so 3 pages.
                            for (int offset = 0; offset < textList.textHeight; offset += pageStep)
                            {
                                ++pageCount;
                            }
                            // pageScale is 1/pageCount in 16.16 fixed point. The horizontal thumb
                            // below the view is therefore viewWidth/pageCount wide, and it moves
                            // one thumb width per page.
                            final int pageScale = (textList.viewHeight << 16) / (pageCount * textList.viewHeight);
                            final int thumbWidth = textList.viewWidth * pageScale >> 16;
                            final int thumbX = (textList.scrollOffset * textList.viewWidth / pageStep * pageScale >> 16) + textList.left;

                            MahjongUtil.fillRectColor(g, thumbX, textList.top + textList.scrollBarGapY + textList.viewHeight + 1, thumbWidth, textList.scrollBarHeight - 1, textList.scrollBarFillColour);
                            MahjongUtil.drawRectColor(g, thumbX, textList.top + textList.scrollBarGapY + textList.viewHeight, thumbWidth, textList.scrollBarHeight, textList.scrollBarBorderColour);
                        }
                    }
                    else if (textList.showScrollBar && textList.scrollState != 0)
                    {
                        // scale is viewHeight/textHeight in 16.16 fixed point. For example, a view
                        // of 60 over text 240 high gives a thumb 15 pixels high, and an offset of
                        // 90 places it 22 pixels below the top.
                        final int scale = (textList.viewHeight << 16) / textList.textHeight;
                        final int thumbHeight = textList.viewHeight * scale >> 16;
                        final int thumbY = (textList.scrollOffset * scale >> 16) + textList.top;

                        MahjongUtil.fillRectColor(g, textList.left + textList.scrollBarGapX + textList.viewWidth + 1, thumbY, textList.scrollBarWidth - 1, thumbHeight, textList.scrollBarFillColour);
                        MahjongUtil.drawRectColor(g, textList.left + textList.scrollBarGapX + textList.viewWidth, thumbY, textList.scrollBarWidth, thumbHeight, textList.scrollBarBorderColour);
                    }

                    // the arrows blink: shown for half of every eight ticks
                    if ((MahjongScreen.tickCount & 0x7) <= 3 && textList.showArrows && textList.arrowImage != null)
                    {
                        // Paged mode puts the two arrows at the left and right edges, halfway
                        // down. Scrolling mode puts them at the top and bottom centre, moved by
                        // each arrow's own offsets.
                        if (textList.scrollMode == 2)
                        {
                            final int leftX = textList.left;
                            final int rightX = textList.left + textList.viewWidth;
                            final int middleY = textList.top + (textList.viewHeight >> 1);
                            if ((textList.scrollState & 0x1) == 0x1)
                            {
                                MahjongUtil.drawImageTransformed(g, textList.arrowImage, leftX, middleY, 10, 6);
                            }
                            if ((textList.scrollState & 0x2) == 0x2)
                            {
                                MahjongUtil.drawImageTransformed(g, textList.arrowImage, rightX, middleY, 6, 5);
                            }
                        }
                        else
                        {
                            final int centreX = textList.left + (textList.viewWidth >> 1);
                            final int topY = textList.top;
                            final int bottomY = textList.top + textList.viewHeight;
                            if ((textList.scrollState & 0x1) == 0x1)
                            {
                                MahjongUtil.drawImageTransformed(g, textList.arrowImage, centreX + textList.upArrowX, topY + textList.upArrowY, 33, 0);
                            }
                            if ((textList.scrollState & 0x2) == 0x2)
                            {
                                MahjongUtil.drawImageTransformed(g, textList.arrowImage, centreX + textList.downArrowX, bottomY + textList.downArrowY, 17, 3);
                            }
                        }
                    }
                }
            }

            if (this.gridView != null && this.gridView.enabled)
            {
                try
                {
                    int cellY = this.gridView.viewY;
                    int cellX = this.gridView.viewX;
                    int cellIndex = 0;

                    MahjongUtil.pushClip(g);
                    // Rows and columns go through the visible window from rowStart and
                    // pageStart, stopping once cellIndex reaches the last cell.
                    for (int row = this.gridView.rowStart; row < this.gridView.rowStart + this.gridView.rows && cellIndex < this.gridView.gridCols * this.gridView.gridRows - 1; ++row)
                    {
                        for (int column = this.gridView.pageStart; column < this.gridView.pageStart + this.gridView.columns && cellIndex < this.gridView.gridCols * this.gridView.gridRows - 1; ++column)
                        {
                            if (this.gridView.wrapMode == 0)
                            {
                                // Mode 0 steps rows by the full grid width, while modes 1 and 2
                                // step by the visible column count. For example, row 2, column 3
                                // is cell 19 with gridCols 8, or cell 11 with 4 columns. Any other
                                // mode keeps the previous index.
                                cellIndex = row * this.gridView.gridCols + column;
                            }
                            if (this.gridView.wrapMode == 1 || this.gridView.wrapMode == 2)
                            {
                                cellIndex = row * this.gridView.columns + column;
                            }
                            final int drawX = cellX;
                            final int drawY = cellY;
                            final int drawWidth = this.gridView.unitWidth;
                            final int drawHeight = this.gridView.unitHeight;
                            // Clipping to the cell keeps its frames and label from drawing into
                            // neighbouring cells.
                            MahjongUtil.setClipRegion(g, drawX, drawY, drawWidth, drawHeight);

                            // With a cellIcon, the selected cell draws the same frame stack as any
                            // other cell. Without one, it uses the selected colours in place of
                            // the normal ones, and each colour is skipped when it is 6710886.
                            if (cellIndex == this.gridView.cellIndex)
                            {
                                if (this.gridView.cellIcon != null)
                                {
                                    for (int layer = 0; layer < this.gridView.cellFrames[cellIndex].length; ++layer)
                                    {
                                        this.gridView.cellIcon.drawFrame(g, this.gridView.cellFrames[cellIndex][layer], drawX, drawY);
                                    }
                                }
                                else
                                {
                                    if (this.gridView.selectedFillColor != 6710886)
                                    {
                                        MahjongUtil.fillRectColor(g, drawX, drawY, drawWidth - 1, drawHeight - 1, this.gridView.selectedFillColor);
                                    }
                                    if (this.gridView.selectedBorderColor != 6710886)
                                    {
                                        MahjongUtil.drawRectColor(g, drawX, drawY, drawWidth - 1, drawHeight - 1, this.gridView.selectedBorderColor);
                                    }
                                }
                            }
                            else
                            {
                                if (this.gridView.cellIcon != null)
                                {
                                    for (int layer = 0; layer < this.gridView.cellFrames[cellIndex].length; ++layer)
                                    {
                                        this.gridView.cellIcon.drawFrame(g, this.gridView.cellFrames[cellIndex][layer], drawX, drawY);
                                    }
                                }
                                else
                                {
                                    if (this.gridView.fillColor != 6710886)
                                    {
                                        MahjongUtil.fillRectColor(g, drawX, drawY, drawWidth - 1, drawHeight - 1, this.gridView.fillColor);
                                    }
                                    if (this.gridView.borderColor != 6710886)
                                    {
                                        MahjongUtil.drawRectColor(g, drawX, drawY, drawWidth - 1, drawHeight - 1, this.gridView.borderColor);
                                    }
                                }
                            }

                            if (this.gridView.cellNames != null)
                            {
                                this.gridView.renderer.drawString(g, this.gridView.cellNames[cellIndex], drawX, drawY, drawWidth, drawHeight, this.gridView.labelAnchor, false);
                            }
                            // The next column starts one unit to the right. After each row the
                            // column position returns to viewX and the row position moves down one
                            // unit.
                            cellX += this.gridView.unitWidth;
                        }
                        cellY += this.gridView.unitHeight;
                        cellX = this.gridView.viewX;
                    }
                    MahjongUtil.popClip(g);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }
}
