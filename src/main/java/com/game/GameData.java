/*
 * Holds in static fields the record tables, built once when the class loads, and the per-game
 * state that newGame replaces. newGame must run before anything reads heroes, party, scene,
 * accessoryTable or the pose arrays. party is a snapshot that buildParty takes from heroes, so it
 * has to run again whenever an inParty flag changes.
 */
package com.game;

import javax.microedition.rms.RecordStore;

import unnamed.Scene;

/**
 * The game's shared state and data: the screen, the heroes and the party, the item, equipment and
 * map tables, the save store and the current scene.
 */
public final class GameData
{
	/**
	 * The size is fixed, and panels and text are drawn at absolute positions inside 240 by 320.
	 */
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	/**
	 * Every hero in a fixed order; its indexes line up with those of spriteActions, spriteFrames
	 * and spriteDirections.
	 */
	public static Hero[] heroes;
	/**
	 * Holds the same Hero objects as heroes, not copies, so a change made through either array
	 * shows in both.
	 */
	public static Hero[] party;
	public static RecordStore recordStore;
	/**
	 * Game passes this name, with recordStore, when it checks for a save or loads one.
	 */
	public static String storeName = "save";
	public static Scene scene;
	/** Each hero's sprite pose while the item menu is open. */
	public static int[] spriteActions;
	public static int[] spriteFrames;
	public static int[] spriteDirections;

	public static final ItemTable medicineTable = new ItemTable(0, new Medicine[] {
			new Medicine(1, "金创药", "恢复单人30%的生命值。", 0, 1, 1, 30, 0, 50),
			new Medicine(2, "回春散", "恢复全体200点生命值。", 0, 1, 2, 200, 0, 150),
			new Medicine(3, "清心丹", "恢复单人100点气值。", 1, 1, 3, 0, 100, 80),
			new Medicine(4, "凝神散", "恢复全体100点气值。", 1, 1, 4, 0, 100, 200),
			new Medicine(5, "力量果", "永久提升攻击力200。", 0, 2, 5, 0, 0, 2000),
			new Medicine(6, "生命果", "永久提升生命值上限1000。", 0, 2, 6, 0, 0, 2000),
			new Medicine(7, "灵智丹", "等级提升一级。", 1, 2, 7, 0, 0, 5000),
			new Medicine(8, "元气果", "永久提升气值上限1000。", 1, 2, 8, 0, 0, 2000),
			new Medicine(9, "大还丹", "恢复单人500点生命值。", 0, 1, 9, 500, 0, 300),
			new Medicine(10, "回气丹", "恢复单人30%的气值。", 1, 1, 10, 0, 30, 300),
			new Medicine(11, "仙灵果", "永久提升生命值上限3000。", 0, 2, 11, 0, 0, 6000) });

	/** Materials 6 to 13 also label the eight refining recipes. */
	public static final ItemTable materialTable = new ItemTable(5, new Medicine[] {
			new Medicine(1, "铁矿", "常见的矿石。", 0, 1, 0, 0, 0, 100),
			new Medicine(2, "铜矿", "常见的矿石。", 1, 1, 0, 0, 0, 100),
			new Medicine(3, "灵草", "山中的草药。", 2, 1, 0, 0, 0, 100),
			new Medicine(4, "兽皮", "野兽的皮毛。", 3, 1, 0, 0, 0, 200),
			new Medicine(5, "玉石", "稀有的玉石。", 4, 1, 0, 0, 0, 500),
			new Medicine(6, "精铁", "炼化：铁矿×2，铜矿×1", 5, 2, 0, 0, 0, 400),
			new Medicine(7, "赤铜", "炼化：铜矿×2，灵草×1", 6, 2, 0, 0, 0, 400),
			new Medicine(8, "灵液", "炼化：灵草×2，兽皮×1", 7, 2, 0, 0, 0, 400),
			new Medicine(9, "皮甲片", "炼化：兽皮×2，铁矿×1", 8, 2, 0, 0, 0, 400),
			new Medicine(10, "玉髓", "炼化：铁矿×3，玉石×1", 0, 2, 0, 0, 0, 800),
			new Medicine(11, "铜精", "炼化：铜矿×3，玉石×1", 1, 2, 0, 0, 0, 800),
			new Medicine(12, "草灵丹", "炼化：灵草×3，玉石×2", 2, 2, 0, 0, 0, 800),
			new Medicine(13, "玄铁", "炼化：兽皮×3，玉石×2", 3, 2, 0, 0, 0, 800),
			new Medicine(14, "紫晶", "珍贵的炼化材料。", 4, 2, 0, 0, 0, 1000),
			new Medicine(15, "灵玉", "珍贵的炼化材料。", 5, 2, 0, 0, 0, 1000),
			new Medicine(16, "天晶", "珍贵的炼化材料。", 6, 2, 0, 0, 0, 1000) });

