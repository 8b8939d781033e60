/*
 * Runs the in-game pause menu. It has character pages for stats, equipment, items, accessories and
 * refining, and a separate overlay for save, load, sound, help and returning to the title. paint
 * and paintOverlay draw from the same cursor and stage fields that handleKey and handleSaveMenuKey
 * change, and in a few stage combinations painting also moves that state on. Hero data comes from
 * the static GameData.heroes array, and hero 0's inventory serves as the one bag that every hero
 * draws from and returns items to. Saves go to a RecordStore with two records: scene bytes first,
 * then actor bytes. topMenu and subMenu are never created in this class, so they must be assigned
 * before paintOverlay or paint runs.
 */
package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.ExitPrompt;
import unnamed.MenuBar;
import unnamed.Scene;

public final class GameMenu
{
	/**
	 * Menu bar for the save overlay; paintOverlay positions and draws it, handleSaveMenuKey moves
	 * its selection and sets it to null when the overlay is left.
	 */
	public MenuBar topMenu;
	/**
	 * Menu bar for the character pages; handleKey moves its selection while the cursor is on the
	 * top bar and sets it to null when the player leaves with key -7.
	 */
	public MenuBar subMenu;
	/**
	 * Recipe table read by the refining page; a new Recipe is made each time that page is entered.
	 */
	private Recipe craftData;
	/**
	 * Current page or sub-screen code. handleKey branches on it: 18 is the dialog, 2 items, 25
	 * refining, 23 ignores keys, 24 the party page, and 1, 4, 8, 22 and 50 share the final key
	 * switch.
	 */
	public byte state;
	/**
	 * False while the cursor is on the top menu bar, true once a page has been entered; both paint
	 * and handleKey read keys differently depending on it.
	 */
	public boolean active = false;
	/**
	 * Equipment from the bag that fits the current slot and hero, packed at the front; only the
	 * first listCount entries are filled.
	 */
	private Equipment[] itemList;
	/**
	 * Item use flow: 0 browsing the grid, 1 the use/back popup, 2 the hero picker.
	 */
	private byte useStage;
	private int offsetX;
	private int offsetY;
	/**
	 * Save overlay entry names; only index 2 is drawn, as the label of the sound setting.
	 */
	private String[] labels;
	public Image[] uiImages;
	/**
	 * Icon frames cut from the sheets in sliceImages; the icon numbers from the item tables and
	 * the inventory index into these arrays.
	 */
	public Image[] medicineIcons;
	public Image[] weaponIcons;
	public Image[] materialIcons;
	public Image[] equipmentIcons;
	/**
	 * Whole sheets, held only until sliceImages has cut them and cleared the array.
	 */
	private Image[] rawImages;
	/**
	 * Selected top-level page, 0 to 4; it picks both the page that paint draws and the state
	 * entered on confirm.
	 */
	private int menuIndex;
	/**
	 * Selected save overlay entry, 0 to 4, wrapping in both directions.
	 */
	public int saveMenuIndex;
	/**
	 * True while the cursor is inside the item grid rather than on the tab row.
	 */
	private boolean selecting;
	/**
	 * Compacted medicine ids and counts built by collectItems; only the first itemCount entries
	 * are filled.
	 */
	private byte[] itemIds;
	private byte[] itemCounts;
	private byte itemCount;
	/**
	 * Fixed shifts subtracted in the item grid formulas together with offsetX and offsetY.
	 */
	private int slotOffsetX;
	private int slotOffsetY;
	private boolean confirming;
	private boolean pendingExit;
	/**
	 * Refining popup: 0 choosing, 1 confirm, 2 success, 3 not enough materials.
	 */
	private int refineStage;
	/**
	 * Slot cursor on the equipment and accessory pages, 0 to 3 in a two-column grid.
	 */
	private byte equipSlot;
	/**
	 * Shared cursor: grid cell on the item page, list row in the equipment picker, hero index on
	 * the party page.
	 */
	public byte cursor;
	/**
	 * Item tab on the item page (0 medicine, 1 equipment, 2 materials) and recipe index 0 to 7 on
	 * the refining page.
	 */
	private byte tabIndex;
	/**
	 * Index into GameData.heroes of the hero shown on the stats, equipment and accessory pages.
	 */
	private byte playerIndex;
	private boolean showHint;
	private boolean equipChanged;
	/**
	 * Equipment page step: 0 choosing a slot, 1 the change/remove/back popup, 2 acting on the
	 * popup choice, 3 the level-too-low popup.
	 */
	private int subSelect;
	/**
	 * Popup row: use/back on the item page, change/remove/back on the equipment page.
	 */
	private int subCursor;
	/**
	 * On the item page this holds the hero chosen in the picker; on the equipment page it holds
	 * the number of valid itemList entries.
	 */
	private int listCount;
	/**
	 * Bag slot of the highlighted item. paint writes it while drawing the grid and handleKey reads
	 * it when the item is used, so the use path relies on a paint having run after the cursor
	 * moved.
	 */
	private int selectedItem;
	/**
	 * Text shown in the save overlay while messageShown is set.
	 */
	private String message;
	private boolean messageShown;
	/**
	 * Set once the exit prompt has started; the next confirm in the save overlay then sets
	 * Game.gameState to 8.
	 */
	private boolean confirmReturn;
	/**
	 * Help text split by Tools.splitLines and drawn 17 px apart.
	 */
	private String[] lines;
	/**
	 * Help page, 0 to 2; each page scrolls the text by 136 px, which is 8 lines.
	 */
	private int scrollRow;
	/**
	 * True while a save overlay sub-screen takes the keys instead of the entry list.
	 */
	private boolean busy;
	/**
	 * Save overlay sub-screen: 0 save message, 1 load, 2 sound, 3 help, 4 return confirmation, 5
	 * exit prompt.
	 */
	private byte screen;
	/**
	 * While either of these two flags is set, the save menu bar is not drawn.
	 */
	private boolean showList;
	private boolean showSetting;

	/**
	 * Loads and slices every menu image at construction, so the /ui files must be present before
	 * the menu is built.
	 */
	public GameMenu()
	{
		this.slotOffsetX = 55;
		this.slotOffsetY = 41;
		this.showHint = false;
		this.equipChanged = false;
		this.messageShown = false;
		this.confirmReturn = false;

		// These array sizes set how many tb and mu files loadImages reads.
		this.rawImages = new Image[4];
		this.uiImages = new Image[13];

		loadImages();
	}

	/**
	 * Reads mu0.png to mu12.png and tb0.png to tb3.png from /ui, then cuts the sheets. offsetX and
	 * offsetY place most page content relative to a 32, 56 origin.
	 */
	private void loadImages()
	{
		this.offsetX = 32;
		this.offsetY = 56;
		for (int i = 0; i < this.uiImages.length; i++)
		{
			this.uiImages[i] = Tools.loadImage("/ui/mu" + i + ".png");
		}
		for (int i = 0; i < this.rawImages.length; i++)
		{
			this.rawImages[i] = Tools.loadImage("/ui/tb" + i + ".png");
		}
		this.labels = new String[] { "存档", "读档", "声音     ", "帮助", "返回主菜单" };

		sliceImages();
	}

	/**
	 * Each icon set is cut into equal frames of the sheet's full height, side by side. Integer
	 * division means a sheet width that does not divide evenly leaves spare pixels at the right
	 * edge; a 40 px medicine sheet gives two 20 px frames.
	 */
	private void sliceImages()
	{
		this.medicineIcons = new Image[2];
		for (int i = 0; i < this.medicineIcons.length; i++) {
			// The medicine sheet is cut into 2 halves, the weapon sheet into 3 and the equipment
			// sheet into 4, all at full height.
			this.medicineIcons[i] = Image.createImage(this.rawImages[1], i * this.rawImages[1].getWidth() / 2, 0, this.rawImages[1].getWidth() / 2, this.rawImages[1].getHeight(), 0);
		}
		// The material sheet holds 9 equal frames side by side. A 180 px sheet gives 20 px frames,
		// and frame i starts at i*20.
		int materialFrameW = this.rawImages[2].getWidth() / 9;
		int materialFrameH = this.rawImages[2].getHeight();
		this.materialIcons = new Image[9];
		for (int i = 0; i < this.materialIcons.length; i++)
			this.materialIcons[i] = Image.createImage(this.rawImages[2], i * materialFrameW, 0, materialFrameW, materialFrameH, 0);
		// Sheet 3 becomes the weapon icons and sheet 0 the equipment icons.
		this.weaponIcons = new Image[3];
		for (int i = 0; i < this.weaponIcons.length; i++) {
			this.weaponIcons[i] = Image.createImage(this.rawImages[3], i * this.rawImages[3].getWidth() / 3, 0, this.rawImages[3].getWidth() / 3, this.rawImages[3].getHeight(), 0);
		}
		this.equipmentIcons = new Image[4];
		for (int i = 0; i < this.equipmentIcons.length; i++) {
			this.equipmentIcons[i] = Image.createImage(this.rawImages[0], i * this.rawImages[0].getWidth() / 4, 0, this.rawImages[0].getWidth() / 4, this.rawImages[0].getHeight(), 0);
		}

		// Clears the sheets after cutting so that only the frame images stay referenced.
		for (int i = 0; i < this.rawImages.length; i++)
			this.rawImages[i] = null;
	}

