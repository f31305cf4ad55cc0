package com.jalvaria.tianyan.model;

import java.util.ArrayList;

/** A second-level entry; a folder holds its third-level entries. */
public class Level2 extends Level3
{
	/**
	 * Never null; third-level entries are added to the returned list itself.
	 */
	private final ArrayList<Level3> child = new ArrayList<Level3>();

	public ArrayList<Level3> getChild()
	{
		return child;
	}
}
