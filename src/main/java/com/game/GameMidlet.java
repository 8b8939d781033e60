package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone (or MicroEmulator) starts: it shows the game's one Canvas.
 */
public final class GameMidlet extends MIDlet
{
	private Game game;

	protected void startApp()
	{
		if (this.game == null)
			this.game = new Game();
		else
			Game.playMusic();
		Display.getDisplay(this).setCurrent(this.game);
	}

	protected void pauseApp()
	{
		Game.music.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		Game.music.stop();
	}
}
