package com.game;

import javax.microedition.lcdui.Graphics;

/**
 * A small panel with one message, shown by Game.showTip until it is closed.
 */
public final class Dialog
{
	private String text;
	private final boolean centred;

	public Dialog(String text, boolean centred)
	{
		this.text = text;
		this.centred = centred;
	}

	/**
	 * Draws the message in the middle of the screen when centred, else near its bottom.
	 */
	public final void paint(Graphics g)
	{
		if (this.text == null)
			return;
		int y = this.centred ? GameData.screenHeight / 2 - 30 : GameData.screenHeight - 90;
		Tools.drawFrame(g, 30, y, 174, 54, 2, 8273925, Game.frameImages[1]);
		Tools.drawWrappedText(g, this.text, 40, y + 8, 160, 48, 0);
	}

	public final void close()
	{
		this.text = null;
	}
}
