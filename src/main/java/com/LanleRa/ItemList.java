/*
 * Keeps a vertical list of text items, taken from resource ids or from labels, with one selected
 * entry, a scrolling window, optional icons and blinking scroll arrows. init sizes the per-item
 * arrays and the area. clampWindow derives rowHeight and how many rows fit. handleKey moves the
 * selection, runs a short press timer and adjusts top so the selection stays visible. paint draws
 * the visible rows with the shared GameFont. setArea can be called later and re-runs the sizing.
 */
package com.LanleRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList
{
	/**
	 * Spread layout divides the window height by the item count; fixed layout uses the font line
	 * height plus one.
	 */
	private static final int LAYOUT_SPREAD = 1;
	private static final int LAYOUT_FIXED = 2;
	/**
	 * Per-item paint modes kept in itemState.
	 */
	private static final int PAINT_TEXT_ONLY = 1;
	private static final int PAINT_TEXT_AND_ICON = 2;
	private static final int FLAG_NORMAL = 0;
	private static final int FLAG_HEADING = 1;
	/**
	 * Number of handleKey calls, counted from a select press, before the press reports 1.
	 */
	private static final int PRESS_REPEAT = 5;

	public int originX = 0;
	public int originY = 0;
	public int areaWidth = 0;
	public int areaHeight = 0;
	private int windowY = 0;
	private int windowHeight = 0;
	
	public ItemList()
	{
	}

	private int count;
	private int[] itemState;
	private Sprite[] icons;
	public int[] iconIndex;
	private int visibleCount;
	/**
	 * Rows that fit in the window: visibleCount, lowered when the rows do not fit the window
	 * height.
	 */
	private int pageSize;
	public int selected;
	private int layoutMode;
	private int rowHeight;
	/**
	 * minRows and maxRows bound rowHeight, not a row count; maxRows -1 means no upper bound.
	 */
	private int minRows;
	private int maxRows;
	/**
	 * Index of the first item drawn.
	 */
	private int top;
	/**
	 * -1 when idle; otherwise counts handleKey calls since a select press.
	 */
	private int pressTimer;
	
	public void init(GameFont itemUi, int total, int originX, int originY, int areaW,
			  int areaH, int spacing, int mode, boolean endless, boolean reversed, int startIndex)
	{
		setArea(originX, originY, areaW, areaH);
		count = total;
		
		ui = itemUi;
		
		lineHeight = ui.getLineHeight();
		selected = startIndex;
		layoutMode = mode;

		itemState = new int[total];
		icons = new Sprite[total];
		iconIndex = new int[total];
		itemFlags = new int[total];

		itemSpacing = spacing;
		
		endlessScroll = endless;
		reverseScroll = reversed;
		scrollFlags = 0;
		top = 0;
		visibleCount = total;
		pressTimer = -1;
		
		for (int a = 0; a < total; a++)
		{
			itemState[a] = PAINT_TEXT_ONLY;
			itemFlags[a] = FLAG_NORMAL;
		}
		// Row height defaults to at least 0 with no maximum.
		setScroll(0, -1);
		
		visibleCount = ((total > visibleCount) ? visibleCount : total);
		
		if ((total > 0) && (count <= total))
			total = count;

		clampWindow();
	}
	
	public final void setItems(  GameFont itemUi, int[] resources, int originX, int originY,
			  int areaW, int areaH, int spacing, int starting, boolean endless, boolean reversed  )
	{
		this.itemIds = resources;
		useLabels = false;
		
		// The list is always built with spacing 4, spread layout, endless scrolling, no reverse
		// wrap and item 0 selected.
		init(itemUi, resources.length, originX, originY, areaW, areaH, 4, LAYOUT_SPREAD,
			  true, false, 0);
	}
	
	
	public final void setScroll( int min, int max )
	{
		minRows = min;
		maxRows = max;
	}
	
	private int[] itemIds;
	public String[] labels;
	public boolean useLabels;
	
	private GameFont ui;
	
	private int lineHeight;
	private int itemSpacing;
	
	public final void setIcon( int index, Sprite icon )
	{
		// Icons are drawn from frame 0 until iconIndex is changed.
		itemState[index] = PAINT_TEXT_AND_ICON;
		iconIndex[index] = 0;
		icons[index] = icon;
	}
	
	/**
	 * Menu area
	 */
	public final void setArea( int originX, int originY, int areaW, int areaH )
	{
		this.originX = originX;
		this.originY = originY;
		this.areaWidth = areaW;
		this.areaHeight = areaH;
		
		// With arrows shown, the item window is inset by the arrow height at top and bottom. areaH
		// 100 and an 8-pixel arrow give windowY = originY + 8 and windowHeight 84.
		if (arrowImage != null && arrowsOn == true)
		{
			this.windowY = this.originY + MahjongUtil.imageHeight(arrowImage); 
			this.windowHeight = areaH - (MahjongUtil.imageHeight(arrowImage) << 1);
		}
		else
		{
			this.windowY = this.originY; 
			this.windowHeight = this.areaHeight;
		}
		clampWindow();
	}
	
	/**
	 * Menu sizing
	 */
	private void clampWindow()
	{
		pageSize = visibleCount;
		
		if (pageSize > 0)
		{
			// Adjust to proper row height
			switch (layoutMode)
			{
				case LAYOUT_SPREAD:
					// For example, 84 pixels over 5 items gives rows of 16.
					rowHeight = windowHeight / pageSize;
					break;
	
				case LAYOUT_FIXED:
					rowHeight = lineHeight + 1;
					break;
			}
			
			// Adjust to within row min/max bounds
			if (rowHeight < minRows)
				rowHeight = minRows;
	
			if (rowHeight > maxRows && maxRows != -1)
				rowHeight = maxRows;
		}

		// If the rows do not all fit, fewer are shown: rows of 20 in 84 pixels give a page of 4.
		if ((rowHeight != 0) && (windowHeight / rowHeight) < pageSize)
			pageSize = windowHeight / rowHeight;
		
		// Items will fall out of bounds, so shift items up
		if (top + pageSize > count)
			top = count - pageSize;
	}
	
	public final int handleKey( int keyCode )
	{
		// Keys are read only with endlessScroll set and no press running.
		if (endlessScroll && pressTimer == -1)
		{
			switch (keyCode)
			{
				// -2 moves the selection down. With reverseScroll it wraps from the last item to
				// 0; otherwise it stops at the end. -1 does the same upward.
				case -2:
					if (reverseScroll)
					{
						selected++;
						
						if( selected > count - 1)
							selected = 0;
					}
					else if (selected < count - 1  )
						selected++;
					break;
				case -1:
					if (reverseScroll)
					{
						selected--;						
						if(selected < 0)
							selected = count - 1;
					}
					else if (selected > 0)
						selected--;
					break;
				case -7:
				case -5:
					// A select key starts the press timer.
					if (pressTimer == -1)
						pressTimer = 0;
					break;
			}
		}
		
		if (pressTimer != -1)
		{
			// The press call itself counts as 1, so the fifth call in a row returns 1 and ends the
			// press.
			pressTimer++;
			
			if (pressTimer == PRESS_REPEAT)
			{
				pressTimer = -1;
				return 1;
			}
		}
		
		scrollFlags = 0;
		
		// top moves only as far as needed to bring the selection into the window.
		if (top > selected)
			top = selected;
		else if (selected > (top + pageSize) - 1)
			top = (selected - pageSize) + 1;
		
		// scrollFlags bit 1 asks for the up arrow and bit 2 for the down arrow. The value is 2 at
		// the top, 1 at the bottom, 3 in between, and 0 when every item fits.
		if (pageSize != count)
		{
			if (top == 0)
				scrollFlags = 2;
			else if (top == count - pageSize)
				scrollFlags = 1;
			else
				scrollFlags = 3;
		}
		return -1;
	}
	
	private boolean endlessScroll;
	private boolean reverseScroll;
	private int itemFlags[];
	private int scrollFlags;
	
	public boolean arrowsOn;
	public final void paint( Graphics g )
	{
		final int end = pageSize + top;
		
		MahjongUtil.pushClip(g);
		
		MahjongUtil.setClipRegion(g, originX, originY, areaWidth, areaHeight);
		
		int offsetY = windowY;
		
		int arrowUpX, arrowUpY, arrowDownX, arrowDownY;
		
		for (int a = top; a < end; a++)
		{
			if (useLabels)
			{
				// The selected row looks pressed while the timer runs; a heading row drops the
				// pressed look.
				if (pressTimer != -1 && a == selected)
					ui.setPressed(true);
				
				if (itemFlags[a] == FLAG_HEADING)
				{
					ui.setHeading(true);
					ui.setPressed(false);
				}
				
				// Text is centred vertically in its row, and the selection highlight is shown only
				// with endlessScroll.
				ui.drawString(g, labels[a], originX, offsetY + ((rowHeight - lineHeight) >> 1), areaWidth, windowHeight, itemSpacing, ((endlessScroll) ? (a == selected) : false));
				ui.setPressed(false);
				ui.setHeading(false);
			}
			else
			{				
				if (pressTimer != -1 && a == selected)
					ui.setPressed(true);
				
				if (itemFlags[a] == FLAG_HEADING)
				{
					ui.setHeading(true);
					ui.setPressed(false);
				}
				
				ui.drawTextId(g, itemIds[a], originX, offsetY + ((rowHeight - lineHeight) >> 1), areaWidth, windowHeight, itemSpacing, ((endlessScroll) ? (a == selected) : false));

				ui.setPressed(false);
				ui.setHeading(false);
			}
			
			if (itemState[a] == PAINT_TEXT_AND_ICON)
			{
				// Icon is right-aligned and centred in the row
				icons[a].drawFrame(g, iconIndex[a], originX + areaWidth - icons[a].frameWidth, offsetY + ((rowHeight - icons[a].frameHeight) >> 1));
			}

			offsetY += rowHeight;
		}
		
		// Draw scroll arrows
		if ( ( ( MahjongScreen.tickCount & 7 ) <= 3 ) && arrowsOn && (arrowImage != null))
		{
			arrowUpX = originX + (areaWidth >> 1);
			arrowUpY = originY;
			arrowDownX = originX + (areaWidth >> 1);
			arrowDownY = windowY + windowHeight;
			
			if ( ( scrollFlags & 1 ) == 1 )
			{			
				MahjongUtil.drawImageTransformed(g, arrowImage, arrowUpX, arrowUpY, Graphics.HCENTER | Graphics.TOP, 0);
			}
			if ( ( scrollFlags & 2 ) == 2 )
			{			
				// The down arrow is the same image drawn with transform 3.
				MahjongUtil.drawImageTransformed(g, arrowImage, arrowDownX, arrowDownY, Graphics.HCENTER | Graphics.TOP, 3);
			}
		}
		
		MahjongUtil.popClip(g);
	}
	
	public Image arrowImage;
}
