/*
 * Drives the frame loop from a Timer: each run updates the engine, then repaints and waits for the
 * paint, and skips both while the canvas is not running.
 */
package com.LanleRa;

import java.util.TimerTask;

/**
 * The frame timer's task: while the canvas runs, one engine update, then a repaint that is
 * served before the next frame.
 */
final class FrameTask extends TimerTask {
    private final MahjongCanvas canvas;

    FrameTask(MahjongCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (MahjongCanvas.isRunning(canvas)) {
            MahjongCanvas.getEngine(canvas).update();
            canvas.repaint();
            // serviceRepaints blocks until the paint is done, so each frame is drawn before the
            // next update.
            canvas.serviceRepaints();
        }
    }
}
