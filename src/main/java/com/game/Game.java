package com.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MenuBar;
import unnamed.Sprite;

/**
 * The game's one Canvas: a loop that paints, and keys routed by gameState and menuState. gameState
 * 8 is the title, 3 a shop and 0 the game, where menuState 1 is the field, 2 the item menu, 3 the
 * system menu and 5 the party change.
 */
public final class Game extends Canvas implements Runnable
{
	public static int gameState = 8;
	public static int menuState = 1;
	public static Image[] digitImages = new Image[5];
	public static Image[] slashImages = new Image[2];
	public static Image[] frameImages = new Image[2];
	/** The game's one GameMenu; its image arrays are the shop's too. */
	public static GameMenu menu;
	public static Dialog dialog;
	public static Sound music = new Sound("/music/bg.mid");
	/** Set to 1 by GameMenu.loadFromStore once a save has been read back. */
	public static int loaded;
	private final ShopPanel shop = new ShopPanel();
	private boolean onTitle;
	private boolean hasSave;
	private int titleIndex;

	public Game()
	{
		setFullScreenMode(true);
		for (int i = 0; i < digitImages.length; i++)
			digitImages[i] = Tools.loadImage("/ui/num" + i + ".png");
		for (int i = 0; i < 2; i++)
		{
			slashImages[i] = Tools.loadImage("/ui/slash" + i + ".png");
			frameImages[i] = Tools.loadImage("/ui/frame" + i + ".png");
		}
		menu = new GameMenu();
		playMusic();
		new Thread(this).start();
	}

