package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen helpers: modal message panel, scrolling background, result banner,
 * score and bonus popups, title card, high scores and saved level progress.
 */
public final class GameScreen {

    /**
     * Order of the glyphs in the digit strip image; its length of 11 splits the strip width into
     * equal character cells.
     */
    private static String DIGITS = new String("0123456789:");
    public static final int[] LEVEL_STEPS = {
        1, 2
    };
    /**
     * Root UI layer used by the current screen
     */
    protected static LayoutPanel mainLayer;
    /**
     * Modal message box shown on top of the game
     */
    private static MessageBox messageBox;
    /**
     * Panel frame sprite used by the message panel
     */
    private static Sprite tileSprite;
    /**
     * Icon drawn in the modal message panel
     */
    private static Image messageIcon;
    /**
     * Text of the current modal message panel
     */
    public static char[] menuText;
    /**
     * Current scrolling background image
     */
    private static Image backgroundImage;
    /**
     * Current background x offset
     */
    private static int bgOffsetX,
            /**
             * Current background y offset
             */
            bgOffsetY,
            /**
             * Background tile width
             */
            bgWidth,
            /**
             * Background tile height
             */
            bgHeight,
            /**
             * Horizontal background scroll step
             */
            bgScrollX,
            /**
             * Vertical background scroll step
             */
            bgScrollY;
    /**
     * Result message sprite composed of one or more tile cells
     */
    private static Sprite resultSprite;
    /**
     * Horizontal anchor used to center result tiles.
     */
    private static int resultCenterX,
            /**
             * Vertical anchor used to center result tiles.
             */
            resultCenterY;
    /**
     * Frame indexes that compose the current result message
     */
    private static int[] resultIds;
    /**
     * Title frame sprite
     */
    private static Sprite titleSprite;
    /**
     * Digit strip image used to draw the numbers
     */
    private static Image titleImage;
    /**
     * Width of one digit
     */
    private static int charWidth,
            /**
             * Pixel X of the Title
             */
            titleX,
            /**
             * Pixel Y of the Title
             */
            titleY,
            /**
             * Pixel X origin used to draw the numbers
             */
            textX,
            /**
             * Pixel Y origin used to draw the numbers
             */
            textY,
            /**
             * X offset of the numbers inside the title frame
             */
            labelOffsetX,
            /**
             * Y offset of the numbers inside the title frame
             */
            labelOffsetY,
            /**
             * Title style
             */
            mode;
    /**
     * Display score flag
     */
    public static boolean showScore;
    /**
     * Displayed score
     */
    public static int score,
            scoreCount;
    private static int scoreIndex,
            scoreX,
            scoreY,
            scoreHeight;
    /**
     * Indicate if the score bonus is being shown
     */
    private static boolean showBonus;
    /**
     * Frames remaining before hiding the bonus
     */
    protected static int bonusTimer;
    /**
     * Score bonus value
     */
    protected static int bonusValue;
    private static int bonusX,
            bonusWidth,
            bonusY,
            bonusHeight;
    public static int gameIndex,
            levelIndex,
            modeIndex,
            boardIndex;
    /**
     * Unlock flags, one per game
     */
    public static boolean[] modeUnlocked = new boolean[3];
    /**
     * Saved level data
     */
    public static byte[][][] saveData = new byte[3][3][150];

