/*
 * Tracks a selection cursor over a grid of gridCols by gridRows cells, seen through a view that
 * holds only whole unit-sized cells. setArea fits the view into a screen rectangle, derives
 * columns and rows, and re-applies cellIndex through setCursor. moveCursor and turnPage then move
 * curCol, curRow, pageStart and rowStart, and rebuild cellIndex from them. wrapMode 0 clamps at
 * the grid edges and scrolls one cell at a time. wrapMode 1 pages by columns times rows cells, and
 * curCol carries pageStart added in.
 */
package com.LanleRa;

public final class GridCursor
{
	/**
	 * Fields
	 */
	int viewX;
	int viewY;
	int viewWidth;
	int viewHeight;
	public int cellIndex;
	private int percentMode;
	private int spareU;
	public int labelAnchor;
	int wrapMode;
	boolean enabled;
	private int cellTotal;
	int gridCols;
	int gridRows;
	int unitHeight;
	int unitWidth;
	int columns;
	int rows;
	int pageStart, rowStart;
	public int fillColor, borderColor, selectedFillColor, selectedBorderColor;
	private int curCol, curRow;
	public short[] cellData;
	public String[] cellNames;
	public Sprite cellIcon;
	public int[][] cellFrames;
	public GameFont renderer;
	
	/**
	 * Constructors
	 */
	public GridCursor(int mode, int colCount, int rowCount, int x, int y, int width, int height, int unitW, int unitH)
	{
		unitHeight = unitH;
		unitWidth = unitW;
		gridCols = colCount;
		gridRows = rowCount;
		cellIndex = 0;
		curRow = curCol = 0;
		enabled = true;
		percentMode = 0;
		cellTotal = (gridCols * gridRows);
		spareU = 0;
		fillColor = 0x666666;
		borderColor = 0x666666;
		selectedFillColor = 0x666666;
		selectedBorderColor = 0x666666;
		wrapMode = mode;
		setArea(x, y, width, height);
	}

	/**
	 * Methods
	 */
	public final void setArea( final int x, final int y, final int width, final int height )
	{
		// With percentMode 1, unitWidth and unitHeight are percentages of the view, so unitHeight
		// 10 with a height of 200 gives 20 pixels.
		if (percentMode == 1)
		{
			viewWidth = width;
			viewHeight = height;
			viewX = x;
			viewY = y;
			unitHeight = (unitHeight * viewHeight) / 100;
			unitWidth = (unitWidth * viewWidth) / 100;
		}
		else
		{
			// Guards the divisions that follow.
			if (unitWidth == 0 || unitHeight == 0)
				return;
			
			// The view shrinks to a whole number of units and is centred. Width 100 with unitWidth
			// 30 gives viewWidth 90, viewX = x + 5 and 3 columns.
			viewWidth = (width / unitWidth) * unitWidth;
			viewHeight = (height / unitHeight) * unitHeight;
			viewX = x + (width - viewWidth) / 2;
			viewY = y + (height - viewHeight) / 2;
		}
		
		columns = viewWidth / unitWidth;
		rows = viewHeight / unitHeight;
		
		// If no whole column fits, setCursor is skipped and the old position fields stay.
		if ( columns == 0 )
			return;

		// Re-maps the current cellIndex onto the new column count.
		setCursor( cellIndex );
	}

	public final void setCursor( final int index )
	{
		// Only indices 0 to cellTotal - 1 are accepted; others leave the cursor as it was.
		if (index < 0 || index >= cellTotal)
			return;
		
		cellIndex = index;
		
		// With no whole cell in view, only cellIndex is stored.
		if ( columns * rows == 0 )
			return;
		
		curCol = cellIndex % columns;
		curRow = cellIndex / columns;	
		
		// In wrapMode 1, curCol carries pageStart, so curRow * columns + curCol gives back
		// cellIndex. With 3 columns and 2 rows, index 10 gives pageStart 6, curCol 7 and curRow 1.
		if (wrapMode == 1)
		{
			pageStart = (cellIndex / (columns * rows)) * (columns * rows) ;
			curCol = ((cellIndex - pageStart) % columns) + pageStart;
			curRow = (cellIndex - pageStart) / columns;
		}
	}
	
	/**
	 * Moves one page of columns x rows forward or back, wrapping like wrapMode 1, and keeps the
	 * cursor's place on the page where the new page has that cell.
	 */
	public final void turnPage( final boolean forward )
	{
		final int page = columns * rows;
		if (page == 0)
			return;
		
		// With cellTotal 10 and a page of 6, going forward from pageStart 6 passes the end and
		// wraps to 0. Going back from 0 lands on the last page start, (9 / 6) * 6 = 6.
		int start = pageStart + (forward ? page : -page);
		if (start >= cellTotal)
			start = 0;
		else if (start < 0)
			start = ((cellTotal - 1) / page) * page;
		
		// The offset within the page is kept, but it is cut to the last cell when the new page is
		// short: offset 5 moved onto page 6 of a 10-cell grid becomes index 9.
		int index = start + (cellIndex - pageStart);
		if (index >= cellTotal)
			index = cellTotal - 1;
		
		pageStart = start;
		cellIndex = index;
		curCol = ((cellIndex - pageStart) % columns) + pageStart;
		curRow = (cellIndex - pageStart) / columns;
	}

