package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.game.Game;
import com.game.GameData;
import com.game.Tools;

/**
 * Shown on the way back to the title: it tells the level reached and waits for a confirm key.
 */
public final class ExitPrompt
{
	private static ExitPrompt instance;
	private int level;
	private boolean finished;

	public static ExitPrompt getInstance()
	{
		if (instance == null)
			instance = new ExitPrompt();
		return instance;
	}

	public final void start(int level)
	{
		this.level = level;
		this.finished = false;
	}

	public final void paint(Graphics g)
	{
		Tools.drawFrame(g, 40, 110, 154, 84, 2, 8273925, Game.frameImages[1]);
		g.setColor(0);
		Tools.drawString(g, "本次游戏等级：" + this.level, GameData.screenWidth / 2, 130, Graphics.TOP | Graphics.HCENTER);
		Tools.drawString(g, "按5键继续", GameData.screenWidth / 2, 160, Graphics.TOP | Graphics.HCENTER);
	}

	/** A confirm key (5, fire or the left soft key) ends the prompt. */
	public final void keyPressed(int key)
	{
		if (key == Canvas.KEY_NUM5 || key == -5 || key == -6)
			this.finished = true;
	}

	public final boolean isFinished()
	{
		return this.finished;
	}
}
