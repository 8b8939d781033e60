/*
 * Holds equipment rows where id n sits at index n - 1, and builds shop entries from them.
 */
package com.game;

/**
 * Equipment records by id, from 1.
 */
public final class EquipmentTable
{
	public final Equipment[] rows;

	public EquipmentTable(Equipment[] rows)
	{
		this.rows = rows;
	}

	public final Equipment get(int id)
	{
		// Id 0 falls outside the array.
		return this.rows[id - 1];
	}

	public final Item createItem(int id)
	{
		Equipment record = get(id);
		return Item.of(record.id, record.name, record.description, record.price, record.category, record.icon);
	}
}
