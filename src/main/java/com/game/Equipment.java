package com.game;

/**
 * An equipment record. category is 1 for a weapon, 3 for a ring or necklace and 4 for armour;
 * kind picks the weapon's role (0..2) or the ring (0) and necklace (1); armour is kind 2.
 */
public final class Equipment
{
	public byte id;
	public String name;
	public String description;
	public int icon;
	public int category;
	public int kind;
	public int requiredLevel;
	public int price;
	public int attack;
	public int defense;
	public int hp;
	public int mp;

	public Equipment(int id, String name, String description, int icon, int category, int kind, int requiredLevel, int price, int attack, int defense, int hp, int mp)
	{
		this.id = (byte) id;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.category = category;
		this.kind = kind;
		this.requiredLevel = requiredLevel;
		this.price = price;
		this.attack = attack;
		this.defense = defense;
		this.hp = hp;
		this.mp = mp;
	}
}