    /**
     * Builds the modal message panel with the given bounds and text.
     *
     * @param text message content
     * @param x panel x position
     * @param y panel y position
     * @param width panel width
     * @param height panel height
     * @param centered unused
     */
    protected static void showMessage(char[] text, int x, int y, int width, int height, boolean centered) {
        // Panel Sprite
        if (tileSprite == null) {
            // Created once and shared by every later panel and by showGame; only the message box
            // and root layer are rebuilt on each call.
            tileSprite = new Sprite(11, 13, 11);
        }

        // Icon
        if (messageIcon == null) {
            // Loaded once and reused for every later message panel.
            messageIcon = MahjongUtil.getTileImage(15, 11);
        }

        // The box and the root layer are recreated on every call, so any earlier panel state is
        // replaced, not merged.
        messageBox = new MessageBox(MahjongUtil.getFont(), text, x, y, width, height, 4);
        // Never below 3 pixels, even when the frame sprite is narrower than 6 pixels.
        int panelWidth = Math.max(3, (tileSprite.frameWidth - 3));
        messageBox.setStyle(true, panelWidth, 1, 0xE8AA6F, 0x5A2510);
        messageBox.showArrows = true;
        messageBox.arrowImage = messageIcon;
        messageBox.offsetTop = 0;
        // The horizontal padding is split evenly around the box. A panelWidth of 10 gives offsets
        // of -5 and +5.
        messageBox.offsetLeft = -(panelWidth / 2);
        messageBox.offsetBottom = 0;
        messageBox.offsetRight = panelWidth / 2;
        mainLayer = new LayoutPanel();
        mainLayer.setBounds(x, y, width, height);
        mainLayer.setBorderColour(0x50a1);
        mainLayer.setTileSet(tileSprite);
        mainLayer.setTextList(messageBox);
    }

    /**
     * Ensures the game screen has its compact tile frame and root layer ready.
     */
    public static void showGame() {
        // Panel Sprite
        if (tileSprite == null) {
            tileSprite = new Sprite(11, 13, 11);
        }

        // An existing root layer keeps its bounds and text list; only its border colour and tile
        // set are reapplied.
        if (mainLayer == null) {
            mainLayer = new LayoutPanel();
        }
        mainLayer.setBorderColour(0x50a1);
        mainLayer.setTileSet(tileSprite);
    }

    /**
     * Formats localized template placeholders using integer and string arguments.
     *
     * @param font font used to transcode the message
     * @param text message template
     * @param values integer values consumed by numeric placeholders
     * @param intValue number used when values has no entry left
     * @param args string values consumed by string placeholders
     * @param strValue string used when args has no entry left
     * @return formatted message converted back to font characters
     */
    protected static char[] formatMessage(GameFont font, char[] text, int[] values, int intValue, String[] args, String strValue) {
        // Placeholders are found in plain text, and the result is turned back into font characters
        // at the end.
        StringBuffer message = new StringBuffer(font.toText(text));
        StringBuffer formatted = null;
        int valueIndex = 0;
        int stringIndex = 0;
        // Each placeholder is two characters, '[' plus a type letter. Every '[' must be followed
        // by one, or charAt(i + 1) throws.
        for (int i = 0; i < message.length(); i++) {
            char e = message.charAt(i);
            if (e == '[') {
                // Values are read before the type is known. Once values or args run out, the last
                // value read, or the fallback argument if none was read, is reused for every later
                // placeholder.
                if (values != null && valueIndex < values.length) {
                    intValue = values[valueIndex];
                }
                if (args != null && stringIndex < args.length) {
                    strValue = args[stringIndex];
                }
                // Example: "[a pts" with values {5} becomes "5 pts", and "[b" with 5 becomes "-5".
                char type = message.charAt(i + 1);
                formatted = new StringBuffer(255);
                switch (type) {
                    case 'a':
                        formatted.append(intValue);
                        valueIndex++;
                        break;
                    case 'b':
                        formatted.append("-");
                        formatted.append(intValue);
                        valueIndex++;
                        break;
                    case 'c':
                        formatted.append(MahjongUtil.formatDigits(intValue, 6));
                        valueIndex++;
                        break;
                    case 'g':
                        formatted.append(MahjongUtil.formatTime(intValue));
                        valueIndex++;
                        break;
                    case 'h':
                        formatted.append(MahjongUtil.formatTime(intValue));
                        valueIndex++;
                        break;
                    case 'z':
                        formatted.append(strValue);
                        stringIndex++;
                        break;
                }
                // An unknown type letter produces no text, so the '[' and its letter stay in the
                // message unchanged.
                if (formatted.length() != 0) {
                    message.deleteCharAt(i);
                    message.deleteCharAt(i);
                    message.insert(i, formatted);
                    // Skips past the inserted text so digits or brackets in it are never read as a
                    // new placeholder.
                    i += formatted.toString().length() - 1;
                }
            }
        }
        return font.toChars(message.toString());
    }

