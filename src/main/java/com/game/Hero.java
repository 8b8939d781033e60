package com.game;

import javax.microedition.lcdui.Image;

import unnamed.Sprite;

/**
 * A playable character. The party's money and inventory are heroes[0]'s. equipped holds [0] the
 * weapon, [1] the necklace, [2] the ring and [3] the armour, as updateEquipment reads them from
 * the ids.
 */
public final class Hero
{
	public String name;
	public int role;
	public int level;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int exp;
	public int maxExp;
	public int minAttack;
	public int maxAttack;
	public int defense;
	public int speed;
	public int luck;
	public int money;
	public Inventory inventory;
	public byte weaponId;
	public byte armorId;
	public byte ringId;
	public byte necklaceId;
	public Equipment[] equipped = new Equipment[4];
	public byte[] accessories = new byte[4];
	public int attackBoosts;
	public int hpBoosts;
	public int mpBoosts;
	public int bigHpBoosts;
	public int levelBoosts;
	public boolean inParty;
	public Image portrait;
	public Sprite sprite;

	/**
	 * A hero of the given role at level 1, at full hp and mp.
	 */
	public Hero(String name, int role)
	{
		this.name = name;
		this.role = role;
		this.level = 1;
		this.sprite = Tools.loadSprite("/sp/hero", (byte) role);
		updateLevel();
		this.hp = this.maxHp;
		this.mp = this.maxMp;
	}

	/**
	 * Reads equipped from the four ids, then the stats.
	 */
	public final void updateEquipment()
	{
		this.equipped[0] = this.weaponId == 0 ? null : GameData.equipmentTable.get(this.weaponId);
		this.equipped[1] = this.necklaceId == 0 ? null : GameData.equipmentTable.get(this.necklaceId);
		this.equipped[2] = this.ringId == 0 ? null : GameData.equipmentTable.get(this.ringId);
		this.equipped[3] = this.armorId == 0 ? null : GameData.equipmentTable.get(this.armorId);
		updateStats();
	}

	/**
	 * Stats from the level, the permanent boosts and the equipment. Each attack boost adds 200 to
	 * attack, each hp boost 1000 to maxHp, each mp boost 1000 to maxMp and each big hp boost 3000
	 * to maxHp. hp and mp are capped at the new maxima.
	 */
	public final void updateStats()
	{
		int attack = 20 + this.level * 10 + this.attackBoosts * 200;
		this.maxHp = 150 + this.level * 50 + this.hpBoosts * 1000 + this.bigHpBoosts * 3000;
		this.maxMp = 50 + this.level * 20 + this.mpBoosts * 1000;
		this.defense = 5 + this.level * 5;
		this.speed = 8 + this.level * 2 + this.role;
		this.luck = 5 + this.level;
		for (int i = 0; i < this.equipped.length; i++)
		{
			if (this.equipped[i] == null)
				continue;
			attack += this.equipped[i].attack;
			this.defense += this.equipped[i].defense;
			this.maxHp += this.equipped[i].hp;
			this.maxMp += this.equipped[i].mp;
		}
		this.minAttack = attack - 5;
		this.maxAttack = attack + 5;
		if (this.hp > this.maxHp)
			this.hp = this.maxHp;
		if (this.mp > this.maxMp)
			this.mp = this.maxMp;
	}

	/**
	 * maxExp and the stats for the current level.
	 */
	public final void updateLevel()
	{
		this.maxExp = this.level * this.level * 100;
		updateStats();
	}
}
