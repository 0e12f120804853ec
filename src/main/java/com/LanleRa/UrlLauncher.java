/*
 * Hands a URL to the platform on its own thread, then quits the MIDlet, even if the request fails.
 */
package com.LanleRa;

final class UrlLauncher extends Thread
{
	private final String url;
	
	UrlLauncher( final String url )
	{
		this.url = url;
	}
	
	public final void run()
	{
		try
		{
			MahjongScreen.midlet.platformRequest( this.url );
			MahjongScreen.midlet.quit();
		}
		catch ( Exception e ) { MahjongScreen.midlet.quit(); }
	}
}
