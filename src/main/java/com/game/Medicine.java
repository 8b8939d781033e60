package com.game;

/**
 * A medicine record. Materials and accessories use the same fields, so their tables hold
 * Medicine records too, with no effect.
 */
public final class Medicine
{
	public byte id;
	public String name;
	public String description;
	public int icon;
	public int category;
	public int effect;
	public int hpValue;
	public int mpValue;
	public int price;

	public Medicine(int id, String name, String description, int icon, int category, int effect, int hpValue, int mpValue, int price)
	{
		this.id = (byte) id;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.category = category;
		this.effect = effect;
		this.hpValue = hpValue;
		this.mpValue = mpValue;
		this.price = price;
	}
}
