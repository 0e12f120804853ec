/*
 * Runs the menus as a table-driven state machine: a state number picks a row of stateDefs, which
 * gives the screen type, title, text or item ids and soft keys, and a row of transitions, which
 * maps each result to the next state. enter loads images and picks the first state, and update
 * builds that state's text, menu, carousel, name editor or board grid, then lays it out through
 * sizeChanged. On each tick resolveTransition reads the key and the latched pointer points,
 * returns 0, 1 or a code for the caller, and stores nextState; advance applies it, and update must
 * run again before the new state shows. paintOverlay draws the result, and cleanup drops the
 * images. Choices are shared through GameScreen and GameSerializer statics: slot, game, plate,
 * board, saved levels and high scores.
 */
package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
    // For every state: the state reached by each result of resolveTransition (index 0 is "back").
    private int[][] transitions = { { -1, 7, 124, 3, 1, 2, 4, 5 }, { 0, 1, 6 }, { 0, 21, 25, 33, 41 },
            { 0, 24, 32, 40 }, { 0, 0 }, { 0, 100 }, { 1, 6, 6, 6, 6, 6 }, { 0, 101, 105, 109, 10 },
            { 10, 10, 10, 10 }, { 0, 7, 7, 7 }, { 7, 8, 12 }, { 12, 12 }, { 10, 11, 13 }, { 12, 12 },
            { 122, 122, 18, 20, 16, 15, 19 }, { 14, 23, 26, 34, 42 }, { 14, 16, 17 },
            { 16, 17, 17, 17, 17, 17 }, { 14, 123 }, { 14, 0 }, { 14, 7 }, { 2, 2 }, { 0, 0 }, { 15, 15 },
            { 3, 3 }, { 2, 2 }, { 15, 15 }, { 7, 102, 28 }, { 27, 104 }, { -1, 31 }, { 7, 31, 31, 31 },
            { 30, 103 }, { 3, 3 }, { 2, 2 }, { 15, 15 }, { 7, 106, 36 }, { 35, 108 }, { -1, 39 },
            { 7, 39, 39, 39 }, { 38, 107 }, { 3, 3 }, { 2, 2 }, { 15, 15 }, { 7, 110, 44 }, { 43, 112 },
            { -1, 47 }, { 7, 47, 47, 47 }, { 46, 111 } };
    /**
     * Swapped in for row 0 when the stage is 0. It must stay in step with shortMainDef: back plus
     * its six items gives seven entries.
     */
    private int[] shortMainTransitions = { -1, 7, 1, 2, 3, 4, 5 };
    // For every state: screen type (-1 redirects to the state in [1]), title id, text id / items, soft keys.
    private int[][] stateDefs = { { 3, 13, 7, 7, 6, 14, 8, 27, 10, 9, -1, 0 },
            { 3, 8, 2, 63, 11, 3, 0 }, { 3, 27, 4, 32, 21, 22, 23, 3, 0 },
            { 3, 14, 3, 15, 16, 17, 3, 0 }, { 0, 10, 12, -1, 0 },
            { 1, 9, 40, 1, 0 }, { 3, 11, 5, 0, 1, 2, 3, 4, 3, 0 },
            { 5, 7, 4, 21, 22, 23, 54, 3, 0 },
            { 2, 54, 47, 3, 37, 38, 39, 3, 0 }, { -1, 8 },
            { 2, 54, 48, 2, 55, 52, 3, 0 }, { 5, 56, 2, 50, 57, 3, 0 },
            { 2, 52, 49, 2, 56, 57, 3, 0 }, { 1, 57, 61, 3, 0 },
            { 3, 53, 6, 18, 20, 19, 8, 27, 13, -1, 0 }, { -1, 2 },
            { -1, 1 }, { -1, 6 }, { 1, 20, 97, 1, 0 }, { 1, 53, 58, 1, 0 },
            { 1, 53, 59, 1, 0 }, { 0, 27, 36, -1, 0 }, { 5, 13, 57, -1, 0 },
            { -1, 21 }, { 0, 15, 15, -1, 0 }, { 0, 21, 28, -1, 0 },
            { -1, 25 }, { 2, 43, 45, 2, 51, 46, 3, 0 },
            { 1, 43, 60, 3, 0 }, { 0, 21, 117, -1, 0 },
            { 3, 21, 3, 24, 25, 26, 3, 0 }, { 5, 21, 21, 3, 0 },
            { 0, 16, 16, -1, 0 }, { 0, 22, 29, -1, 0 }, { -1, 33 },
            { 2, 43, 45, 2, 51, 46, 3, 0 }, { 1, 43, 60, 3, 0 },
            { 0, 22, 118, -1, 0 }, { 3, 22, 3, 24, 25, 26, 3, 0 },
            { 5, 22, 22, 3, 0 }, { 0, 17, 17, -1, 0 }, { 0, 23, 30, -1, 0 },
            { -1, 41 }, { 2, 43, 45, 2, 51, 46, 3, 0 },
            { 1, 43, 60, 3, 0 }, { 0, 23, 119, -1, 0 },
            { 3, 23, 3, 24, 25, 26, 3, 0 }, { 5, 23, 23, 3, 0 }
    };
    /**
     * Type 3, title 13, six items (7, 8, 27, 14, 10, 9), then soft keys -1 and 0, which update
     * finds at 3 + 6 = 9. The full row 0 has seven items, so its soft keys sit at 10.
     */
    private static int[] shortMainDef = { 3, 13, 6, 7, 8, 27, 14, 10, 9, -1, 0 };
    private GameFont font;
    private int fontHeight;
    private Image editCursor;
    private Image digitsImage;
    /**
     * The key code for this tick, from MahjongUtil.getResultCode. In some states pointer hits
     * overwrite it with -3, -4 or -5 before the key logic runs, and it is zeroed at the end of
     * every resolveTransition.
     */
    private int keyCode;
    /**
     * The pager arrow the current touch began on: 0 for none, 1 for left, 2 for right.
     */
    private int touchButton;
    /**
     * The six pointer fields are latched by the pointer callbacks. resolveTransition treats -1 as
     * no event and resets all six to -1 after every call.
     */
    private int pressX;
    private int pressY;
    private int releaseX;
    private int releaseY;
    private int dragX;
    private int dragY;
    private int screenWidth;
    private int halfWidth;
    private int screenHeight;
    private int textX;
    private int menuX;
    private int carouselCenterX;
    private int boardX;
    private int contentY;
    private int carouselCenterY;
    private int textWidth;
    private int menuWidth;
    private int boardWidth;
    private int contentHeight;
    private int boardHeight;
    /**
     * The share of the content height given to the top text part on split screens. update sets 50
     * for the slot list and 60 elsewhere, and sizeChanged derives topHeight, lowerY and
     * lowerHeight from it.
     */
    private int splitPercent;
    private int topHeight;
    private int lowerY;
    private int lowerHeight;
    private int headerHeight;
    private int titleWidth;
    private int titleY;
    /**
     * state is the row number used in both tables. defIndex is the stateDefs row actually read,
     * which differs from state when that row redirects. nextState is chosen by resolveTransition
     * and applied by advance.
     */
    private int state;
    private int defIndex;
    private int nextState;
    private int screenType;
    private int titleId;
    private int itemCount;
    /**
     * The index in the stateDefs row where the menu item ids start: 4 on split screens, where the
     * text id and the count come first, and 3 otherwise.
     */
    private int itemOffset;
    private int textId;
    private int leftSoftKey;
    private int rightSoftKey;
    private int[] selections;
    /**
     * Static, so it is shared by every MenuScreen instance. enter clears it when it picks the
     * splash.
     */
    private static boolean firstLaunch = true;
    private static boolean touchCancelled = false;
    private Image slotBanner;
    private int slotBannerWidth;
    private int slotBannerHeight;
    private Image logo;
    private int logoWidth;
    private int logoHeight;
    private Image logoTag;
    private int logoTagHeight;
    private Image titleBar;
    private int titleBarHeight;
    private Image titleLeft;
    private Image titleRight;
    private int titleLeftWidth;
    private int titleLeftHeight;
    /**
     * update sets this to 8, and each resolveTransition counts it down to 0. paintOverlay hides
     * the title on odd values (7, 5, 3, 1), so the title flickers four times and then stays shown.
     */
    private int blinkCounter;
    private ItemList menu;
    private Sprite checkIcons;
    private int selectedIndex;
    /**
     * editName is only a working copy. slotNames changes only when the edit is confirmed, so
     * leaving with back keeps the old name.
     */
    private String editName;
    private int editCursorPos;
    private char[] editChars;
    private GridCursor board;
    private Sprite boardTiles;
    private int[][] boardStates;
    /**
     * Defaults. Board states replace them with the grid worked out from the plate's board count.
     */
    private int gridRows = 10;
    private int gridColumns = 7;
    private int tileWidth = 30;
    private int tileHeight = 30;
    /**
     * This fixed size, not the arrows sprite's frame size, places the pager arrows and their
     * three-times-larger hit areas.
     */
    private int pagerWidth = 20;
    private int pagerHeight = 20;
    private int pagerRightX;
    private int pagerLeftX;
    private int pagerY;
    private Image splashFooter;
    /**
     * Static, so the chosen game survives leaving and re-entering the screen.
     */
    private static int carouselIndex;
    /**
     * The direction of the running rotation. true adds 1 to every item's step on each tick, and
     * false subtracts 1, both wrapping at totalSteps.
     */
    private boolean rotatingForward;
    private Sprite arrows;
    private Image[] carouselImages;
    private int radiusX;
    private int radiusY;
    private int leftButtonX;
    private int rightButtonX;
    private int buttonsY;
    private int arrowsHeight;
    private int arrowsWidth;
    private int carouselCount;
    /**
     * -1 while the carousel is idle. Otherwise it counts the ticks of the current rotation up to
     * stepsPerItem, and input is ignored meanwhile.
     */
    private int rotationStep;
    private int maxItemWidth;
    /**
     * The scroll position of the game description under the carousel. It advances by one per paint
     * and returns to 0 when a rotation ends.
     */
    private int marqueeOffset;
    private int stepsPerItem;
    /**
     * carouselCount × stepsPerItem. Step indices run from 0 to totalSteps - 1 and wrap, so 4 items
     * at 5 steps give positions 0..19.
     */
    private int totalSteps;
    private int descX;
    private int descY;
    private int descWidth;
    // Per carousel item: step index, centre x, centre y, width, height.
    private int[][] carouselItems;
    /**
     * The angle in degrees for each of the totalSteps positions, filled by setupCarousel. An
     * item's step in carouselItems[i][0] indexes into it.
     */
    private int[] carouselAngles;

    /**
     * The key callbacks are empty because resolveTransition reads each key as a code from
     * MahjongUtil.getResultCode.
     */
    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    }

    public final void keyRepeated(int key) {
    }

    /**
     * Depends on values loaded in enter (titleLeftHeight, font) and set in update (splitPercent,
     * maxItemWidth). Screen height 320 gives a header of 96 and a margin of 3.
     */
    public final void sizeChanged(int width, int height, int rootOffset) {
        this.screenWidth = width;
        this.halfWidth = this.screenWidth >> 1;
        this.screenHeight = height;
        this.headerHeight = this.screenHeight * 30 / 100;
        this.titleY = this.headerHeight;
        int margin = this.screenHeight / 100;
        // textX is half the HUD x, and textWidth is the width minus the whole HUD x, so the text
        // area has equal margins of hudX / 2 on both sides.
        this.textX = MahjongUtil.getHudX() / 2;
        this.textWidth = this.screenWidth - MahjongUtil.getHudX();
        this.carouselCenterX = this.textX + this.textWidth / 2;
        // The carousel centre is taken from the width before this 3% reduction.
        this.textWidth -= this.screenWidth * 3 / 100;
        int sideMargin = MahjongUtil.getHudX();
        // The menu is inset 4 pixels past the HUD x and ends 4 pixels before the reduced
        // textWidth.
        this.menuX = sideMargin + 4;
        int available = this.textWidth - this.menuX;
        this.menuWidth = available - 4;
        this.contentY = this.headerHeight + margin + this.titleLeftHeight;
        // For example, with a height of 320 and a title image 20 high, contentY is 96 + 3 + 20 =
        // 119 and contentHeight is 320 - 96 - 6 - 20 = 198. Content then ends at 317, which leaves
        // one margin at the bottom.
        this.contentHeight = this.screenHeight - this.headerHeight - (margin << 1) - this.titleLeftHeight;
        // The board keeps 10% of the width on each side, and the pager arrows are drawn there. A
        // width of 240 gives boardX 24 and boardWidth 192.
        this.boardX = this.screenWidth * 10 / 100;
        this.boardWidth = this.screenWidth - (this.boardX << 1);
        // One font line is left below the board for the "n / total" counter painted in paint().
        this.boardHeight = this.contentHeight - this.font.getHeight();
        this.carouselCenterY = this.contentY + this.contentHeight / 2;
        // splitPercent must already be set by update. With 60% and contentHeight 198, topHeight is
        // 118 and the lower menu part is 80 high.
        this.topHeight = this.contentHeight * this.splitPercent / 100;
        this.lowerY = this.contentY + this.topHeight;
        this.lowerHeight = this.contentHeight - this.topHeight;
        if (this.state == 7) {
            int gap = this.screenWidth * 5 / 100;
            // Width 240, widest item 100, arrows 20 wide: gap is 12, the left arrow is at 38 and
            // the right at 182. Each arrow then ends or begins exactly one gap from the widest
            // item, which spans 70..170.
            this.leftButtonX = (this.screenWidth - this.maxItemWidth) / 2 - gap - this.arrowsWidth;
            this.rightButtonX = this.leftButtonX + this.maxItemWidth + gap * 2 + this.arrowsWidth;
            // The arrows sit a quarter of the content height below the vertical centre.
            // resolveTransition may later lift them above the HUD.
            this.buttonsY = this.contentY + (this.contentHeight - this.arrowsHeight) / 2 + this.contentHeight * 25 / 100;
            this.descX = MahjongUtil.getHudX() + MahjongUtil.getSpacing() + this.screenWidth / 100;
            this.descY = this.screenHeight - this.screenHeight / 100 - this.font.getHeight();
            this.descWidth = this.screenWidth - (this.descX << 1);
            // update calls setupCarousel before it calls sizeChanged, so the radii and item
            // positions are worked out again here from the current sizes.
            this.updateRadius();
        }

        // The splash carousel also depends on textWidth and contentHeight, so it gets the same
        // refresh.
        if (this.state == 22) {
            this.updateRadius();
        }

        int areaHeight = this.contentHeight;
        int areaY = this.contentY;
        if (this.menu != null) {
            // Split screens put the menu in the lower part and the text in the top part.
            if (this.screenType == 2 || this.state == 11) {
                areaHeight = this.lowerHeight;
                areaY = this.lowerY;
            }

            this.menu.setArea(this.menuX, areaY, this.menuWidth, areaHeight);
        }

        if (GameScreen.mainLayer != null) {
            // After the menu branch, areaHeight may still hold lowerHeight, so split screens
            // replace it with topHeight. Other screens keep contentHeight.
            if (this.screenType == 2 || this.state == 11) {
                areaHeight = this.topHeight;
            }

            GameScreen.mainLayer.setBounds(this.textX, this.contentY, this.textWidth, areaHeight);
        }

        // Board states override the generic mainLayer bounds set just above.
        if (this.board != null && GameScreen.mainLayer != null
                && (this.state == 31 || this.state == 39 || this.state == 47)) {
            GameScreen.mainLayer.setBounds(this.boardX, this.contentY, this.boardWidth, this.boardHeight);
        }
    }

    /**
     * The pointer callbacks only record the point. The next resolveTransition acts on it and then
     * clears it.
     */
    public final void pointerPressed(int x, int y) {
        this.pressX = x;
        this.pressY = y;
    }

    public final void pointerDragged(int x, int y) {
        this.dragX = x;
        this.dragY = y;
    }

    public final void pointerReleased(int x, int y) {
        this.releaseX = x;
        this.releaseY = y;
    }

    public final int getCode() {
        return 10;
    }

    /**
     * Nothing is stored for this screen. Both methods report success without using the stream.
     */
    public final boolean loadState(DataInputStream stream) {
        return true;
    }

    public final boolean saveState(DataOutputStream stream) {
        return true;
    }

    /**
     * Loads resources, picks the start state from target and always returns 3.
     */
    public final int enter(int target) {
        MahjongUtil.setDisplayFlag(true);
        this.font = MahjongUtil.getFont();
        this.fontHeight = this.font.getHeight();
        this.digitsImage = MahjongUtil.getTileImage(25, 11);
        Image background = MahjongUtil.getTileImage(30, 13);
        GameScreen.setBackground(background, MahjongUtil.imageWidth(background), MahjongUtil.imageHeight(background));
        this.font.loadGlyphs(this.digitsImage, "[0102030405060708");
        this.editCursor = ImageLoader.getTile(19, 11);
        this.font.setGlyphs(MahjongUtil.getTileImage(14, 11));
        // -1 means no slot is chosen yet, so the slots get their default names.
        if (GameSerializer.currentSlot == -1) {
            GameSerializer.slotNames[0] = this.font.getString(37);
            GameSerializer.slotNames[1] = this.font.getString(38);
            GameSerializer.slotNames[2] = this.font.getString(39);
            GameScreen.resetHiScores();
        }

        this.slotBanner = MahjongUtil.getTileImage(24, 11);
        this.slotBannerWidth = MahjongUtil.imageWidth(this.slotBanner);
        this.slotBannerHeight = MahjongUtil.imageHeight(this.slotBanner);
        this.logo = MahjongUtil.getTileImage(20, 11);
        this.logoWidth = MahjongUtil.imageWidth(this.logo);
        this.logoHeight = MahjongUtil.imageHeight(this.logo);
        this.logoTag = MahjongUtil.getTileImage(28, 11);
        this.logoTagHeight = MahjongUtil.imageHeight(this.logoTag);
        this.titleBar = MahjongUtil.getTileImage(21, 11);
        this.titleBarHeight = MahjongUtil.imageHeight(this.titleBar);
        this.titleLeft = MahjongUtil.getTileImage(22, 11);
        this.titleRight = MahjongUtil.getTileImage(23, 11);
        this.titleLeftWidth = MahjongUtil.imageWidth(this.titleLeft);
        this.titleLeftHeight = MahjongUtil.imageHeight(this.titleLeft);
        this.boardTiles = new Sprite(12, 29, 11);
        // The real tile size comes from the sprite cells and replaces the defaults of 30.
        this.tileWidth = this.boardTiles.frameWidth;
        this.tileHeight = this.boardTiles.frameHeight;
        this.arrows = new Sprite(17, 11, 2, 1);
        this.arrowsHeight = this.arrows.frameHeight;
        this.arrowsWidth = this.arrows.frameWidth;
        // In WAP mode 0 the main menu uses the six-item row. transitions[0] is swapped at the same
        // time, so selecting item k still reads entry k + 1 of the matching row. The swap lasts
        // for this object's life.
        if (MahjongUtil.getWapMode() == 0) {
            this.transitions[0] = this.shortMainTransitions;
            this.stateDefs[0] = shortMainDef;
        }

        // Targets 24, 102 and 202 open the text states 29, 37 and 45, which update fills with
        // GameScreen.menuText. Target 25 opens the state 14 menu.
        switch(target) {
        case 24:
            this.state = 29;
            break;
        case 25:
            this.state = 14;
            break;
        case 102:
            this.state = 37;
            break;
        case 202:
            this.state = 45;
            break;
        default:
            // The splash is shown once per class load, and later entries open the main menu.
            if (firstLaunch) {
                this.state = 22;
                firstLaunch = false;
                break;
            }
            this.state = 0;
            this.selectedIndex = 1;
            break;
        }

        // One remembered menu position per state number, so a redirected state keeps its own
        // selection.
        this.selections = new int[this.stateDefs.length];
        // One frame per two glyph characters after the first; a 17-character string gives 8
        // frames.
        this.checkIcons = new Sprite(this.digitsImage, ("[0102030405060708".length() - 1) / 2, 1);
        // The slot is loaded only once until slotReady is cleared.
        if (GameSerializer.currentSlot != -1 && !GameSerializer.slotReady) {
            GameSerializer.slotReady = MahjongUtil.loadState(1, GameSerializer.currentSlot);
        }

        return 3;
    }

    /**
     * Rebuilds the current state's screen from stateDefs and always returns 5.
     */
    public final int update() {
        this.keyCode = 0;
        // A type -1 row names the row to read instead. For example, state 9 {-1, 8} is built from
        // row 8. Only one redirect is followed, and every redirect target in the table is a real
        // row.
        this.defIndex = this.state;
        this.screenType = this.stateDefs[this.defIndex][0];
        if (this.screenType == -1) {
            this.defIndex = this.stateDefs[this.defIndex][1];
            this.screenType = this.stateDefs[this.defIndex][0];
        }

        this.titleId = this.stateDefs[this.defIndex][1];
        int softKeyOffset = 3;
        if (this.screenType == 2) {
            this.itemCount = this.stateDefs[this.defIndex][3];
            this.itemOffset = 4;
            this.textId = this.stateDefs[this.defIndex][2];
            // Soft keys come after the count and the items. For state 8, {2,54,47,3,37,38,39,3,0},
            // the offset is 3 + 4 = 7, giving soft keys 3 and 0.
            softKeyOffset = 3 + (this.itemCount + 1);
        } else {
            this.itemCount = this.stateDefs[this.defIndex][2];
            this.itemOffset = 3;
            this.textId = this.stateDefs[this.defIndex][2];
            // For types 0, 1 and 5, itemCount and textId both read [2]. Only type 3 and defIndex 7
            // and 11 have items that move the soft keys.
            if (this.screenType == 3 || this.defIndex == 11 || this.defIndex == 7) {
                softKeyOffset = 3 + this.itemCount;
            }
        }

        // Worked offsets: state 14 {3,53,6,...,13,-1,0} reads soft keys at 3 + 6 = 9, giving -1
        // and 0. State 4 {0,10,12,-1,0} keeps offset 3, giving -1 and 0. A left soft key of -1
        // makes back do nothing.
        this.leftSoftKey = this.stateDefs[this.defIndex][softKeyOffset];
        this.rightSoftKey = this.stateDefs[this.defIndex][softKeyOffset + 1];
        this.titleWidth = this.font.getTextWidth(this.titleId);
        this.blinkCounter = 8;
        MahjongUtil.resetViewIndex(0);
        switch(this.screenType) {
        case 0:
        case 1: {
            char[] text;
            switch(this.state) {
            case 4: {
                // State 4 puts the version label and a blank line above its text.
                char[] header = this.font.toChars(new StringBuffer().append(MahjongUtil.getVersionLabel())
                        .append("\n\n").toString());
                text = MahjongUtil.concatChars(header, GameFont.getText(this.textId));
                break;
            }
            case 21:
            case 23:
            case 25:
            case 26:
            case 33:
            case 34:
            case 41:
            case 42: {
                // These states read their source from MahjongScreen.strings, not GameFont, and
                // fill it through formatMessage with font strings 67 and 75. Redirecting states
                // 23, 26, 34 and 42 take textId from their target rows.
                char[] source = MahjongScreen.strings[this.textId].toCharArray();
                String[] args = new String[2];
                args[0] = this.font.getString(67);
                args[1] = this.font.getString(75);
                text = GameScreen.formatMessage(this.font, source, null, 0, args, null);
                break;
            }
            case 24:
            case 32:
            case 40: {
                String[] scores = new String[3];
                // The first hiScores index is the item picked on the menu that led here. In state
                // 3, item 1 gives result 2 and state 32, so state 32 reads hiScores[1].
                int slot = this.selectedIndex;
                // Each level lists up to 5 ranks and stops at the first zero score. An empty first
                // rank shows string 42 instead.
                for(int level = 0; level < 3; ++level) {
                    scores[level] = "";
                    for(int rank = 0; rank < 5; ++rank) {
                        // Scores are stored as pairs, so rank r uses [2r] as the name index and
                        // [2r + 1] as the score.
                        int nameIndex = GameSerializer.hiScores[slot][level][rank << 1];
                        int score = GameSerializer.hiScores[slot][level][(rank << 1) + 1];
                        if (rank == 0 && score == 0) {
                            scores[level] = new StringBuffer().append("").append(scores[level])
                                    .append(this.font.getString(42)).toString();
                            break;
                        }

                        if (score == 0) {
                            break;
                        }

                        // A listed rank appends the name, " : ", the score and a newline. For
                        // example, the pair (1, 500) adds slotNames[1] + " : 500\n".
                        scores[level] = new StringBuffer().append("").append(scores[level])
                                .append(GameSerializer.slotNames[nameIndex]).append(" : ").append(score)
                                .append("\n").toString();
                    }
                }

                // Text 120 takes the three built lists as its format arguments.
                char[] source = GameFont.getText(120);
                text = GameScreen.formatMessage(this.font, source, null, 0, scores, null);
                break;
            }
            case 29:
            case 37:
            case 45:
                text = GameScreen.menuText;
                break;
            default:
                text = GameFont.getText(this.textId);
                break;
            }

            this.showText(text);
            break;
        }
        case 2:
            switch(this.state) {
            // Slot choice: state 9 reads row 8, so both list the slot names as the menu and give
            // the text and the menu half of the content height each.
            case 8:
            case 9:
                this.splitPercent = 50;
                this.showText(GameFont.getText(this.textId));
                this.showMenu(GameSerializer.slotNames);
                break;
            default:
                // Other split screens list the item ids from their row below text that takes 60%
                // of the height.
                this.splitPercent = 60;
                this.showText(GameFont.getText(this.textId));
                this.showMenu(null);
                break;
            }
            break;
        case 3:
            switch(this.state) {
            // Choosing item 0 toggles sound and gives result 1, and transitions[1][1] is 1 again,
            // so the state is rebuilt here and the icon shows the new setting. State 16 works the
            // same way through transitions[16][1] = 16.
            case 1:
            case 16:
                this.showMenu(null);
                this.menu.setIcon(0, this.checkIcons);
                if (!MahjongUtil.isSoundOn()) {
                    this.menu.iconIndex[0] = 1;
                    break;
                }

                this.menu.iconIndex[0] = 0;
                break;
            case 6:
            case 17:
                this.showMenu(null);
                // The language currently in use gets the mark. Any language choice in state 6
                // leads back to state 6 (and in state 17 back to 17), so the mark moves when the
                // menu is rebuilt.
                this.menu.iconIndex[MahjongUtil.getLanguage()] = 0;
                this.menu.setIcon(MahjongUtil.getLanguage(), this.checkIcons);
                break;
            case 30:
            case 38:
            case 46:
                this.showMenu(null);
                // The level menu opens on the current level. It also resets modeIndex and marks
                // the current game as visited.
                this.menu.selected = GameScreen.levelIndex;
                GameScreen.modeIndex = 0;
                GameScreen.modeUnlocked[GameScreen.gameIndex] = true;
                break;
            default:
                this.showMenu(null);
                break;
            }
            break;
        case 5:
            switch(this.state) {
            case 7: {
                // Arrows are reloaded here, and the carousel advances five steps per item.
                Image[] images = new Image[4];
                images[3] = MahjongUtil.getTileImage(18, 11);
                images[0] = MahjongUtil.getTileImage(33, 15);
                images[1] = MahjongUtil.getTileImage(187, 20);
                images[2] = MahjongUtil.getTileImage(347, 25);
                this.arrows = new Sprite(17, 11, 2, 1);
                this.arrowsHeight = this.arrows.frameHeight;
                this.arrowsWidth = this.arrows.frameWidth;
                this.setupCarousel(images, 5, 135);
                break;
            }
            case 11:
                this.splitPercent = 60;
                this.showText(GameFont.getText(50));
                this.editCursorPos = 0;
                // The name editor reads the current slot, so currentSlot must not be -1 here. The
                // cursor starts on the first character.
                this.editName = GameSerializer.slotNames[GameSerializer.currentSlot];
                break;
            case 22: {
                Image[] images = new Image[3];
                images[0] = MahjongUtil.getTileImage(33, 15);
                images[1] = MahjongUtil.getTileImage(187, 20);
                images[2] = MahjongUtil.getTileImage(347, 25);
                // The splash uses 100 steps per item, 300 in all, and moves one step per tick.
                this.setupCarousel(images, 100, 135);
                carouselIndex = 0;
                this.splashFooter = MahjongUtil.getTileImage(27, 11);
                break;
            }
            case 31:
            case 39:
            case 47: {
                // Every plate has 50 boards, so divisors 1, 2 and 5 divide evenly. The last of
                // these gives a grid of 5 columns by 10 rows.
                int tileCount = Layouts.sizes[GameScreen.gameIndex][GameScreen.levelIndex];
                GameScreen.showGame();

                // The last divisor below 9 sets the column count.
                for(int divisor = 1; divisor < 9; ++divisor) {
                    // For example, 36 tiles pass divisors 1, 2, 3, 4 and 6, giving 6 columns by 6
                    // rows. A prime count such as 37 gives 1 column of 37 rows.
                    if (tileCount % divisor == 0) {
                        this.gridColumns = divisor;
                        this.gridRows = tileCount / divisor;
                    }
                }

                int slot = GameSerializer.currentSlot;
                // The cursor opens on the board that getNextLevel returns for the mode, game,
                // plate and slot.
                int startIndex = GameScreen.getNextLevel(GameScreen.modeIndex, GameScreen.gameIndex,
                        GameScreen.levelIndex, slot);
                String[] labels = new String[tileCount];
                // A leading -1 comes before the tile indices, so order is one longer than the tile
                // count.
                short[] order = new short[tileCount + 1];
                // saveData holds one byte per board. In plate 1, board i reads byte 50 + i of the
                // slot's row.
                int offset = Layouts.offsets[GameScreen.gameIndex][GameScreen.levelIndex];
                this.board = new GridCursor(1, this.gridRows, this.gridColumns, 0, 0, 50, 50, this.tileWidth,
                        this.tileHeight);
                order[0] = -1;
                // [0] is the selection flag set in resolveTransition. Tiles with a nonzero save byte get
                // a second entry, 2.
                this.boardStates = new int[tileCount][1];

                for(int index = 0; index < tileCount; ++index) {
                    // Labels are 1-based, so board index 0 shows "1".
                    labels[index] = new StringBuffer().append("").append(index + 1).toString();
                    order[index + 1] = (short)index;
                    if (GameScreen.saveData[GameScreen.gameIndex][slot][offset + index] != 0) {
                        this.boardStates[index] = new int[]{0, 2};
                    }
                }

                this.board.renderer = this.font;
                this.board.cellNames = labels;
                this.board.labelAnchor = 12;
                this.board.cellData = order;
                // RGB values: white, grey 0x666666, green and cyan.
                this.board.fillColor = 16777215;
                this.board.borderColor = 6710886;
                this.board.selectedFillColor = 65280;
                this.board.selectedBorderColor = 65535;
                this.board.cellIcon = this.boardTiles;
                this.board.cellFrames = this.boardStates;
                this.board.setCursor(startIndex);
                // The shared mainLayer is switched to show the grid, and any text list and
                // accessory left over from the previous state are cleared.
                GameScreen.mainLayer.setBorderColour(6710886);
                GameScreen.mainLayer.setAccessory(null);
                GameScreen.mainLayer.setTextList(null);
                GameScreen.mainLayer.setGridView(this.board);
                break;
            }
            default:
                break;
            }
            break;
        default:
            break;
        }

        // The soft key ids are handed over only after the screen is built. They are the ids read
        // from the row, including -1 when there is none.
        MahjongUtil.setPendingPair(this.leftSoftKey, this.rightSoftKey);
        // State 14 stops InputHandler. Every other state calls play(0, -1) only when isPlaying(0)
        // is false, so moving between menus does not restart it.
        if (this.state == 14) {
            InputHandler.stop();
        } else if (!InputHandler.isPlaying(0)) {
            InputHandler.play(0, -1);
        }

        // Runs last because the menu, message and carousel created above get their bounds here.
        this.sizeChanged(MahjongUtil.getViewWidth(), MahjongUtil.getViewHeight(), MahjongUtil.getRootOffset());
        return 5;
    }

    private void showMenu(String[] labels) {
        // The menu is created once and reused across states. cleanup() drops it.
        if (this.menu == null) {
            this.menu = new ItemList();
            Image background = MahjongUtil.getTileImage(16, 11);
            this.menu.arrowsOn = true;
            this.menu.arrowImage = background;
            this.menu.setArea(this.menu.originX, this.menu.originY, this.menu.areaWidth, this.menu.areaHeight);
        }

        // Labels are used only for the slot names. Otherwise the items are the id run copied from
        // the stateDefs row; for state 3 that is 15, 16 and 17 from index 3.
        if (labels != null) {
            this.menu.labels = labels;
            this.menu.useLabels = true;
            this.menu.init(this.font, labels.length, this.menuX, this.contentY, this.menuWidth,
                    this.contentHeight, 4, 1, true, false, 0);
        } else {
            int[] items = new int[this.itemCount];
            System.arraycopy(this.stateDefs[this.defIndex], this.itemOffset, items, 0, this.itemCount);
            // Split screens put the menu in the lower part, under the text.
            if (this.screenType == 2) {
                this.menu.setItems(this.font, items, this.menuX, this.lowerY, this.menuWidth, this.lowerHeight,
                        4, 1, true, false);
            } else {
                this.menu.setItems(this.font, items, this.menuX, this.contentY, this.menuWidth,
                        this.contentHeight, 4, 1, true, false);
            }
        }

        // The selection is read by state, not defIndex, so states that share a definition remember
        // separately.
        this.menu.selected = this.selections[this.state];
        this.menu.setScroll(this.font.getLineHeight(), -1);
    }

    private void showText(char[] text) {
        // Type 2 text is limited to the top split so the menu fits below.
        if (this.screenType == 2) {
            GameScreen.showMessage(text, this.textX, this.contentY, this.textWidth, this.topHeight, false);
            GameScreen.mainLayer.getTextList().scrollMode = 2;
            return;
        }

        GameScreen.showMessage(text, this.textX, this.contentY, this.textWidth, this.contentHeight, false);
        GameScreen.mainLayer.getTextList().scrollMode = 1;
    }

    /**
     * Returns 0 to stay, 1 to move to nextState within this screen, or another code for the
     * caller.
     */
    public final int resolveTransition() {
        int result = -1;
        // Pointer hits in some type 5 states overwrite this code below, so they reuse the key
        // paths.
        this.keyCode = MahjongUtil.getResultCode();
        // The background scrolls on every tick, whatever the state.
        GameScreen.scrollBackground();

        switch(this.screenType) {
        case 0:
        case 1:
            GameScreen.mainLayer.getListState(this.keyCode);
            // Fire (-5) and the right soft key (-7) both give result 1. For example, state 5 then
            // reads transitions[5][1] = 100, and 28 is returned to the caller.
            if (-5 != this.keyCode && -7 != this.keyCode) {
                // Back yields result 0 only when the state has a left soft key. Otherwise the key
                // is ignored.
                if (-6 != this.keyCode && 6001 != this.keyCode || this.leftSoftKey == -1) {
                    break;
                }
                result = 0;
                break;
            }

            result = 1;
            switch(this.state) {
            case 13:
                // Confirming state 13 calls loadSlot for the current slot and saves it, then goes
                // back to state 12 through transitions[13][1].
                GameSerializer.loadSlot(GameSerializer.currentSlot);
                MahjongUtil.saveState(1, GameSerializer.currentSlot);
                break;
            default:
                break;
            }
            break;
        case 2: {
            GameScreen.mainLayer.getListState(this.keyCode);
            // handleKey returns 1 when an item is chosen. The selection is stored on every key so
            // the position survives a return to this state.
            int action = this.menu.handleKey(this.keyCode);
            this.selectedIndex = this.menu.selected;
            this.selections[this.state] = this.selectedIndex;
            // Menu results are shifted by one because transitions index 0 is back.
            if (action == 1) {
                result = this.selectedIndex + 1;
                switch(this.state) {
                // The current slot is saved before switching. If the new slot does not load,
                // loadSlot runs and the result is saved at once.
                case 8:
                case 9:
                    if (GameSerializer.currentSlot != -1) {
                        MahjongUtil.saveState(1, GameSerializer.currentSlot);
                    }

                    GameSerializer.currentSlot = this.selectedIndex;
                    // slotReady records whether the slot's stored data loaded. If it did not, the
                    // slot is filled by loadSlot and saved at once, so the next load succeeds.
                    if (!(GameSerializer.slotReady = MahjongUtil.loadState(1, GameSerializer.currentSlot))) {
                        GameSerializer.loadSlot(GameSerializer.currentSlot);
                        MahjongUtil.saveState(1, GameSerializer.currentSlot);
                    }
                    // Record 0 is saved after currentSlot has changed.
                    MahjongUtil.saveState(0, 0);
                    break;
                case 27:
                case 35:
                case 43:
                    // The second item confirms the reset, and the cleared progress is saved
                    // straight away.
                    if (this.selectedIndex == 1) {
                        GameSerializer.resetProgress();
                        MahjongUtil.saveState(1, GameSerializer.currentSlot);
                    }
                    break;
                default:
                    break;
                }
                break;
            }

            // Back gives result 0 only when the state has a left soft key. Otherwise the key is
            // ignored.
            if (-6 != this.keyCode && 6001 != this.keyCode || this.leftSoftKey == -1) {
                break;
            }

            result = 0;
            break;
        }
        case 3: {
            // Type 3 menus take keys only through the menu. There is no text list on these
            // screens.
            int action = this.menu.handleKey(this.keyCode);
            this.selectedIndex = this.menu.selected;
            if (action == 1) {
                result = this.selectedIndex + 1;
                switch(this.state) {
                case 1:
                case 16:
                    if (this.selectedIndex == 0) {
                        // Turning sound off stops InputHandler here. Turning it on starts nothing
                        // here, but the rebuild through update calls play, because isPlaying(0) is
                        // then false.
                        MahjongUtil.setSoundOn(!MahjongUtil.isSoundOn());
                        if (!MahjongUtil.isSoundOn()) {
                            InputHandler.stop();
                        }
                        MahjongUtil.saveState(0, 0);
                    }
                    break;
                case 6:
                case 17:
                    // The chosen item index is the language loaded, and the setting is saved.
                    MahjongUtil.loadDictionary(this.selectedIndex);
                    MahjongUtil.saveState(0, 0);
                    break;
                case 7:
                    GameScreen.gameIndex = this.selectedIndex;
                    break;
                case 30:
                case 38:
                case 46:
                    GameScreen.levelIndex = this.selectedIndex;
                    break;
                default:
                    break;
                }

                // Type 3 stores the selection only on confirm, while type 2 stores it on every
                // key. Going back resets it to 0.
                this.selections[this.state] = this.selectedIndex;
                break;
            }

            if (-6 != this.keyCode && 6001 != this.keyCode) {
                break;
            }

            if (this.leftSoftKey != -1) {
                result = 0;
                this.selections[this.state] = 0;
            }

            // Only state 0 maps 6001 to the last entry of its row. The full row of 8 gives result
            // 7 (state 5); the short row of 7 gives result 6 (state 5).
            if (this.state == 0 && 6001 == this.keyCode) {
                result = this.transitions[0].length - 1;
            }
            break;
        }
        case 5:
            switch(this.state) {
            case 7: {
                // The arrows are lifted so their bottom stays above the padding and the HUD. The
                // lift lasts until sizeChanged places them again.
                int maxY = this.screenHeight - MahjongUtil.getPadding() - MahjongUtil.getHudY() - this.arrowsHeight;
                if (this.buttonsY > maxY) {
                    this.buttonsY = maxY;
                }

                // Touches are turned into key codes so the key logic below handles them. A release
                // on the centred item wins over the arrows because it is checked last.
                if (MahjongUtil.isInsideRect(this.pressX, this.pressY, this.leftButtonX, this.buttonsY,
                        this.arrowsWidth, this.arrowsHeight)) {
                    this.keyCode = -3;
                }

                if (MahjongUtil.isInsideRect(this.pressX, this.pressY, this.rightButtonX, this.buttonsY,
                        this.arrowsWidth, this.arrowsHeight)) {
                    this.keyCode = -4;
                }

                // The centred item's hit box is its image rectangle around its centre point. It is
                // tested against the release point, not the press.
                int itemX = this.carouselItems[carouselIndex][1];
                int itemY = this.carouselItems[carouselIndex][2];
                int itemWidth = this.carouselItems[carouselIndex][3];
                int itemHeight = this.carouselItems[carouselIndex][4];
                if (MahjongUtil.isInsideRect(this.releaseX, this.releaseY, itemX - itemWidth / 2,
                        itemY - itemHeight / 2, itemWidth, itemHeight)) {
                    this.keyCode = -5;
                }

                result = -1;
                // rotationStep -1 means idle. Keys are taken only when idle, so a press during a
                // rotation is dropped.
                if (this.rotationStep == -1) {
                    // The right arrow (-4) moves the index backwards, and the left arrow forwards,
                    // both wrapping. With 4 items, index 0 plus -4 gives 3.
                    if (-4 == this.keyCode) {
                        this.rotationStep = 0;
                        this.rotatingForward = true;
                        if (--carouselIndex < 0) {
                            carouselIndex = this.carouselCount - 1;
                        }
                    }

                    if (-3 == this.keyCode) {
                        this.rotationStep = 0;
                        this.rotatingForward = false;
                        carouselIndex = (carouselIndex + 1) % this.carouselCount;
                    }

                    if (-5 == this.keyCode || -7 == this.keyCode) {
                        // Result 1 + index lines up with transitions[7] = {0,101,105,109,10}:
                        // items 0..2 go to 101/105/109 and item 3 goes to 10.
                        result = 1 + carouselIndex;
                        GameScreen.gameIndex = carouselIndex;
                        System.out.println(new StringBuffer().append("VALIDATE gameName -> ")
                                .append(GameScreen.gameIndex).toString());
                    }

                    if (-6 != this.keyCode && 6001 != this.keyCode) {
                        break;
                    }

                    result = 0;
                    break;
                }

                if (this.rotationStep >= 0) {
                    // Each tick shifts every item one step around totalSteps. After stepsPerItem
                    // ticks the rotation has moved exactly one item and stops.
                    ++this.rotationStep;
                    int direction = this.rotatingForward ? 1 : -1;

                    for(int index = 0; index < this.carouselCount; ++index) {
                        this.carouselItems[index][0] = MahjongUtil.wrapAdd(this.carouselItems[index][0], direction,
                                this.totalSteps);
                    }

                    this.updateTiles();
                    if (this.rotationStep == this.stepsPerItem) {
                        this.marqueeOffset = 0;
                        this.rotationStep = -1;
                    }
                }
                break;
            }
            case 11:
                // Left and right move the cursor, down and up cycle the character under it, and
                // fire or the right soft key store the name and save record 0.
                switch(this.keyCode) {
                case -7:
                case -5:
                    GameSerializer.slotNames[GameSerializer.currentSlot] = this.editName;
                    MahjongUtil.saveState(0, 0);
                    result = 1;
                    break;
                case -6:
                case 6001:
                    result = 0;
                    break;
                case -4:
                    // The cursor stays on an existing character, from 0 to length - 1, so editing
                    // changes characters but never the name's length.
                    if (this.editCursorPos < this.editName.length() - 1) {
                        ++this.editCursorPos;
                    }
                    break;
                case -3:
                    if (this.editCursorPos > 0) {
                        --this.editCursorPos;
                    }
                    break;
                case -2:
                    this.cycleChar(this.editCursorPos, 1);
                    break;
                case -1:
                    this.cycleChar(this.editCursorPos, -1);
                    break;
                default:
                    break;
                }
                break;
            case 22:
                // Confirming the splash gives transitions[22][1] = 0, the main menu.
                if (-5 == this.keyCode || -7 == this.keyCode) {
                    result = 1;
                }

                // The splash spins one step every tick and never stops.
                for(int index = 0; index < this.carouselCount; ++index) {
                    this.carouselItems[index][0] = MahjongUtil.wrapAdd(this.carouselItems[index][0], 1,
                            this.totalSteps);
                }

                this.updateTiles();
                break;
            case 31:
            case 39:
            case 47: {
                // The pager arrows are centred in the side margins beside the board, at the
                // board's vertical middle.
                this.pagerRightX = this.boardX + this.boardWidth + (this.boardX - this.pagerWidth) / 2;
                // Width 240 with boardX 24, boardWidth 192 and 20-pixel arrows: the right arrow
                // sits at 24 + 192 + 2 = 218 and the left arrow at 2.
                this.pagerLeftX = (this.boardX - this.pagerWidth) / 2;
                this.pagerY = this.contentY + (this.boardHeight - this.pagerHeight) / 2;
                if (this.pressX >= 0) {
                    // The hit area is three button sizes wide and high, reaching one button size
                    // past each side of the arrow.
                    if (MahjongUtil.isInsideRect(this.pressX, this.pressY, this.pagerRightX - this.pagerWidth,
                            this.pagerY - this.pagerHeight, this.pagerWidth * 3, this.pagerHeight * 3)) {
                        this.touchButton = 2;
                    } else if (MahjongUtil.isInsideRect(this.pressX, this.pressY, this.pagerLeftX - this.pagerWidth,
                            this.pagerY - this.pagerHeight, this.pagerWidth * 3, this.pagerHeight * 3)) {
                        this.touchButton = 1;
                    }
                }

                if (this.dragX >= 0) {
                    // Dragging out of the pressed button cancels it. The flag is static, so it
                    // lasts until a release clears it.
                    if (this.touchButton == 2 && !MahjongUtil.isInsideRect(this.dragX, this.dragY,
                            this.pagerRightX - this.pagerWidth, this.pagerY - this.pagerHeight, this.pagerWidth * 3,
                            this.pagerHeight * 3)) {
                        touchCancelled = true;
                        this.touchButton = 0;
                    }

                    if (this.touchButton == 1 && !MahjongUtil.isInsideRect(this.dragX, this.dragY,
                            this.pagerLeftX - this.pagerWidth, this.pagerY - this.pagerHeight, this.pagerWidth * 3,
                            this.pagerHeight * 3)) {
                        touchCancelled = true;
                        this.touchButton = 0;
                    }
                }

                if (this.releaseX >= 0) {
                    if (!touchCancelled) {
                        // A page turns only when the release lands on the same button that was
                        // pressed and the touch was not cancelled.
                        if (MahjongUtil.isInsideRect(this.releaseX, this.releaseY, this.pagerRightX - this.pagerWidth,
                                this.pagerY - this.pagerHeight, this.pagerWidth * 3, this.pagerHeight * 3)
                                && this.touchButton == 2) {
                            this.board.turnPage(true);
                        }

                        if (MahjongUtil.isInsideRect(this.releaseX, this.releaseY, this.pagerLeftX - this.pagerWidth,
                                this.pagerY - this.pagerHeight, this.pagerWidth * 3, this.pagerHeight * 3)
                                && this.touchButton == 1) {
                            this.board.turnPage(false);
                        }
                    }

                    this.touchButton = 0;
                    touchCancelled = false;
                }

                // Clearing flag [0] before the move and setting it after keeps flag 1 on the
                // selected tile only.
                this.boardStates[this.board.cellIndex][0] = 0;
                // moveCursor may itself report a selection as -5, which is handled the same as the
                // fire key.
                int boardAction = this.board.moveCursor(this.keyCode);
                this.boardStates[this.board.cellIndex][0] = 1;
                // A chosen board gives result 1: state 31 reads 103 and returns 22, state 39
                // returns 100 and state 47 returns 200. Back goes to the level menus 30, 38 and
                // 46.
                if (-5 == this.keyCode || -7 == this.keyCode || boardAction == -5) {
                    result = 1;
                    // keyCode is cleared so the switch below does not act on the same confirm a
                    // second time.
                    this.selectedIndex = this.board.cellIndex;
                    GameScreen.boardIndex = this.selectedIndex;
                    this.keyCode = 0;
                }

                if (-6 == this.keyCode || 6001 == this.keyCode) {
                    result = 0;
                }

                switch(this.keyCode) {
                case -7:
                case -5:
                    GameScreen.boardIndex = this.selectedIndex;
                    result = 1;
                    this.keyCode = 0;
                    break;
                case -6:
                case 6001:
                    result = 0;
                    this.keyCode = 0;
                    break;
                default:
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        default:
            break;
        }

        this.keyCode = 0;
        // -1 marks "no pointer event". Each press, release or drag is consumed by one
        // resolveTransition call.
        this.pressX = -1;
        this.pressY = -1;
        this.releaseX = -1;
        this.releaseY = -1;
        this.dragX = -1;
        this.dragY = -1;
        this.keyCode = 0;
        // The counter stops at 0, so after eight ticks the title stays shown.
        if (this.blinkCounter > 0) {
            --this.blinkCounter;
        }

        if (result != -1) {
            // Results of 100 and above are not states of this screen. They either redirect to a
            // real state (return 1) or become a code handed back to the caller. Any other value is
            // taken as the next state and applied by advance().
            this.nextState = this.transitions[this.state][result];
            // Worked case: in state 27, item 0 gives 102, and 23 is returned. Item 1 resets
            // progress and goes to state 28, whose confirm gives 104 and then the level menu 30.
            switch(this.nextState) {
            case 7:
                // With no slot chosen, the player goes through state 9 first. State 9 redirects to
                // state 8's slot list.
                if (GameSerializer.currentSlot == -1) {
                    this.nextState = 9;
                }
                return 1;
            case 100:
                // 101, 105 and 109 check savedLevels[0], [1] and [2] in turn. Each goes to state
                // 27, 35 or 43 when that entry is not -1, otherwise to the level menu 30, 38 or
                // 46.
                return 28;
            case 101:
                if (GameSerializer.savedLevels[0] != -1) {
                    this.nextState = 27;
                    return 1;
                }
                this.nextState = 30;
                return 1;
            case 102:
                return 23;
            case 103:
                return 22;
            case 104:
                this.nextState = 30;
                return 1;
            case 105:
                if (GameSerializer.savedLevels[1] != -1) {
                    this.nextState = 35;
                    return 1;
                }
                this.nextState = 38;
                return 1;
            // 106 and 107 come from states 35 and 39, the second game's rows, and return 101 and
            // 100. 110 and 111 do the same for the third game with 201 and 200.
            case 106:
                return 101;
            case 107:
                return 100;
            case 108:
                this.nextState = 38;
                return 1;
            case 109:
                if (GameSerializer.savedLevels[2] != -1) {
                    this.nextState = 43;
                    return 1;
                }
                this.nextState = 46;
                return 1;
            case 110:
                return 201;
            case 111:
                return 200;
            case 112:
                this.nextState = 46;
                return 1;
            // 122 is reached from state 14's item 0 and returns 26. Item 1 goes to state 18, whose
            // confirm gives 123 and returns 27. Item 1 of the full main menu gives 124, which
            // returns 29.
            case 122:
                return 26;
            case 123:
                return 27;
            case 124:
                return 29;
            default:
                return 1;
            }
        }

        return 0;
    }

    private void cycleChar(int position, int delta) {
        // Index of the last character. Stepping past either end wraps round.
        int last = " ABCDEFGHIJKLNMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length() - 1;
        // A character not in the set counts as index -1, so one step forward gives the space and
        // one step back gives '9'. 'Z' plus 1 gives 'a', and '9' plus 1 wraps to the space.
        int index = " ABCDEFGHIJKLNMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                .indexOf(this.editName.charAt(position)) + delta;
        if (index < 0) {
            index = last;
        } else if (index > last) {
            index = 0;
        }

        // The name is rebuilt with the new character at the cursor. Callers pass editCursorPos as
        // the position.
        this.editName = MahjongUtil.replaceChar(this.editName, this.editCursorPos,
                " ABCDEFGHIJKLNMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(index));
    }

    /**
     * Nothing is drawn here. paintOverlay draws the whole screen.
     */
    public final void paint(Graphics graphics) {
    }

    public final void paintOverlay(Graphics graphics) {
        MahjongUtil.resetViewIndex(0);
        GameScreen.paintBackground(graphics, this.screenWidth, this.screenHeight);
        // The splash draws its own logo and shows no slot banner.
        if (this.state != 22) {
            int logoX = (this.screenWidth - this.logoWidth) / 2;
            // The logo is centred in the height of the header plus the banner. A header of 96, a
            // banner of 20 and a logo of 40 give y = (96 + 20 - 40) / 2 = 38.
            int logoY = (this.headerHeight + this.slotBannerHeight - this.logoHeight) / 2;
            MahjongUtil.drawImage(graphics, this.logo, logoX, logoY);
            MahjongUtil.drawImageTransformed(graphics, this.logoTag, logoX + this.logoWidth,
                    logoY + this.logoHeight + this.logoTagHeight / 4, 40, 0);
            if (GameSerializer.currentSlot != -1) {
                MahjongUtil.drawImage(graphics, this.slotBanner, 0, 0);
                this.font.drawText(graphics, this.font.toChars(GameSerializer.slotNames[GameSerializer.currentSlot]),
                        0, 0, this.slotBannerWidth, this.slotBannerHeight, 12, false);
            }
        }

        // Text screens paint mainLayer, split screens paint mainLayer and the menu, and type 3
        // paints the menu alone. Type 5 states draw their own content.
        switch(this.screenType) {
        case 0:
        case 1:
            GameScreen.mainLayer.paint(graphics);
            break;
        case 2:
            GameScreen.mainLayer.paint(graphics);
            this.menu.paint(graphics);
            break;
        case 3:
            this.menu.paint(graphics);
            break;
        case 5:
            switch(this.state) {
            case 7: {
                this.drawCarousel(graphics);
                this.arrows.drawFrame(graphics, 0, this.leftButtonX, this.buttonsY);
                this.arrows.drawFrame(graphics, 1, this.rightButtonX, this.buttonsY);
                // The description comes from state 7's item list, one id per carousel position.
                int descriptionId = this.stateDefs[7][3 + carouselIndex];
                // The marquee offset wraps at 100, the period passed to drawMarquee.
                this.marqueeOffset = (this.marqueeOffset + 1) % 100;
                // The description for carouselIndex k is stateDefs[7][3 + k]: item 0 shows text 21
                // and item 3 shows 54.
                this.font.drawMarquee(graphics, GameFont.getText(descriptionId), this.descX, this.descY,
                        this.descWidth, this.font.getHeight(), this.font.stringWidth("    "), this.marqueeOffset, 100,
                        true);
                break;
            }
            case 11: {
                GameScreen.mainLayer.paint(graphics);
                this.editChars = this.font.toChars(this.editName);
                // The edited name is centred horizontally and vertically in the lower part, under
                // the prompt text.
                int textLength = this.font.charsWidth(this.editChars);
                this.font.drawEditText(graphics, this.editCursor, this.editChars, this.halfWidth - textLength / 2,
                        this.lowerY + (this.lowerHeight - this.fontHeight) / 2, textLength, this.editCursorPos);
                break;
            }
            case 22:
                // The splash clears the screen and centres the logo in the top 35% before drawing
                // the carousel and the footer.
                MahjongUtil.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                MahjongUtil.drawImage(graphics, this.logo, (this.screenWidth - this.logoWidth) / 2,
                        (this.screenHeight * 35 / 100 - this.logoHeight) / 2);
                this.drawCarousel(graphics);
                MahjongUtil.drawImageTransformed(graphics, this.splashFooter, 0, this.screenHeight, 36, 0);
                break;
            case 31:
            case 39:
            case 47: {
                // With exact divisors, gridRows × gridColumns equals the board count, so the
                // counter reads "1 / 50" on the first board.
                String counter = new StringBuffer().append(this.board.cellIndex + 1).append(" / ")
                        .append(this.gridRows * this.gridColumns).toString();
                this.font.drawString(graphics, counter, 0, this.contentY + this.contentHeight - this.font.getHeight(),
                        this.screenWidth, this.font.getHeight(), 4, false);
                GameScreen.mainLayer.paint(graphics);
                // The pager reuses the carousel arrow frames: frame 1 on the right and frame 0 on
                // the left.
                this.arrows.drawFrame(graphics, 1, this.pagerRightX, this.pagerY);
                this.arrows.drawFrame(graphics, 0, this.pagerLeftX, this.pagerY);
                break;
            }
            default:
                break;
            }
            break;
        default:
            break;
        }

        if (this.state != 22) {
            // The title is a left cap, then titleWidth pixels cut from titleBar, then a right cap,
            // so the bar image must be at least as wide as the longest title.
            if (this.titleId != -1) {
                MahjongUtil.drawImage(graphics, this.titleLeft, 0, this.titleY);
                int titleX = 0 + this.titleLeftWidth;
                MahjongUtil.drawImageRegion(graphics, this.titleBar, titleX, this.titleY, 0, 0, this.titleWidth,
                        this.titleBarHeight);
                // The title text blinks while the counter runs down.
                if ((this.blinkCounter & 1) == 0) {
                    int textY = this.headerHeight - this.titleLeftHeight / 4;
                    this.font.drawTextId(graphics, this.titleId, titleX, textY, this.titleWidth, this.titleBarHeight,
                            12, false);
                }

                int rightX = titleX + this.titleWidth;
                MahjongUtil.drawImageTransformed(graphics, this.titleRight, rightX, this.titleY, 20, 0);
            }
        }
    }

    public final void advance() {
        // The new state takes effect only here, after resolveTransition has picked it.
        this.state = this.nextState;
        if (this.state == 22) {
            this.splashFooter = null;
        }
    }

    /**
     * After this the logo, title and banner images are gone, so enter must run before the screen
     * is painted again. showMenu creates a new menu when it is next needed.
     */
    public final void cleanup() {
        this.logo = null;
        this.titleBar = null;
        this.titleLeft = null;
        this.menu = null;
        if (this.carouselImages != null) {
            for(int index = 0; index < this.carouselImages.length; ++index) {
                this.carouselImages[index] = null;
            }
        }

        this.carouselItems = null;
        this.carouselImages = null;
        this.carouselAngles = null;
        GameScreen.clearBackground();
        this.slotBanner = null;
        this.titleRight = null;
        InputHandler.stop();
    }

    /**
     * Every item's position is read from its current step. Rotation ticks and updateRadius both
     * call this after they change steps or radii.
     */
    private void updateTiles() {
        for(int index = 0; index < this.carouselCount; ++index) {
            int angle = this.carouselAngles[this.carouselItems[index][0]];
            // The items sit on an ellipse around the centre. y is subtracted so a larger sine
            // places an item higher on screen.
            this.carouselItems[index][1] = this.carouselCenterX + MahjongUtil.cosOf(angle) * this.radiusX / 65670;
            this.carouselItems[index][2] = this.carouselCenterY - MahjongUtil.sinOf(angle) * this.radiusY / 65670;
        }
    }

    /**
     * The startAngle argument is not read. The table uses the angle written below.
     */
    private void setupCarousel(Image[] images, int stepsPerItem, int startAngle) {
        this.carouselCount = images.length;
        this.stepsPerItem = stepsPerItem;
        this.carouselItems = new int[this.carouselCount][5];
        this.rotationStep = -1;
        this.marqueeOffset = 0;
        this.carouselImages = images;
        // 3 splash items at 100 steps give 300 positions, and 4 game items at 5 steps give 20.
        this.totalSteps = this.carouselCount * stepsPerItem;
        this.carouselAngles = new int[this.totalSteps];

        for(int step = 0; step < this.totalSteps; ++step) {
            int index = (carouselIndex * stepsPerItem + step) % this.totalSteps;
            // The angles stay in 0..179, so the sine is never negative and no item is drawn below
            // carouselCenterY. With 4 items × 5 steps = 20, step 0 gives 135, step 5 gives 0 and
            // step 10 gives 45. The table is rotated so the current carouselIndex sits at step 0.
            this.carouselAngles[index] = (step * 180 / this.totalSteps + 135) % 180;
        }

        for(int index = 0; index < this.carouselCount; ++index) {
            this.carouselItems[index][3] = MahjongUtil.imageWidth(images[index]);
            this.carouselItems[index][4] = MahjongUtil.imageHeight(images[index]);
            // maxItemWidth is never reset here, so it holds the widest image from every carousel
            // set up so far on this object.
            this.maxItemWidth = Math.max(this.maxItemWidth, this.carouselItems[index][3]);
            // Items start evenly spaced, stepsPerItem steps apart around the table.
            this.carouselItems[index][0] = index * stepsPerItem;
        }

        this.updateRadius();
    }

    private void updateRadius() {
        // The radii are 40% of textWidth and 25% of contentHeight. A textWidth of 200 and a
        // contentHeight of 198 give 80 and 49.
        this.radiusX = this.textWidth * 40 / 100;
        this.radiusY = this.contentHeight * 25 / 100;
        this.updateTiles();
    }

    private void drawCarousel(Graphics graphics) {
        // Draw back to front: sort item indices by their y position.
        int[][] order = new int[this.carouselCount][2];

        for(int index = 0; index < this.carouselCount; ++index) {
            order[index][0] = index;
            order[index][1] = this.carouselItems[index][2];
        }

        // An insertion sort on y, stable for equal y. Higher items are drawn first so lower,
        // nearer ones overlap them.
        for(int index = 1; index < this.carouselCount; ++index) {
            int item = order[index][0];
            int itemY = order[index][1];
            int position;
            for(position = index; position > 0 && order[position - 1][1] > itemY; --position) {
                order[position][0] = order[position - 1][0];
                order[position][1] = order[position - 1][1];
            }

            order[position][0] = item;
            order[position][1] = itemY;
        }

        // Each image is drawn centred on its item's point, in the sorted order.
        for(int index = 0; index < this.carouselCount; ++index) {
            int item = order[index][0];
            int centerX = this.carouselItems[item][1];
            int centerY = this.carouselItems[item][2];
            int width = this.carouselItems[item][3];
            int height = this.carouselItems[item][4];
            MahjongUtil.drawImage(graphics, this.carouselImages[item], centerX - width / 2, centerY - height / 2);
        }
    }
}