    /**
     * Configures an animated looping background.
     *
     * @param background background image
     * @param parallaxX horizontal scroll divisor
     * @param parallaxY vertical scroll divisor
     */
    public static void setBackground(Image background, int parallaxX, int parallaxY) {
        // A null image turns the background off, and the old size and offsets are kept.
        backgroundImage = background;
        if (backgroundImage != null) {
            bgWidth = MahjongUtil.imageWidth(backgroundImage);
            bgHeight = MahjongUtil.imageHeight(backgroundImage);
            // Integer division, so both divisors must be non-zero. The step is the image size
            // divided by the divisor. A 64-pixel image with divisor 8 moves 8 pixels per frame,
            // leftwards on x and downwards on y.
            bgScrollX = -(bgWidth / parallaxX);
            bgScrollY = (bgHeight / parallaxY);
            bgOffsetX = 0;
            bgOffsetY = -bgHeight;
        }
    }

    /**
     * Advances the animated background scroll position.
     */
    public static void scrollBackground() {
        if (backgroundImage != null) {
            // Both offsets stay in the range from minus the image size to 0, so one extra tile
            // always covers the gap at the edge.
            bgOffsetX = MahjongUtil.wrapAddOffset(bgOffsetX, bgScrollX, -bgWidth, 0);
            bgOffsetY = MahjongUtil.wrapAddOffset(bgOffsetY, bgScrollY, -bgHeight, 0);
        }
    }

