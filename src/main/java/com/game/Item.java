package com.game;

/**
 * A shop entry. kind is 0 for a medicine, the equipment's category for equipment and 5 for a
 * material; iconIndex is the icon in the set that kind picks; count is the stack size when
 * selling.
 */
public final class Item
{
	public byte id;
	public String name;
	public String description;
	public int price;
	public int kind;
	public int iconIndex;
	public int count;

	/** A shop entry for the record with these fields. */
	static Item of(byte id, String name, String description, int price, int kind, int iconIndex)
	{
		Item item = new Item();
		item.id = id;
		item.name = name;
		item.description = description;
		item.price = price;
		item.kind = kind;
		item.iconIndex = iconIndex;
		return item;
	}
}
