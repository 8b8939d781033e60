package com.game;

/**
 * The maps by id, from 0.
 */
public final class MapTable
{
	public final GameMap[] rows;

	public MapTable(GameMap[] rows)
	{
		this.rows = rows;
	}

	public final GameMap get(int id)
	{
		return this.rows[id];
	}
}
