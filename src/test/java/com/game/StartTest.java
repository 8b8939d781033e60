/*
 * Checks that confirming on the title reaches the field with two party members and 3000 money, and
 * that moving right changes the map.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends MidletHarness
{
	@Test
	public void titleNewGameReachesTheField() throws Exception
	{
		assertEquals(0, Game.gameState);
		assertEquals(1, Game.menuState);
		assertEquals(2, GameData.party.length);
		assertEquals(3000, GameData.heroes[0].money);
		press(RIGHT);
		assertEquals(1, GameData.scene.mapId);
	}
}
