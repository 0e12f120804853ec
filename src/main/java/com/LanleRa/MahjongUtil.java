/*
 * Static helpers that keep their state in static fields, so initGame must run before the random,
 * clip, font and rotation functions are used. Drawing calls add the current view's origin from
 * MahjongScreen.regions and pass the work to ImageDraw or Graphics, while touch tests subtract
 * that same origin. Many one-line methods read or write MahjongScreen statics directly. saveState
 * and loadState build the same record key and handle the slot-0 settings header in the same field
 * order, with GameSerializer handling the rest of the payload.
 */
package com.LanleRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for drawing, random numbers, fixed-point math, text, dictionary loading and
 * saving. Drawing and touch coordinates are relative to the current view,
 * MahjongScreen.regions[viewIndex], and view 0 is the root screen area.
 */
public final class MahjongUtil {
   private static int rngStateA;
   private static int rngStateB;
   private static int[] clipStack;
   private static int clipStackTop;
   private static int viewIndex;
   private static MahjongScreen gameState;
   private static GameFont gameFont;
   private static int[] cosTable;
   private static int[] sinTable;

   public static void initGame(MahjongScreen state) {
      Random random = new Random();
      // Each seed is a random remainder plus a fixed offset that is larger than the remainder's
      // magnitude, so both seeds start positive.
      rngStateA = Math.abs(random.nextInt()) % 1111 + 1234;
      rngStateB = Math.abs(random.nextInt()) % 3333 + 5678;
      // Each pushClip takes four ints, so 32 entries hold eight nested saves.
      clipStack = new int[32];
      clipStackTop = 0;
      gameState = state;
      gameFont = new GameFont("/gameFont-240x320.bin");
      initRotationTables();
   }

   public static Image getTileImage(int id, int variant) {
      return ImageLoader.getTile(id, variant);
   }

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   public static void setClipRegion(Graphics graphics, int x, int y, int width, int height) {
      x += getViewX();
      y += getViewY();
      // Only the right and bottom edges are trimmed against the root view. For example, with root
      // width 240, a view at x 200 and width 60, the end is 260, so width becomes 40.
      if (x + width > getRootWidth(0)) {
         width -= x + width - getRootWidth(0);
      }

      if (y + height > getRootHeight(0)) {
         height -= y + height - getRootHeight(0);
      }

      graphics.setClip(x, y, width, height);
   }

   public static void pushClip(Graphics graphics) {
      // The values are pushed as height, width, y, x, so popClip's four left-to-right pops come
      // out as x, y, width, height, which is setClip's argument order.
      clipStack[clipStackTop++] = graphics.getClipHeight();
      clipStack[clipStackTop++] = graphics.getClipWidth();
      clipStack[clipStackTop++] = graphics.getClipY();
      clipStack[clipStackTop++] = graphics.getClipX();
   }

   public static void popClip(Graphics graphics) {
      graphics.setClip(clipStack[--clipStackTop], clipStack[--clipStackTop], clipStack[--clipStackTop], clipStack[--clipStackTop]);
   }

   public static int imageWidth(Image image) {
      return image == null ? 0 : image.getWidth();
   }

   public static int imageHeight(Image image) {
      return image == null ? 0 : image.getHeight();
   }

   public static void drawImage(Graphics graphics, Image image, int x, int y) {
      if (image != null) {
         // Anchor 20 is TOP|LEFT, and transform 0 draws the image unrotated.
         ImageDraw.draw(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x + getViewX(), y + getViewY(), 20);
      }
   }

   public static void drawImageTransformed(Graphics graphics, Image image, int x, int y, int anchor, int transform) {
      if (image != null) {
         ImageDraw.draw(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, x + getViewX(), y + getViewY(), anchor);
      }
   }

