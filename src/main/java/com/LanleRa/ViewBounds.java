/*
 * Holds a rectangle set by setBounds, with landscape 1 when the given actual width exceeds the
 * actual height and 0 otherwise, including square sizes.
 */
package com.LanleRa;

public final class ViewBounds
{
	public int x, y, width, height;
	public int landscape;
	/**
	 * Constructors
	 */
	public ViewBounds( final MahjongScreen parent ) { }
	
	/**
	 * Methods
	 */
	public final void setBounds( final int x, final int y, final int width, final int height, final int actualWidth, final int actualHeight )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		this.landscape = ( actualWidth > actualHeight ) ? 1 : 0;
	}
}
