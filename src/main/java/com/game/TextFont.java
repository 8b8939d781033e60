package com.game;

import javax.microedition.lcdui.Font;

/**
 * The one font that all of the game's text is drawn and measured with.
 */
public final class TextFont
{
	private static TextFont instance;
	public final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static TextFont getInstance()
	{
		if (instance == null)
			instance = new TextFont();
		return instance;
	}

	public final int stringWidth(String s)
	{
		return this.font.stringWidth(s);
	}

	public final int getHeight()
	{
		return this.font.getHeight();
	}
}
