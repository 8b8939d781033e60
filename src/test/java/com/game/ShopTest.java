package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ShopTest extends MidletHarness
{
	@Test
	public void buyAQuantityOfItemsUnlessMoneyIsShort() throws Exception
	{
		// 清心丹, the third cell, at 80
		press(FIRE, FIRE, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals(3000 - 240, GameData.heroes[0].money);
		assertEquals(5, ItemMenuTest.countOf(0, 3));
		press(FIRE);
		// 兽皮 at 1000: two fit in 2760, three do not
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals(0, ItemMenuTest.countOf(2, 4));
		assertEquals(2760, GameData.heroes[0].money);
		press(LEFT, FIRE);
		assertEquals(2, ItemMenuTest.countOf(2, 4));
		assertEquals(760, GameData.heroes[0].money);
		press(FIRE, RIGHT_SOFT);
		assertEquals(0, Game.gameState);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void buyFromEachEquipmentTab() throws Exception
	{
		int[] firstOfTab = { 1, 11, 19 };
		for (int tab = 0; tab < 3; tab++)
		{
			int before = ItemMenuTest.countOf(1, firstOfTab[tab]);
			press(RIGHT, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE, RIGHT_SOFT);
			assertEquals(before + 1, ItemMenuTest.countOf(1, firstOfTab[tab]));
		}
		assertEquals(3000 - 200 - 100 - 200, GameData.heroes[0].money);
	}

	@Test
	public void sellAtHalfPriceRebuildsTheList() throws Exception
	{
		// two of the three 金创药 at 50: 50
		press(FIRE, DOWN, FIRE, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(3050, GameData.heroes[0].money);
		assertEquals(1, ItemMenuTest.countOf(0, 1));
		// the last one empties its stack, so the first cell is 回春散 (150) next
		press(FIRE, RIGHT, FIRE, FIRE, RIGHT, FIRE);
		assertEquals(0, ItemMenuTest.countOf(0, 1));
		assertEquals(0, ItemMenuTest.countOf(0, 2));
		assertEquals(3050 + 25 + 75, GameData.heroes[0].money);
	}

	@Test
	public void confirmOnASoldOutListOpensNoPrompt() throws Exception
	{
		GameData.heroes[0].inventory = new Inventory();
		GameData.heroes[0].inventory.addItem(3);
		// the only stack, 清心丹 at 80, sold: the list is empty and the cursor back on its first cell
		press(FIRE, DOWN, FIRE, FIRE, RIGHT, FIRE);
		assertEquals(3040, GameData.heroes[0].money);
		press(FIRE);
		assertFalse((Boolean) field(field(game, "shop"), "sellPrompt"));
		press(RIGHT_SOFT);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void leaveReturnsToTheField() throws Exception
	{
		press(FIRE, DOWN, DOWN, FIRE);
		assertEquals(0, Game.gameState);
		assertEquals(1, Game.menuState);
		press(FIRE, RIGHT_SOFT);
		assertEquals(0, Game.gameState);
		assertEquals(1, Game.menuState);
	}
}
