/*
 * Starts the phone from the wap descriptor, where the main menu has seven items. It checks that
 * choosing item 1 makes MicroEmulator show a message naming the link and that the game's MIDlet
 * then stops being current.
 */
package com.LanleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class WapLinkTest {
    private static final StringBuffer requests = new StringBuffer();

    @Test
    public void theExtraMenuItemOpensTheDescriptorsLinkAndQuits() throws Exception {
        // Collects the text of every message MicroEmulator shows, where the link request is
        // expected to appear.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                requests.append(text);
            }
        });
        Phone.start("LanleRa-wap.jad");
        Phone.tick(3);
        Phone.key(Phone.FIRE);
        assertEquals(7, ((ItemList) Phone.field(Phone.held(), "menu")).iconIndex.length);
        Phone.choose(1);
        Phone.tick(3);
        // Polls for at most 40 × 100 ms, about four seconds, until the game's MIDlet is no longer
        // current.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == MahjongScreen.midlet; i++) {
            Thread.sleep(100);
        }
        assertTrue(requests.toString(), requests.toString().indexOf("http://localhost:8080/more-games") >= 0);
        assertNotSame(MahjongScreen.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