	public void run()
	{
		while (true)
		{
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public static void playMusic()
	{
		if (Sound.mode == 1)
			music.play();
	}

	/**
	 * Shows text in the dialog; the item menu's state 18 paints it until a key closes it.
	 */
	public static void showTip(String text, boolean centred)
	{
		dialog = new Dialog(text, centred);
		menu.state = 18;
		menu.active = true;
	}

	protected void paint(Graphics g)
	{
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		if (gameState == 8)
		{
			paintTitle(g);
			return;
		}
		paintField(g);
		if (gameState == 3)
			this.shop.render(g);
		else if (menuState == 2)
			menu.paint(g);
		else if (menuState == 3)
			menu.paintOverlay(g);
		else if (menuState == 5)
			paintParty(g);
	}

	protected void keyPressed(int key)
	{
		if (gameState == 8)
			titleKey(key);
		else if (gameState == 3)
			this.shop.onKey(key);
		else if (menuState == 1)
			fieldKey(key);
		else if (menuState == 2)
			menu.handleKey(key);
		else if (menuState == 3)
			menu.handleSaveMenuKey(key);
		else if (menuState == 5)
		{
			menu.handleKey(key);
			if (!menu.active)
				menuState = 1;
		}
	}

	private void paintTitle(Graphics g)
	{
		if (!this.onTitle)
		{
			this.onTitle = true;
			this.titleIndex = 0;
			this.hasSave = GameMenu.hasSaveData(GameData.recordStore, GameData.storeName);
		}
		g.setColor(0x203048);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		String[] entries = this.hasSave ? new String[] { "新游戏", "继续游戏" } : new String[] { "新游戏" };
		for (int i = 0; i < entries.length; i++)
		{
			g.setColor(i == this.titleIndex ? 0xffff00 : 0xffffff);
			Tools.drawString(g, entries[i], GameData.screenWidth / 2, 150 + i * 30, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Up and down choose between new game and continue; confirm starts the one chosen.
	 */
	private void titleKey(int key)
	{
		switch (key)
		{
		case -1:
		case KEY_NUM2:
		case -2:
		case KEY_NUM8:
			if (this.hasSave)
				this.titleIndex = 1 - this.titleIndex;
			break;
		case -5:
		case -6:
		case KEY_NUM5:
			GameData.newGame();
			if (this.titleIndex == 1)
			{
				loaded = 0;
				GameMenu.loadFromStore(GameData.recordStore, GameData.storeName, GameData.scene);
				if (loaded != 1)
					return;
			}
			this.onTitle = false;
			gameState = 0;
			menuState = 1;
			break;
		}
	}

	/**
	 * The current map's name, its shopkeeper if it has one, and the party, each hero's walk
	 * ending after one round of frames.
	 */
	private void paintField(Graphics g)
	{
		GameMap map = GameData.mapTable.get(GameData.scene.mapId);
		g.setColor(0x305828);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0xffffff);
		Tools.drawString(g, map.name, GameData.screenWidth / 2, 8, Graphics.TOP | Graphics.HCENTER);
		if (map.shopCategory >= 0)
			Tools.drawString(g, "店主（5键交谈）", GameData.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < GameData.party.length; i++)
		{
			Sprite sprite = GameData.party[i].sprite;
			int x = GameData.screenWidth / 2 + (2 * i - GameData.party.length + 1) * 36;
			sprite.setPosition(x, 150);
			sprite.paint(g, false);
			if (sprite.action == 1)
			{
				sprite.nextFrame();
				if (sprite.getFrame() == 0)
					sprite.setAction(0, 0);
			}
			Tools.drawString(g, GameData.party[i].name, x, 170, Graphics.TOP | Graphics.HCENTER);
		}
		Tools.drawString(g, "左软键物品 右软键系统 0队伍", GameData.screenWidth / 2, GameData.screenHeight - 26, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Left and right walk to the neighbouring map; confirm talks to the shopkeeper; the soft keys
	 * open the item and system menus, and 0 the party change.
	 */
	private void fieldKey(int key)
	{
		GameMap map = GameData.mapTable.get(GameData.scene.mapId);
		switch (key)
		{
		case -3:
		case KEY_NUM4:
		case -4:
		case KEY_NUM6:
			int step = key == -3 || key == KEY_NUM4 ? -1 : 1;
			for (int i = 0; i < GameData.party.length; i++)
			{
				GameData.party[i].sprite.setDirection(step < 0 ? 1 : 0);
				GameData.party[i].sprite.setAction(1, 0);
			}
			if (GameData.scene.mapId + step >= 0 && GameData.scene.mapId + step < GameData.mapTable.rows.length)
				GameData.scene.mapId += step;
			break;
		case -5:
		case KEY_NUM5:
			if (map.shopCategory >= 0)
			{
				this.shop.loadCategory(map.shopCategory, map.shopTab);
				gameState = 3;
			}
			break;
		case -6:
			menu.subMenu = new MenuBar(new String[] { "状态", "装备", "物品", "饰品", "炼化" }, 200, 236, false);
			savePoses();
			menuState = 2;
			break;
		case -7:
			menu.topMenu = new MenuBar(new String[] { "存档", "读档", "声音", "帮助", "返回主菜单" }, 120, 140, true);
			menu.topMenu.select(menu.saveMenuIndex);
			savePoses();
			menuState = 3;
			break;
		case KEY_NUM0:
			menu.state = 24;
			menu.active = true;
			menu.cursor = 0;
			menuState = 5;
			break;
		}
	}

	/** Keeps each hero's sprite pose, which the menus give back when they close. */
	private void savePoses()
	{
		for (int i = 0; i < GameData.heroes.length; i++)
		{
			GameData.spriteActions[i] = GameData.heroes[i].sprite.action;
			GameData.spriteFrames[i] = GameData.heroes[i].sprite.getFrame();
			GameData.spriteDirections[i] = GameData.heroes[i].sprite.direction;
		}
	}

	/** Every hero, in the party or not, with GameMenu's cursor on one of them. */
	private void paintParty(Graphics g)
	{
		Tools.drawFrame(g, 50, 90, 134, 34 + GameData.heroes.length * 26, 2, 8273925, frameImages[0]);
		g.setColor(0);
		Tools.drawString(g, "调整队伍", GameData.screenWidth / 2, 98, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < GameData.heroes.length; i++)
		{
			g.setColor(i == menu.cursor ? 0xc00000 : 0);
			Tools.drawString(g, GameData.heroes[i].name + (GameData.heroes[i].inParty ? "  在队" : "  待命"), GameData.screenWidth / 2, 126 + i * 26, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Every hero's changeable state, then the party's money and inventory, then the accessory
	 * entries.
	 */
	public static byte[] encodeActors(Hero[] heroes) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < heroes.length; i++)
		{
			Hero hero = heroes[i];
			out.writeInt(hero.level);
			out.writeInt(hero.exp);
			out.writeInt(hero.hp);
			out.writeInt(hero.mp);
			out.writeByte(hero.weaponId);
			out.writeByte(hero.armorId);
			out.writeByte(hero.ringId);
			out.writeByte(hero.necklaceId);
			out.write(hero.accessories);
			out.writeInt(hero.attackBoosts);
			out.writeInt(hero.hpBoosts);
			out.writeInt(hero.mpBoosts);
			out.writeInt(hero.bigHpBoosts);
			out.writeInt(hero.levelBoosts);
			out.writeBoolean(hero.inParty);
		}
		out.writeInt(heroes[0].money);
		for (int row = 0; row < 3; row++)
		{
			out.write(heroes[0].inventory.ids[row]);
			out.write(heroes[0].inventory.counts[row]);
		}
		out.writeInt(GameData.accessoryTable.rows.size());
		for (Enumeration e = GameData.accessoryTable.rows.elements(); e.hasMoreElements();)
		{
			Medicine accessory = (Medicine) e.nextElement();
			out.writeByte(accessory.id);
			out.writeUTF(accessory.name);
			out.writeUTF(accessory.description);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads back what encodeActors wrote into GameData.heroes, recomputes their stats and
	 * rebuilds the party.
	 */
	public static void decodeActors(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < GameData.heroes.length; i++)
		{
			Hero hero = GameData.heroes[i];
			hero.level = in.readInt();
			hero.exp = in.readInt();
			int hp = in.readInt();
			int mp = in.readInt();
			hero.weaponId = in.readByte();
			hero.armorId = in.readByte();
			hero.ringId = in.readByte();
			hero.necklaceId = in.readByte();
			in.readFully(hero.accessories);
			hero.attackBoosts = in.readInt();
			hero.hpBoosts = in.readInt();
			hero.mpBoosts = in.readInt();
			hero.bigHpBoosts = in.readInt();
			hero.levelBoosts = in.readInt();
			hero.inParty = in.readBoolean();
			hero.updateLevel();
			hero.updateEquipment();
			hero.hp = hp;
			hero.mp = mp;
		}
		GameData.heroes[0].money = in.readInt();
		for (int row = 0; row < 3; row++)
		{
			in.readFully(GameData.heroes[0].inventory.ids[row]);
			in.readFully(GameData.heroes[0].inventory.counts[row]);
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			GameData.accessoryTable.put(new Medicine(in.readByte(), in.readUTF(), in.readUTF(), 0, 0, 0, 0, 0, 0));
		}
		GameData.buildParty();
	}
}
