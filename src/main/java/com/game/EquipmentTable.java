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
		return this.rows[id - 1];
	}

	public final Item createItem(int id)
	{
		Equipment record = get(id);
		Item item = new Item();
		item.id = record.id;
		item.name = record.name;
		item.description = record.description;
		item.price = record.price;
		item.kind = record.category;
		item.iconIndex = record.icon;
		return item;
	}
}
