package com.game;

/**
 * The story scripts' hook for screens they open, such as a shop opened in mode 4.
 */
public final class EventScript
{
	/**
	 * Gives control back to the field once the screen the script opened is closed.
	 */
	public static void resume()
	{
		Game.gameState = 0;
		Game.menuState = 1;
	}
}
