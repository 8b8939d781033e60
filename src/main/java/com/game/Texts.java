package com.game;

/**
 * Text shown by the menus.
 */
public final class Texts
{
	/** The help screen's text: what the game's keys do. */
	public static final String helpText =
			"【标题】\n上下键选择，5键确定。\n"
			+ "【地图】\n左右键或4、6键走到相邻的地方。\n5键与店主交谈。\n左软键打开物品菜单，右软键打开系统菜单，0键调整队伍。\n"
			+ "【物品菜单】\n左右键切换状态、装备、物品、饰品、炼化，5键进入，上下键选择，右软键返回。\n"
			+ "【商店】\n上下键选择购买、出售、离开，左右键选择物品与数量，5键确定，右软键返回。\n"
			+ "【系统】\n上下键选择存档、读档、声音、帮助、返回主菜单，5键确定，右软键返回。";
}
