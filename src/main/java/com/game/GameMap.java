package com.game;

/**
 * A map of the field. saveFlag 1 allows saving there. A map with a shopkeeper opens the shop with
 * loadCategory(shopCategory, shopTab); shopCategory -1 means no shop.
 */
public final class GameMap
{
	public String name;
	public int saveFlag;
	public int shopCategory;
	public int shopTab;

	public GameMap(String name, int saveFlag, int shopCategory, int shopTab)
	{
		this.name = name;
		this.saveFlag = saveFlag;
		this.shopCategory = shopCategory;
		this.shopTab = shopTab;
	}
}
