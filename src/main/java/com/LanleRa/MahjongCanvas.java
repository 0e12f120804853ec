/*
 * Connects the platform's full-screen canvas to a GameHost. Painting goes to the engine directly
 * when the device double-buffers. Otherwise the engine draws into an off-screen image that is then
 * copied to the screen. Key and pointer events are first recorded in InputTracker and then
 * forwarded to the engine. startTimer runs a FrameTask every 70 ms, and that task reads running,
 * frameStep, frameDelay and the engine through the static accessors; showNotify and hideNotify
 * switch running on and off.
 */
package com.LanleRa;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongCanvas extends FullCanvas {
   private GameHost engine;
   private boolean running = false;
   private Timer timer;
   private TimerTask frameTask;
   private TimerTask spareTask;
   private int frameDelay;
   private int frameStep;
   private Image bufferImage;
   private Graphics bufferGraphics;
   private boolean firstPaint = true;
   public static int videoHeight = 0;
   public static int videoWidth = 0;
   public static int videoX = 0;
   public static int videoY = 0;
   private boolean redrawPending;
   private Timer spareTimer;

   public MahjongCanvas(GameHost engine) {
      // The off-screen image is created only when the platform does not double-buffer. paint then
      // always draws through it.
      if (!this.isDoubleBuffered()) {
         this.bufferImage = Image.createImage(this.getWidth(), this.getHeight());
         this.bufferGraphics = this.bufferImage.getGraphics();
      }

      this.engine = engine;
   }

   public final void paint(Graphics graphics) {
      // The first paint call is skipped
      if (this.firstPaint) {
         this.firstPaint = false;
      }
      else {
         if (this.isDoubleBuffered()) {
            this.engine.paint(graphics);
         } else {
            this.engine.paint(this.bufferGraphics);
            // Anchor 20 is TOP|LEFT, so the buffer covers the screen from its top-left corner, and
            // manipulation 0 applies no transform.
            DirectUtils.getDirectGraphics(graphics).drawImage(this.bufferImage, 0, 0, 20, 0);
         }

         InputTracker.frameDone();
      }
   }

   protected final void keyPressed(int keyCode) {
      InputTracker.keyDown();

      // Any exception from the engine's press or release handler is dropped here. The repeat and
      // pointer handlers have no such guard.
      try {
         this.engine.keyPressed(keyCode);
      } catch (Exception e) {

      }

   }

   protected final void keyRepeated(int keyCode) {
      InputTracker.keyHeld();
      this.engine.keyRepeated(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      InputTracker.keyUp();

      try {
         this.engine.keyReleased(keyCode);
      } catch (Exception e) {

      }

   }

   protected final void pointerPressed(int x, int y) {
      InputTracker.pointerDown();
      this.engine.pointerPressed(x, y);
   }

   protected final void pointerReleased(int x, int y) {
      InputTracker.pointerUp();
      this.engine.pointerReleased(x, y);
   }

   protected final void pointerDragged(int x, int y) {
      InputTracker.pointerMove();
      this.engine.pointerDragged(x, y);
   }

   protected final void hideNotify() {
      // If reset throws, running keeps its previous value.
      try {
         this.engine.reset();
         this.running = false;
      } catch (Exception e) {

      }
   }

   protected final void showNotify() {
      try {
         this.running = true;
         this.engine.update();
      } catch (Exception e) {

      }
   }

   protected final void sizeChanged(int width, int height) {
      this.engine.showScreen();
   }

   public final void setFullScreenMode(boolean fullScreen) {
      super.setFullScreenMode(fullScreen);
   }

   /**
    * Both arguments are ignored. A running task is stopped first, and the new task fires at once
    * and then every 70 ms, the same period stored in frameDelay.
    */
   public final void startTimer(int unused, int ignored) {
      if (this.frameTask != null) {
         this.stopTimer();
      }

      this.frameStep = 1;
      this.frameDelay = 70;
      this.running = true;
      this.redrawPending = false;
      this.frameTask = new FrameTask(this);
      this.timer = new Timer();
      this.timer.schedule(this.frameTask, 0L, 70L);
   }

   public final void stopTimer() {
      // The null checks let this run before startTimer or twice in a row.
      if (this.timer != null) {
         this.timer.cancel();
      }

      if (this.frameTask != null) {
         this.frameTask.cancel();
      }

      this.spareTask = null;
      this.redrawPending = false;
      this.running = false;
      this.spareTimer = null;
      this.timer = null;
   }

   public final int getHeight() {
      return super.getHeight();
   }

   /**
    * Package-level accessors through which FrameTask reads the canvas's private state.
    */
   static boolean isRunning(MahjongCanvas canvas) {
      return canvas.running;
   }

   static int getFrameStep(MahjongCanvas canvas) {
      return canvas.frameStep;
   }

   static int getFrameDelay(MahjongCanvas canvas) {
      return canvas.frameDelay;
   }

   static long identityLong(long value) {
      return value;
   }

   static GameHost getEngine(MahjongCanvas canvas) {
      return canvas.engine;
   }

   /**
    * Returns false whatever redrawPending holds.
    */
   static boolean isRedrawPending(MahjongCanvas canvas) {
      return false;
   }

}
