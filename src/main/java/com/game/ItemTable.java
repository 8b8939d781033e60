/*
 * Keys records by their byte id in a Hashtable, so a later record with the same id replaces the
 * earlier one. createItem stamps every entry with the table's single kind.
 */
package com.game;

import java.util.Hashtable;

/**
 * Medicine, material or accessory records by id. kind is the shop kind createItem gives.
 */
public final class ItemTable
{
	public final Hashtable rows = new Hashtable();
	private final int kind;

	public ItemTable(int kind, Medicine[] records)
	{
		this.kind = kind;
		for (int i = 0; i < records.length; i++)
		{
			put(records[i]);
		}
	}

	public final void put(Medicine record)
	{
		// The id is boxed as an Integer, the same key type that get builds.
		this.rows.put(new Integer(record.id), record);
	}

	public final Medicine get(int id)
	{
		return (Medicine) this.rows.get(new Integer(id));
	}

	public final void clear()
	{
		this.rows.clear();
	}

	public final Item createItem(int id)
	{
		Medicine record = get(id);
		return Item.of(record.id, record.name, record.description, record.price, this.kind, record.icon);
	}
}
