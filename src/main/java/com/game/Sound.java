package com.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through javax.microedition.media. mode is the sound setting: 1 on, 0 off.
 */
public final class Sound
{
	public static int mode = 1;
	private final String path;
	private Player player;

	public Sound(String path)
	{
		this.path = path;
	}

	/**
	 * Plays the file in a loop. A machine without audio refuses, and the game goes on silent.
	 */
	public final void play()
	{
		stop();
		try
		{
			this.player = Manager.createPlayer(getClass().getResourceAsStream(this.path), "audio/midi");
			this.player.setLoopCount(-1);
			this.player.start();
		}
		catch (Exception e)
		{
			System.out.println("no music: " + e);
			this.player = null;
		}
	}

	public final void stop()
	{
		if (this.player != null)
		{
			this.player.close();
			this.player = null;
		}
	}
}
