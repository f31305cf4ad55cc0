package com.jalvaria.tianyan.model;

import java.util.ArrayList;

/** A first-level entry, pinned ("top") or not; a folder holds its second-level entries. */
public class Level1 extends Level3
{
	private boolean top;
	/**
	 * Final and never null; entries are added to the returned list itself.
	 */
	private final ArrayList<Level2> child = new ArrayList<Level2>();

	public boolean isTop()
	{
		return top;
	}

	public void setTop(boolean top)
	{
		this.top = top;
	}

	public ArrayList<Level2> getChild()
	{
		return child;
	}
}
