/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that draws through the MIDP Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils
{
	private DirectUtils() { }

	public static DirectGraphics getDirectGraphics( final Graphics g )
	{
		return new DirectGraphics()
		{
			public void drawImage( Image img, int x, int y, int anchor, int manipulation )
			{
				// The manipulation is ignored here, so flips and rotations draw unturned, whereas
				// Nokia's DirectGraphics applies them.
				g.drawImage( img, x, y, anchor );
			}
		};
	}
}