	/** Weapons 1 to 10, armour 11 to 18, rings 19 to 24 and necklaces 25 to 30. */
	public static final EquipmentTable equipmentTable = new EquipmentTable(new Equipment[] {
			new Equipment(1, "铁剑", "攻击+20", 0, 1, 0, 1, 200, 20, 0, 0, 0),
			new Equipment(2, "铁刀", "攻击+25", 1, 1, 1, 1, 250, 25, 0, 0, 0),
			new Equipment(3, "木杖", "攻击+15，气值+30", 2, 1, 2, 1, 250, 15, 0, 0, 30),
			new Equipment(4, "青钢剑", "攻击+60", 0, 1, 0, 5, 800, 60, 0, 0, 0),
			new Equipment(5, "青钢刀", "攻击+70", 1, 1, 1, 5, 900, 70, 0, 0, 0),
			new Equipment(6, "灵木杖", "攻击+45，气值+80", 2, 1, 2, 5, 900, 45, 0, 0, 80),
			new Equipment(7, "玄铁剑", "攻击+120", 0, 1, 0, 10, 2000, 120, 0, 0, 0),
			new Equipment(8, "玄铁刀", "攻击+135", 1, 1, 1, 10, 2200, 135, 0, 0, 0),
			new Equipment(9, "紫竹杖", "攻击+90，气值+150", 2, 1, 2, 10, 2200, 90, 0, 0, 150),
			new Equipment(10, "龙吟剑", "攻击+200", 0, 1, 0, 15, 5000, 200, 0, 0, 0),
			new Equipment(11, "布衣", "防御+10", 0, 4, 2, 1, 100, 0, 10, 0, 0),
			new Equipment(12, "皮甲", "防御+20", 1, 4, 2, 1, 300, 0, 20, 0, 0),
			new Equipment(13, "铜甲", "防御+35", 2, 4, 2, 3, 600, 0, 35, 0, 0),
			new Equipment(14, "铁甲", "防御+50", 3, 4, 2, 5, 1000, 0, 50, 0, 0),
			new Equipment(15, "锁子甲", "防御+70", 0, 4, 2, 8, 1600, 0, 70, 0, 0),
			new Equipment(16, "银甲", "防御+90", 1, 4, 2, 10, 2400, 0, 90, 0, 0),
			new Equipment(17, "金丝甲", "防御+120", 2, 4, 2, 12, 3500, 0, 120, 0, 0),
			new Equipment(18, "龙鳞甲", "防御+160", 3, 4, 2, 15, 5000, 0, 160, 0, 0),
			new Equipment(19, "铜戒", "生命+50", 0, 3, 0, 1, 200, 0, 0, 50, 0),
			new Equipment(20, "银戒", "生命+100", 1, 3, 0, 3, 500, 0, 0, 100, 0),
			new Equipment(21, "金戒", "生命+200", 2, 3, 0, 5, 1000, 0, 0, 200, 0),
			new Equipment(22, "玉戒", "生命+300", 3, 3, 0, 8, 1600, 0, 0, 300, 0),
			new Equipment(23, "灵戒", "生命+450", 0, 3, 0, 10, 2500, 0, 0, 450, 0),
			new Equipment(24, "龙戒", "生命+600", 1, 3, 0, 15, 4000, 0, 0, 600, 0),
			new Equipment(25, "红绳坠", "气值+30", 2, 3, 1, 1, 200, 0, 0, 0, 30),
			new Equipment(26, "银项链", "气值+60", 3, 3, 1, 3, 500, 0, 0, 0, 60),
			new Equipment(27, "玉坠", "气值+100", 0, 3, 1, 5, 1000, 0, 0, 0, 100),
			new Equipment(28, "灵珠链", "气值+150", 1, 3, 1, 8, 1600, 0, 0, 0, 150),
			new Equipment(29, "金项圈", "气值+220", 2, 3, 1, 10, 2500, 0, 0, 0, 220),
			new Equipment(30, "龙珠链", "气值+300", 3, 3, 1, 15, 4000, 0, 0, 0, 300) });

