package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.Game;
import com.game.Tools;

/**
 * A panel with a row (or a column) of labels, one of them selected. drawCursor marks the
 * selected label on the Graphics of the last paint.
 */
public final class MenuBar
{
	private final String[] labels;
	private final int width;
	private final int height;
	private final boolean vertical;
	private int x;
	private int y;
	private int selected;
	private Graphics graphics;

	public MenuBar(String[] labels, int width, int height, boolean vertical)
	{
		this.labels = labels;
		this.width = width;
		this.height = height;
		this.vertical = vertical;
	}

	/** The centre of the panel. */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Draws the panel and its labels, and the cursor too when withCursor is set.
	 */
	public final void paint(Graphics g, boolean withCursor)
	{
		this.graphics = g;
		Tools.drawFrame(g, this.x - this.width / 2, this.y - this.height / 2, this.width - 6, this.height - 6, 2, 8273925, Game.frameImages[0]);
		g.setColor(0);
		for (int i = 0; i < this.labels.length; i++)
		{
			Tools.drawString(g, this.labels[i], labelX(i), labelY(i), Graphics.TOP | Graphics.HCENTER);
		}
		if (withCursor)
			drawCursor();
	}

	public final void drawCursor()
	{
		int w = this.vertical ? this.width - 16 : this.width / this.labels.length - 2;
		this.graphics.setColor(0xc00000);
		this.graphics.drawRect(labelX(this.selected) - w / 2, labelY(this.selected) - 1, w, 22);
	}

	public final void select(int index)
	{
		this.selected = index;
	}

	private int labelX(int i)
	{
		if (this.vertical)
			return this.x;
		return this.x - this.width / 2 + this.width * (2 * i + 1) / (2 * this.labels.length);
	}

	private int labelY(int i)
	{
		int top = this.y - this.height / 2 + 6;
		return this.vertical ? top + i * 26 : top;
	}
}