	/**
	 * State 18 draws only the shared dialog. Otherwise the page bar is centred and the page picked
	 * by menuIndex is drawn over it. Pages read the cursor fields, but the item page and the
	 * equipment page also reset some of them while painting.
	 */
	public final void paint(Graphics g)
	{
		if (this.state != 18)
		{
			this.subMenu.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
			this.subMenu.paint(g, false);

			switch (this.menuIndex)
			{
			case 0:
				if ((this.state == 1) && (this.active))
					this.subMenu.drawCursor();
				drawStats(g);

				// Defense and speed go in the right column and luck and attack in the left, with
				// rows 23 px apart.
				Tools.drawNumber(g, GameData.heroes[this.playerIndex].defense, this.offsetX + 110 + 30, 131 + this.offsetY + 7, Game.digitImages[1], Game.digitImages[1].getWidth() / 10, Game.digitImages[1].getHeight(), Graphics.HCENTER | Graphics.VCENTER);

				Tools.drawNumber(g, GameData.heroes[this.playerIndex].speed, this.offsetX + 110 + 30, 131 + this.offsetY + 7 + 23, Game.digitImages[1], Game.digitImages[1].getWidth() / 10, Game.digitImages[1].getHeight(), Graphics.HCENTER | Graphics.VCENTER);

				Tools.drawNumber(g, GameData.heroes[this.playerIndex].luck, this.offsetX + 31 + 30, 131 + this.offsetY + 7 + 23, Game.digitImages[1], Game.digitImages[1].getWidth() / 10, Game.digitImages[1].getHeight(), Graphics.HCENTER | Graphics.VCENTER);

				// Attack is shown as the average of minAttack and maxAttack with integer division,
				// so 40 and 61 show 50.
				Tools.drawNumber(g, (GameData.heroes[this.playerIndex].minAttack + GameData.heroes[this.playerIndex].maxAttack) / 2, this.offsetX + 31 + 30, 131 + this.offsetY + 7, Game.digitImages[1], Game.digitImages[1].getWidth() / 10, Game.digitImages[1].getHeight(), Graphics.HCENTER | Graphics.VCENTER);

				break;
			case 1:
				drawEquipSlots(g);
				break;
			case 2:
				// Only hero 0's money is shown, matching the single shared bag.
				g.drawImage(this.uiImages[9], 100, 245, 0);
				Tools.drawNumber(g, GameData.heroes[0].money, 120, 251, Game.digitImages[0], 6, 7, Graphics.TOP | Graphics.LEFT);

				if (this.state == 2)
				{
					if (this.active)
					{
						// The tab highlight moves a third of the tab strip's width plus 2 px per
						// tab.
						g.drawImage(this.uiImages[8], 79 + this.tabIndex * (this.uiImages[3].getWidth() / 3 + 2), 92, 0);
					}

					if (this.tabIndex == 0)
					{
						// The medicine tab draws from the compacted itemIds, in rows of six cells
						// 26 px wide and 22 px high. With the base offsets, cell 0 sits at x 43, y
						// 112, and cell 7 (column 1, row 1) at x 69, y 134.
						for (int i = 0; i < this.itemCount; i++)
						{
							g.drawImage(this.medicineIcons[GameData.medicineTable.get(this.itemIds[i]).icon], 98 - this.slotOffsetX + i % 6 * 26 - 32 + this.offsetX, 71 + this.slotOffsetY - 56 + this.offsetY + i / 6 * 22, 0);

							Tools.drawNumber(g, this.itemCounts[i], 117 - this.slotOffsetX - 32 + this.offsetX + i % 6 * 26, 81 + this.slotOffsetY + i / 6 * 22 - 56 + this.offsetY, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.RIGHT);

							if (this.selecting && i == this.cursor)
							{
								// Recorded while drawing so that handleKey can map the grid cell
								// back to an item.
								this.selectedItem = i;
								Tools.drawWrappedText(g,
										GameData.medicineTable.get(this.itemIds[i]).name + ":" + GameData.medicineTable.get(this.itemIds[i]).description,
										10 + this.offsetX,
										139 + this.offsetY, 152, 35, 16776223);
							}
						}

					}
					else
					{
						// The other tabs walk the raw bag row and skip slots that have no name.
						// count is the packed cell index, so cursor is compared with cells, not
						// with bag slots.
						int count = 0;
						for (int i = 0; i < GameData.heroes[0].inventory.ids[0].length; i++)
						{
							if (GameData.heroes[0].inventory.getName(this.tabIndex, i) == null)
							{
								continue;
							}
							// The clip keeps icons inside the grid area; it is reset after each
							// cell so the description below is not cut.
							g.setClip(8 + this.offsetX, 48 + this.offsetY, 152, 77);

							switch (this.tabIndex)
							{
							case 1:
							{
								// the item's category picks the icon set
								Inventory inventory = GameData.heroes[0].inventory;
								byte tab = this.tabIndex;
								int category;
								switch (tab)
								{
								case 0:
									category = inventory.ids[tab][i] != 0 ? GameData.medicineTable.get(inventory.ids[tab][i]).category : 0;
									break;
								case 1:
									category = inventory.ids[tab][i] != 0 ? GameData.equipmentTable.get(inventory.ids[tab][i]).category : 0;
									break;
								case 2:
									category = inventory.ids[tab][i] > 0 ? GameData.materialTable.get(inventory.ids[tab][i]).category : 0;
									break;
								default:
									category = 0;
									break;
								}
								// Equipment of category 1 uses the weapon icons; any other
								// category uses the equipment icons.
								if (category == 1)
								{
									g.drawImage(this.weaponIcons[GameData.heroes[0].inventory.getIcon(this.tabIndex, i)], 98 - this.slotOffsetX + count % 6 * 26 - 32 + this.offsetX, 71 + this.slotOffsetY - 56 + this.offsetY + count / 6 * 22, 0);
								}
								else
								{
									g.drawImage(this.equipmentIcons[GameData.heroes[0].inventory.getIcon(this.tabIndex, i)], 98 - this.slotOffsetX + count % 6 * 26 - 32 + this.offsetX, 71 + this.slotOffsetY - 56 + this.offsetY + count / 6 * 22, 0);
								}
								break;
							}
							case 2:
								// Material icons are drawn 2 px higher than the other tabs' icons.
								g.drawImage(this.materialIcons[GameData.heroes[0].inventory.getIcon(this.tabIndex, i)], 98 - this.slotOffsetX + count % 6 * 26 - 32 + this.offsetX, 69 + this.slotOffsetY - 56 + this.offsetY + count / 6 * 22, 0);
								break;
							}

							Tools.drawNumber(g, GameData.heroes[0].inventory.counts[this.tabIndex][i], 117 - this.slotOffsetX + count % 6 * 26 - 32 + this.offsetX, 82 + this.slotOffsetY - 56 + this.offsetY + count / 6 * 22, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.RIGHT);

							g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
							if (this.selecting && count == this.cursor)
							{
								// On these tabs selectedItem is the bag slot i, while on the
								// medicine tab it is the packed index.
								this.selectedItem = i;
								Inventory inventory = GameData.heroes[0].inventory;
								byte tab = this.tabIndex;
								String desc;
								switch (tab)
								{
								case 0:
									desc = inventory.ids[tab][i] != 0 ? GameData.medicineTable.get(inventory.ids[tab][i]).description : null;
									break;
								case 1:
									desc = inventory.ids[tab][i] != 0 ? GameData.equipmentTable.get(inventory.ids[tab][i]).description : null;
									break;
								case 2:
									desc = inventory.ids[tab][i] != 0 ? GameData.materialTable.get(inventory.ids[tab][i]).description : null;
									break;
								default:
									desc = null;
									break;
								}
								Tools.drawWrappedText(g, inventory.getName(tab, i) + ":" + desc, 10 + this.offsetX, 139 + this.offsetY, 152, 35, 16776223);
							}

							count++;
						}

					}

				}

				g.drawImage(this.uiImages[3], GameData.screenWidth / 2, 93, Graphics.TOP | Graphics.HCENTER);

				if (this.selecting)
				{
					// The selection frame steps 25 px by 24 px, not the 26 by 22 of the icon
					// cells.
					g.drawImage(this.uiImages[2], 111 - this.slotOffsetX + this.cursor % 6 * 25 - 32 + this.offsetX, 82 + this.slotOffsetY - 56 + this.offsetY + this.cursor / 6 * 24, 0);
				}
				// Stage 1 draws the use/back popup only on the medicine tab; the highlight bar
				// moves 31 px per subCursor row.
				switch (this.useStage)
				{
				case 0:
					break;
				case 1:
					g.setColor(5847464);
					g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
					if (this.tabIndex == 0)
					{
						Tools.drawFrame(g, this.offsetX + 58, this.offsetY + 90, 47, 48, 1, 8273925, Game.frameImages[0]);
						g.setColor(52187);
						g.fillRect(this.offsetX + 61, this.offsetY + 93 + this.subCursor * 31, 52, 21);
						if (this.subCursor == 0)
						{
							g.setColor(0);
							Tools.drawString(g, "使用", this.offsetX + 60 + (50 - TextFont.getInstance().stringWidth("使用")) / 2, 89 + this.offsetY + (30 - TextFont.getInstance().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
							Tools.drawString(g, "返回", this.offsetX + 60 + (50 - TextFont.getInstance().stringWidth("使用")) / 2, 119 + this.offsetY + (30 - TextFont.getInstance().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
						}
						else if (this.subCursor == 1)
						{
							g.setColor(0);
							Tools.drawString(g, "使用", this.offsetX + 60 + (50 - TextFont.getInstance().stringWidth("使用")) / 2, 89 + this.offsetY + (30 - TextFont.getInstance().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
							Tools.drawString(g, "返回", this.offsetX + 60 + (50 - TextFont.getInstance().stringWidth("使用")) / 2, 119 + this.offsetY + (30 - TextFont.getInstance().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
						}
					}
					break;
				case 2:
					// In stage 2 with subCursor 0, the hero picker shows one 45 px row per hero
					// with hp/maxHp and mp/maxMp, and listCount picks the highlighted row.
					switch (this.subCursor)
					{
					case 0:
						g.setColor(20844);
						g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

						Tools.drawFrame(g, this.offsetX + 58, this.offsetY + 44, 70, 44 * GameData.heroes.length, 1, 8273925, Game.frameImages[0]);

						g.setColor(52187);
						g.fillRect(this.offsetX + 61, this.listCount * 45 + 103 - 56 + this.offsetY, 75, 46);

						for (int i = 0; i < GameData.heroes.length; i++)
						{
							g.setColor(0);

							Tools.drawString(g, GameData.heroes[i].name, this.offsetX + 66 + (60 - TextFont.getInstance().stringWidth(GameData.heroes[i].name)) / 2, 46 + this.offsetY + i * 45, 0);

							Tools.drawNumber(g, GameData.heroes[i].hp, this.offsetX + 93, this.offsetY + 65 + i * 45, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.RIGHT);

							Tools.drawNumber(g, GameData.heroes[i].maxHp, this.offsetX + 96, this.offsetY + 65 + i * 45, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.LEFT);

							Tools.drawNumber(g, GameData.heroes[i].mp, this.offsetX + 93, this.offsetY + 78 + i * 45, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.RIGHT);

							Tools.drawNumber(g, GameData.heroes[i].maxMp, this.offsetX + 96, this.offsetY + 78 + i * 45, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.LEFT);
						}

						break;
					// subCursor 1 means back was chosen in the popup, so this paint ends the use
					// flow by clearing the stage, the popup row and the hero choice.
					case 1:
						this.subCursor = 0;
						this.useStage = 0;
						this.listCount = 0;
						break;
					}
					break;
				}

				break;
			case 3:
				drawAccessorySlots(g);
				break;
			case 4:
				drawRefineMenu(g);
				break;
			case 5:
				break;
			}
		}
		else
		{
			switch (this.state)
			{
			case 18:
				Game.dialog.paint(g);
				break;
			}
		}
	}

	/**
	 * Draws the portrait (ui image at index role + 9), the level, hp, mp and exp with their
	 * slashes, then covers each bar from the right by the missing share.
	 */
	private void drawStats(Graphics g)
	{
		g.drawImage(this.uiImages[(GameData.heroes[this.playerIndex].role + 9)], 72, 128, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(-8970060);

		Tools.drawLabel(g, "等级", 74 + this.offsetX, 37 + this.offsetY, 0);
		Tools.drawNumber(g, GameData.heroes[this.playerIndex].level, 123 + this.offsetX + 10, 14 + this.offsetY + 22, Game.digitImages[1], Game.digitImages[1].getWidth() / 10, Game.digitImages[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].hp, 126 + this.offsetX, 38 + this.offsetY + 33, Game.digitImages[0], Game.digitImages[0].getWidth() / 10, Game.digitImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);

		g.drawImage(Game.slashImages[0], 133 + this.offsetX, 37 + this.offsetY + 34, Graphics.TOP | Graphics.RIGHT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].maxHp, 134 + this.offsetX, 38 + this.offsetY + 33, Game.digitImages[0], Game.digitImages[0].getWidth() / 10, Game.digitImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].mp, 126 + this.offsetX, 31 + this.offsetY + 28 + 29, Game.digitImages[0], Game.digitImages[0].getWidth() / 10, Game.digitImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);

		g.drawImage(Game.slashImages[0], 133 + this.offsetX, 31 + this.offsetY + 28 + 29, Graphics.TOP | Graphics.RIGHT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].maxMp, 134 + this.offsetX, 31 + this.offsetY + 28 + 29, Game.digitImages[0], Game.digitImages[0].getWidth() / 10, Game.digitImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].exp, 126 + this.offsetX, 63 + this.offsetY + 15 + 29, Game.digitImages[4], Game.digitImages[4].getWidth() / 10, Game.digitImages[4].getHeight(), Graphics.TOP | Graphics.RIGHT);

		g.drawImage(Game.slashImages[1], 133 + this.offsetX, 63 + this.offsetY + 15 + 29, Graphics.TOP | Graphics.RIGHT);

		Tools.drawNumber(g, GameData.heroes[this.playerIndex].maxExp, 134 + this.offsetX, 78 + this.offsetY + 29, Game.digitImages[4], Game.digitImages[4].getWidth() / 10, Game.digitImages[4].getHeight(), Graphics.TOP | Graphics.LEFT);

		// The cover width is the missing share of the bar image: maxHp 200, hp 150 and a 60 px
		// image give 50*60/200 = 15 px, drawn mirrored and right-anchored. maxHp, maxMp and maxExp
		// must be nonzero for these divisions.
		g.drawRegion(this.uiImages[6], 0, 0, (GameData.heroes[this.playerIndex].maxHp - GameData.heroes[this.playerIndex].hp) * this.uiImages[6].getWidth() / GameData.heroes[this.playerIndex].maxHp, this.uiImages[6].getHeight(), Sprite.TRANS_MIRROR, 164 + this.offsetX - 2, 58 + this.offsetY + 6, Graphics.TOP | Graphics.RIGHT);

		g.drawRegion(this.uiImages[6], 0, 0, (GameData.heroes[this.playerIndex].maxMp - GameData.heroes[this.playerIndex].mp) * this.uiImages[6].getWidth() / GameData.heroes[this.playerIndex].maxMp, this.uiImages[6].getHeight(), Sprite.TRANS_MIRROR, 164 + this.offsetX - 2, 76 + this.offsetY + 5, Graphics.TOP | Graphics.RIGHT);

		g.drawRegion(this.uiImages[7], 0, 0, (GameData.heroes[this.playerIndex].maxExp - GameData.heroes[this.playerIndex].exp) * this.uiImages[7].getWidth() / GameData.heroes[this.playerIndex].maxExp, this.uiImages[7].getHeight(), Sprite.TRANS_MIRROR, 164 + this.offsetX - 2, 97 + this.offsetY, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Rebuilds itemIds and itemCounts from tab 0 of hero 0's bag and skips id 0, so used-up slots
	 * close their gaps. A bag row [5, 0, 7] gives ids [5, 7] and itemCount 2.
	 */
	public final void collectItems()
	{
		this.itemCount = 0;
		this.itemIds = new byte[GameData.heroes[0].inventory.ids[0].length];
		this.itemCounts = new byte[GameData.heroes[0].inventory.ids[0].length];

		for (int i = 0; i < GameData.heroes[0].inventory.ids[0].length; i++)
		{
			if (GameData.heroes[0].inventory.ids[0][i] == 0) continue;
			this.itemIds[this.itemCount] = GameData.heroes[0].inventory.ids[0][i];
			this.itemCounts[this.itemCount] = GameData.heroes[0].inventory.counts[0][i];
			this.itemCount = (byte) (this.itemCount + 1);
		}
	}

	/**
	 * Shows the four equipped names in a two-column grid. On-screen slots 0 to 3 map to equipped
	 * indices 2, 3, 1 and 0, the same mapping that the description switch and applyEquipChange
	 * use.
	 */
	private void drawEquipSlots(Graphics g)
	{
		drawStats(g);

		for (int i = 0; i < 4; i++)
		{
			g.setColor(0);

			if (i == 0)
			{
				if (GameData.heroes[this.playerIndex].equipped[2] != null)
				{
					Tools.drawLabel(g, GameData.heroes[this.playerIndex].equipped[2].name, 60 + this.offsetX + i % 2 * 82, 93 + this.offsetY + 35 + i / 2 * 30, Graphics.HCENTER | Graphics.VCENTER);
				}

			}
			else if (i == 1)
			{
				if (GameData.heroes[this.playerIndex].equipped[3] != null)
				{
					Tools.drawLabel(g, GameData.heroes[this.playerIndex].equipped[3].name, 59 + this.offsetX + i % 2 * 82, 93 + this.offsetY + 35 + i / 2 * 30, Graphics.HCENTER | Graphics.VCENTER);
				}

			}
			else if (i == 2)
			{
				if (GameData.heroes[this.playerIndex].equipped[1] != null)
				{
					Tools.drawLabel(g, GameData.heroes[this.playerIndex].equipped[1].name, 60 + this.offsetX + i % 2 * 82, 93 + this.offsetY + 30 + i / 2 * 30, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			else if ((i == 3) && (GameData.heroes[this.playerIndex].equipped[0] != null))
			{
				Tools.drawLabel(g, GameData.heroes[this.playerIndex].equipped[0].name, 59 + this.offsetX + i % 2 * 82, 93 + this.offsetY + 30 + i / 2 * 30, Graphics.HCENTER | Graphics.VCENTER);
			}

		}

		// The highlighted slot's description is hidden while the replacement list is open
		// (subSelect 2).
		if ((this.state == 22) && (this.active))
		{
			this.subMenu.drawCursor();
			g.drawImage(this.uiImages[2], 105 + this.equipSlot % 2 * 82, 182 + this.equipSlot / 2 * 20, 0);
			if (this.subSelect != 2)
			{
				g.setColor(255);
				switch (this.equipSlot)
				{
				case 0:
					if (GameData.heroes[this.playerIndex].equipped[2] != null)
						Tools.drawParagraph(g, GameData.heroes[this.playerIndex].equipped[2].description, 2, 46, 223, 146, 18);
					break;
				case 1:
					if (GameData.heroes[this.playerIndex].equipped[3] != null)
						Tools.drawParagraph(g, GameData.heroes[this.playerIndex].equipped[3].description, 2, 46, 223, 146, 18);
					break;
				case 2:
					if (GameData.heroes[this.playerIndex].equipped[1] != null)
						Tools.drawParagraph(g, GameData.heroes[this.playerIndex].equipped[1].description, 2, 46, 223, 146, 18);
					break;
				case 3:
					if (GameData.heroes[this.playerIndex].equipped[0] != null)
						Tools.drawParagraph(g, GameData.heroes[this.playerIndex].equipped[0].description, 2, 46, 223, 146, 18);
					break;
				}
			}
		}

		// subSelect picks an overlay: 1 is the change/remove/back popup with 20 px rows, 2 carries
		// out the chosen row, 3 is the level warning.
		switch (this.subSelect)
		{
		case 0:
			break;
		case 1:
			Tools.drawFrame(g, this.offsetX + 68, this.offsetY + 44, 34, 54, 1, 8273925, Game.frameImages[0]);

			g.setColor(52187);
			g.fillRect(this.offsetX + 71, this.offsetY + 47 + this.subCursor * 20, 39, 18);

			g.setColor(0);
			Tools.drawString(g, "更换", this.offsetX + 70 + (40 - TextFont.getInstance().stringWidth("更换")) / 2, this.offsetY + 48, Graphics.TOP | Graphics.LEFT);
			Tools.drawString(g, "卸下", this.offsetX + 70 + (40 - TextFont.getInstance().stringWidth("更换")) / 2, this.offsetY + 68, Graphics.TOP | Graphics.LEFT);
			Tools.drawString(g, "返回", this.offsetX + 70 + (40 - TextFont.getInstance().stringWidth("更换")) / 2, this.offsetY + 88, Graphics.TOP | Graphics.LEFT);

			break;
		case 2:
			switch (this.subCursor)
			{
			case 0:
				g.setColor(8273925);
				if (this.listCount > 0)
				{
					Tools.drawFrame(g, this.offsetX + 10, 134 + this.offsetY, 59, 46, 1, 8273925, Game.frameImages[0]);

					Tools.drawFrame(g, this.offsetX + 80, 134 + this.offsetY, 80, 46, 1, 8273925, Game.frameImages[0]);

					// With more than two candidates, a two-row window ends at cursor: cursor 4
					// shows rows 3 and 4, and cursors 0 and 1 show rows 0 and 1. The current row
					// is drawn in the second colour.
					if (this.listCount > 2)
					{
						if (this.cursor < 2)
						{
							for (int i = 0; i < 2; i++)
							{
								if (i != this.cursor)
								{
									g.setColor(0);
									Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + i * 18, Graphics.TOP | Graphics.HCENTER);
								}
								else
								{
									g.setColor(255);
									Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + i * 18, Graphics.TOP | Graphics.HCENTER);
								}
							}
						}
						else
							for (int i = this.cursor - 2 + 1; i < this.cursor + 1; i++)
							{
								if (i != this.cursor)
								{
									g.setColor(0);
									Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + (i - (this.cursor - 2 + 1)) * 18, Graphics.TOP | Graphics.HCENTER);
								}
								else
								{
									g.setColor(255);
									Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + (i - (this.cursor - 2 + 1)) * 18, Graphics.TOP | Graphics.HCENTER);
								}
							}
					}
					else
					{
						for (int i = 0; i < this.listCount; i++)
						{
							if (i != this.cursor)
							{
								g.setColor(0);
								Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + i * 18, Graphics.TOP | Graphics.HCENTER);
							}
							else
							{
								g.setColor(255);
								Tools.drawString(g, this.itemList[i].name, this.offsetX + 10 + 30 + 2, 139 + this.offsetY + i * 18, Graphics.TOP | Graphics.HCENTER);
							}
						}
					}

					// The highlighted candidate's description goes in the right-hand frame.
					Tools.drawWrappedText(g, this.itemList[this.cursor].description, this.offsetX + 83, 139 + this.offsetY, 83, 43, 0);
				}
				else
				{
					// When no bag item fits the slot, a three-line message box replaces the list.
					Tools.drawFrame(g, this.offsetX + 58, this.offsetY + 34, 60, 60, 3, 8273925, Game.frameImages[1]);

					g.setColor(0);
					Tools.drawString(g, "没有可", this.offsetX + 72, this.offsetY + 40, 0);
					Tools.drawString(g, "更换的", this.offsetX + 72, this.offsetY + 57, 0);
					Tools.drawString(g, "装备！", this.offsetX + 72, this.offsetY + 74, 0);
				}
				break;
			// Removal is carried out here during painting. The item goes back to the bag, the slot
			// id is cleared, every hero's equipment is recomputed and the page returns to slot
			// choice.
			case 1:
				applyEquipChange(false);

				for (int i = 0; i < GameData.heroes.length; i++)
				{
					GameData.heroes[i].updateEquipment();
				}
				this.subSelect = 0;
				this.subCursor = 0;
				break;
			// Back returns to slot choice without changing anything.
			case 2:
				this.subSelect = 0;
				break;
			}
			break;
		case 3:
			// Shown while the chosen item's requiredLevel is above the hero's level; the next
			// confirm or key -6 clears it.
			if (GameData.heroes[this.playerIndex].level < GameData.equipmentTable.get(this.itemList[this.cursor].id).requiredLevel)
			{
				Tools.drawFrame(g, this.offsetX + 33, this.offsetY + 94, 80, 20, 3, 8273925, Game.frameImages[1]);

				g.setColor(0);
				Tools.drawString(g, "等级不够!", this.offsetX + 45, this.offsetY + 99, 0);
			}
			break;
		}
	}

	/**
	 * Lists non-zero accessory ids by name in two columns 79 px apart with 26 px rows. In state 4
	 * with active set, the slot cursor and that slot's description are drawn as well.
	 */
	private void drawAccessorySlots(Graphics g)
	{
		drawStats(g);

		for (int i = 0; i < GameData.heroes[this.playerIndex].accessories.length; i++)
		{
			g.setColor(0);

			if (GameData.heroes[this.playerIndex].accessories[i] == 0)
			{
				continue;
			}
			Tools.drawLabel(g, GameData.accessoryTable.get(GameData.heroes[this.playerIndex].accessories[i]).name, 47 + this.offsetX + i % 2 * 79, 127 + this.offsetY + i / 2 * 26, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (this.state == 4)
		{
			if (this.active)
			{
				this.subMenu.drawCursor();
			}

			if (this.active)
			{
				g.setColor(255);
				g.drawImage(this.uiImages[2], 105 + this.equipSlot % 2 * 78, 182 + this.equipSlot / 2 * 20, 0);

				if (GameData.heroes[this.playerIndex].accessories[this.equipSlot] != 0)
				{
					g.setColor(16776223);
					Tools.drawParagraph(g, GameData.accessoryTable.get(GameData.heroes[this.playerIndex].accessories[this.equipSlot]).description, 5, 46, 223, 146, 18);
				}
			}
		}
	}

	/**
	 * Lists material table entries 6 to 13 as the eight recipes, in two columns 76 px apart;
	 * tabIndex 3 sits in column 1, row 1. refineStage 1 to 3 adds a centred popup for confirm,
	 * success or missing materials.
	 */
	private void drawRefineMenu(Graphics g)
	{
		for (int i = 0; i < 8; i++)
		{
			g.setColor(16776223);
			Tools.drawLabel(g, GameData.materialTable.get(i + 6).name, 80 + i % 2 * 76, 100 + i / 2 * 22, Graphics.HCENTER | Graphics.VCENTER);
		}

		if ((this.state == 25) && (this.active))
		{
			g.drawImage(this.uiImages[2], 111 + this.tabIndex % 2 * 76, 108 + this.tabIndex / 2 * 22, 0);

			Tools.drawWrappedText(g, GameData.materialTable.get(6 + this.tabIndex).description, 46, 189, 151, 49, 255);
		}

		g.setColor(255);
		switch (this.refineStage)
		{
		case 0:
			break;
		case 1:
			g.drawImage(this.uiImages[1], GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			Tools.drawString(g, "确定炼化吗?", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			break;
		case 2:
			g.drawImage(this.uiImages[1], GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			Tools.drawString(g, "炼化成功", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			break;
		case 3:
			g.drawImage(this.uiImages[1], GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			Tools.drawString(g, "材料不足", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	/**
	 * Dispatches on active first, then on state. Each branch returns, so a key is handled by one
	 * branch only.
	 */
	public final void handleKey(int key)
	{
		// On the top bar, key -7 leaves the menu, clearing party portraits and subMenu and setting
		// Game.menuState to 1. Confirm enters the page for menuIndex, and left and right wrap
		// menuIndex through 0 to 4.
		if (!this.active)
		{
			switch (key)
			{
			case -7:
				for (int i = 0; i < GameData.party.length; i++)
				{
					GameData.party[i].portrait = null;
				}
				this.menuIndex = 0;
				this.playerIndex = 0;
				this.subMenu = null;
				Game.menuState = 1;
				break;
			case -5:
			case Canvas.KEY_NUM5:
				switch (this.menuIndex)
				{
				case 0:
					this.state = 1;
					this.playerIndex = 0;
					break;
				case 1:
					this.state = 22;
					this.playerIndex = 0;
					break;
				case 2:
					this.state = 2;
					// The item page needs the compacted medicine list before its first paint.
					collectItems();
					break;
				case 3:
					this.state = 4;
					this.playerIndex = 0;
					break;
				case 4:
					this.state = 25;
					this.craftData = new Recipe();
					break;
				case 5:
					this.craftData = new Recipe();
					break;
				}

				// active is set for every index, including 5, which changes no state.
				this.active = true;
				break;
			case -4:
			case Canvas.KEY_NUM6:
				if (this.menuIndex == 0)
					this.playerIndex = 0;
				this.menuIndex = (++this.menuIndex % 5);
				this.subMenu.select(this.menuIndex);
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (this.menuIndex == 0)
					this.playerIndex = 0;
				this.menuIndex -= 1;
				if (this.menuIndex < 0)
				{
					this.menuIndex = 4;
				}
				this.subMenu.select(this.menuIndex);
				break;
			}
			// Any key on the top bar resets the slot cursor.
			this.equipSlot = 0;

			return;
		}

		// Any key closes the dialog shown in state 18 and returns to the top bar.
		if (this.state == 18)
		{
			Game.dialog.close();
			this.state = 0;
			this.active = false;
			Game.menuState = 1;
			return;
		}
		if (this.state == 2)
		{
			switch (key)
			{
			// Back steps out one level at a time: first the popup or picker, then the grid, then
			// the page. Leaving the page resets every item page field and restores each hero
			// sprite's action and direction from the values saved in GameData.
			case -7:
				if (this.active)
				{
					if (this.selecting)
					{
						if (this.useStage != 0)
						{
							this.useStage = 0;
							return;
						}
						this.selecting = false;
						this.cursor = 0;
						return;
					}
					this.active = false;
					this.equipChanged = false;
					this.tabIndex = 0;
					this.cursor = 0;
					this.subCursor = 0;
					this.useStage = 0;
					this.listCount = 0;
					this.subSelect = 0;
					this.messageShown = false;
					this.confirmReturn = false;
					for (int i = 0; i < GameData.heroes.length; i++)
					{
						GameData.heroes[i].sprite.setAction(GameData.spriteActions[i], GameData.spriteFrames[i]);
						GameData.heroes[i].sprite.setDirection(GameData.spriteDirections[i]);
					}
				}
				break;
			case -5:
			case Canvas.KEY_NUM5:
				if (this.selecting)
				{
					switch (this.useStage)
					{
					case 0:
					{
						Medicine data;
						// Only medicine can be used, and only on a filled cell. Effects 2 and 4 go
						// straight to stage 2 and skip the use/back popup; other effects open the
						// popup first.
						if ((this.tabIndex == 0) && (this.cursor < this.itemCount) && ((data = GameData.medicineTable.get(this.itemIds[this.selectedItem])) != null))
						{
							if ((data.effect != 2) && (data.effect != 4))
							{
								this.useStage = (byte) (this.useStage + 1);
							}
							else
								this.useStage = (byte) (this.useStage + 2);
						}
						return;
					}
					case 1:
						// Confirm in the popup always moves on to stage 2. If back was
						// highlighted, subCursor is still 1, so the next paint ends the flow.
						if (this.tabIndex == 0)
						{
							this.useStage = (byte) (this.useStage + 1);
						}
						return;
					case 2:
					{
						// listCount holds the hero chosen in the picker.
						int idx = this.listCount;
						if (this.tabIndex == 0)
						{
							Medicine data = GameData.medicineTable.get(this.itemIds[this.selectedItem]);
							if (data.effect == 1)
							{
								// Percentage heal: hpValue 30 on maxHp 1000 adds 300, and hp 800
								// would reach 1100, so it is clamped to 1000. Each effect branch
								// uses up one of the item through useMedicine.
								if (GameData.heroes[idx].hp + data.hpValue * GameData.heroes[idx].maxHp / 100 <= GameData.heroes[idx].maxHp)
									GameData.heroes[idx].hp += data.hpValue * GameData.heroes[idx].maxHp / 100;
								else
									GameData.heroes[idx].hp = GameData.heroes[idx].maxHp;
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 3)
							{
								// Flat mp restore, clamped to maxMp.
								if (GameData.heroes[idx].mp + data.mpValue <= GameData.heroes[idx].maxMp)
									GameData.heroes[idx].mp += data.mpValue;
								else
									GameData.heroes[idx].mp = GameData.heroes[idx].maxMp;
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 2)
							{
								// Effect 2 restores a flat hpValue to every hero, each clamped on
								// its own; effect 4 does the same for mp.
								for (int i = 0; i < GameData.heroes.length; i++)
								{
									if (GameData.heroes[i].hp + data.hpValue <= GameData.heroes[i].maxHp)
										GameData.heroes[i].hp += data.hpValue;
									else
										GameData.heroes[i].hp = GameData.heroes[i].maxHp;
								}
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 4)
							{
								for (int i = 0; i < GameData.heroes.length; i++)
								{
									if (GameData.heroes[i].mp + data.mpValue <= GameData.heroes[i].maxMp)
										GameData.heroes[i].mp += data.mpValue;
									else
										GameData.heroes[i].mp = GameData.heroes[i].maxMp;
								}
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 5)
							{
								// Effects 5, 6, 7, 8 and 11 raise a lasting counter on the hero,
								// recompute it, close the menu back to page 0 and show a tip.
								GameData.heroes[idx].attackBoosts += 1;
								GameData.heroes[idx].updateStats();
								GameData.heroes[0].inventory.useMedicine(data.id);
								this.active = false;
								this.selecting = false;
								this.menuIndex = 0;
								Game.showTip("攻击力提升200", false);
							}
							else if (data.effect == 6)
							{
								GameData.heroes[idx].hpBoosts += 1;
								GameData.heroes[idx].updateStats();
								GameData.heroes[0].inventory.useMedicine(data.id);
								this.active = false;
								this.selecting = false;
								this.menuIndex = 0;
								Game.showTip("生命值上限提升1000", false);
							}
							else if (data.effect == 7)
							{
								GameData.heroes[idx].levelBoosts += 1;
								GameData.heroes[idx].level += 1;
								GameData.heroes[idx].updateLevel();
								GameData.heroes[0].inventory.useMedicine(data.id);
								this.active = false;
								this.selecting = false;
								this.menuIndex = 0;
								Game.showTip("等级提升一级", false);
							}
							else if (data.effect == 8)
							{
								GameData.heroes[idx].mpBoosts += 1;
								GameData.heroes[idx].updateStats();
								GameData.heroes[0].inventory.useMedicine(data.id);
								this.active = false;
								this.selecting = false;
								this.menuIndex = 0;
								Game.showTip("气值上限提升1000", false);
							}
							else if (data.effect == 9)
							{
								// Effect 9 is a flat heal on one hero and effect 10 a percentage
								// mp restore on one hero, both clamped.
								if (GameData.heroes[idx].hp + data.hpValue <= GameData.heroes[idx].maxHp)
									GameData.heroes[idx].hp += data.hpValue;
								else
									GameData.heroes[idx].hp = GameData.heroes[idx].maxHp;
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 10)
							{
								if (GameData.heroes[idx].mp + data.mpValue * GameData.heroes[idx].maxMp / 100 <= GameData.heroes[idx].maxMp)
									GameData.heroes[idx].mp += data.mpValue * GameData.heroes[idx].maxMp / 100;
								else
									GameData.heroes[idx].mp = GameData.heroes[idx].maxMp;
								GameData.heroes[0].inventory.useMedicine(data.id);
							}
							else if (data.effect == 11)
							{
								GameData.heroes[idx].bigHpBoosts += 1;
								GameData.heroes[idx].updateStats();
								GameData.heroes[0].inventory.useMedicine(data.id);
								this.active = false;
								this.selecting = false;
								this.menuIndex = 0;
								Game.showTip("生命值上限提升3000", false);
							}

							// The compacted list is rebuilt so new counts and used-up items show
							// at once.
							collectItems();
						}

						// Picker state is cleared for every effect code, including codes that
						// change nothing.
						this.useStage = 0;
						this.subCursor = 0;
						this.listCount = 0;
						return;
					}
					}
					return;
				}
				else
				{
					// The first confirm moves from the tab row into the grid.
					this.selecting = true;
					this.cursor = 0;
				}
				return;
			case -4:
			case Canvas.KEY_NUM6:
				if (this.selecting)
				{
					// The grid cursor moves only while no popup is open. It wraps over 18 cells,
					// three rows of six, whatever the number of items.
					if ((this.useStage != 1) && (this.useStage != 2))
					{
						this.cursor = (byte) (this.cursor + 1);
						if (this.cursor > 17)
						{
							this.cursor = 0;
						}
					}
				}
				else
				{
					// On the tab row, left and right cycle the three tabs and reset both cursors.
					this.tabIndex = (byte) (++this.tabIndex % 3);
					this.cursor = 0;
					this.equipSlot = 0;
				}
				return;
			case -3:
			case Canvas.KEY_NUM4:
				if (this.selecting)
				{
					if ((this.useStage != 1) && (this.useStage != 2))
					{
						this.cursor = (byte) (this.cursor - 1);
						if (this.cursor < 0)
						{
							this.cursor = 17;
						}
					}
				}
				else
				{
					this.tabIndex = (byte) (this.tabIndex - 1);
					this.cursor = 0;
					if (this.tabIndex < 0)
					{
						this.tabIndex = 2;
					}
					this.equipSlot = 0;
				}
				return;
			case -2:
			case 2:
			case Canvas.KEY_NUM8:
				if (this.selecting)
				{
					switch (this.useStage)
					{
					case 1:
						// Up and down move the popup row (two rows) or the picked hero, each
						// wrapping.
						this.subCursor = (++this.subCursor % 2);
						break;
					case 2:
						this.listCount = (++this.listCount % GameData.heroes.length);
						break;
					}
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (this.selecting)
				{
					switch (this.useStage)
					{
					case 1:
						this.subCursor -= 1;
						if (this.subCursor < 0)
						{
							this.subCursor = 1;
						}
						break;
					case 2:
						this.listCount -= 1;
						if (this.listCount < 0)
						{
							this.listCount = GameData.heroes.length - 1;
						}
						break;
					}
				}
				break;
			}
			return;
		}
		if (this.state == 25)
		{
			switch (key)
			{
			case -5:
			case Canvas.KEY_NUM5:
				if (!this.active)
				{
					this.active = true;
					return;
				}

				// Confirm steps through refineStage: 0 opens the confirm popup; 1 tries the recipe
				// and moves to 2 on success or 3 on failure; 2 and 3 go back to 0.
				switch (this.refineStage)
				{
				case 0:
					this.refineStage += 1;
					return;
				case 1:
				{
					Recipe recipe = this.craftData;
					byte index = this.tabIndex;
					boolean crafted = false;
					// Finds a bag slot with enough of the first material, then one with enough of
					// the second. At the first match, one unit is removed per call and material
					// index + 9 is added; a recipe needing 3 of one material and 1 of another
					// calls removeMaterial three times, then once.
					search:
					for (int i = 0; i < GameData.heroes[0].inventory.ids[2].length; i++)
					{
						if ((GameData.heroes[0].inventory.ids[2][i] != recipe.firstIds[index]) || (GameData.heroes[0].inventory.counts[2][i] < recipe.firstCounts[index])) continue;
						for (int j = 0; j < GameData.heroes[0].inventory.ids[2].length; j++)
						{
							if ((GameData.heroes[0].inventory.ids[2][j] != recipe.secondIds[index]) || (GameData.heroes[0].inventory.counts[2][j] < recipe.secondCounts[index])) continue;
							for (int k = 0; k < recipe.firstCounts[index]; k++)
							{
								GameData.heroes[0].inventory.removeMaterial(recipe.firstIds[index]);
							}
							for (int k = 0; k < recipe.secondCounts[index]; k++)
							{
								GameData.heroes[0].inventory.removeMaterial(recipe.secondIds[index]);
							}
							GameData.heroes[0].inventory.addMaterial(index + 9);
							crafted = true;
							break search;
						}
					}

					if (crafted)
						this.refineStage += 1;
					else
						this.refineStage += 2;
					return;
				}
				case 2:
					this.refineStage = 0;
					return;
				case 3:
					this.refineStage = 0;
					return;
				}

				return;
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM4:
			case -3:
			case -1:
				// The recipe cursor is frozen while a popup is open and wraps over 0 to 7 in both
				// directions.
				if (this.refineStage > 0) {
					return;
				}
				this.tabIndex -= 1;

				if (this.tabIndex >= 0) {
					return;
				}

				this.tabIndex = 7;

				return;
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM8:
			case -4:
			case -2:
				if (this.refineStage > 0) {
					return;
				}
				this.tabIndex += 1;

				if (this.tabIndex <= 7) {
					return;
				}

				this.tabIndex = 0;
				return;
			// Back closes an open popup first; otherwise it leaves the page.
			case -7:
				if (this.active)
				{
					this.confirming = false;
					this.pendingExit = false;
					if (this.refineStage > 0)
					{
						this.refineStage = 0;
					}
					else
					{
						this.refineStage = 0;
						this.tabIndex = 0;

						this.active = false;
					}

				}
				return;
			default:
				return;
			}
		} else if (this.state == 23)
		{
			// State 23 ignores every key.
			return;
		}

		// Party page: up and down move over all heroes, and confirm toggles membership and
		// rebuilds GameData.party.
		if (this.state == 24)
		{
			switch (key)
			{
			case Canvas.KEY_NUM2:
			case -1:
				this.cursor -= 1;
				if (this.cursor < 0)
				{
					this.cursor = (byte) (GameData.heroes.length - 1);
				}
				return;
			case Canvas.KEY_NUM5:
			case -5:
				if (!this.active)
				{
					this.cursor = 0;
					this.active = true;
					return;
				}

				// A member whose role is 1 is never removed, and neither is the last member. A
				// non-member joins only while the party has fewer than three.
				if ((GameData.heroes[this.cursor].inParty) && (GameData.heroes[this.cursor].role != 1))
				{
					if (GameData.party.length > 1)
					{
						GameData.heroes[this.cursor].inParty = false;
					}
				}
				else if (GameData.party.length < 3)
				{
					GameData.heroes[this.cursor].inParty = true;
				}

				// The party is rebuilt in heroes order: with three heroes and members 0 and 2,
				// adding hero 1 gives party [0, 1, 2].
				int count = 0;

				for (int i = 0; i < GameData.heroes.length; i++)
				{
					if (!GameData.heroes[i].inParty) continue;
					count++;
				}

				if (GameData.party != null)
				{
					GameData.party = null;
				}

				int j = 0;
				GameData.party = new Hero[count];

				for (int i = 0; i < GameData.heroes.length; i++)
				{
					if (!GameData.heroes[i].inParty) continue;
					GameData.party[(j++)] = GameData.heroes[i];
				}
				return;
			case Canvas.KEY_NUM8:
			case -2:
				this.cursor = (byte) (this.cursor + 1);
				if (this.cursor > GameData.heroes.length - 1)
				{
					this.cursor = 0;
				}
				return;
			case -7:
				if (this.active)
				{
					this.cursor = 0;
					this.active = false;
				}
			}
			return;
		}
		// Only up and key -6 break out of this switch; every other key returns inside it.
		switch (key)
		{
		case -7:
			switch (this.state)
			{
			// Back on the stats, accessory or equipment page leaves the page and restores the hero
			// sprites; when the page is not active, only playerIndex is reset.
			case 1:
			case 4:
			case 22:
				if (this.active)
				{
					this.active = false;
					this.equipChanged = false;
					this.equipSlot = 0;
					this.cursor = 0;
					this.subCursor = 0;
					this.useStage = 0;
					this.listCount = 0;
					this.subSelect = 0;
					for (int i = 0; i < GameData.heroes.length; i++)
					{
						GameData.heroes[i].sprite.setAction(GameData.spriteActions[i], GameData.spriteFrames[i]);
						GameData.heroes[i].sprite.setDirection(GameData.spriteDirections[i]);
					}
					return;
				}
				this.playerIndex = 0;
				break;
			}
			return;
		case -6:
			// In state 8 this key toggles the hint; in state 22 it acts like confirm.
			if (this.state == 8)
			{
				if (this.showHint)
					this.showHint = false;
				else
					this.showHint = true;
			}
			if (this.state == 22)
			{
				switch (this.subSelect)
				{
				case 0:
					rebuildItemList();

					this.subSelect += 1;
					break;
				case 1:
					this.subSelect += 1;
					break;
				case 2:
					if (this.listCount > 0)
					{
						if (GameData.heroes[this.playerIndex].level >= GameData.equipmentTable.get(this.itemList[this.cursor].id).requiredLevel)
						{
							applyEquipChange(true);
							this.subSelect = 0;
							this.cursor = 0;
							this.subCursor = 0;
						}
						else {
							this.subSelect += 1;
						}

						for (int i = 0; i < GameData.heroes.length; i++)
						{
							GameData.heroes[i].updateEquipment();
						}
						rebuildItemList();
					}
					else
					{
						this.subCursor = 0;
						this.cursor = 0;
						this.subSelect = 0;
					}
					break;
				case 3:
					this.subCursor = 0;
					this.cursor = 0;
					this.subSelect = 0;
					break;
				}
			}
			// continues into the upward move below
			break;
		case -5:
		case Canvas.KEY_NUM5:
			switch (this.state)
			{
			case 2:
				return;
			case 8:
				if (this.showHint)
					this.showHint = false;
				else
					this.showHint = true;
				return;
			case 22:
				// Equipment page confirm: slot choice rebuilds the candidate list and opens the
				// popup, and the popup moves on to step 2. In step 2 with a list, the highlighted
				// item is equipped if the hero's level allows it; otherwise the level warning
				// opens.
				switch (this.subSelect)
				{
				case 0:
					rebuildItemList();

					this.subSelect += 1;
					return;
				case 1:
					this.subSelect += 1;
					return;
				case 2:
					if (this.listCount > 0)
					{
						if (GameData.heroes[this.playerIndex].level >= GameData.equipmentTable.get(this.itemList[this.cursor].id).requiredLevel)
						{
							applyEquipChange(true);
							this.subSelect = 0;
							this.cursor = 0;
							this.subCursor = 0;
						}
						else {
							this.subSelect += 1;
						}

						// Every hero's equipment is recomputed and the list rebuilt after either
						// outcome.
						for (int i = 0; i < GameData.heroes.length; i++)
						{
							GameData.heroes[i].updateEquipment();
						}
						rebuildItemList();
						return;
					}
					this.subCursor = 0;
					this.cursor = 0;
					this.subSelect = 0;
					return;
				case 3:
					this.subCursor = 0;
					this.cursor = 0;
					this.subSelect = 0;
					return;
				}
				return;
			}
			return;
		case -4:
		case Canvas.KEY_NUM6:
			switch (this.state)
			{
			case 1:
			case 4:
			case 8:
				// Right cycles the shown hero modulo heroes.length. On the equipment page this
				// happens only during slot choice and rebuilds the list for the new hero's role.
				this.playerIndex = (byte) (++this.playerIndex % GameData.heroes.length);
				this.equipSlot = 0;
				return;
			case 22:
				if (this.subSelect == 0)
				{
					this.playerIndex = (byte) (++this.playerIndex % GameData.heroes.length);
					this.equipSlot = 0;
					rebuildItemList();
				}
				break;
			}
			return;
		case -3:
		case Canvas.KEY_NUM4:
			switch (this.state)
			{
			case 1:
			case 4:
				this.playerIndex -= 1;
				if (this.playerIndex < 0)
				{
					this.playerIndex = (byte) (GameData.heroes.length - 1);
				}
				this.equipSlot = 0;
				return;
			case 22:
				if (this.subSelect == 0)
				{
					this.playerIndex -= 1;
					if (this.playerIndex < 0)
					{
						this.playerIndex = (byte) (GameData.heroes.length - 1);
					}
					rebuildItemList();
					this.equipSlot = 0;
				}
				break;
			}
			return;
		case -2:
		case Canvas.KEY_NUM8:
			switch (this.state)
			{
			case 4:
				if (!this.messageShown)
				{
					// Down wraps the slot cursor over four slots, the popup row over three, and
					// the list cursor over listCount; the listCount check avoids a modulo by zero.
					this.equipSlot = (byte) (++this.equipSlot % 4);
					this.showHint = false;
				}
				return;
			case 22:
				switch (this.subSelect)
				{
				case 0:
					this.equipSlot = (byte) (++this.equipSlot % 4);
					return;
				case 1:
					this.subCursor = (++this.subCursor % 3);
					return;
				case 2:
					if (this.listCount != 0)
					{
						this.cursor = (byte) (++this.cursor % this.listCount);
					}
					return;
				}
				return;
			}
			return;
		case -1:
		case Canvas.KEY_NUM2:
			break;
		default:
			return;
		}
		// Upward moves mirror the downward ones, wrapping to 3, 2 or listCount - 1.
		switch (this.state)
		{
		case 4:
		case 8:
		case 50:
			if (!this.messageShown)
			{
				this.equipSlot -= 1;
				this.showHint = false;
				if (this.equipSlot < 0)
				{
					this.equipSlot = 3;
				}
			}
			break;
		case 22:
			switch (this.subSelect)
			{
			case 0:
				this.equipSlot -= 1;
				if (this.equipSlot < 0)
				{
					this.equipSlot = 3;
				}
				break;
			case 1:
				this.subCursor -= 1;
				if (this.subCursor < 0)
				{
					this.subCursor = 2;
				}
				break;
			case 2:
				this.cursor -= 1;
				if (this.cursor < 0)
				{
					this.cursor = (byte) (this.listCount - 1);
				}
				break;
			}
			break;
		}
	}

	/**
	 * With equip true, puts itemList[cursor] in the slot and returns any old item to the bag
	 * first; with false, returns the equipped item and clears the slot id. Slots 0 to 3 are
	 * ringId, armorId, necklaceId and weaponId, read back through equipped indices 2, 3, 1 and 0.
	 * Both callers recompute the heroes afterwards.
	 */
	private void applyEquipChange(boolean equip)
	{
		switch (this.equipSlot)
		{
		case 0:
			if (equip)
			{
				if (GameData.heroes[this.playerIndex].ringId != 0)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].ringId);
				}
				GameData.heroes[this.playerIndex].ringId = this.itemList[this.cursor].id;

				GameData.heroes[0].inventory.removeEquipment(this.itemList[this.cursor].id);
			}
			else {
				if (GameData.heroes[this.playerIndex].equipped[2] != null)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].equipped[2].id);
				}
				GameData.heroes[this.playerIndex].ringId = 0;
			}
			break;
		case 1:
			if (equip)
			{
				if (GameData.heroes[this.playerIndex].armorId != 0)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].armorId);
				}
				GameData.heroes[this.playerIndex].armorId = this.itemList[this.cursor].id;

				GameData.heroes[0].inventory.removeEquipment(this.itemList[this.cursor].id);
			}
			else {
				if (GameData.heroes[this.playerIndex].equipped[3] != null)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].equipped[3].id);
				}
				GameData.heroes[this.playerIndex].armorId = 0;
			}
			break;
		case 2:
			if (equip)
			{
				if (GameData.heroes[this.playerIndex].necklaceId != 0)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].necklaceId);
				}
				GameData.heroes[this.playerIndex].necklaceId = this.itemList[this.cursor].id;
				System.out.println("necklace1name:" + this.itemList[this.cursor].name);
				GameData.heroes[0].inventory.removeEquipment(this.itemList[this.cursor].id);
			}
			else {
				if (GameData.heroes[this.playerIndex].equipped[1] != null)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].equipped[1].id);
				}
				GameData.heroes[this.playerIndex].necklaceId = 0;
			}
			break;
		case 3:
			if (equip)
			{
				if (GameData.heroes[this.playerIndex].weaponId != 0)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].weaponId);
				}
				GameData.heroes[this.playerIndex].weaponId = this.itemList[this.cursor].id;

				GameData.heroes[0].inventory.removeEquipment(this.itemList[this.cursor].id);
			}
			else {
				if (GameData.heroes[this.playerIndex].equipped[0] != null)
				{
					GameData.heroes[0].inventory.addEquipment(GameData.heroes[this.playerIndex].equipped[0].id);
				}
				GameData.heroes[this.playerIndex].weaponId = 0;
			}
			break;
		}

		// Rebuilt because the bag contents changed.
		rebuildItemList();
	}

	/**
	 * Collects bag tab 1 items that fit equipSlot: slot 0 takes category 3 kind 0, slot 1 category
	 * 4 kind 2, slot 2 category 3 kind 1, and slot 3 category 1 with kind matching the hero role
	 * (role 1 kind 0, role 2 kind 1, role 3 kind 2). The array is sized to the whole bag row, so
	 * it cannot overflow.
	 */
	private void rebuildItemList()
	{
		this.itemList = new Equipment[GameData.heroes[0].inventory.ids[1].length];
		this.listCount = 0;
		System.out.println("itemMenuIndex=" + this.equipSlot);
		for (int i = 0; i < GameData.heroes[0].inventory.ids[1].length; i++)
		{
			if (GameData.heroes[0].inventory.ids[1][i] != 0)
			{
				switch (this.equipSlot)
				{
				case 0:
					if ((GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).category == 3) && (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 0))
					{
						this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
						this.listCount += 1;
					}
					break;
				case 1:
					if ((GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).category == 4) && (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 2))
					{
						this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
						this.listCount += 1;
					}
					break;
				case 2:
					if ((GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).category == 3) && (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 1))
					{
						this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
						this.listCount += 1;
					}
					break;
				case 3:
					// Heroes with a role other than 1 to 3 get no weapon candidates.
					if (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).category == 1)
						switch (GameData.heroes[this.playerIndex].role)
						{
						case 1:
							if (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 0)
							{
								this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
								this.listCount += 1;
							}
							break;
						case 2:
							if (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 1)
							{
								this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
								this.listCount += 1;
							}
							break;
						case 3:
							if (GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]).kind == 2)
							{
								this.itemList[this.listCount] = GameData.equipmentTable.get(GameData.heroes[0].inventory.ids[1][i]);
								this.listCount += 1;
							}
							break;
						}
					break;
				}
			}
		}
	}

	/**
	 * Acts on saveMenuIndex while confirmReturn is clear; once it is set, any call sets
	 * Game.gameState to 8 and clears the flags.
	 */
	private void handleSaveMenuEntry(RecordStore store, String storeName, Scene loader)
	{
		if (!this.confirmReturn)
		{
			switch (this.saveMenuIndex)
			{
			case 0:
				// Saving works only on maps whose saveFlag is 1; elsewhere the same two-press
				// message flow shows a cannot-save text.
				if (GameData.mapTable.get(GameData.scene.mapId).saveFlag == 1)
				{
					// Saving takes two presses. The first writes the store and shows the message,
					// and the second press reaches here through handleSaveMenuKey's busy branch, which
					// hides the message and clears busy.
					if (!this.messageShown)
					{
						// prepareSave runs before saveToStore serialises the scene.
						GameData.scene.prepareSave();
						this.messageShown = true;
						this.message = saveToStore() ? "存档成功！" : "存档失败！";
					}
					else {
						this.messageShown = false;
						this.busy = false;
					}
				}
				else if (!this.messageShown) {
					this.messageShown = true;
					this.message = "此地不能存档！";
				} else {
					this.messageShown = false;
					this.busy = false;
				}

				break;
			case 1:
				// Loading finishes within this call, so busy and the message flag are cleared at
				// once.
				loadFromStore(store, storeName, loader);
				this.busy = false;
				this.messageShown = false;
				break;
			case 2:
				this.screen = 2;
				break;
			case 3:
				this.screen = 3;
				break;
			case 4:
				// Return to menu: the first call starts the exit prompt on screen 5 with hero 0's
				// level; the later confirm lands in the outer else branch.
				if (!this.confirmReturn)
				{
					this.screen = 5;
					ExitPrompt.getInstance().start(GameData.heroes[0].level);
					this.confirmReturn = true;
				}
				break;
			default:
			}
		}
		else
		{
			Game.gameState = 8;
			this.confirmReturn = false;
			this.busy = false;
		}
	}

	/** Returns false where the store could not be opened or written, after closing what it opened. */
	public static boolean saveToStore()
	{
		// Record 1 holds the scene bytes and record 2 the actor bytes. A new store gets them
		// through addRecord, whose first ids are 1 and 2, so later saves overwrite both by id.
		// Both byte arrays are built before any record is written, so a serialisation error leaves
		// existing records as they were.
		try {
			GameData.recordStore = RecordStore.openRecordStore(GameData.storeName, true);
			byte[] sceneData = GameData.scene.toBytes();
			byte[] actorData = Game.encodeActors(GameData.heroes);
			if (GameData.recordStore.getNumRecords() != 0)
			{
				GameData.recordStore.setRecord(1, sceneData, 0, sceneData.length);
				GameData.recordStore.setRecord(2, actorData, 0, actorData.length);
			}
			else {
				GameData.recordStore.addRecord(sceneData, 0, sceneData.length);
				GameData.recordStore.addRecord(actorData, 0, actorData.length);
			}
			GameData.recordStore.closeRecordStore();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				GameData.recordStore.closeRecordStore();
			}
			catch (Exception notOpen) {
			}
			return false;
		}
	}

	/**
	 * Reports whether the named store has any records. It opens with create set, so the check also
	 * creates an empty store when none exists; errors are printed and count as no save. The store
	 * argument is a local slot only, so the caller's reference does not change.
	 */
	public static boolean hasSaveData(RecordStore store, String storeName)
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0)
			{
				store.closeRecordStore();
				return true;
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads record 1 into the scene loader and record 2 into the actors, after clearing
	 * accessoryTable, then sets Game.loaded to 1. An empty store loads nothing; errors are printed
	 * and swallowed.
	 */
	public static void loadFromStore(RecordStore store, String storeName, Scene loader)
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);

			if (store.getNumRecords() != 0)
			{
				if (GameData.accessoryTable != null)
					GameData.accessoryTable.clear();
				loader.load(store.getRecord(1));
				Game.decodeActors(store.getRecord(2));
				Game.loaded = 1;
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the save menu bar unless help or sound is open, then the sub-screen picked by screen.
	 */
	public final void paintOverlay(Graphics g)
	{
		if ((!this.showList) && (!this.showSetting))
		{
			this.topMenu.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
			this.topMenu.paint(g, false);
			this.topMenu.drawCursor();
		}
		switch (this.screen)
		{
		case 0:
			if (this.messageShown)
			{
				drawPanelFrame(g);
				g.setColor(16777215);
				// The message is centred as (screenWidth - textWidth) >> 1, because minus binds
				// tighter than shift; widths 240 and 80 give x 80.
				Tools.drawString(g, this.message, GameData.screenWidth - TextFont.getInstance().stringWidth(this.message) >> 1, 81 + this.offsetY, 0);
			}
			break;
		case 1:
			break;
		case 2:
			if (this.showSetting)
			{
				drawPanelFrame(g);

				g.setColor(16049801);
				Tools.drawString(g, this.labels[2], this.offsetX + 8 + (160 - TextFont.getInstance().stringWidth(this.labels[2])) / 2, this.offsetY + 30 + 60, 0);
				// The on/off value is drawn 42 px right of the label's start; only modes 0 and 1
				// draw a value.
				if (Sound.mode == 0)
				{
					Tools.drawString(g, "关", this.offsetX + 50 + (160 - TextFont.getInstance().stringWidth(this.labels[2])) / 2, this.offsetY + 30 + 60, 0);
				}

				if (Sound.mode == 1)
				{
					Tools.drawString(g, "开", this.offsetX + 50 + (160 - TextFont.getInstance().stringWidth(this.labels[2])) / 2, this.offsetY + 30 + 60, 0);
				}
			}
			break;
		case 3:
			if (this.showList)
			{
				Tools.drawFrame(g, 55, 84, 119, 146, 1, 8273925, Game.frameImages[0]);

				g.setColor(16777215);

				g.setClip(26 + this.offsetX, 38 + this.offsetY, 126, 136);

				for (int n = 0; n < this.lines.length; n++)
				{
					Tools.drawString(g, this.lines[n], GameData.screenWidth / 2 - 64 + 10, 49 + this.offsetY + n * 17 - this.scrollRow * 136, Graphics.BOTTOM | Graphics.LEFT);
				}

				g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

				// The lower half of uiImages[0] is drawn in the bottom-right corner.
				g.drawRegion(this.uiImages[0], 0, this.uiImages[0].getHeight() / 2, this.uiImages[0].getWidth(), this.uiImages[0].getHeight() / 2, 0, GameData.screenWidth - this.uiImages[0].getWidth(), GameData.screenHeight - this.uiImages[0].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 4:
			if (this.confirmReturn)
			{
				drawPanelFrame(g);

				g.setColor(16777215);
				Tools.drawString(g, "确定返回？", GameData.screenWidth - TextFont.getInstance().stringWidth("确定返回？") >> 1, 79 + this.offsetY, 0);
			}
			break;
		case 5:
			ExitPrompt.getInstance().paint(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a framed box with the two halves of uiImages[0] below it, one on the left and one on
	 * the right.
	 */
	private void drawPanelFrame(Graphics g)
	{
		Tools.drawFrame(g, 55, 84, 119, 146, 1, 8273925, Game.frameImages[0]);

		g.drawRegion(this.uiImages[0], 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight() / 2, 0, 25 + this.offsetX, 165 + this.offsetY, 0);

		g.drawRegion(this.uiImages[0], 0, this.uiImages[0].getHeight() / 2, this.uiImages[0].getWidth(), this.uiImages[0].getHeight() / 2, 0, 132 + this.offsetX, 165 + this.offsetY, 0);
	}

	/**
	 * Without busy, keys move over five entries, leave the overlay or open an entry; with busy,
	 * they go to the open sub-screen.
	 */
	public final void handleSaveMenuKey(int keyCode)
	{
		if (!this.busy)
		{
			switch (keyCode)
			{
			case -2:
			case Canvas.KEY_NUM8:
				this.saveMenuIndex = (++this.saveMenuIndex % 5);
				this.topMenu.select(this.saveMenuIndex);
				break;
			case -1:
			case Canvas.KEY_NUM2:
				this.saveMenuIndex -= 1;
				if (this.saveMenuIndex < 0)
					this.saveMenuIndex = 4;
				this.topMenu.select(this.saveMenuIndex);
				break;
			case -7:
				// Leaving sets topMenu to null and Game.menuState to 1, so topMenu must be set
				// again before the next paintOverlay.
				this.saveMenuIndex = 0;
				this.topMenu = null;

				Game.menuState = 1;

				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (this.saveMenuIndex)
				{
				case 0:
					this.screen = 0;

					handleSaveMenuEntry(GameData.recordStore, GameData.storeName, GameData.scene);

					break;
				case 1:
					this.screen = 1;

					handleSaveMenuEntry(GameData.recordStore, GameData.storeName, GameData.scene);

					break;
				case 2:
					this.screen = 2;

					this.showSetting = true;

					break;
				case 3:
					// The help text is split at width 100 each time help opens.
					this.lines = Tools.splitLines(Texts.helpText, 100);
					this.screen = 3;

					this.showList = true;

					break;
				case 4:
					this.screen = 4;

					handleSaveMenuEntry(GameData.recordStore, GameData.storeName, GameData.scene);
					break;
				}

				// Load is the one entry that leaves busy false. handleSaveMenuEntry finishes loading in
				// the same call and clears busy, so the next key goes back to the save menu.
				if (this.saveMenuIndex != 1)
				{
					this.busy = true;
				}
				break;
			default:
				break;
			}
		}
		else
		{
			// Help: back closes it and resets to page 0; down and up step scrollRow between 0 and
			// 2.
			if (this.screen == 3)
			{
				switch (keyCode)
				{
				case -7:
					this.showList = false;
					this.busy = false;
					this.scrollRow = 0;
					break;
				case -2:
				case Canvas.KEY_NUM8:
					if (this.scrollRow < 2)
						this.scrollRow += 1;
					break;
				case -1:
				case Canvas.KEY_NUM2:
					if (this.scrollRow > 0)
						this.scrollRow -= 1;
					break;
				}
			}
			else if (this.screen == 2)
			{
				switch (keyCode)
				{
				case -7:
					this.showSetting = false;
					this.busy = false;
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					// Confirm flips Sound.mode between 1 and 0, stopping the music or starting it.
					if ((this.busy) && (this.showSetting))
						if (Sound.mode == 1) {
							Sound.mode = 0;

							Game.music.stop();
						}
						else {
							Sound.mode = 1;

							Game.playMusic();
						}
					break;
				}
			}
			else if (this.screen == 5)
			{
				// The exit prompt gets every key; when it reports finished, screen 4 shows the
				// return confirmation.
				ExitPrompt.getInstance().keyPressed(keyCode);
				if (ExitPrompt.getInstance().isFinished())
				{
					this.screen = 4;
				}
			} else {
				// Save message and return confirmation: back cancels and restores the hero
				// sprites, and confirm enters handleSaveMenuEntry again for the second step.
				switch (keyCode)
				{
				case -7:
					this.busy = false;
					this.messageShown = false;

					this.confirmReturn = false;

					for (int i = 0; i < GameData.heroes.length; i++)
					{
						GameData.heroes[i].sprite.setAction(GameData.spriteActions[i], GameData.spriteFrames[i]);
						GameData.heroes[i].sprite.setDirection(GameData.spriteDirections[i]);
					}
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					handleSaveMenuEntry(GameData.recordStore, GameData.storeName, GameData.scene);
					break;
				}
			}
		}
	}
}
