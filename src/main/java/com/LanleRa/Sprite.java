/*
 * Draws animation frames in one of three ways: by cutting equal-width cells from a single
 * horizontal sheet, by cutting per-frame rectangles described in a loaded byte record, or by
 * drawing separately loaded frame images at per-frame offsets. The constructors fill the shared
 * geometry fields, and drawFrame picks its path by checking whether frameRects and frameImages are
 * set. The constructors and drawFrame swallow exceptions, so bad input leaves fields at their
 * defaults and a failing draw is silently skipped.
 */
package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    /**
     * Splits the sheet into frameCount equal cells; for example, a width of 100 with 4 frames
     * gives frameWidth 25 and columns 4. A frameCount of zero throws in the division, which the
     * catch absorbs.
     */
    public Sprite(int imgId, int groupId, int frameCount, int unused) {
        try {
            sheetImage = MahjongUtil.getTileImage(imgId, groupId);
            frameWidth = MahjongUtil.imageWidth(sheetImage) / frameCount;
            frameHeight = MahjongUtil.imageHeight(sheetImage);
            columns = MahjongUtil.imageWidth(sheetImage) / frameWidth;
            this.frameCount = frameCount;
            frameDelay = 20;
            frameTimer = 0;
        } catch (Exception ex) {
            return;
        }
    }

    public Sprite(Image sheetImage, int frameCount, int unused) {
        try {
            this.sheetImage = sheetImage;
            frameWidth = MahjongUtil.imageWidth(sheetImage) / frameCount;
            frameHeight = MahjongUtil.imageHeight(sheetImage);
            columns = MahjongUtil.imageWidth(sheetImage) / frameWidth;
            this.frameCount = frameCount;
            frameDelay = 20;
            frameTimer = 0;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads a record laid out as: frame count, extra length, extra bytes, big-endian frame width
     * and height, then six big-endian shorts per frame. A pair such as 0x01,0x2C reads as 300.
     */
    public Sprite(int recordId, int imgId, int groupId) {
        try {
            sheetImage = MahjongUtil.getTileImage(imgId, groupId);
            byte[] data = ImageLoader.loadBytes(recordId);
            frameCount = data[0] & 0xff;
            extraLength = data[1] & 0xff;
            extraData = new byte[extraLength];
            System.arraycopy(data, 2, extraData, 0, extraLength);
            int off = 2 + extraLength;
            frameWidth = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            frameHeight = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            frameRects = new short[frameCount][6];
            for (int i = 0; i < frameCount; i++) {
                // The record stores source x before source y, but they are kept at indices 1 and
                // 0, which is where drawFrame reads them back.
                frameRects[i][1] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][0] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][2] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][3] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][4] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][5] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            }
            frameDelay = 20;
            frameTimer = 0;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads only per-frame offsets into indices 4 and 5, because each frame is drawn from its own
     * image rather than cut from a sheet.
     */
    public Sprite(int recordId, int[] frameIds, int imgId, boolean flag) {
        try {
            byte[] data = ImageLoader.loadBytes(recordId);
            frameCount = data[0] & 0xff;
            extraLength = data[1] & 0xff;
            extraData = new byte[extraLength];
            System.arraycopy(data, 2, extraData, 0, extraLength);
            int off = 2 + extraLength;
            frameWidth = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            frameHeight = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            frameRects = new short[frameCount][6];
            for (int i = 0; i < frameCount; i++) {
                frameRects[i][4] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
                frameRects[i][5] = (short) (((data[off++] & 0xff) << 8) + (data[off++] & 0xff));
            }
            frameDelay = 20;
            frameTimer = 0;
        } catch (Exception ex) {}
        // Runs even if the record failed to load, so frame images still load with no offsets.
        resourceId = imgId;
        if (frameIds != null) {
            this.frameIds = frameIds;
            frameImages = new Image[frameIds.length];
            loadFrames(frameIds.length);
        }
    }

    /**
     * Each iteration handles the frame at loadedCount and then advances it, so repeated calls
     * resume where the last one stopped. Returns true only when frameIds is null or the final
     * iteration was already past the array end.
     */
    private boolean loadFrames(int maxFrames) {
        boolean done = true;
        if (frameIds == null) {
            return true;
        }
        for (int i = 0; i < maxFrames; i++) {
            if (loadedCount < frameIds.length) {
                if (frameIds[loadedCount] >= 0) {
                    frameImages[loadedCount] = MahjongUtil.getTileImage(frameIds[loadedCount], resourceId);
                } else if (frameIds[loadedCount] != -1000) {
                    // a negative id reuses the image of an earlier frame whose id is its absolute value
                    int src = -1000;
                    for (int j = 0; j < loadedCount; j++) {
                        if (frameIds[j] == -frameIds[loadedCount]) {
                            // No break, so the latest matching earlier frame wins.
                            src = j;
                        }
                    }
                    if (src != -1000) {
                        frameImages[loadedCount] = frameImages[src];
                    }
                }
                done = false;
            } else {
                done = true;
            }
            loadedCount++;
        }
        return done;
    }

    /**
     * Without frameRects, every frame has the same size.
     */
    public final int getFrameWidth(int frameIndex) {
        if (frameRects != null) {
            return frameRects[frameIndex][2];
        }
        return frameWidth;
    }

    public final int getFrameHeight(int frameIndex) {
        if (frameRects != null) {
            return frameRects[frameIndex][3];
        }
        return frameHeight;
    }

    public final void drawFrame(Graphics g, int frameIndex, int x, int y2) {
        int trans = 0;
        // frameDelay, which every constructor sets to 20, is passed through as the argument before
        // the transform.
        int anchor = frameDelay;
        int flipArg = anchor;
        int dy = y2;
        int dx = x;
        int frame = frameIndex;
        Graphics gg = g;
        Sprite s = this;
        try {
            if (s.frameRects == null) {
                // Cells are numbered row by row. With columns 4, frameWidth 25 and frameHeight 30,
                // frame 2 starts at (50, 0).
                int sx = frame % s.columns * s.frameWidth;
                int sy = frame / s.columns * s.frameHeight;
                MahjongUtil.drawImageRegionTransformed(gg, s.sheetImage, dx, dy, sx, sy, s.frameWidth, s.frameHeight, flipArg, trans);
                return;
            }
            short sx = s.frameRects[frame][1];
            short sy = s.frameRects[frame][0];
            short w  = s.frameRects[frame][2];
            short h  = s.frameRects[frame][3];
            short ox = s.frameRects[frame][4];
            short oy = s.frameRects[frame][5];
            // The third constructor sets rectangles but no frame images, so it cuts from the sheet
            // here.
            if (s.frameImages == null) {
                MahjongUtil.drawImageRegionTransformed(gg, s.sheetImage, dx + ox, dy + oy, sx, sy, w, h, flipArg, trans);
                return;
            }
            MahjongUtil.drawImageTransformed(gg, s.frameImages[frame], dx + ox, dy + oy, flipArg, trans);
        } catch (Exception ex) {}
    }

    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    /**
     * Per frame: source y, source x, width, height, x offset, y offset.
     */
    public short[][] frameRects;

    private int       resourceId;
    private Image     sheetImage;
    private int       frameDelay;
    private int       frameTimer;
    private int       columns;
    /**
     * Tile ids per frame. Negative values point to an earlier frame with the matching positive id.
     */
    private int[]     frameIds;
    private Image[]   frameImages;
    /**
     * Counts frames handled by loadFrames, including steps past the end of the array.
     */
    private int       loadedCount;
    /**
     * Kept from the record but never read here.
     */
    private byte[]    extraData;
    private int       extraLength;
}
