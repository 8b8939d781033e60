/*
 * Drives the item menu on a running game through key presses alone, then checks the heroes, the
 * leader's bag and painted pixels. Each test begins on the field after the harness's new game, so
 * the bag and stats start as a fresh game sets them. countOf turns the bag's rows into per-id
 * totals for the assertions.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemMenuTest extends MidletHarness
{
	/**
	 * Adds the counts of every cell in the row that holds id, so a stack split over two cells (as
	 * when one passes 99) counts as a whole; gives 0 when the id is absent.
	 */
	static int countOf(int row, int id)
	{
		Inventory bag = GameData.heroes[0].inventory;
		int n = 0;
		for (int i = 0; i < bag.ids[row].length; i++)
			if (bag.ids[row][i] == id)
				n += bag.counts[row][i];
		return n;
	}

	@Test
	public void statusPageCyclesEveryHeroAndPaintsEachPortrait() throws Exception
	{
		press(LEFT_SOFT, FIRE);
		int[] portraits = { 0x4060c0, 0xc04060, 0x40a060 };
		// Four presses visit the three heroes and wrap back to the first, hence portraits[i % 3].
		for (int i = 0; i < 4; i++)
		{
			assertEquals(portraits[i % 3], pixel(screen(), 72, 128));
			press(RIGHT);
		}
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void equipmentChangeUnequipLevelRefusalAndEmptyList() throws Exception
	{
		Hero hero = GameData.heroes[0];
		press(LEFT_SOFT, RIGHT, FIRE, DOWN);
		// armour slot: change 布衣 (11) for 皮甲 (12)
		press(FIRE, FIRE, FIRE);
		assertEquals(12, hero.armorId);
		assertEquals(1, countOf(1, 11));
		assertEquals(0, countOf(1, 12));
		// Defense is 30 with armour 12 and 10 with none, so that armour adds 20.
		assertEquals(30, hero.defense);
		// unequip gives the armour back
		press(FIRE, DOWN, FIRE);
		assertEquals(0, hero.armorId);
		assertEquals(1, countOf(1, 12));
		assertEquals(10, hero.defense);
		// weapon slot: 青钢剑 needs level 5
		press(DOWN, DOWN, FIRE, FIRE, FIRE);
		assertEquals(1, hero.weaponId);
		assertEquals(1, countOf(1, 4));
		press(FIRE);
		// the second hero has no weapon of his kind to change to
		press(RIGHT, DOWN, DOWN, DOWN, FIRE);
		// While a notice covers this pixel it takes a fixed colour, and it returns to its earlier
		// value once FIRE closes the notice.
		int before = pixel(screen(), 150, 150);
		press(FIRE);
		assertEquals(0xf4ecd0, pixel(screen(), 150, 150));
		press(FIRE);
		assertEquals(before, pixel(screen(), 150, 150));
	}

	@Test
	public void medicinesHealOneOrAllAndABoostEndsWithATip() throws Exception
	{
		Hero[] heroes = GameData.heroes;
		heroes[1].hp = 10;
		// 金创药 on the second hero: 30% of 200
		press(LEFT_SOFT, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE, DOWN, FIRE);
		// 30% of 200 is 60, so 10 becomes 70, and the stack of three drops to two.
		assertEquals(70, heroes[1].hp);
		assertEquals(2, countOf(0, 1));
		heroes[1].hp = heroes[1].maxHp - 10;
		press(FIRE, FIRE, DOWN, FIRE);
		assertEquals(heroes[1].maxHp, heroes[1].hp);
		// 回春散 heals everyone, capped, and its last unit leaves the list
		for (int i = 0; i < heroes.length; i++)
			heroes[i].hp = 1;
		press(RIGHT, FIRE, FIRE);
		for (int i = 0; i < heroes.length; i++)
			assertEquals(heroes[i].maxHp, heroes[i].hp);
		assertEquals(0, countOf(0, 2));
		// 力量果 is now the third cell
		int attack = heroes[0].minAttack + heroes[0].maxAttack;
		press(RIGHT, FIRE, FIRE, FIRE);
		assertEquals(attack + 400, heroes[0].minAttack + heroes[0].maxAttack);
		// State 18 is the tip after the boost; DOWN then closes the menu.
		assertEquals(18, Game.menu.state);
		press(DOWN);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void accessoriesPageShowsTheSelectedOnesDescription() throws Exception
	{
		press(LEFT_SOFT, RIGHT, RIGHT, RIGHT, FIRE);
		// Pixels unlike the background in this box mean a description is drawn; two cells further
		// down, nothing is drawn there.
		assertTrue(drawnOver(screen(), 0xe8d8a8, 40, 220, 160, 40) > 0);
		press(DOWN, DOWN);
		assertEquals(0, drawnOver(screen(), 0xe8d8a8, 40, 220, 160, 40));
	}

	@Test
	public void refiningTakesIngredientsOnlyWhenEnough() throws Exception
	{
		press(LEFT_SOFT, LEFT, FIRE, FIRE, FIRE);
		// Confirming uses up materials 1 and 2 and makes one of 9; the second recipe lacks its
		// ingredients, so 3 stays and no 10 is made.
		assertEquals(0, countOf(2, 1));
		assertEquals(0, countOf(2, 2));
		assertEquals(1, countOf(2, 9));
		press(FIRE, RIGHT, FIRE, FIRE);
		assertEquals(1, countOf(2, 3));
		assertEquals(0, countOf(2, 10));
		assertEquals(3, field(Game.menu, "refineStage"));
	}

	@Test
	public void partyChangeAddsAndRemovesButKeepsTheLeader() throws Exception
	{
		// The '0' key opens the party change; adding grows the party to three, and a further try
		// leaves it at three.
		press('0', DOWN, DOWN, FIRE);
		assertEquals(3, GameData.party.length);
		press(DOWN, FIRE);
		assertEquals(3, GameData.party.length);
		press(DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, GameData.party.length);
		assertEquals(GameData.heroes[0], GameData.party[0]);
		// The leader can't be taken out, so one member remains and it is still heroes[0].
		press(DOWN, FIRE);
		assertEquals(1, GameData.party.length);
		press(RIGHT_SOFT);
		assertEquals(1, Game.menuState);
		assertNotEquals(0, GameData.heroes[0].hp);
	}
}
