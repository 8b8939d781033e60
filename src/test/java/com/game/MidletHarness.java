package com.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once under MicroEmulator headless (records in memory), sends keys the way the
 * emulator delivers them and waits for each to be handled and a frame to be painted.
 */
public abstract class MidletHarness
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static DisplayAccess display;
	static Game game;

	static synchronized void startMidlet() throws Exception
	{
		if (game != null)
			return;
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "com.game.GameMidlet" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof Game); i++)
			Thread.sleep(50);
		game = (Game) display.getCurrent();
	}

	/** Every test starts a new game from the title with a fresh item menu and shop. */
	@Before
	public void newGame() throws Exception
	{
		startMidlet();
		onEventThread(new Runnable()
		{
			public void run()
			{
				Game.gameState = 8;
				Game.menu = new GameMenu();
				try
				{
					Field shop = Game.class.getDeclaredField("shop");
					shop.setAccessible(true);
					shop.set(game, new ShopPanel());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		press(FIRE);
	}

	static void press(int... keys) throws Exception
	{
		for (int i = 0; i < keys.length; i++)
		{
			display.keyPressed(keys[i]);
			onEventThread(new Runnable()
			{
				public void run()
				{
				}
			});
			game.repaint();
			game.serviceRepaints();
		}
	}

	/** Runs r after every event already queued, and waits for it. */
	static void onEventThread(final Runnable r) throws Exception
	{
		final boolean[] done = new boolean[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable()
		{
			public void run()
			{
				r.run();
				synchronized (done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			while (!done[0])
				done.wait(5000);
		}
		game.repaint();
		game.serviceRepaints();
	}

	/** Paints one frame of the game into an image and returns its pixels, 0xRRGGBB. */
	static int[] screen() throws Exception
	{
		final Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
		onEventThread(() -> game.paint(image.getGraphics()));
		int[] rgb = new int[GameData.screenWidth * GameData.screenHeight];
		image.getRGB(rgb, 0, GameData.screenWidth, 0, 0, GameData.screenWidth, GameData.screenHeight);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}

	static int pixel(int[] screen, int x, int y)
	{
		return screen[y * GameData.screenWidth + x];
	}

	/** How many pixels in the rectangle differ from the background colour. */
	static int drawnOver(int[] screen, int background, int x, int y, int w, int h)
	{
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if (pixel(screen, i, j) != background)
					n++;
		return n;
	}

	/** A private field of the game's objects, read as the screens hold it. */
	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
