package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture whose frames are cut from one strip of square frames side by side. action
 * is the pose (0 standing, 1 walking) and direction 1 faces left, drawn mirrored.
 */
public final class Sprite
{
	private final Image image;
	private final int frameSize;
	private final int frameCount;
	private int frame;
	private int x;
	private int y;
	public int action;
	public int direction;

	public Sprite(Image image)
	{
		this.image = image;
		this.frameSize = image.getHeight();
		this.frameCount = image.getWidth() / this.frameSize;
	}

	public final void setFrame(int frame)
	{
		this.frame = frame % this.frameCount;
	}

	public final int getFrame()
	{
		return this.frame;
	}

	public final void nextFrame()
	{
		this.frame = (this.frame + 1) % this.frameCount;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Draws the current frame centred on the position; mirror turns it the other way.
	 */
	public final void paint(Graphics g, boolean mirror)
	{
		int transform = mirror != (this.direction == 1) ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
		g.drawRegion(this.image, this.frame * this.frameSize, 0, this.frameSize, this.frameSize, transform, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void setAction(int action, int frame)
	{
		this.action = action;
		setFrame(frame);
	}

	public final void setDirection(int direction)
	{
		this.direction = direction;
	}
}