    /**
     * Draws the configured background tiled across the current surface.
     *
     * @param g graphics context
     * @param surfaceWidth surface width
     * @param surfaceHeight surface height
     */
    public static void paintBackground(Graphics g, int surfaceWidth, int surfaceHeight) {
        if (backgroundImage != null) {
            MahjongUtil.tileImage(g, backgroundImage, bgWidth, bgHeight, bgOffsetX, bgOffsetY, surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Removes the active animated background.
     */
    public static void clearBackground() {
        backgroundImage = null;
    }

    /**
     * Creates a short result message sprite.
     *
     * @param resultType result message type (1 to 3)
     * @param colorBase value returned unchanged
     * @return colorBase
     */
    public static int initResult(int resultType, int colorBase) {
        // Only frame 0 of the result sprite is ever painted.
        resultIds = new int[]{
            0
        };
        // Any type other than 1 to 3 keeps the previous sprite. If none was built yet, the next
        // line throws.
        switch (resultType) {
            case 1: {
                int[] cells = {
                    526, -1000, 527, 528, -1000, -1000, -1000
                };
                resultSprite = new Sprite(525, cells, 46, true);
                break;
            }
            case 2: {
                int[] cells = {
                    530
                };
                resultSprite = new Sprite(529, cells, 47, true);
                break;
            }
            case 3: {
                int[] cells = {
                    532, 533, 534, -1000, -1000
                };
                resultSprite = new Sprite(531, cells, 48, true);
                break;
            }
        }
        // The anchor is half the sprite size. A 120x40 sprite is drawn 60 pixels left and 20 up
        // from the given centre.
        resultCenterX = resultSprite.frameWidth >> 1;
        resultCenterY = resultSprite.frameHeight >> 1;
        return colorBase;
    }

    /**
     * Returns the x position of a result frame relative to the result anchor.
     *
     * @param frameIndex offset from the final result frame
     * @return x pixel coordinate
     */
    public static int getResultX(int frameIndex) {
        // Rows are counted back from the end of the sprite table. frameIndex 0 reads row count-3.
        return resultCenterX - resultSprite.frameRects[resultSprite.frameCount - frameIndex - 3][4];
    }

    /**
     * Returns the y position of a result frame relative to the result anchor.
     *
     * @param frameIndex offset from the final result frame
     * @return y pixel coordinate
     */
    public static int getResultY(int frameIndex) {
        return resultCenterY - resultSprite.frameRects[resultSprite.frameCount - frameIndex - 3][5];
    }

    /**
     * Returns the x position of a result cell relative to the result anchor.
     *
     * @param cellIndex offset from the final result cell
     * @return x pixel coordinate
     */
    public static int getResultCellX(int cellIndex) {
        return resultCenterX - resultSprite.frameRects[resultSprite.frameCount - cellIndex][4];
    }

    /**
     * Returns the y position of a result cell relative to the result anchor.
     *
     * @param cellIndex offset from the final result cell
     * @return y pixel coordinate
     */
    public static int getResultCellY(int cellIndex) {
        return resultCenterY - resultSprite.frameRects[resultSprite.frameCount - cellIndex][5];
    }

    /**
     * Draws the currently configured result message centered at the supplied screen
     * position.
     *
     * @param g graphics context
     * @param centerX horizontal result anchor
     * @param centerY vertical result anchor
     */
    public static void paintResult(Graphics g, int centerX, int centerY) {
        for (int i = 0; i < resultIds.length; i++) {
            resultSprite.drawFrame(g, resultIds[i], centerX - resultCenterX, centerY - resultCenterY);
        }
    }

    /**
     * Sets the default scrolling background.
     */
    public static void initDefaultBackground() {
        Image image = MahjongUtil.getTileImage(30, 13);
        // Dividing each size by itself gives a scroll of -1 on x and +1 on y per frame, for any
        // non-zero image size.
        setBackground(image, MahjongUtil.imageWidth(image), MahjongUtil.imageHeight(image));
    }

    /**
     * Creates the message panel from a text id.
     *
     * @param width surface width
     * @param height surface height
     * @param messageId text id
     */
    public static void showMessagePanel(int width, int height, int messageId) {
        int y2 = height - (MahjongUtil.getHudY() + MahjongUtil.getPadding());
        // The panel is 80 % of the surface each way and centred horizontally. A 240-wide surface
        // gives a 192-wide panel at x 24.
        int width2 = width * 80 / 100;
        int height2 = (height * 80) / 100;
        int left = (width - width2) >> 1;
        // The top margin is 10 % of the height left above the HUD and padding, not 10 % of the
        // full surface.
        int top = (y2 * 10) / 100;
        menuText = GameFont.getText(messageId);
        showMessage(menuText, left, top, width2, height2, false);
        MahjongUtil.setSlotDefaults(0, -1, -5);
        // Messages 100 and 102 use pending pair 1; every other message uses 2.
        if (messageId != 100 && messageId != 102) {
            MahjongUtil.setPendingPair(2, 0);
        } else {
            MahjongUtil.setPendingPair(1, 0);
        }
    }

    public static void hideScore() {
        showScore = false;
    }

    public static void startScoreEffect(int startX, int startY, int endX) {
        scoreIndex = 0;
        scoreX = endX - MahjongUtil.getFont().getLineHeight() - MahjongUtil.getPadding();
        scoreY = startY;
        scoreHeight = endX;
    }

    public static void setScore(int newScore) {
        score = newScore;
    }

    /**
     * Starts showing the score.
     */
    public static void showScorePopup() {
        showScore = true;
        MahjongUtil.setPendingPair(2, 0);
        MahjongUtil.setSlotDefaults(0, -1, -5);
    }

    /**
     * Draws the score popup with a shadowed font.
     *
     * @param g graphics context
     */
    public static void paintScorePopup(Graphics g) {
        if (showScore) {
            GameFont f = MahjongUtil.getFont();
            f.setShadow(true);
            f.drawNumber(g, score, scoreIndex, scoreX, scoreY, scoreHeight, 4, true);
            f.setShadow(false);
        }
    }

    public static void hideBonus() {
        showBonus = false;
        bonusTimer = 0;
    }

    public static void showBonus(int bonus) {
        showBonus = true;
        // The popup is drawn for 17 frames: 16 with a decrement, then one more with the timer at 0
        // before it is hidden.
        bonusTimer = 16;
        bonusValue = bonus;
        MahjongUtil.setSlotDefaults(0, -1, -5);
    }

    /**
     * Configures the small score bonus popup placement.
     *
     * @param text unused
     * @param x horizontal value passed to the font
     * @param width value passed to the font and used for the vertical origin
     */
    public static void startBonusEffect(int text, int x, int width) {
        bonusX = 0;
        bonusWidth = width - MahjongUtil.getFont().getLineHeight() - MahjongUtil.getPadding();
        bonusY = x;
        bonusHeight = width;
    }

    /**
     * Draws and animates the small score bonus popup.
     *
     * @param g graphics context
     */
    public static void paintBonus(Graphics g) {
        if (showBonus) {
            GameFont f = MahjongUtil.getFont();
            f.setShadow(true);
            f.drawNumber(g, bonusValue, bonusX, bonusWidth, bonusY, bonusHeight, 4, true);
            f.setShadow(false);
            if (bonusTimer > 0) {
                bonusTimer--;
                return;
            }
            showBonus = false;
            MahjongUtil.setSlotDefaults(0, 0, -5);
        }
    }

    /**
     * Initializes the title card for the supplied style.
     *
     * @param style title style
     */
    public static void initTitleCard(int style) {
        int[] text = new int[]{};
        mode = style;
        // The strip must contain exactly the DIGITS glyphs side by side. Its width divided by 11
        // gives one cell; a 121-pixel strip gives 11-pixel cells.
        charWidth = MahjongUtil.imageWidth(titleImage = MahjongUtil.getTileImage(519, 45)) / DIGITS.length();
        switch (mode) {
            case 1:
                text = new int[]{
                    521, 522, -1000
                };
                break;
            case 2:
            case 3:
                text = new int[]{
                    521, -1000, -1000
                };
                break;
        }
        // Styles other than 1 to 3 build the frame with an empty cell list.
        titleSprite = new Sprite(510, text, 45, true);
        // Needs at least three rows in the frame's table, or this throws.
        labelOffsetX = titleSprite.frameRects[2][4];
        labelOffsetY = titleSprite.frameRects[2][5];
    }

    public static void layoutTitle(int panelWidth, int panelHeight, int digitCount) {
        // Right-aligned with a 1 % margin. A panel 240 wide and a frame 80 wide give x 158.
        titleX = panelWidth - titleSprite.frameWidth - (panelWidth / 100);
        titleY = panelHeight / 100;
        // Centres digitCount glyph cells inside the frame. The cell width is rounded down before
        // it is multiplied.
        textX = titleX + (titleSprite.frameWidth - MahjongUtil.imageWidth(titleImage) / DIGITS.length() * digitCount) / 2;
        textY = titleY + (titleSprite.frameHeight - MahjongUtil.imageHeight(titleImage)) / 2;
    }

    public static int getTitleBottom() {
        return titleY + titleY + titleSprite.frameHeight;
    }

    /**
     * Draws the title frame followed by the number text.
     *
     * @param g graphics context
     * @param text number text
     */
    public static void paintTitle(Graphics g, String text) {
        titleSprite.drawFrame(g, 0, titleX, titleY);
        if (mode == 1) {
            titleSprite.drawFrame(g, 1, titleX, titleY);
            // Right-aligns the text in three glyph cells. A one-character text starts two cells
            // in; longer texts shift left of the label offset.
            MahjongUtil.drawTextImage(g, text, DIGITS, titleImage, titleX + labelOffsetX + charWidth * (3 - text.length()), titleY + labelOffsetY);
        } else {
            MahjongUtil.drawTextImage(g, text, DIGITS, titleImage, textX, textY);
        }
    }

    public static void releaseTitle() {
        titleSprite = null;
        titleImage = null;
    }

    public static void resetHiScores() {
        // Only the score half of each high-score pair is cleared; the name ids stay.
        modeUnlocked[0] = false;
        modeUnlocked[1] = false;
        modeUnlocked[2] = false;
        for (int j = 0; j < 3; j++) {
            for (int d = 0; d < 3; d++) {
                for (int k2 = 0; k2 < 5; k2++) {
                    // Each table holds five name/score pairs interleaved: name at even index,
                    // score at the following odd index.
                    GameSerializer.hiScores[j][d][(k2 << 1) + 1] = 0;
                }
            }
        }
        // Clears every saved level in all three modes.
        clearSaveMode(0);
        clearSaveMode(1);
        clearSaveMode(2);
    }

    /**
     * The slot (profile) is the middle index of saveData, so this clears that slot for each of the
     * three games. All three dirty flags are set so every game gets written again.
     */
    public static void clearSaveMode(int slot) {
        for (int j = 0; j < 3; j++) {
            for (int b = 0; b < 150; b++) {
                saveData[j][slot][b] = 0;
            }
        }
        for (int j = 0; j < 3; j++) {
            GameSerializer.dirtyFlags[j] = true;
        }
    }

    /**
     * plateMode selects the first table index and layoutId the second.
     */
    public static void saveHiScore(int plateMode, int score, int layoutId) {
        System.out.println("--------------- Save_HiScore -------------------");
        int mode = layoutId;
        int newScore = score;
        int config = plateMode;
        System.out.println("--------------- UpdateHiScore -------------------");
        int nameId = GameSerializer.defaultNameId;
        int rank = 0;
        while (rank < 5) {
            // Strictly less, so an equal score never displaces an existing entry, and the earlier
            // holder keeps the rank.
            if (GameSerializer.hiScores[config][mode][(rank << 1) + 1] < newScore) {
                int replacedTime = GameSerializer.hiScores[config][mode][(rank << 1) + 1];
                int replacedName = GameSerializer.hiScores[config][mode][rank << 1];
                GameSerializer.hiScores[config][mode][(rank << 1) + 1] = newScore;
                GameSerializer.hiScores[config][mode][rank << 1] = nameId;
                int scoreIndex = rank;
                // Pushes each displaced pair down one rank and drops the last one.
                // 900,700,500,300,100 with a new 600 becomes 900,700,600,500,300.
                while (scoreIndex < 5) {
                    if (GameSerializer.hiScores[config][mode][(scoreIndex << 1) + 1] < replacedTime) {
                        int tempReplacedTime = replacedTime;
                        replacedTime = GameSerializer.hiScores[config][mode][(scoreIndex << 1) + 1];
                        GameSerializer.hiScores[config][mode][(scoreIndex << 1) + 1] = tempReplacedTime;
                        int tempReplacedName = replacedName;
                        replacedName = GameSerializer.hiScores[config][mode][scoreIndex << 1];
                        GameSerializer.hiScores[config][mode][scoreIndex << 1] = tempReplacedName;
                    }
                    scoreIndex++;
                }
                System.out.println("------------------------------------------------");
                System.out.println("--------------- UPDATE SCORE -------------------");
                System.out.println("------------------------------------------------");
                System.out.println("Game \t= " + config);
                System.out.println("Score\t= " + newScore);
                System.out.println("Mode \t= " + mode);
                for (int h = 0; h < 3; h++) {
                    System.out.println("------ mode -------");
                    for (int g = 0; g < 5; g++) {
                        System.out.println("" + GameSerializer.hiScores[config][h][g << 1] + " :" + GameSerializer.hiScores[config][h][(g << 1) + 1]);

                    }
                }
                break;
            }
            rank += 1;
        }
        // Rank reaches 5 only when no entry was lower than the new score, so the table is left
        // unchanged.
        if (rank == 5) {
            System.out.println("--------------- NO UPDATE SCORE -------------------");
        }
    }

    /**
     * Saved level bytes sit at Layouts.offsets[game][plate] plus the level index in
     * saveData[game][slot].
     */
    public static int getNextLevel(int currentLevel, int game, int plate, int slot) {
        System.out.println("getNextLevel");
        int ofs = Layouts.offsets[game][plate];
        int max = Layouts.sizes[game][plate];
        int tlevel = currentLevel;
        // Checks at most max levels, starting at currentLevel and wrapping around. With max 5,
        // current 3, and levels 3 and 4 set but 0 clear, it returns 0.
        for (int j = 0; j < max; j++) {
            if (saveData[game][slot][ofs + tlevel] == 0) {
                return tlevel;
            }
            tlevel = (tlevel + 1) % max;
        }
        // Every level is marked, or max is 0, so the caller's level is returned as is.
        return currentLevel;
    }
}
