/*
 * Keeps the MIDlet and one shared MahjongCanvas in static fields, and declares the input, update,
 * reset and paint callbacks that a concrete subclass supplies. The constructor stores the MIDlet,
 * builds the canvas around this host and makes it the current display. Because both are static,
 * constructing another subclass replaces them. readResourceEntry reads a table of sixteen 32-bit
 * integers from a bundled resource on its first call and serves every later call from that cache.
 */
package com.LanleRa;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameHost {
    private static MIDlet midlet;

    public static MahjongCanvas currentScreen;
    private static int[] resourceTable = null;

    public GameHost(final MIDlet midlet)
    {
        GameHost.midlet = midlet;
        GameHost.currentScreen = new MahjongCanvas(this);
        Display.getDisplay(GameHost.midlet).setCurrent(GameHost.currentScreen);
    }

    public abstract void keyPressed(int k);
    public abstract void keyReleased(int k);
    public abstract void keyRepeated(int k);
    public abstract void pointerPressed(int x, int y);
    public abstract void pointerDragged(int x, int y);
    public abstract void pointerReleased(int x, int y);

    public abstract void update();
    public abstract void reset();

    public abstract void showScreen();
    public abstract void paint(final Graphics g);
    public abstract void destroy();

    public static int readResourceEntry(final int resourceIndex)
    {
        // The table is read only on the first call. Once the array exists it is never re-read,
        // even if the read failed.
        if (GameHost.resourceTable == null)
        {
            final int tableEntryCount = 16;
            GameHost.resourceTable = new int[tableEntryCount];
            DataInputStream dis = null;
            try
            {
                dis = new DataInputStream(ImageLoader.openResource("/res/wrdat.res"));
                // The first four bytes of the resource are skipped before the entries begin.
                dis.skipBytes(4);

                byte[] buffer = new byte[4];
                for (int i = 0; i < GameHost.resourceTable.length; i++)
                {
                    for (int j = 0; j < 4; j++) buffer[j] = dis.readByte();
                    // The four bytes are joined big-endian. For example, bytes 0x00 0x00 0x01 0x2C
                    // give 300. Masking each byte with 0xFF keeps negative bytes from
                    // sign-extending into the higher bits.
                    GameHost.resourceTable[i] = ((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16) + ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
                }
            }
            catch (final Exception e)
            {
                // On any read error the table is filled with zeros rather than left null, so every
                // index then returns 0 and the load is not retried.
                for (int i = 0; i < GameHost.resourceTable.length; i++) GameHost.resourceTable[i] = 0;
            }
            finally
            {
                if (dis != null) try { dis.close(); } catch (final Exception e) { }
            }
        }
        // Valid indexes are 0 to 15. Any other index throws ArrayIndexOutOfBoundsException.
        return GameHost.resourceTable[resourceIndex];
    }
}
