package com.game;

/**
 * Text shown by the menus.
 */
public final class Texts
{
	/** The help screen's text: what the game's keys do, in at most 24 lines of 100 pixels. */
	public static final String helpText =
			"【地图】\n左右：走动\n5：与店主交谈\n左软键：物品\n右软键：系统\n0：调整队伍\n"
			+ "【菜单】\n左右：切换\n上下：选择\n5：确定\n右软键：返回\n"
			+ "【商店】\n上下：购买、出售、离开\n左右：物品与数量\n5：确定\n右软键：返回";
}
