/*
 * Drives the system menu from the field with the right soft key: saving to the record store,
 * loading, sound, help and the return to the title. The store can carry records from one test into
 * the next, so tests that count records first delete it.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.ExitPrompt;

public class SystemMenuTest extends MidletHarness
{
	/**
	 * Opening with create set makes the store exist, so an empty store gives 0 instead of failing.
	 */
	static int records() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(GameData.storeName, true);
		int n = store.getNumRecords();
		store.closeRecordStore();
		return n;
	}

	/**
	 * Deletes the store only when it has records.
	 */
	static void deleteSave() throws Exception
	{
		if (records() > 0)
			RecordStore.deleteRecordStore(GameData.storeName);
	}

	@Test
	public void saveWritesRecordsWhereTheMapAllowsIt() throws Exception
	{
		deleteSave();
		press(RIGHT_SOFT, FIRE);
		// One save writes two records, one for the scene and one for the heroes.
		assertEquals(2, records());
		press(FIRE, RIGHT_SOFT);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void saveReportsAFailedWrite() throws Exception
	{
		deleteSave();
		// what an earlier save that ran out of room left: the scene's record and not the heroes'
		RecordStore store = RecordStore.openRecordStore(GameData.storeName, true);
		store.addRecord(new byte[1], 0, 1);
		store.closeRecordStore();
		press(RIGHT_SOFT, FIRE);
		assertEquals("存档失败！", field(Game.menu, "message"));
		// The store still holds only the one-byte record added above; the save fails with its
		// message and adds nothing.
		assertEquals(1, records());
		// Deleted again so that no stray record reaches the next test.
		deleteSave();
		press(FIRE, RIGHT_SOFT);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void saveIsRefusedWhereTheMapForbidsIt() throws Exception
	{
		deleteSave();
		// Four moves right reach a map whose saveFlag is 0, where the save is refused and nothing
		// is written, even after leaving the menu.
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT_SOFT, FIRE);
		assertEquals(0, GameData.mapTable.get(GameData.scene.mapId).saveFlag);
		assertEquals("此地不能存档！", field(Game.menu, "message"));
		assertEquals(0, records());
		press(FIRE, RIGHT_SOFT);
		assertEquals(0, records());
		assertEquals(1, Game.menuState);
	}

	@Test
	public void loadGivesBackTheSavedState() throws Exception
	{
		GameData.heroes[2].level = 4;
		// Saves on map 1 with hero 2 at level 4, then changes money, level and bag, so loading
		// must restore each of them.
		press(RIGHT, RIGHT_SOFT, FIRE, FIRE);
		GameData.heroes[0].money = 5;
		GameData.heroes[2].level = 9;
		GameData.heroes[0].inventory.addEquipment(30);
		press(DOWN, FIRE);
		assertEquals(3000, GameData.heroes[0].money);
		assertEquals(4, GameData.heroes[2].level);
		assertEquals(0, ItemMenuTest.countOf(1, 30));
		assertEquals(1, GameData.scene.mapId);
		assertEquals(1, Game.loaded);
	}

	@Test
	public void soundSettingTurnsMusicOffAndOn() throws Exception
	{
		// The setting toggles: the first confirm sets mode 0 and the next sets it back to 1.
		press(RIGHT_SOFT, DOWN, DOWN, FIRE, FIRE);
		assertEquals(0, Sound.mode);
		press(FIRE);
		assertEquals(1, Sound.mode);
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(1, Game.menuState);
	}

	@Test
	public void helpPagesWithinItsBoundsAndCloses() throws Exception
	{
		press(RIGHT_SOFT, UP, UP, FIRE);
		assertEquals(0, field(Game.menu, "scrollRow"));
		press(DOWN, DOWN, DOWN);
		// Scrolling stops at row 2 going down and at row 0 going up.
		assertEquals(2, field(Game.menu, "scrollRow"));
		press(UP, UP, UP);
		assertEquals(0, field(Game.menu, "scrollRow"));
		press(RIGHT_SOFT, DOWN);
		// After help closes, DOWN moves the cursor on to item 4.
		assertEquals(4, Game.menu.saveMenuIndex);
	}

	@Test
	public void returnToTitleGoesThroughThePromptAndTheConfirmation() throws Exception
	{
		GameData.heroes[0].level = 7;
		press(RIGHT_SOFT, UP, FIRE);
		// The prompt takes the leader's level; the first FIRE ends it while the state stays 0, and
		// the second confirms and reaches title state 8.
		assertFalse(ExitPrompt.getInstance().isFinished());
		assertEquals(7, field(ExitPrompt.getInstance(), "level"));
		press(FIRE);
		assertEquals(0, Game.gameState);
		press(FIRE);
		assertEquals(8, Game.gameState);
	}

	@Test
	public void continueFromTheTitleAfterASave() throws Exception
	{
		press(RIGHT, RIGHT, RIGHT_SOFT, FIRE, FIRE, RIGHT_SOFT);
		GameData.heroes[0].money = 1;
		// Set on the event thread so the change comes after every key event already queued.
		onEventThread(() -> Game.gameState = 8);
		press(DOWN, FIRE);
		assertEquals(0, Game.gameState);
		assertEquals(2, GameData.scene.mapId);
		// Continuing from the title brings back map 2 and the saved 3000 money over the 1 set
		// after saving.
		assertEquals(3000, GameData.heroes[0].money);
	}
}
