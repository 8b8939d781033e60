package com.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Sprite;

/**
 * Static helpers for loading images and sprites and for drawing text, numbers and panels.
 */
public final class Tools
{
	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing image " + path);
		}
	}

	/**
	 * Loads the strip path + id + ".png" as a sprite.
	 */
	public static Sprite loadSprite(String path, byte id)
	{
		return new Sprite(loadImage(path + id + ".png"));
	}

	/**
	 * Draws text in the current colour. MIDP's drawString refuses VCENTER, so a vertically
	 * centred string is moved up by half the font height and drawn from its top.
	 */
	public static void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		g.setFont(TextFont.getInstance().font);
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= TextFont.getInstance().getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws text in the current colour over a shadow of the inverse colour, one pixel down and
	 * right, so that a label stays readable on any background.
	 */
	public static void drawLabel(Graphics g, String s, int x, int y, int anchor)
	{
		int colour = g.getColor();
		g.setColor(colour ^ 0xffffff);
		drawString(g, s, x + 1, y + 1, anchor);
		g.setColor(colour);
		drawString(g, s, x, y, anchor);
	}

	/**
	 * Draws value with digits cut from a strip of ten, 0 to 9, each digitW by digitH.
	 */
	public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int digitW, int digitH, int anchor)
	{
		String s = String.valueOf(value);
		int width = s.length() * digitW;
		if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= digitH;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= digitH / 2;
		for (int i = 0; i < s.length(); i++)
		{
			g.drawRegion(digits, (s.charAt(i) - '0') * digitW, 0, digitW, digitH, 0, x + i * digitW, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws s in colour, wrapped to w pixels, with as many lines as fit in h.
	 */
	public static void drawWrappedText(Graphics g, String s, int x, int y, int w, int h, int colour)
	{
		g.setColor(colour);
		String[] lines = splitLines(s, w);
		int lineHeight = TextFont.getInstance().getHeight();
		for (int i = 0; i < lines.length && (i + 1) * lineHeight <= h; i++)
		{
			drawString(g, lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws at most n lines of s in the current colour, wrapped to w pixels and h pixels apart.
	 */
	public static void drawParagraph(Graphics g, String s, int n, int x, int y, int w, int h)
	{
		String[] lines = splitLines(s, w);
		for (int i = 0; i < lines.length && i < n; i++)
		{
			drawString(g, lines[i], x, y + i * h, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A panel w + 6 by h + 6 from (x, y): frameImage tiled over it, then style outlines in colour.
	 * The clip is restored afterwards.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int style, int colour, Image frameImage)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w + 6, h + 6);
		for (int tx = x; tx < x + w + 6; tx += frameImage.getWidth())
		{
			for (int ty = y; ty < y + h + 6; ty += frameImage.getHeight())
			{
				g.drawImage(frameImage, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		g.setColor(colour);
		for (int i = 0; i < style; i++)
		{
			g.drawRect(x + i, y + i, w + 5 - 2 * i, h + 5 - 2 * i);
		}
	}

	/**
	 * Splits text at each '\n' and wherever a line would grow wider than width pixels.
	 */
	public static String[] splitLines(String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i == text.length() || text.charAt(i) == '\n')
			{
				lines.addElement(text.substring(start, i));
				start = i + 1;
			}
			else if (i > start && TextFont.getInstance().stringWidth(text.substring(start, i + 1)) > width)
			{
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
