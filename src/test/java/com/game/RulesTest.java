/*
 * Calls Inventory, Hero and the save encoders directly instead of through keys. The harness still
 * starts the game, so GameData already holds fresh heroes, tables and a scene.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.Scene;

public class RulesTest extends MidletHarness
{
	@Test
	public void inventoryStacksEmptiesSlotsAndFillsUp()
	{
		Inventory bag = new Inventory();
		// Two adds of id 7 stack in cell 0 with count 2, and id 8 takes the next cell.
		bag.addMaterial(7);
		bag.addMaterial(7);
		bag.addMaterial(8);
		assertEquals(7, bag.ids[2][0]);
		assertEquals(2, bag.counts[2][0]);
		assertEquals(8, bag.ids[2][1]);
		bag.removeMaterial(7);
		bag.removeMaterial(7);
		// Emptying a cell sets its id to 0 and its name to null; removing id 7 once more leaves
		// the other cell unchanged.
		assertEquals(0, bag.ids[2][0]);
		assertNull(bag.getName(2, 0));
		bag.removeMaterial(7);
		assertEquals(8, bag.ids[2][1]);
		assertEquals(1, bag.counts[2][1]);
		for (int i = 0; i < 100; i++)
			bag.addItem(1);
		// Stacks stop at 99, so the hundredth unit opens a second cell of id 1.
		assertEquals(99, bag.counts[0][0]);
		assertEquals(1, bag.counts[0][1]);
		for (int id = 2; id <= 12; id++)
			bag.addItem(id);
		// Ids 2 to 11 follow the two cells of id 1 in order; only the first twelve cells are
		// checked.
		for (int i = 0; i < 12; i++)
			assertEquals(i < 2 ? 1 : i, bag.ids[0][i]);
	}

	@Test
	public void heroStatsFollowLevelBoostsAndEquipment()
	{
		Hero hero = GameData.heroes[2];
		int attack = hero.minAttack + hero.maxAttack;
		int maxHp = hero.maxHp;
		int maxMp = hero.maxMp;
		hero.attackBoosts = 1;
		hero.hpBoosts = 1;
		hero.mpBoosts = 2;
		hero.bigHpBoosts = 1;
		hero.updateStats();
		// One attack boost adds 400 to the attack sum, two MP boosts add 2000, and the two HP
		// boosts together add 4000.
		assertEquals(attack + 400, hero.minAttack + hero.maxAttack);
		assertEquals(maxHp + 4000, hero.maxHp);
		assertEquals(maxMp + 2000, hero.maxMp);
		hero.weaponId = 3;
		hero.ringId = 19;
		hero.updateEquipment();
		assertEquals(3, hero.equipped[0].id);
		assertEquals(19, hero.equipped[2].id);
		// Weapon 3 and ring 19 then add 30 attack, 50 HP and 30 MP over the boosted values;
		// equipped holds the weapon at 0 and the ring at 2.
		assertEquals(attack + 430, hero.minAttack + hero.maxAttack);
		assertEquals(maxHp + 4050, hero.maxHp);
		assertEquals(maxMp + 2030, hero.maxMp);
		int defense = hero.defense;
		hero.level = 3;
		hero.updateLevel();
		// At level 3 the experience cap is 900, and defense rises by 10 over its previous value.
		assertEquals(900, hero.maxExp);
		assertEquals(defense + 10, hero.defense);
	}

	@Test
	public void saveRoundTripGivesBackEveryHeroMoneyInventoryAndAccessories() throws Exception
	{
		Hero hero = GameData.heroes[1];
		hero.level = 6;
		hero.exp = 1234;
		hero.necklaceId = 25;
		hero.accessories[3] = 4;
		hero.levelBoosts = 2;
		hero.hpBoosts = 1;
		hero.inParty = false;
		hero.hp = 77;
		GameData.heroes[2].inParty = true;
		GameData.heroes[0].money = 4321;
		GameData.heroes[0].inventory.addMaterial(16);
		GameData.accessoryTable.put(new Medicine(4, "铜铃", "叮当作响。", 0, 0, 0, 0, 0, 0));
		GameData.scene.mapId = 3;
		GameData.heroes[0].sprite.setDirection(1);
		GameData.scene.prepareSave();
		byte[] scene = GameData.scene.toBytes();
		byte[] actors = Game.encodeActors(GameData.heroes);
		// bag keeps the inventory reference from before the reset, for the comparison after
		// decoding.
		Inventory bag = GameData.heroes[0].inventory;

		GameData.newGame();
		// With the table emptied, the names checked at the end, the added id 4 and id 1 alike, are
		// what decoding puts back.
		GameData.accessoryTable.clear();
		GameData.scene.load(scene);
		Game.decodeActors(actors);

		assertEquals(3, GameData.scene.mapId);
		assertEquals(1, GameData.heroes[0].sprite.direction);
		hero = GameData.heroes[1];
		assertEquals(6, hero.level);
		assertEquals(1234, hero.exp);
		assertEquals(25, hero.equipped[1].id);
		assertEquals(4, hero.accessories[3]);
		assertEquals(2, hero.levelBoosts);
		assertEquals(1, hero.hpBoosts);
		assertEquals(77, hero.hp);
		// maxExp is never set here; 3600 at level 6 follows from the decoded level.
		assertEquals(3600, hero.maxExp);
		// Hero 1 was left out and hero 2 put in, so the party is the leader followed by hero 2.
		assertEquals(2, GameData.party.length);
		assertEquals(GameData.heroes[2], GameData.party[1]);
		assertEquals(4321, GameData.heroes[0].money);
		for (int row = 0; row < 3; row++)
		{
			assertArrayEquals(bag.ids[row], GameData.heroes[0].inventory.ids[row]);
			assertArrayEquals(bag.counts[row], GameData.heroes[0].inventory.counts[row]);
		}
		assertEquals("铜铃", GameData.accessoryTable.get(4).name);
		assertEquals("护身符", GameData.accessoryTable.get(1).name);
	}
}