   public static void drawImageCentered(Graphics graphics, Image image) {
      if (image != null) {
         int viewX = getViewX();
         int viewY = getViewY();
         int viewWidth = getViewWidth();
         int viewHeight = getViewHeight();
         // Anchor 3 is HCENTER|VCENTER, so the image's centre lands on the view's centre.
         ImageDraw.draw(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, viewX + (viewWidth >> 1), viewY + (viewHeight >> 1), 3);
      }
   }

   public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      if (image != null) {
         ImageDraw.draw(graphics, image, srcX, srcY, width, height, 0, x + getViewX(), y + getViewY(), 20);
      }
   }

   public static void drawImageRegionTransformed(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
      if (image != null) {
         ImageDraw.draw(graphics, image, srcX, srcY, width, height, transform, x + getViewX(), y + getViewY(), anchor);
      }
   }

   public static void setColor(Graphics graphics, int rgb) {
      // Splits 0xRRGGBB into three 0-255 channels.
      ImageDraw.setColor(graphics, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
   }

   public static void drawRect(Graphics graphics, int x, int y, int width, int height) {
      graphics.drawRect(x + getViewX(), y + getViewY(), width, height);
   }

   public static void drawRectColor(Graphics graphics, int x, int y, int width, int height, int rgb) {
      setColor(graphics, rgb);
      graphics.drawRect(x + getViewX(), y + getViewY(), width, height);
   }

   public static void fillRect(Graphics graphics, int x, int y, int width, int height) {
      graphics.fillRect(x + getViewX(), y + getViewY(), width, height);
   }

   public static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int rgb) {
      setColor(graphics, rgb);
      graphics.fillRect(x + getViewX(), y + getViewY(), width, height);
   }

   public static void tileImage(Graphics graphics, Image image, int tileWidth, int tileHeight, int startX, int startY, int areaWidth, int areaHeight) {
      // The loop ends at areaWidth + tileWidth, measured from 0 and not from startX. With start 0,
      // tile 16 and area 40, columns fall at 0, 16, 32 and 48, which is one tile past the area.
      int endX = areaWidth + tileWidth;
      int endY = areaHeight + tileHeight;

      for(int drawY = startY; drawY < endY; drawY += tileHeight) {
         for(int drawX = startX; drawX < endX; drawX += tileWidth) {
            drawImage(graphics, image, drawX, drawY);
         }
      }

   }

   // Simple add/xor/shift pseudo-random generator
   private static int nextRandom() {
      rngStateA += rngStateB;
      rngStateA += rngStateB >> 2;
      rngStateB ^= rngStateA;
      rngStateB += rngStateA >> 1;
      // Additions can overflow, so the result may be negative; both public random methods take an
      // absolute value.
      return rngStateA;
   }

   /**
    * The value argument is overwritten, and the single-pass loop makes exactly one draw. For
    * example, a draw of -7 with bound 5 gives -7 % 5 = -2, returned as 2. A bound of 0 returns 0
    * before any division.
    */
   public static int randomBelow(int value, int bound) {
      if (bound == 0) {
         return 0;
      } else {
         value = 0;

         for(int i = 0; i <= 0; ++i) {
            value += nextRandom() % bound;
         }

         if (value < 0) {
            value = -value;
         }

         return value;
      }
   }

   public static int randomRange(int min, int max) {
      // For min 3 and max 5, the remainder mod 3 lies in -2..2, its magnitude in 0..2, and the
      // result in 3..5.
      int offset = nextRandom() % (max - min + 1);
      if (offset < 0) {
         offset = -offset;
      }

      return offset + min;
   }

   // Integer approximation of sqrt(dx * dx + dy * dy)
   public static int approximateLength(int dx, int dy) {
      dx = dx < 0 ? -dx : dx;
      dy = dy < 0 ? -dy : dy;
      if (dx < dy) {
         // The xor swap leaves the larger magnitude in dx.
         dy ^= dx;
         dx ^= dy;
         dy ^= dx;
      }

      dy += dy >> 1;
      // This is about 0.961 times the larger part plus 0.398 times the smaller part. For (3, 4):
      // dx 4, dy 3 becomes 4, giving 4 + 1 = 5. For (30, 40): 40 - 1 + 11 = 50.
      return dx - (dx >> 5) - (dx >> 7) + (dy >> 2) + (dy >> 6);
   }

   // Builds 180 fixed-point steps by repeatedly rotating the vector (65670, 0)
   private static void initRotationTables() {
      cosTable = new int[180];
      sinTable = new int[180];
      cosTable[0] = 65670;
      sinTable[0] = 0;

      // Each entry is the previous pair rotated by one fixed step and rounded, with 65670 as the
      // fixed-point scale. An index is a step count.
      for(int i = 1; i < 180; ++i) {
         cosTable[i] = (int)roundDivide(cosTable[i - 1] * 65630L - sinTable[i - 1] * 2290L, 65670L);
         sinTable[i] = (int)roundDivide(cosTable[i - 1] * 2290L + sinTable[i - 1] * 65630L, 65670L);
      }

   }

   // Division rounded half away from zero
   private static long roundDivide(long dividend, long divisor) {
      // For 7/2, half is 1, giving 8/2 = 4. For -7/2, half is -1, giving -8/2 = -4.
      long half = Math.abs(divisor) / 2L;
      if (dividend < 0L) {
         half = -half;
      }

      return (dividend + half) / divisor;
   }

   public static int sinOf(int angle) {
      // angle must be non-negative. For example, 185 % 180 reads entry 5, but a negative angle
      // gives a negative index.
      return sinTable[angle % 180];
   }

   public static int cosOf(int angle) {
      return cosTable[angle % 180];
   }

   public static int wrapAdd(int value, int delta, int range) {
      // Only one wrap is applied, so the result is in range only when delta's magnitude is at most
      // range. For example, value 9 plus 3 in range 10 gives 12, which wraps to 2.
      if ((value += delta) < 0) {
         value += range;
      } else if (value >= range) {
         value -= range;
      }

      return value;
   }

   public static int wrapAddOffset(int value, int delta, int min, int max) {
      // For min 2 and max 8, value 7 plus 2 gives 9, which is at least max and wraps back by 6 to
      // 3.
      if ((value += delta) < min) {
         value += max - min;
      } else if (value >= max) {
         value -= max - min;
      }

      return value;
   }

   public static String formatDigits(int value, int divisor) {
      String text = "";
      // The divisor argument is replaced by 100000, so the output is six digits with leading
      // zeros. For example, 42 becomes "000042".
      divisor = 1;

      for(int i = 0; i < 5; ++i) {
         divisor *= 10;
      }

      for(; divisor > 0; divisor /= 10) {
         text = new StringBuffer().append(text).append(value / divisor).toString();
         value %= divisor;
      }

      return text;
   }

   public static char[] concatChars(char[] first, char[] second) {
      char[] result = new char[first.length + second.length];
      System.arraycopy(first, 0, result, 0, first.length);
      System.arraycopy(second, 0, result, first.length, second.length);
      return result;
   }

   public static String replaceChar(String text, int index, char c) {
      StringBuffer buffer = new StringBuffer(text);
      buffer.setCharAt(index, c);
      return buffer.toString();
   }

   // Draws text using an image strip whose glyphs follow the order of charset
   public static void drawTextImage(Graphics graphics, String text, String charset, Image image, int x, int y) {
      int length = text.length();
      int glyphWidth = imageWidth(image) / charset.length();
      int glyphHeight = imageHeight(image);

      for(int i = 0; i < length; ++i) {
         // The source x is the glyph width times the character's position in charset. With
         // 10-pixel glyphs, the character at position 3 is read from x 30.
         drawImageRegion(graphics, image, x + i * glyphWidth, y, glyphWidth * charset.indexOf(text.charAt(i)), 0, glyphWidth, glyphHeight);
      }

   }

   public static String formatTime(int seconds) {
      String text = new String("");
      // Whole hours are dropped. For example, 3725 seconds leaves 125, shown as "02:05".
      int rest = seconds % 3600;
      int minutes = rest / 60;
      int secs = rest % 60;
      int minuteUnits = minutes % 10;
      int minuteTens = minutes / 10;
      text = new StringBuffer().append(text).append("").append(minuteTens).toString();
      text = new StringBuffer().append(text).append("").append(minuteUnits).toString();
      text = new StringBuffer().append(text).append(":").toString();
      int secondUnits = secs % 10;
      int secondTens = secs / 10;
      text = new StringBuffer().append(text).append("").append(secondTens).toString();
      text = new StringBuffer().append(text).append("").append(secondUnits).toString();
      return text;
   }

   public static void setCanvasImage(Image image) {
      MahjongScreen.canvasImage = image;
      MahjongScreen.canvasWidth = imageWidth(image);
      MahjongScreen.canvasHeight = imageHeight(image);
   }

   public static void resetState(int value) {
      // The argument is ignored, and the flag is always set to 1.
      MahjongScreen.resetFlag = 1;
   }

   public static void setDisplayFlag(boolean flag) {
      MahjongScreen.displayFlag = flag;
   }

   public static boolean isTouchInView(int x, int y, int width, int height) {
      // A touch counts only while the pointer is pressed or dragging.
      if (!InputTracker.pressed && !InputTracker.dragging) {
         return false;
      } else {
         int touchX = InputTracker.touchX;
         // View 0 is the root, so its touch coordinates are used unchanged.
         if (viewIndex != 0) {
            touchX -= MahjongScreen.regions[viewIndex].x;
         }

         int touchY = InputTracker.touchY;
         if (viewIndex != 0) {
            touchY -= MahjongScreen.regions[viewIndex].y;
         }

         return isInsideRect(touchX, touchY, x, y, width, height);
      }
   }

   public static boolean isSoundOn() {
      return MahjongScreen.soundOn;
   }

   public static void setSoundOn(boolean on) {
      MahjongScreen.soundOn = on;
   }

   public static boolean isInsideRect(int pointX, int pointY, int x, int y, int width, int height) {
      // Both edges are inclusive, so a width of 10 accepts 11 x values.
      if (pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height) {
         return true;
      } else {
         return false;
      }
   }

   public static int getWapMode() {
      return MahjongScreen.wapMode;
   }

   public static String getMessageText() {
      return MahjongScreen.messageText;
   }

   public static int getScore() {
      return MahjongScreen.score;
   }

   public static boolean isGameOver() {
      return MahjongScreen.gameOver;
   }

   public static String getVersionLabel() {
      return new StringBuffer().append(MahjongScreen.midletName).append("\n").append("V").append(MahjongScreen.midletVersion).toString();
   }

   public static int getLanguage() {
      return MahjongScreen.language;
   }

   /**
    * The file holds an unsigned short count, then that many strings. If opening fails, strings stays
    * null. A failure later leaves the entries after it null.
    */
   public static void loadDictionary(int index) {
      // The language index is stored before loading, so it changes even when the resource cannot
      // be read.
      MahjongScreen.language = index;
      if (MahjongScreen.strings != null) {
         // The old entries are cleared before the array is replaced.
         for(int i = 0; i < MahjongScreen.strings.length; ++i) {
            MahjongScreen.strings[i] = null;
         }

         MahjongScreen.strings = null;
      }

      try {
         DataInputStream stream;
         MahjongScreen.strings = new String[(stream = new DataInputStream(ImageLoader.openResource(new StringBuffer().append("/dictionary_").append(MahjongScreen.LANGUAGES[index]).toString()))).readUnsignedShort()];

         for(int i = 0; i < MahjongScreen.strings.length; ++i) {
            MahjongScreen.strings[i] = readDictString(stream);
         }

         stream.close();
      } catch (Exception e) {
      }
   }

   // Reads a length-prefixed string of single-byte characters
   private static String readDictString(DataInputStream stream) {
      try {
         StringBuffer buffer = new StringBuffer(256);
         int length = stream.readUnsignedShort();

         for(int i = 0; i < length; ++i) {
            // Each byte becomes one char with a value from 0 to 255, so multi-byte encodings are
            // not decoded.
            buffer.append((char)stream.read());
         }

         return buffer.toString();
      } catch (Exception e) {
         // A read failure turns that entry into an empty string, and loadDictionary continues with
         // the next one.
         return new String("");
      }
   }

   public static void resetViewIndex(int index) {
      // The argument is ignored, and drawing returns to the root view.
      viewIndex = 0;
   }

   private static int getViewX() {
      return MahjongScreen.regions[viewIndex].x;
   }

   private static int getViewY() {
      return MahjongScreen.regions[viewIndex].y;
   }

   public static int getViewWidth() {
      return MahjongScreen.regions[viewIndex].width;
   }

   private static int getRootWidth(int index) {
      // The index argument is ignored, and the root view is always read.
      return MahjongScreen.regions[0].width;
   }

   public static int getViewHeight() {
      return MahjongScreen.regions[viewIndex].height;
   }

   private static int getRootHeight(int index) {
      return MahjongScreen.regions[0].height;
   }

   public static int getRootOffset() {
      return MahjongScreen.regions[0].landscape;
   }

   // Places view 1 horizontally centered at the bottom of the root view
   public static void layoutDialog(int width, int height) {
      // With a 240x320 root, a 200x80 dialog is placed at x 20, y 240.
      int x = (MahjongScreen.regions[0].width - width) / 2;
      int y = MahjongScreen.regions[0].height;
      y -= height;
      MahjongScreen.regions[1].setBounds(x, y, width, height, 0, 0);
   }

   public static void drawFrame(Graphics graphics, int rgb) {
      int width = getViewWidth();
      int height = getViewHeight();
      // The caller's clip is saved and restored, so only this fill uses the view-sized clip.
      pushClip(graphics);
      setClipRegion(graphics, 0, 0, width, height);
      fillRectColor(graphics, 0, 0, width, height, rgb);
      popClip(graphics);
   }

   public static void setHudState(Sprite hud) {
      MahjongScreen.board = hud;
      // The layout is recomputed at once so that it follows the new board.
      MahjongScreen.updateLayout();
   }

   public static int getPendingValue() {
      return MahjongScreen.cellTable[0][0];
   }

   public static void setPendingPair(int first, int second) {
      MahjongScreen.cellTable[0][0] = first;
      MahjongScreen.cellTable[1][0] = second;
   }

   public static int getHudX() {
      // Returns 0 until a board has been set.
      return MahjongScreen.board == null ? 0 : MahjongScreen.board.frameWidth;
   }

   public static int getHudY() {
      return MahjongScreen.board == null ? 0 : MahjongScreen.board.frameHeight;
   }

   public static int getSpacing() {
      return 2;
   }

   public static int getPadding() {
      return 2;
   }

   public static void setHudImage(Image image, int value) {
      // The layout is recomputed right after the overlay is replaced.
      MahjongScreen.hudOverlay = new Sprite(image, value, 1);
      MahjongScreen.updateLayout();
   }

   public static void setSlotValues(int unused, int first, int second) {
      MahjongScreen.cellTable[2][1] = first;
      MahjongScreen.cellTable[2][2] = second;
   }

   public static void setSlotDefaults(int unused, int value, int ignored) {
      MahjongScreen.cellTable[2][0] = value;
      MahjongScreen.cellTable[2][3] = -5;
      MahjongScreen.cellTable[2][5] = 0;
   }

   public static int getResultCode() {
      // Returns focusIndex when dirty is false and the code is one of 6001, -5, -7, -6. It
      // also returns focusIndex when dirty is true and the code is none of those. Otherwise it
      // returns 0.
      return !MahjongScreen.dirty && (MahjongScreen.focusIndex == 6001 || MahjongScreen.focusIndex == -5 || MahjongScreen.focusIndex == -7 || MahjongScreen.focusIndex == -6) ? MahjongScreen.focusIndex : (MahjongScreen.dirty && MahjongScreen.focusIndex != 6001 && MahjongScreen.focusIndex != -5 && MahjongScreen.focusIndex != -7 && MahjongScreen.focusIndex != -6 ? MahjongScreen.focusIndex : 0);
   }

   public static GameFont getFont() {
      return gameFont;
   }

   public static boolean detectTouch(int x, int y) {
      // The coordinates are ignored; only the current screen's pointer support is checked.
      return GameHost.currentScreen.hasPointerEvents();
   }

   /**
    * The notice shown while a portrait build is held wider than tall; a null text shows the
    * dictionary's notice.
    */
   public static void drawMessage(Graphics graphics, String text) {
      if (text == null) {
         text = MahjongScreen.strings[105];
      }

      gameFont.drawString(graphics, text, 0, 0, getViewWidth(), getViewHeight(), 12, false);
   }

   // At quit: the music is stopped and released.
   public static void release(int unused, int ignored) {
      InputHandler.stop();
   }

   /**
    * The record key is a fixed prefix + slot + index + suffix. For slot 0 the first fields
    * are the language, the sound flag and the music flag, and loadState reads them in this same
    * order. Any exception ends the save without a report.
    */
   public static void saveState(int slot, int index) {
      // The stream writes into memory, and the bytes reach storage only through RecordStore.write.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      try {
         // Only slot 0 starts with the settings header, and loadState reads it only for slot 0.
         if (slot == 0) {
            output.writeByte(MahjongScreen.language);
            output.writeBoolean(MahjongScreen.soundOn);
            output.writeBoolean(MahjongScreen.musicOn);
         }

         GameSerializer.writeSlot(output, slot);
         GameSerializer.finish();
         output.flush();
         String key = new StringBuffer().append("MahjongDeluxe3in1").append(slot).append(index).append(GameSerializer.suffix(slot)).toString();
         // Space is reserved only when the record is new; an existing record is overwritten in
         // place.
         if (!RecordStore.exists(key)) {
            RecordStore.reserve(key, bytes.size());
         }

         RecordStore.write(key, bytes.toByteArray());
         bytes.close();
         output.close();

         try {
            // After each completed write, the thread pauses 100 ms and then yields.
            Thread.sleep(100L);
         } catch (Exception e) {
         }

         Thread.yield();
      } catch (Exception e) {
      }

   }

   public static boolean loadState(int slot, int index) {
      try {
         byte[] data;
         // A missing record returns false before any state is touched.
         if ((data = RecordStore.read(new StringBuffer().append("MahjongDeluxe3in1").append(slot).append(index).append(GameSerializer.suffix(slot)).toString())) == null) {
            return false;
         }

         ByteArrayInputStream bytes;
         DataInputStream input = new DataInputStream(bytes = new ByteArrayInputStream(data));
         if (slot == 0) {
            // These are read in the same order saveState writes them: language byte, sound flag,
            // music flag.
            MahjongScreen.language = input.readByte();
            MahjongScreen.soundOn = input.readBoolean();
            MahjongScreen.musicOn = input.readBoolean();
         }

         // The result comes from GameSerializer. Any exception up to this point returns false,
         // possibly after some settings have already been changed.
         boolean result = GameSerializer.readSlot(input, slot);
         GameSerializer.finish();
         bytes.close();
         input.close();

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }

         Thread.yield();
         return result;
      } catch (Exception e) {
         return false;
      }
   }

   static {
      // Both stay null until initGame runs.
      gameState = null;
      gameFont = null;
   }
}
