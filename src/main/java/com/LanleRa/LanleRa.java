/*
 * Runs its one MahjongScreen through the MIDlet life cycle: onStart only on the first startApp,
 * onResume on every start, onPause on pause, and onStop then destroy on exit.
 */
package com.LanleRa;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its one MahjongScreen is built on the first start and lives until the MIDlet is
 * destroyed.
 */
public final class LanleRa extends MIDlet {
    private MahjongScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new MahjongScreen(this);
            screen.onStart();
        }
        screen.onResume();
    }

    protected void pauseApp() {
        if (screen != null) {
            screen.onPause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.onStop();
            screen.destroy();
        }
    }

    public void quit() {
        // notifyDestroyed does not call destroyApp, so quit runs it first to stop and release the
        // screen.
        destroyApp(true);
        notifyDestroyed();
    }
}