	/** Walking left or right goes to the neighbouring map. */
	public static final MapTable mapTable = new MapTable(new GameMap[] {
			new GameMap("清风镇·杂货店", 1, 0, 0),
			new GameMap("铁匠铺·兵器", 1, 1, 1),
			new GameMap("青石城·护甲", 1, 1, 2),
			new GameMap("白云镇·饰品", 1, 1, 3),
			new GameMap("迷雾森林", 0, -1, 0) });

	/** Accessory entries belong to the game in play: they are saved with it. */
	public static ItemTable accessoryTable;

	/**
	 * The start of a new game: three heroes, the first two in the party, money, and a bag with
	 * medicines, equipment and materials.
	 */
	public static void newGame()
	{
		// A fresh table each new game, so records put into it during one game do not carry into
		// the next.
		accessoryTable = new ItemTable(0, new Medicine[] {
				new Medicine(1, "护身符", "受到的伤害减少一成。", 0, 0, 0, 0, 0, 0),
				new Medicine(2, "平安扣", "行走时不易遇敌。", 0, 0, 0, 0, 0, 0),
				new Medicine(3, "玉佩", "战斗后恢复少量气值。", 0, 0, 0, 0, 0, 0) });
		// The second argument is the role, which picks the sprite strip /sp/hero1.png to
		// /sp/hero3.png and adds to speed.
		heroes = new Hero[] { new Hero("林风", 1), new Hero("苏雪", 2), new Hero("莫言", 3) };
		heroes[0].inParty = true;
		heroes[1].inParty = true;
		// Money and the bag live on heroes[0] only; the other heroes keep a null inventory.
		heroes[0].money = 3000;
		// In equipmentTable, ids 1 and 2 are weapons and 11 is armour.
		heroes[0].weaponId = 1;
		heroes[0].armorId = 11;
		heroes[1].weaponId = 2;
		// Values 1 to 3 match the accessory ids in the table built above.
		heroes[0].accessories[0] = 1;
		heroes[0].accessories[1] = 2;
		heroes[1].accessories[0] = 3;
		Inventory bag = new Inventory();
		heroes[0].inventory = bag;
		// Equal ids share a stack: the three 1s become one slot with count 3 and the two 3s
		// another with count 2, so row 0 ends with five slots in use.
		int[] medicines = { 1, 1, 1, 2, 3, 3, 5, 7 };
		for (int i = 0; i < medicines.length; i++)
			bag.addItem(medicines[i]);
		// Five different ids, so five slots of row 1 hold one unit each.
		int[] equipment = { 3, 4, 12, 19, 25 };
		for (int i = 0; i < equipment.length; i++)
			bag.addEquipment(equipment[i]);
		// The two 1s stack, which leaves three slots of row 2 in use.
		int[] materials = { 1, 1, 2, 3 };
		for (int i = 0; i < materials.length; i++)
			bag.addMaterial(materials[i]);
		// Must follow the id assignments, because it looks the ids up into equipped and then
		// recomputes stats. hp and mp keep the values the constructor set and are lowered only if
		// they exceed the new maxima.
		for (int i = 0; i < heroes.length; i++)
			heroes[i].updateEquipment();
		// Runs after inParty is set on the first two heroes, so party becomes {林风, 苏雪}.
		buildParty();
		scene = new Scene();
		// Game.savePoses writes index i of these arrays for heroes[i].
		spriteActions = new int[heroes.length];
		spriteFrames = new int[heroes.length];
		spriteDirections = new int[heroes.length];
	}

	/**
	 * The party: the heroes whose inParty is set, in heroes order.
	 */
	public static void buildParty()
	{
		// Two passes: the first counts members so the array is sized exactly, the second fills it
		// in heroes order. Flags true, false, true give count 2 and party {heroes[0], heroes[2]};
		// with no flag set, party is empty.
		int count = 0;
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i].inParty)
				count++;
		}
		party = new Hero[count];
		count = 0;
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i].inParty)
				party[count++] = heroes[i];
		}
	}
}
