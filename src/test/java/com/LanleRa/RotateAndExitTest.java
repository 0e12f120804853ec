/*
 * Checks two reactions on the main menu, which the setup reaches by pressing FIRE on the splash. A
 * landscape display locks input and stops the music until portrait returns, and Exit asks for
 * confirmation before the MIDlet quits. turn resizes the emulated display, tells the MIDlet's
 * display about the change, then runs two frames so the screen can react.
 */
package com.LanleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RotateAndExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.tick(3);
        Phone.key(Phone.FIRE);
    }

    private static void turn(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(MahjongScreen.midlet).getDisplayAccess().sizeChanged();
        Phone.tick(2);
    }

    @Test
    public void a_aPortraitBuildHeldWideShowsTheNoticeAndMutes() throws Exception {
        MahjongScreen.soundOn = true;
        InputHandler.play(0, -1);
        for (int i = 0; i < 40 && !InputHandler.isPlaying(0); i++) {
            Thread.sleep(100);
        }
        // At 320 x 240 the display is wider than it is tall, and this portrait build responds by
        // locking input and muting.
        turn(320, 240);
        assertTrue(((Boolean) Phone.field(Phone.screen, "landscapeLocked")).booleanValue());
        assertFalse(InputHandler.isPlaying(0));
        Phone.key(Phone.DOWN);
        // While the screen is locked, DOWN leaves the selection where it was.
        assertEquals(0, ((ItemList) Phone.field(Phone.held(), "menu")).selected);
        turn(240, 320);
        assertFalse(((Boolean) Phone.field(Phone.screen, "landscapeLocked")).booleanValue());
        Phone.key(Phone.DOWN);
        assertEquals(1, ((ItemList) Phone.field(Phone.held(), "menu")).selected);
        // Sound is turned off again so the exit test starts without music.
        MahjongScreen.soundOn = false;
        InputHandler.stop();
    }

    @Test
    public void b_exitAsksFirstThenYesQuits() throws Exception {
        Phone.choose(5);
        assertEquals(5, Phone.state());
        // SOFT_LEFT in the confirmation returns to the main menu without quitting.
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, Phone.state());
        Phone.choose(5);
        assertSame(MahjongScreen.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.key(Phone.FIRE);
        Phone.tick(3);
        // The MIDlet may quit some time after the key, so this polls for up to four seconds until
        // a different MIDlet is current.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == MahjongScreen.midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(MahjongScreen.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