	public final int moveCursor( int keyCode)
	{
		// A disabled cursor, or one with no whole cell in view, does not move.
		if (!enabled || columns * rows == 0)
			return (cellData != null) ? cellData[cellIndex] : 0;
		// Codes -1 and -2 change the row and -3 and -4 the column. Codes -5 and -7 return -5 at
		// once without moving. Any other code still runs the clamping and index rebuild below.
		switch ( keyCode )
		{
		case -1:
			curRow--;
			if ((wrapMode == 1) || (wrapMode == 2))
			{
				// In wrapModes 1 and 2, a row step that would land past the last grid cell is
				// undone.
				cellIndex = (curRow) * columns + curCol;
				
				if (cellIndex >= (gridCols * gridRows))
					curRow++;
			}
			break;
	
		case -2:
			curRow++;
			if ((wrapMode == 1) || (wrapMode == 2))
			{
				cellIndex = (curRow) * columns + curCol;
				if (cellIndex >= (gridCols * gridRows))
					curRow--;
			}

			break;
			
		case -3:
			curCol--;
			break;
			
		case -4:
			curCol++;
			cellIndex = (curRow) * columns + curCol;
			
			if (curCol < (pageStart + columns) && (cellIndex >= (gridCols * gridRows)))
				curCol = (columns * gridCols * gridRows);
			
			break;
			
		case -7:
		case -5:
			return -5;
		}
		
		// wrapMode 0 keeps both coordinates inside the grid.
		if (wrapMode == 0)
		{
			if (curCol < 0)
			{
				curCol = 0;
			}
			else if (curCol >= gridCols)
				curCol = (gridCols - 1);
			
			if (curRow < 0)
			{
				curRow = 0;
			}
			else if (curRow >= gridRows)
				curRow = (gridRows - 1);			
		}
		else if (wrapMode == 1)
		{
			// A column below 0 wraps to the last page, whose start is cellTotal rounded down to a
			// page multiple, one page less when cellTotal is an exact multiple.
			if (curCol < 0)
			{
				cellIndex = cellTotal + curCol;
				
				curCol = ( cellTotal / (columns * rows)) * (columns * rows);
				
				if ((cellTotal % (columns * rows)) == 0)
					curCol -= columns * rows;
				
				pageStart = curCol;
				rowStart = 0;
				
				curCol = pageStart + ((cellIndex - curCol) % columns);
				curRow = (cellIndex - curCol) / columns;
			}
			else if ( (curCol % columns == 0) && (curCol != 0))
			{
				int temp = (columns * rows) - columns;
				if (curCol + temp >= pageStart + (columns * rows))
				{
					curCol += temp;
					
					if ( curCol >= (gridCols * gridRows)) // page > max -> page = [0, 0]
					{
						curCol = pageStart = rowStart = 0;
					}
				}
				
				cellIndex = (curRow) * columns + curCol;
				
				if (cellIndex >= (gridCols * gridRows))
				{
					cellIndex = gridCols * gridRows - 1;
					curRow = (cellIndex - curCol) / columns ;
				}				
			}
			else if ( ((curCol +1) % columns == 0) && (curCol != 0))
			{
				int temp = (columns * rows) - columns;
				if ( curCol < pageStart)  // page number -1
				{
					curCol -= temp;
				}
			}
			
			cellIndex = (curRow) * columns + curCol;
			// Rows are held within the rows of one page.
			if (curRow < 0)
			{
				curRow = 0;
			}
			else if (curRow >= rows)
				curRow = (rows - 1);
			
			cellIndex = (curRow) * columns + curCol;
		}

		// wrapMode 0 scrolls the window one column or row at a time so the cursor stays inside it.
		if (wrapMode == 0)
		{
			if (curCol < pageStart)
				pageStart -= 1;
			else if (curCol >= (pageStart + columns))
				pageStart += 1;
			
			if (curRow < rowStart)
				rowStart -= 1;
			else if (curRow >= (rowStart + rows))
				rowStart += 1;
		}
		else if (wrapMode == 1)
		{
			// wrapMode 1 moves pageStart by a whole page when curCol leaves the current page.
			if (curCol < pageStart)
				pageStart -= columns * rows;
			else if (curCol >= pageStart + (columns * rows))
				pageStart += columns * rows;				
		}
			
		cellIndex = (curRow) * columns + curCol;
		// wrapMode 0 indexes by grid width, while wrapModes 1 and 2 index by view width.
		if (wrapMode == 0)
			cellIndex = (curRow) * gridCols + curCol;
		else if ((wrapMode == 1) || (wrapMode == 2))
			cellIndex = (curRow) * columns + curCol;

		// Returns the cell's value from cellData, or 0 when no data is set.
		if (cellData != null)
			return cellData[cellIndex];
		else
			return 0;
	}// end moveCursor()
}
