/*
 * Runs an in-game shop panel with three screens held in state: a tab menu (0), a buy grid (1) and
 * a sell grid (2). loadCategory fills items from the game data tables and puts the panel at the
 * tab menu. After that, render draws the current screen and onKey handles presses, and the two
 * work through shared fields. render writes selectedIndex for the cell under the cursor and
 * notEnoughMoney for the open buy prompt, and onKey reads both, so each key is judged against what
 * was last drawn. Buying and selling change the inventory and money of GameData.heroes[0]. Leaving
 * hands control back through Game.gameState and Game.menuState, or through EventScript.resume.
 */
package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Sprite;

public final class ShopPanel {

    /**
     * Drops the sprites and the item list so they can be collected; render and onKey dereference
     * these fields, so loadCategory has to run again before the panel is used after this.
     */
    private void releaseResources() {

        background = null;
        tabStrip = null;
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
        items = null;
    }

    /**
     * Default frame offsets; the grid formulas subtract 32 and 56, so with these values the icon
     * grid sits at its base coordinates, and changing them shifts the whole frame.
     */
    public ShopPanel() {
        offsetX = 32;
        offsetY = 56;
    }

    /**
     * Loads the two menu sprites, records the category in mode, builds the item list for it and
     * sets state 0 so the tab menu shows first. Category 1 with a tab outside 1 to 3 still sets
     * state 0 but keeps the old items, and any other category returns with state and items
     * untouched although mode has already changed.
     */
    public final void loadCategory(int category, int tab) {
        tabStrip = Tools.loadSprite("/sp/menu", (byte) 5);
        background = Tools.loadSprite("/sp/menu", (byte) 4);
        background.setFrame(5);
        mode = category;
        switch (category) {
            case 0: // 商品，共10个道具
                // Slots 0 to 5 get medicine ids 1 to 6 and slots 6 to 9 get material ids 1 to 4 (j
                // - 5 maps 6 to 1 and 9 to 4); render relies on this split at index 6 to pick the
                // icon set.
                items = new Item[10];

                for (int i = 0; i < 6; i++) {
                    items[i] = GameData.medicineTable.createItem(i + 1);
                }
                for (int j = 6; j < items.length; j++) {
                    items[j] = GameData.materialTable.createItem(j - 5);
                }
                // Shop prices for the four materials are set here over whatever the table gave:
                // 300 for the first three and 1000 for the last.
                items[6].price = 3*100;
                items[7].price = 3*100;
                items[8].price = 3*100;
                items[9].price = 10*100;
                break;
            case 1: // 装备
                // Each tab takes a consecutive block of equipment ids: tab 1 ids 1 to 10, tab 2
                // ids 11 to 18, tab 3 ids 19 to 30 (i + 19 with i up to 11).
                switch (tab) {
                    case 1:
                        items = new Item[10];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = GameData.equipmentTable.createItem(i + 1);
                        }
                        this.state = 0;
                        return;
                    case 2:
                        items = new Item[8];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = GameData.equipmentTable.createItem(i + 11);
                        }
                        this.state = 0;
                        return;
                    case 3:
                        items = new Item[12];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = GameData.equipmentTable.createItem(i + 19);
                        }
                        this.state = 0;
                        return;
                }
                // A tab outside 1 to 3 keeps the previous items array, which is null if
                // releaseResources ran last.
                this.state = 0;
                return;
            default:
                return;
        }
        this.state = 0;
    }

    /**
     * Draws the screen for the current state: the tab strip in state 0, the buy grid and its
     * quantity prompt in state 1, and the sell grid through renderSell in state 2. Drawing also
     * sets selectedIndex to the entry under the cursor and notEnoughMoney for the open buy prompt,
     * both of which onKey reads.
     */
    public final void render(Graphics g) {

        switch (state) {
            case 0: // 进入时的主菜单
                // The frame is reset to tabIndex whenever it differs, including after the
                // nextFrame call below on the previous draw, so the strip tracks the tab chosen in
                // onKey.
                if (tabStrip.getFrame() != tabIndex) {
                    tabStrip.setFrame(tabIndex);
                }
                tabStrip.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
                tabStrip.paint(g, false);
                tabStrip.nextFrame();
                return;
            case 1: // 购买
                background.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
                background.paint(g, false);
                background.nextFrame();

                // k counts drawn cells and equals i here, giving column k % 6 at 26 pixels apart
                // and row k / 6 at 22 pixels apart. With default offsets, medicine cell 0 lands at
                // (43, 91), and material cell 7, one column right and one row down with a base 2
                // pixels higher, lands at (69, 111).
                int k = 0;

                switch (mode) {
                    case 0:
                        for (int i = 0; i < items.length; i++) {
                            if (i < 6) {
                                g.drawImage(Game.menu.medicineIcons[items[i].iconIndex], 69 - gridShiftX - 32 + offsetX + k % 6 * 26, 79 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
                            } else {
                                g.drawImage(Game.menu.materialIcons[items[i].iconIndex], 69 - gridShiftX - 32 + offsetX + k % 6 * 26, 77 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
                            }
                            // Only an existing cell can match cursor; if the cursor sits past the
                            // last item, selectedIndex keeps its old value, which no longer equals
                            // cursor, so onKey refuses to open the prompt.
                            if (k == cursor) {
                                selectedIndex = i;
                                Tools.drawWrappedText(g, items[cursor].name + ":" + items[cursor].description, 10 + offsetX, 132 + offsetY, 152, 52, 0x7f1553);
                            }
                            k++;
                        }
                        break;
                    case 1:
                        // In mode 1, kind 1 entries use the weapon icon set and all others the
                        // equipment set; the x base is one pixel right of mode 0.
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].kind == 1) {
                                g.drawImage(Game.menu.weaponIcons[items[i].iconIndex], 70 - gridShiftX - 32 + offsetX + k % 6 * 26, 78 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
                            } else {
                                g.drawImage(Game.menu.equipmentIcons[items[i].iconIndex], 70 - gridShiftX - 32 + offsetX + k % 6 * 26, 78 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
                            }
                            if (k == cursor) {
                                selectedIndex = i;
                                Tools.drawWrappedText(g, items[cursor].name + ":" + items[cursor].description, 10 + offsetX, 132 + offsetY, 152, 52, 0x7f1553);
                            }
                            k++;
                        }
                        break;
                    default:
                        break;
                }
                // The cursor frame uses the same 26 and 22 pixel spacing but is placed from cursor
                // rather than k, so it is drawn on empty cells too; with offsets 32 and 56, cursor
                // 0 sits at (57, 103).
                g.drawImage(Game.menu.uiImages[2], 25 + offsetX + (cursor % 6) * 26, 47 + offsetY + (cursor / 6) * 22, 0);
                if (showPrompt) {
                    // One half-panel image is drawn right-anchored, then mirrored
                    // and left-anchored at the same centre point, which forms a symmetric dialog.
                    g.drawImage(Game.menu.uiImages[4], GameData.screenWidth / 2, GameData.screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawRegion(Game.menu.uiImages[4], 0, 0, Game.menu.uiImages[4].getWidth(), Game.menu.uiImages[4].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, GameData.screenWidth / 2, GameData.screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    if (!purchased) {
                        // The affordability test runs every frame with the current buyCount, and
                        // its result goes into notEnoughMoney so the increase key in onKey stops
                        // once the total exceeds the hero's money. With price 300, buyCount 4 and
                        // money 1000, the total of 1200 exceeds the money and the warning replaces
                        // the quantity controls.
                        if (buyCount * items[selectedIndex].price > GameData.heroes[0].money) {
                            notEnoughMoney = true;
                            g.setColor(0);
                            // Subtraction binds tighter than >>, so x is (screenWidth - textWidth)
                            // / 2 and y is (10 + screenHeight - 60) / 2. With a height of 320 that
                            // gives 135.
                            Tools.drawString(g, "您的金钱", GameData.screenWidth - TextFont.getInstance().stringWidth("您的金钱") >> 1, 10 + (GameData.screenHeight - 60) >> 1, Graphics.TOP | Graphics.LEFT);
                            Tools.drawString(g, "不足！", GameData.screenWidth - TextFont.getInstance().stringWidth("不足！") >> 1, 40 + (GameData.screenHeight - 60) >> 1, Graphics.TOP | Graphics.LEFT);
                        } else {
                            notEnoughMoney = false;
                            g.setColor(255);
                            Tools.drawString(g, items[selectedIndex].name, GameData.screenWidth - TextFont.getInstance().stringWidth(items[selectedIndex].name) >> 1, 11 + (GameData.screenHeight - 60) >> 1, Graphics.TOP | Graphics.LEFT);

                            // The cost and quantity rows are centred on the width of a fixed
                            // sample string rather than the actual text, so their left edge stays
                            // put as the numbers change.
                            Tools.drawString(g, "花费：" + (buyCount * items[selectedIndex].price), GameData.screenWidth - TextFont.getInstance().stringWidth("花费：200") >> 1, 39 + (GameData.screenHeight - 60) >> 1, 0);
                            Tools.drawString(g, "数量：", GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1, 69 + (GameData.screenHeight - 60) >> 1, 0);
                            // blinkFrame runs 0, 1, 2, 3, 4 and back to 0, one step per draw, and
                            // the two arrows are offset by it in opposite directions so they move
                            // apart and together.
                            if (blinkFrame > 3) {
                                blinkFrame = 0;
                            } else {
                                blinkFrame++;
                            }
                            // Two-digit counts push the right arrow 7 pixels further out (67
                            // instead of 60) to clear the wider number drawn at +49; the mirrored
                            // left arrow stays at +35.
                            if (buyCount > 9) {
                                g.drawImage(Game.menu.uiImages[5], (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 67 - blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
                            } else {
                                g.drawImage(Game.menu.uiImages[5], (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 60 - blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
                            }
                            g.drawRegion(Game.menu.uiImages[5], 0, 0, Game.menu.uiImages[5].getWidth(), Game.menu.uiImages[5].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 35 + blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
                            Tools.drawString(g, "" + buyCount, (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 49, 69 + (GameData.screenHeight - 60) >> 1, 0);
                        }

                    }
                    // After a purchase the success line replaces the quantity controls and stays
                    // until the confirm key clears purchased in onKey.
                    if (purchased) {
                        g.setColor(0);
                        Tools.drawString(g, "购买成功！", GameData.screenWidth - TextFont.getInstance().stringWidth("购买成功！") >> 1, offsetY + 80, Graphics.TOP | Graphics.LEFT);
                    }
                }
                return;

            case 2:
                renderSell(g);
                return;

        }
    }

    /**
     * Draws the sell grid from the first itemCount entries built by loadSellItems, each with its
     * owned count, plus the sell prompt when sellPrompt is set. Like render, it updates
     * selectedIndex for the cell under the cursor and advances blinkFrame while the prompt is
     * open.
     */
    private void renderSell(Graphics g) {
        background.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
        background.paint(g, false);
        background.nextFrame();

        int k = 0;

        for (int i = 0; i < itemCount; i++) {
            // The clip is set to the 157 by 98 grid box at (7 + offsetX, 34 + offsetY) on each
            // pass; it is restored to the full screen after the loop so the cursor and the prompt
            // are not cut off.
            g.setClip(7 + offsetX, 34 + offsetY, 157, 98);
            // Icon set follows kind: 0 medicine, 1 weapon, anything else equipment; loadSellItems
            // only takes entries from the medicine and equipment rows.
            if (items[i].kind == 0) {
                g.drawImage(Game.menu.medicineIcons[items[i].iconIndex], 69 - gridShiftX - 32 + offsetX + k % 6 * 26, 78 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
            } else if (items[i].kind == 1) {
                g.drawImage(Game.menu.weaponIcons[items[i].iconIndex], 69 - gridShiftX - 32 + offsetX + k % 6 * 26, 78 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
            } else {
                g.drawImage(Game.menu.equipmentIcons[items[i].iconIndex], 70 - gridShiftX - 32 + offsetX + k % 6 * 26, 78 + gridShiftY - 56 + offsetY + k / 6 * 22, 0);
            }

            // The owned count is drawn bottom-right anchored, 19 pixels right and 11 below the
            // icon's base point, so it sits on the icon's lower right corner.
            Tools.drawNumber(g, items[i].count, 88 - gridShiftX - 32 + offsetX + k % 6 * 26, 89 + gridShiftY - 56 + offsetY + k / 6 * 22, Game.digitImages[0], 6, 7, Graphics.BOTTOM | Graphics.RIGHT);
            if (k == cursor) {
                selectedIndex = i;
                Tools.drawWrappedText(g, items[cursor].name + ":" + items[cursor].description, 10 + offsetX, 132 + offsetY, 152, 52, 0x7f1553);
            }
            k++;
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.drawImage(Game.menu.uiImages[2], 25 + offsetX + (cursor % 6) * 26, 47 + offsetY + (cursor / 6) * 22, 0);
        if (sellPrompt) {
            g.drawImage(Game.menu.uiImages[4], GameData.screenWidth / 2, GameData.screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
            g.drawRegion(Game.menu.uiImages[4], 0, 0, Game.menu.uiImages[4].getWidth(), Game.menu.uiImages[4].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, GameData.screenWidth / 2, GameData.screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
            g.setColor(255);
            Tools.drawString(g, items[selectedIndex].name, GameData.screenWidth - TextFont.getInstance().stringWidth(items[selectedIndex].name) >> 1, 11 + (GameData.screenHeight - 60) >> 1, Graphics.TOP | Graphics.LEFT);

            // Sale value is half the price, divided as an integer after the multiply: 3 of price
            // 25 gives 75 / 2 = 37.
            Tools.drawString(g, "卖得：" + (sellCount * items[selectedIndex].price / 2), GameData.screenWidth - TextFont.getInstance().stringWidth("花费：200") >> 1, 39 + (GameData.screenHeight - 60) >> 1, 0);
            Tools.drawString(g, "数量：", GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1, 69 + (GameData.screenHeight - 60) >> 1, 0);
            if (blinkFrame > 3) {
                blinkFrame = 0;
            } else {
                blinkFrame++;
            }
            if (sellCount > 9) {
                g.drawImage(Game.menu.uiImages[5], (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 67 - blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
            } else {
                g.drawImage(Game.menu.uiImages[5], (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 60 - blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
            }
            g.drawRegion(Game.menu.uiImages[5], 0, 0, Game.menu.uiImages[5].getWidth(), Game.menu.uiImages[5].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 35 + blinkFrame, 69 + (GameData.screenHeight - 60) >> 1, 0);
            Tools.drawString(g, "" + sellCount, (GameData.screenWidth - TextFont.getInstance().stringWidth("数量：200") >> 1) + 49, 69 + (GameData.screenHeight - 60) >> 1, 0);
        }
    }

    /**
     * Handles one key for the current state. State 0 moves between three tabs and then opens
     * buying or selling or leaves. States 1 and 2 move the cursor over 24 cells, open a quantity
     * prompt for the selected cell, and change inventory and money on confirm. In each state, code
     * -7 backs out one level.
     */
    public final void onKey(int keyCode) {
        switch (state) {
            case 0: // 主菜单
                switch (keyCode) {
                    // Code -7 leaves the shop by resetting tabIndex and returning control through
                    // Game.gameState 0 and Game.menuState 1, without releasing resources.
                    case -7:
                        tabIndex = 0;
                        state = 0;
                        Game.gameState = 0;
                        Game.menuState = 1;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Tab 0 goes to buying with the items from loadCategory, tab 1 first
                        // builds the sell list from the hero's inventory, and tab 2 leaves the
                        // shop the same way code -7 does.
                        if (tabIndex == 0) {
                            state = 1;
                        } else if (tabIndex == 1) {
                            state = 2;
                            loadSellItems();
                        } else {
                            tabIndex = 0;
                            Game.gameState = 0;
                            Game.menuState = 1;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // tabIndex wraps within 0 to 2 in both directions: up from 0 goes to 2,
                        // and down from 2 goes to 0.
                        if (tabIndex > 0) {
                            tabIndex--;
                        } else {
                            tabIndex = 2;
                        }
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (tabIndex < 2) {
                            tabIndex++;
                        } else {
                            tabIndex = 0;
                        }
                        return;
                }

                return;
            case 1: // 购买
                if (!showPrompt) {
                    switch (keyCode) {
                        // Backing out clears the buy state; mode 4 returns to the event script and
                        // keeps the loaded resources, while any other mode frees them and returns
                        // to the menu.
                        case -7:
                            buyCount = 0;
                            cursor = 0;
                            showPrompt = false;
                            closing = false;
                            if (mode == 4) {
                                EventScript.resume();
                                return;
                            } else {
                                releaseResources();
                                Game.gameState = 0;
                                Game.menuState = 1;
                                return;
                            }
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // The prompt only opens when the last draw found an item under the
                            // cursor, which is exactly when selectedIndex equals cursor.
                            if (selectedIndex == cursor) {
                                showPrompt = true;
                            }
                            return;
                        case -4:
                        case Canvas.KEY_NUM6:
                            // The cursor spans 24 cells, four rows of six, and wraps at both ends
                            // however many items there are.
                            cursor++;
                            if (cursor > 23) {
                                cursor = 0;
                            }
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 23;
                            }
                            return;
                    }

                } else {
                    // The open prompt has two phases: choosing a quantity while purchased is
                    // false, then showing the success message.
                    if (!purchased) {
                        switch (keyCode) {
                            case -7:
                                showPrompt = false;
                                buyCount = 0;
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // A purchase needs a nonzero count whose total fits the hero's
                                // money; otherwise the key does nothing and the prompt stays open.
                                if (buyCount * items[selectedIndex].price <= GameData.heroes[0].money && buyCount > 0) {
                                    if (buyCount > 0) {
                                        // The item's kind picks the inventory method: 5 goes to
                                        // addMaterial, 1 to 4 to addEquipment, and anything else
                                        // to addItem, called once per unit bought.
                                        if (items[selectedIndex].kind == 5) {
                                            txType = 2; // 特殊物品
                                        } else if (items[selectedIndex].kind > 0 && items[selectedIndex].kind < 5) {
                                            txType = 1; // 装备
                                        } else {
                                            txType = 0; // 普通道具
                                        }

                                        switch (txType) {
                                            case 0: // 普通道具
                                                for (int i = 0; i < buyCount; i++) {
                                                    GameData.heroes[0].inventory.addItem(items[selectedIndex].id);
                                                }
                                                break;
                                            case 1: // 装备
                                                for (int i = 0; i < buyCount; i++) {
                                                    GameData.heroes[0].inventory.addEquipment(items[selectedIndex].id);
                                                }
                                                break;
                                            case 2: // 特殊道具
                                                for (int i = 0; i < buyCount; i++) {
                                                    GameData.heroes[0].inventory.addMaterial(items[selectedIndex].id);
                                                }
                                                break;
                                        }
                                        // Money is charged only after the items are added, and
                                        // purchased switches the prompt to the success message.
                                        GameData.heroes[0].money -= buyCount * items[selectedIndex].price;
                                        purchased = true;
                                        buyCount = 0;
                                    }
                                }
                                return;
                            case -4:
                            case Canvas.KEY_NUM6:
                                // The count rises only while the last drawn total was affordable,
                                // and stops at 99.
                                if (!notEnoughMoney) {
                                    if (buyCount < 99) {
                                        buyCount++;
                                    }
                                }
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                if (buyCount > 0) {
                                    buyCount--;
                                } else {
                                    buyCount = 0;
                                }
                                return;
                        }
                    } else { // 购买完成

                        // When mode is 5, these keys cannot dismiss the success message.
                        if (mode != 5) {
                            switch (keyCode) {
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    showPrompt = false;
                                    buyCount = 0;
                                    purchased = false;
                                    return;
                            }
                        }
                    }
                }
                return;
            case 2: // 出售
                if (!sellPrompt) {
                    switch (keyCode) {
                        case -7:
                            cursor = 0;
                            buyCount = 0;
                            sellPrompt = false;
                            closing = false;
                            if (mode == 4) {
                                EventScript.resume();
                                return;
                            } else {
                                releaseResources();
                                Game.gameState = 0;
                                Game.menuState = 1;
                                return;
                            }

                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            if (selectedIndex == cursor) {
                                sellPrompt = true;
                            }

                            return;
                        case -4:
                        case Canvas.KEY_NUM6:
                            cursor++;
                            if (cursor > 23) {
                                cursor = 0;
                            }
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 23;
                            }
                            return;
                    }
                } else { // 出售确认
                    switch (keyCode) {
                        case -7:
                            // Cancel closes the prompt and resets the count; the cursor stays
                            // where it was.
                            sellPrompt = false;
                            sellCount = 0;
                            break;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Uses items[cursor], which is the same entry as items[selectedIndex]
                            // because the prompt only opens when the two match; kind picks the
                            // removal method the same way buying picks the add method.
                            if (items[cursor].kind == 5) {
                                txType = 2; // 特殊物品
                            } else if (items[cursor].kind > 0 && items[cursor].kind < 5) {
                                txType = 1; // 装备
                            } else {
                                txType = 0; // 普通道具
                            }
                            switch (txType) {
                                case 0:
                                    for (int i = 0; i < sellCount; i++) {
                                        GameData.heroes[0].inventory.useMedicine(items[cursor].id);
                                    }
                                    break;
                                case 1:
                                    for (int i = 0; i < sellCount; i++) {
                                        GameData.heroes[0].inventory.removeEquipment(items[cursor].id);
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < sellCount; i++) {
                                        GameData.heroes[0].inventory.removeMaterial(items[cursor].id);
                                    }
                                    break;
                            }

                            // Price 300 with sellCount 3 pays 900 / 2 = 450. With sellCount 0
                            // nothing is removed and nothing is paid, but the list is still
                            // rebuilt.
                            GameData.heroes[0].money += items[cursor].price * sellCount / 2;
                            sellPrompt = false;
                            sellCount = 0;
                            // Cursor and list are reset because sold-out entries drop out of the
                            // rebuilt list and later entries shift down.
                            cursor = 0;
                            loadSellItems();

                            return; // 重新load卖的物品
                        case -4:
                        case Canvas.KEY_NUM6:
                            // The count is capped at how many of the entry under the cursor the
                            // hero owns.
                            if (sellCount < items[cursor].count) {
                                sellCount++;
                            }
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            if (sellCount > 0) {
                                sellCount--;
                            } else {
                                sellCount = 0;
                            }
                            return;
                    }
                }
                return;
        }
    }

    /**
     * Rebuilds items from the hero's inventory by walking rows 0 to 2 of ids and counts, skipping
     * slots whose id or count is 0, and appending an Item that carries the owned count. Row 0 is
     * read through the medicine table and row 1 through the equipment table, while row 2 entries
     * are passed over. itemCount ends as the number of entries, which renderSell uses as its loop
     * bound.
     */
    private void loadSellItems() {
        itemCount = 0;
        // A new list has nothing under the cursor until render finds it, so confirm cannot open
        // the prompt on an empty list with a stale selectedIndex.
        selectedIndex = -1;
        items = new Item[24];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < GameData.heroes[0].inventory.ids[i].length; j++) {
                if (GameData.heroes[0].inventory.ids[i][j] != 0&&GameData.heroes[0].inventory.counts[i][j]!=0) {
                    switch (i) {
                        case 0:
                            items[itemCount] = GameData.medicineTable.createItem(GameData.heroes[0].inventory.ids[i][j]);
                            items[itemCount].count = GameData.heroes[0].inventory.counts[i][j];
                            itemCount++;
                            break;
                        case 1:
                            items[itemCount] = GameData.equipmentTable.createItem(GameData.heroes[0].inventory.ids[i][j]);
                            items[itemCount].count = GameData.heroes[0].inventory.counts[i][j];
                            itemCount++;
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Tab menu sprite; its frame index is the highlighted tab.
     */
    private Sprite tabStrip;
    /**
     * Frame sprite for the buy and sell grids, set to frame 5 on load.
     */
    private Sprite background;
    private int offsetX; // 主菜单外框的偏移
    private int offsetY; // 主菜单外框的偏移
    /**
     * Highlighted tab in state 0, kept within 0 to 2.
     */
    private int tabIndex;
    /**
     * Category given to loadCategory; render picks icon sets for 0 and 1, and onKey checks 4 and
     * 5.
     */
    private int mode;
    /**
     * 0 tab menu, 1 buying, 2 selling.
     */
    private byte state;
    /**
     * Shop stock while buying; while selling, 24 slots of which the first itemCount are filled.
     */
    private Item[]
            items;

    /**
     * Grid cell under the cursor, from 0 to 23.
     */
    private int cursor;
    /**
     * Shifts for the icon grid: icons move left by gridShiftX and down by gridShiftY.
     */
    private int gridShiftX = 26;
    private int gridShiftY = 12;
    private int itemCount; // 所有物品的个数
    private boolean closing = false;
    /**
     * Animation step for the quantity arrows, from 0 to 4.
     */
    private int blinkFrame = 0;
    /**
     * Buy prompt is open.
     */
    private boolean showPrompt = false;
    private boolean notEnoughMoney; // 判断钱是否足够
    /**
     * Quantity in the buy prompt, from 0 to 99.
     */
    private int buyCount;
    /**
     * Item index found under the cursor by the last draw; -1 after loadSellItems until a draw
     * finds a cell.
     */
    private int selectedIndex;
    private boolean purchased = false; // 是否已购买成功
    private int sellCount; // 出售的物品数量
    private boolean sellPrompt = false; // 显示出售
    /**
     * Inventory category for the current transaction: 0 item, 1 equipment, 2 material.
     */
    private int txType;
}
