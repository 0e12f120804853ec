/*
 * Acts as a Screen that owns one child screen at a time, forwards input, painting and lifecycle
 * calls to it, and picks the next child from a numeric state code. enter lays out margins from the
 * view size, loads the title and bar images and sets code 21. Each update, when no child is
 * active, builds or restores a child for that code. It then calls the child's enter every frame
 * until it returns 3, and after that the child's update until it returns 5. resolveTransition
 * stores the child's next code, advance cleans up finished children, and paint shows a loading
 * display with a progress bar unless phase is 0.
 */
package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStateManager
    implements
        Screen
{
    /**
     * Input and sizeChanged calls are dropped while this is null. paint, paintOverlay, advance and
     * cleanup need it to be set.
     */
    private Screen currentState;

    /**
     * Holds the screen set aside by code 25 while a MenuScreen runs. Codes 26 and 27 put it back
     * as the current child.
     */
    private Screen savedState;
    /**
     * Set by enter to 21 and otherwise by the child's resolveTransition. The next update that
     * finds no active child uses it to choose the child, and code 1 keeps the current child
     * without entering it again.
     */
    private int stateCode;
    /**
     * The argument passed to the new child's enter. It is 0 unless the switch in update sets it.
     */
    private static int nextStateCode;

    /**
     * While true, update calls the child's enter each frame until it returns 3.
     */
    private static boolean transitioning;
    /**
     * While true, update calls the child's update each frame until it returns 5.
     */
    private static boolean exiting;

    /**
     * False means the next update must pick a child from stateCode. It stays true until the
     * child's update returns 5.
     */
    private static boolean active;
    /**
     * Counts update calls that did not finish the current step. paint scales the bar fill by
     * frameCounter divided by duration.
     */
    private static int frameCounter;

    /**
     * When 0, paint hands everything to the child. Any other value draws the loading display.
     */
    private static int phase;

    /**
     * Set only by showText. The bar is full when frameCounter reaches this value.
     */
    private static int duration;

    private Image titleImage;
    private Image barImage;

    private int screenWidth;
    private int screenHeight;
    private int centerX;

    private static int marginX;
    private static int marginY;
    private static int innerWidth;
    private static int innerHeight;

    private static int barY;

    public static void showText(final int displayStyle, final int duration, final char[] text)
    {
        // Switches paint to the loading display and lays the message out in the inner box between
        // the margins.
        GameStateManager.phase = 1;
        GameStateManager.duration = duration;
        GameScreen.showMessage(text, GameStateManager.marginX, GameStateManager.marginY, GameStateManager.innerWidth,
            GameStateManager.innerHeight, false);
    }

    @Override
    public final void keyPressed(final int key)
    {
        if (this.currentState != null) this.currentState.keyPressed(key);
    }

    @Override
    public final void keyReleased(final int key)
    {
        if (this.currentState != null) this.currentState.keyReleased(key);
    }

    @Override
    public final void keyRepeated(final int key)
    {
        if (this.currentState != null) this.currentState.keyRepeated(key);
    }

    @Override
    public final void sizeChanged(final int width, final int height, final int rootOffset)
    {
        this.screenWidth = width;
        this.screenHeight = height;
        this.centerX = width / 2;
        // For a 240x320 view: marginX 24, marginY 32, innerWidth 192, innerHeight 320-32-64 = 224,
        // barY 288. This leaves a bottom band of 20% with the bar at 10% above the bottom edge.
        GameStateManager.marginX = width * 10 / 100;
        GameStateManager.marginY = height * 10 / 100;
        GameStateManager.innerWidth = width - (GameStateManager.marginX << 1);
        GameStateManager.innerHeight = height - GameStateManager.marginY - height * 20 / 100;
        GameStateManager.barY = height - GameStateManager.marginY;

        // While a child is active, a resize only moves the shared message layer and the child is
        // not told. Otherwise the new size goes to the child.
        if (GameStateManager.active)
        {
            if (GameScreen.mainLayer != null) GameScreen.mainLayer.setBounds(GameStateManager.marginX, GameStateManager.marginY,
                GameStateManager.innerWidth, GameStateManager.innerHeight);
        }
        else if (this.currentState != null)
        {
            this.currentState.sizeChanged(width, height, rootOffset);
        }
    }

    @Override
    public final void pointerPressed(final int x, final int y)
    {
        if (this.currentState != null) this.currentState.pointerPressed(x, y);
    }

    @Override
    public final void pointerDragged(final int x, final int y)
    {
        if (this.currentState != null) this.currentState.pointerDragged(x, y);
    }

    @Override
    public final void pointerReleased(final int x, final int y)
    {
        if (this.currentState != null) this.currentState.pointerReleased(x, y);
    }

    @Override
    public final int getCode()
    {
        return 11;
    }

    @Override
    public final boolean loadState(final DataInputStream f)
    {
        return true;
    }

    @Override
    public final boolean saveState(final DataOutputStream f)
    {
        return true;
    }

    @Override
    public final int enter(final int command)
    {
        // The view is reset first so that the margins and bar position come from view 0's size.
        MahjongUtil.resetViewIndex(0);
        this.sizeChanged(MahjongUtil.getViewWidth(), MahjongUtil.getViewHeight(), MahjongUtil.getRootOffset());

        MahjongUtil.setHudState(new Sprite(10, 26, 11));

        // Code 21 makes the first update build a MenuScreen and enter it with code 21. This
        // method returns 3, the same value update treats as a finished enter for held screens.
        this.stateCode = 21;
        GameStateManager.transitioning = false;
        GameStateManager.exiting = false;
        GameStateManager.active = false;
        // Phase 1 makes the first paints show the loading display instead of a child.
        GameStateManager.phase = 1;

        this.titleImage = MahjongUtil.getTileImage(31, 14);
        this.barImage = MahjongUtil.getTileImage(32, 14);

        return 3;
    }

    @Override
    public final int update()
    {
        if ( !GameStateManager.active)
        {
            GameStateManager.active = true;
            GameStateManager.frameCounter = 0;

            // Code 1 builds no new child and skips enter, so the existing child goes straight into
            // its update loop.
            if (this.stateCode == 1)
            {
                GameStateManager.exiting = true;
            }
            else
            {
                GameStateManager.nextStateCode = 0;
                switch (this.stateCode)
                {
                    // For these menu codes, MenuScreen.enter receives the code itself.
                    case 21:
                    case 24:
                    case 102:
                    case 202:
                        this.currentState = new MenuScreen();
                        GameStateManager.nextStateCode = this.stateCode;
                        break;

                    case 22:
                        this.currentState = new FirstModeScreen();
                        break;

                    case 23:
                        this.currentState = new FirstModeScreen();
                        GameStateManager.nextStateCode = 3;
                        break;

                    case 25:
                        // The running child is kept rather than dropped, so that code 26 or 27 can
                        // restore it later.
                        this.savedState = this.currentState;
                        this.currentState = new MenuScreen();
                        GameStateManager.nextStateCode = this.stateCode;
                        break;

                    case 26:
                        // Code 26 restores the saved child and enters it with 1. Code 27, below,
                        // restores it and enters it with 0.
                        this.currentState = this.savedState;
                        this.savedState = null;
                        GameStateManager.nextStateCode = 1;
                        break;

                    case 100:
                        this.currentState = new SecondModeScreen();
                        break;

                    case 101:
                        this.currentState = new SecondModeScreen();
                        GameStateManager.nextStateCode = 3;
                        break;

                    case 200:
                        this.currentState = new ThirdModeScreen();
                        break;

                    case 201:
                        this.currentState = new ThirdModeScreen();
                        GameStateManager.nextStateCode = 3;
                        break;

                    case 27:
                        this.currentState = this.savedState;
                        this.savedState = null;
                        break;
                }

                // Every code except 1 re-enters the child, including codes not listed above. Those
                // leave currentState as it was and enter it with 0.
                GameStateManager.transitioning = true;
                GameScreen.initDefaultBackground();
            }
        }

        if (GameStateManager.transitioning)
        {
            final int state = this.currentState.enter(GameStateManager.nextStateCode);
            if (state == 3)
            {
                GameStateManager.transitioning = false;
                // exiting is set in the same call, so the child's first update runs on the same
                // frame that its enter returned 3.
                GameStateManager.exiting = true;
            }
            else
            {
                GameStateManager.frameCounter++ ;
            }
        }

        if (GameStateManager.exiting)
        {
            final int state = this.currentState.update();
            // When the child's update returns 5, the cycle ends: the next update selects a child
            // from stateCode again, and paint now goes straight to the child.
            if (state == 5)
            {
                GameStateManager.exiting = false;
                GameStateManager.active = false;
                GameStateManager.phase = 0;
            }
            else
            {
                GameStateManager.frameCounter++ ;
            }
        }

        // Returns 4 while a child is being entered or run, and 5 on the frame it finishes.
        return GameStateManager.active ? 4 : 5;
    }

    @Override
    public final int resolveTransition()
    {
        // The child's code is stored in stateCode for the next update. It is mapped as 28 to 9, 29
        // to 8 and 0 to -1, and any other code, or a null child, gives 1.
        int n = 1;
        if (this.currentState != null)
        {
            this.stateCode = this.currentState.resolveTransition();
            switch (this.stateCode)
            {
                case 28:
                    n = 9;
                    break;

                case 29:
                    n = 8;
                    break;

                case 0:
                    n = -1;
                    break;
            }
        }

        return n;
    }

    @Override
    public final void paint(final Graphics g)
    {
        if (GameStateManager.phase == 0)
        {
            this.currentState.paint(g);
            return;
        }

        GameScreen.scrollBackground();
        GameScreen.paintBackground(g, this.screenWidth, this.screenHeight);

        final int imageWidth = MahjongUtil.imageWidth(this.titleImage);
        GameScreen.mainLayer.paint(g);

        // A title wider than the screen is rebuilt between the margins from slices: the first 5%
        // as the left cap, the 5 to 10% slice repeated, and the last 5% (plus one pixel) as the
        // right cap. The bar is then scaled to that span.
        if (imageWidth > this.screenWidth)
        {
            final int imageHeight = MahjongUtil.imageHeight(this.titleImage);
            final int marginX = this.screenWidth * 10 / 100;
            final int barWidth = MahjongUtil.imageWidth(this.barImage);

            final int barFullWidth = (this.screenWidth - marginX * 2) * barWidth / imageWidth;
            // For example, a 240 px screen, a 300 px title and a 100 px bar give barFullWidth
            // 192*100/300 = 64, and halfway through (frameCounter 5, duration 10) the fill is
            // 32.
            final int filledWidth = barFullWidth * GameStateManager.frameCounter / GameStateManager.duration;

            for (int x = marginX + imageWidth * 5 / 100; x < this.screenWidth - marginX - imageWidth * 5 / 100; x += imageWidth * 5 / 100)
            {
                MahjongUtil.drawImageRegion(g, this.titleImage, x, GameStateManager.barY, imageWidth * 5 / 100, 0, imageWidth * 5 / 100, imageHeight);
            }
            MahjongUtil.drawImageRegion(g, this.titleImage, marginX, GameStateManager.barY, 0, 0, imageWidth * 5 / 100, imageHeight);
            MahjongUtil.drawImageRegion(g, this.titleImage, this.screenWidth - marginX - imageWidth * 5 / 100, GameStateManager.barY, imageWidth * 95 / 100, 0, imageWidth * 5 / 100 + 1, imageHeight);
            MahjongUtil.drawImageRegion(g, this.barImage, marginX, GameStateManager.barY + 1, 0, 0, filledWidth, MahjongUtil.imageHeight(this.barImage));
        }
        else
        {
            final int barWidth = MahjongUtil.imageWidth(this.barImage);
            // When the title fits, it is centred at barY and the bar starts half its width left of
            // centre, so its fill grows rightward from there.
            final int filledWidth = MahjongUtil.imageWidth(this.barImage) * GameStateManager.frameCounter / GameStateManager.duration;

            MahjongUtil.drawImageTransformed(g, this.titleImage, this.centerX, GameStateManager.barY, 3, 0);
            MahjongUtil.drawImageRegionTransformed(g, this.barImage, this.centerX - barWidth / 2, GameStateManager.barY, 0, 0, filledWidth, MahjongUtil.imageHeight(this.barImage), 6, 0);
        }
    }

    @Override
    public final void paintOverlay(final Graphics g)
    {
        // The overlay always comes from the child, even during the loading display.
        this.currentState.paintOverlay(g);
    }

    @Override
    public final void advance()
    {
        // The child advances first. For codes 20 and above the child is then cleaned up. The saved
        // screen is cleaned up unless the code is 26, and it is released unless the code is 26 or
        // 27, so the restore in the next update still finds it.
        this.currentState.advance();
        if (this.stateCode >= 20)
        {
            this.currentState.cleanup();
            if (this.savedState != null)
            {
                if (this.stateCode != 26) this.savedState.cleanup();
                if (this.stateCode != 26 && this.stateCode != 27) this.savedState = null;
            }
        }
    }

    @Override
    public final void cleanup()
    {
        this.currentState.cleanup();
    }
}
