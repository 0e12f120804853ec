/*
 * Hosts the game screen. A timer drives update(), which runs a one-time setup, counts down to
 * starting playback, checks memory and steps a scene state machine built on GameStateManager.
 * paint() draws the current scene and two corner entries from cellTable. Key and pointer events
 * are mapped through KeyMap groups and passed to the scene; a release in the same tick as its
 * press is held back until update() sees a new tick. frameReady pairs the two calls: update() sets
 * it and stops early while it is set, and paint() clears it. begin() and endGame() start and stop
 * the timer.
 */
package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongScreen extends GameHost
{
	static LanleRa midlet;
	private Screen scene;
	/**
	 * Set at the end of update() and cleared by paint() and advanceScene(). While it is set,
	 * update() stops right after the playback countdown.
	 */
	private static boolean frameReady;
	private static int sceneParam;
	private static boolean transitionPending;
	private static boolean transitionDone;
	private static boolean sceneStarted;
	protected static int focusIndex;
	/**
	 * Counts updates since the last press. It is -1 once a release has been handled, and above 20
	 * it forces a release.
	 */
	private static int idleCounter;
	protected static boolean dirty;
	private static int lastTick;
	private static boolean redrawPending;
	private static int width, height, clipWidth, clipHeight;
	protected static ViewBounds[] regions = new ViewBounds[ 2 ];
	private static boolean skipFrame;
	protected static Sprite board;
	/**
	 * Each row is a corner entry. Column 0 is the board frame (-1 hides it), columns 1 and 2 are
	 * the x and y, and column 3 is the key code a touch sends. Only rows 0 and 1 are drawn or
	 * touched.
	 */
	protected static int[][] cellTable;
	public static int wapMode;
	public static String wapUrl;
	public static int backgroundColor;
	public static boolean showPrevious;
	public static String midletName;
	public static String midletVersion;
	/**
	 * -1 means no scene change; otherwise this is the scene id to start, with 10 meaning quit.
	 */
	private static int sceneId;
	
	private Image backImage = null;
	
	public static final String[] LANGUAGES = {"en", "fr", "de", "es", "it"};
	public static String[] strings = null;
	public static boolean menuOpen;
	public static boolean soundOn;
	private static boolean initialized;
	private static boolean startPending;
	public static int tickCount = 0;
	public static boolean displayFlag;
	public static int resetFlag;
	public static Image canvasImage;
	public static int canvasWidth, canvasHeight;
	public static String messageText;
	public static int score;
	public static boolean gameOver;
	public static Sprite hudOverlay;
	public static boolean musicOn;
	
	public MahjongScreen( final LanleRa midlet )
	{
		super( midlet );

		MahjongScreen.midlet = midlet;

		frameReady = false;

		GameHost.readResourceEntry(0);

		GameHost.currentScreen.setFullScreenMode( true );

		regions[ 0 ] = new ViewBounds( this );
		regions[ 1 ] = new ViewBounds( this );

		MahjongScreen.cellTable = new int[ 6 ][ 6 ];
		scene = new GameStateManager();
		// Starts with scene 7, and startPending lets the first begin() start the timer.
		sceneId = 7;
		initialized = false;
		startPending = true;
	}
	
	public static void flushScreen() {		
		GameHost.currentScreen.stopTimer();
	}
	
	public final void showScreen() {
		if(initialized)
			resize();
	}
	
	private synchronized void resize()
	{
		try
		{
			final int oldWidth = width;
			final int oldHeight = height;
			
			clipWidth = width = GameHost.currentScreen.getWidth();
			clipHeight = height = GameHost.currentScreen.getHeight();
			
			// The layout work runs only when the size has changed since the last call.
			skipFrame = (oldWidth != width || oldHeight != height);

			if ( skipFrame )
			{
				regions[ 0 ].setBounds(0, 0, width, height, clipWidth, clipHeight );
				MahjongUtil.layoutDialog( regions[ 1 ].width, regions[ 1 ].height );
				
				if (scene != null)
					scene.sizeChanged( width, height, MahjongUtil.getRootOffset() );
				
				// In the portrait configuration, a screen wider than tall locks the game: paint()
				// then shows only a message, and key presses are ignored.
				if (orientation == CONFIG_PORTRAIT)
				{
					if (clipWidth > clipHeight)
					{
						landscapeLocked = true;
						InputHandler.stop();
					}
					else
						landscapeLocked = false;
				}
				
				updateLayout();
			}
		}

		catch ( Exception e ) {}
	}
	
	protected static void updateLayout() {
		
		if (board == null)
			return;
		
		cellTable[0][1] = 2;
		// Entry 0 sits 2 pixels from the left edge and entry 1 sits 2 pixels left of width minus
		// the HUD x; both sit 2 pixels above the bottom edge.
		cellTable[1][1] = width - MahjongUtil.getHudX() - 2;
		cellTable[0][2] = height - board.frameHeight - 2;
		cellTable[1][2] = cellTable[0][2];
		
		cellTable[0][1] = 2;
		cellTable[1][1] = width - MahjongUtil.getHudX() - 2;
	}
	
	private static int orientation; // 1 portrait, 2 port-land -- read from the app properties
	private static boolean landscapeLocked = false;
	private int memCheckTimer;
	private static boolean inMenu;

	public final void onResume()
	{
		begin();
	}

	public final void onPause()
	{
		begin();
	}
	

	private void begin()
	{
		
		// Only the first call after construction or after endGame() does anything.
		if ( startPending )
		{
			resize();
			
			GameHost.currentScreen.startTimer( 70, 1 );
			
			sendCommand( 2 );
			// Once 30 updates have passed, update() starts playback once.
			countdown = 30;
			startPending = false;			
			inMenu = false;
		}
	}
	
	public final void reset()
	{
		// paint() calls begin() whenever tickCount differs from this value.
		pendingMode = tickCount;
		endGame();
	}

	public final void exitToMenu()
	{
		pendingMode = tickCount;
		endGame();
	}
	
	private void endGame()
	{
		// inMenu stops a second call from repeating the shutdown. countdown -1 keeps playback from
		// starting, and startPending lets the next begin() restart.
		if ( !inMenu )
		{
			inMenu = true;
			GameHost.currentScreen.stopTimer();
			sendCommand( 1 );
			InputHandler.stop();
			countdown = -1;
			startPending = true;
		}
	}
	
	private static final int CONFIG_PORTRAIT 	= 1;
	private static final int CONFIG_LANDSCAPE 	= 2;
	
	protected static int language;
	
	private static int countdown = 0;
	private static int pendingMode = 0;
	public static boolean hasTouch;
	
	public final synchronized void update()
	{
		// One-time initialisation.
		if ( !initialized )
		{
			language = 0;
			menuOpen = false;
			soundOn = false;
			MahjongUtil.loadState(0, 0);
			hasTouch = MahjongUtil.detectTouch(0, 0);
			memCheckTimer = 0;
			MahjongUtil.initGame(this);
			lastCursor = 0;
			focusIndex = 0;
			
			// Every entry starts hidden.
			for (int a = 0; a < cellTable.length; a++) {
				cellTable[a][0] = -1;
				cellTable[a][5] = 0;
			}

			// Key codes of the two corner entries
			cellTable[0][3] = -6;
			cellTable[1][3] = -7;
			
			backgroundColor = 0;
			showPrevious = false;
			wapMode = 0;
			wapUrl = new String("");	
			
			orientation = CONFIG_PORTRAIT; // Default
			
			String str = null;
			String str2 = null;
			
			// Any failure while reading the properties keeps the defaults set above.
			try
			{
				System.gc();
				
				//Landscape support
				if ((str =  midlet.getAppProperty("INFUSIO-ORIENTATION-TYPE")) != null) {
					if (str.toLowerCase( ).equals("port-land"))
						orientation = CONFIG_LANDSCAPE;
				}
				
				// WAP activation from JAD
				if ((str =  midlet.getAppProperty("INFUSIO-WAPLINK-ACTIVATE")) != null) {
					// When activation is set, the link URL is the value of a property whose name
					// is itself given by another property; any other value gives wapMode 1.
					if (str.toLowerCase( ).equals("yes")) {
						wapMode = 2;				
						str2 = midlet.getAppProperty("INFUSIO-WAPLINK-NAME");			
						wapUrl = new String(midlet.getAppProperty(str2));
					}
					else
						wapMode = 1;
					
					// Show previous screen - WAP activation from JAD
					if ((str =  midlet.getAppProperty("INFUSIO-WAPLINK-PREVSCREEN")) != null) {
						if (str.toLowerCase( ).equals("yes"))
							showPrevious = true;
					}
					else showPrevious = false;
					
					// Background color - WAP activation from JAD
					if ((str =  midlet.getAppProperty("INFUSIO-WAPLINK-BACKGROUND-COLOR")) != null)
						backgroundColor = parseColor(str);			
				}
				
				midletVersion = midlet.getAppProperty("MIDlet-Version") ;
				midletName = midlet.getAppProperty("MIDlet-Name");
			}
			catch(Exception e)
			{
				// Use the default values
			}

			
			MahjongUtil.loadDictionary(language);			

			tickCount = 0;
			
			InputHandler.load(Assets.music);
			
			resize();
			
			initialized = true;
			transitionPending = false;
			transitionDone = false;
			sceneStarted = false;
		}
		
		// Runs once, 30 updates after begin().
		if (countdown == 0)
		{
			InputHandler.play(0, -1);
			countdown = -1;
		}
		else if (countdown > 0)
			countdown--;

		// Nothing more runs until paint() has consumed the last frame.
		if ( frameReady )
			return;
				
		if ( memCheckTimer > 0 )
		{
			memCheckTimer--;
		}
		else
		{
			// Memory is checked every 71 updates: with 1000 KB total, 300 KB free or less triggers
			// a collection.
			memCheckTimer = 70;
			final long totalMemory = Runtime.getRuntime().totalMemory();
			
			if ( Runtime.getRuntime().freeMemory() <= totalMemory * 30 / 100 )
				System.gc();
		}
		
		// -1 means no scene change. Otherwise the scene is created once, then waits for
		// enter(sceneParam) to return 3 and update() to return 5 before the next resolveTransition()
		// is taken.
		if ( sceneId != -1 )
		{
			inMenu = false;
			lastCursor = 0;
			
			if ( !sceneStarted )
			{
				sceneStarted = true;
				// Scene 1 skips enter(). Scenes 6, 7 and 8 build a new GameStateManager with
				// parameter -1, 0 or 10, and scene 8 first opens wapUrl. Other ids reuse the
				// current scene.
				switch ( sceneId )
				{
				case 1:
					transitionDone = true;
					break;
				case 6:
					sceneParam = -1;
					scene = new GameStateManager();
					transitionPending = true;
					break;
				case 7:
					sceneParam = 0;
					scene = new GameStateManager();
					transitionPending = true;
					break;
				case 8:
					openUrl( wapUrl );
					sceneParam = 10;
					scene = new GameStateManager();
					transitionPending = true;
					break;
				default:
					transitionPending = true;
					break;
				}
			}
			
			if (transitionPending && scene.enter(sceneParam) == 3 )
			{
				transitionPending = false;
				transitionDone = true;
			}				
			
			if ( transitionDone && scene.update() == 5 )
			{
				transitionDone = false;
				sceneStarted = false;
			}
		}
		
		// Check for redraw
		if ( idleCounter != -1 )
			idleCounter++;
		
		// After more than 20 updates without a release, the last key is released anyway.
		if ( idleCounter > 20 )
		{
			keyReleased( lastCursor );
			redrawPending = false;
		}
		
		// A release held back in its press tick is delivered once tickCount moves on.
		if ( redrawPending && lastTick != tickCount )
		{
			keyReleased( lastCursor );
			redrawPending = false;
		}
		
		if ( !sceneStarted )
		{
			// Id 10 is kept rather than asked for again, so a later advanceScene() receives it and
			// quits.
			if ( sceneId != 10 )
				sceneId = scene.resolveTransition();
			
			if ( sceneId != -1 )
			{
				advanceScene();
			}
			
			
			// Id 9 calls MahjongUtil.release and is turned into 10, the quit id.
			if ( sceneId == 9 )
			{
				MahjongUtil.release(0, 0);
				sceneId = 10;
			}
			
			// tickCount advances only while sceneStarted is false.
			tickCount++;
		}
		
		frameReady = true;
		focusIndex = 0;
		
		dirty = true;	
	}
	
	public final void paint( Graphics g )
	{
		try
		{
			if ( pendingMode != tickCount )
				begin();
			
			MahjongUtil.resetState(0);
			
			if ( frameReady )
			{	
				MahjongUtil.setClipRegion(g, 0, 0, width, height);
				
				// While locked, only a frame and a message are drawn, and the corner entries are
				// skipped.
				if (orientation == CONFIG_PORTRAIT && landscapeLocked)
				{
					MahjongUtil.drawFrame(g, 0);
					
					MahjongUtil.drawMessage(g, null);
					skipFrame = false;
					
					return;
				}					
				else
				{

					// A running scene paints itself; with no scene change pending, the overlay is
					// painted instead.
					if ( sceneStarted )
					{
						scene.paint( g );
						MahjongUtil.resetState(0);
					}
					else if ( sceneId == -1 )
					{
						scene.paintOverlay( g );
						MahjongUtil.resetState(0);
					}
				}
				
				g.setClip(0, 0, clipWidth, clipHeight);
				
				// Each corner entry with a frame is drawn over the scene at its cellTable
				// position.
				for (int a = 0; a < cellTable.length; a++) {
					if (cellTable[a][0] == -1)
						continue;
					
					else if(board == null)
						continue;
					
					if (a < 2)
						board.drawFrame(g, cellTable[a][0], cellTable[a][1], cellTable[a][2]);
				}	
			}
			
		}
		catch ( Exception e )
		{
		}
		
		// Cleared even after an exception so that update() can run again.
		frameReady = false;
		skipFrame = false;
	}
	

	private static int lastCursor;
	/**
	 * Records the tick so that a keyReleased() in the same tick is deferred. While locked, only the
	 * idle timer is reset.
	 */
	public final void keyPressed( int index )
	{
		idleCounter = 0;
		lastTick = tickCount;
		
		if (orientation == CONFIG_PORTRAIT && landscapeLocked)
			return;
				
		lastCursor = index;
		updateGroup(index);
		selectIndex( lastCursor );
	}
	
	public final void keyRepeated( int index )
	{
		lastCursor = index;

		idleCounter = 0;
		updateGroup(index);
		
		selectIndex( lastCursor );
		// Setting lastTick to 0 lets a release in the same tick through, unless tickCount is 0.
		lastTick = 0;
	}

	public final void keyReleased( int keyCode )
	{
		// A release in the press tick is deferred, and update() later replays it with lastCursor.
		if ( lastTick == tickCount )
		{
			redrawPending = true;
		}
		else
		{
			// The released key is mapped to its group, and the scene gets lastCursor, not the raw
			// code.
			updateGroup( keyCode );
			if ( scene != null )
				scene.keyReleased( lastCursor );
			
			dirty = false;
			focusIndex = lastCursor;
			lastTick = 0;
			// -1 stops the idle counter until the next press.
			idleCounter = -1;
		}
	}
	
	private static void updateGroup( int keyCode )
	{
		// Each KeyMap.groups row holds the group value at index 0 and its key codes after it: for
		// a row {g, a, b}, code a or b sets lastCursor to g. A later matching row wins, and an
		// unmatched code leaves lastCursor as it was.
		for ( int y = 0; y < KeyMap.groups.length; y++ )
			for ( int x = 1; x < KeyMap.groups[ y ].length; x++ )
				if ( keyCode == KeyMap.groups[ y ][ x ] )
					lastCursor = KeyMap.groups[ y ][ 0 ];
	}
	
	private static int touchedEntry = -1;

	/**
	 * Records the touch and hands it to the scene. A press on a shown corner entry acts as the
	 * key in its column 3 until the release.
	 */
	public final void pointerPressed( int x, int y )
	{
		InputTracker.touchX = x;
		InputTracker.touchY = y;
		if ( scene != null )
			scene.pointerPressed( x, y );
		
		for (int a = 0; a < 2 && board != null; a++) {
			if (cellTable[a][0] != -1 && MahjongUtil.isInsideRect(x, y, cellTable[a][1], cellTable[a][2], board.frameWidth, board.frameHeight))
			{
				touchedEntry = a;
				keyPressed( cellTable[a][3] );
			}
		}
	}
	
	public final void pointerDragged( int x, int y )
	{
		InputTracker.touchX = x;
		InputTracker.touchY = y;
		if ( scene != null )
			scene.pointerDragged( x, y );
	}
	
	public final void pointerReleased( int x, int y )
	{
		InputTracker.touchX = x;
		InputTracker.touchY = y;
		if ( scene != null )
			scene.pointerReleased( x, y );
		
		// A touched corner entry is released as its key.
		if ( touchedEntry != -1 )
		{
			keyReleased( cellTable[touchedEntry][3] );
			touchedEntry = -1;
		}
	}
	
	public final void onStart()
	{

	}

	public final void onStop()
	{
		
	}

	public final void destroy()
	{
		
	}

	private void sendCommand( int command )
	{

		// Commands reach the scene through keyRepeated: begin() sends 2 and endGame() sends 1.
		if ( scene != null )
			scene.keyRepeated( command );
	}

	private void selectIndex( int index )
	{

		dirty = true;
		focusIndex = index;
		
		if ( scene != null )
			scene.keyPressed( index );
	}
	
	private synchronized void advanceScene()
	{
		// Lets the next update() run its frame work.
		frameReady = false;
		
		scene.advance();
		
		switch ( sceneId )
		{
		// Id 10 cleans up and quits. Ids 6, 7 and 8 clean up the current scene before update()
		// builds the next one.
		case 10:
			scene.cleanup();
			midlet.quit();
			return;
		case 6:
		case 7:
		case 8:
			scene.cleanup();
			break;
		}
		
	}
		
	/* WAP Link method */
	private static int parseColor(String colorStr) {
		int red = 0;
		int blue = 0;
		int green = 0;
		int value = 0;		
		
		try {
			// The first character is skipped, and characters 1 to 6 are read as three hex digit
			// pairs, so '#1A2B3C' gives 0x1A2B3C. A short or non-hex string gives 0.
			red = (Integer.parseInt(colorStr.substring(1, 2), 16) << 4) + (Integer.parseInt(colorStr.substring(2, 3), 16));
			green = (Integer.parseInt(colorStr.substring(3, 4), 16) << 4) + (Integer.parseInt(colorStr.substring(4, 5), 16));
			blue = (Integer.parseInt(colorStr.substring(5, 6), 16) << 4) + (Integer.parseInt(colorStr.substring(6, 7), 16));
			value = (red << 16) + (green << 8) + blue;			            
			return value;
		} 
		catch (RuntimeException e) {
			return 0;
		}
	} //parseColor()
	
	/* WAP Link method */
	// To open WAP Link
	public static boolean openUrl( final String url )
	{
		// The request runs on its own thread, and true is returned at once.
		new UrlLauncher( url ).start();
		
		return true;
	}
}
