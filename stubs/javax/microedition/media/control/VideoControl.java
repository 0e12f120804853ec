/*
 * Stand-in for MMAPI's VideoControl, which microemu-midp lacks: the members MidiPlayer calls.
 * MicroEmulator's players hand out no video control, so MidiPlayer finds none and skips video.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Only part of MMAPI's VideoControl: USE_GUI_PRIMITIVE, getSnapshot and the display getters are
 * absent.
 */
public interface VideoControl extends Control
{
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode( int mode, Object arg );

	void setDisplayLocation( int x, int y );

	int getSourceWidth();

	int getSourceHeight();

	void setDisplaySize( int width, int height ) throws javax.microedition.media.MediaException;

	void setDisplayFullScreen( boolean fullScreenMode ) throws javax.microedition.media.MediaException;

	void setVisible( boolean visible );
}
