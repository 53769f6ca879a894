/*
 * Abstract base for the palette gadgets on the panel, each holding a position, size, label and an
 * icon read lazily from a classpath resource. paint loads the icon on first use, optionally draws
 * a shaded rounded frame, then places icon and label at offsets chosen by subclass type and by
 * whether the label starts with '('. The label is drawn only if setMouseOver was called since the
 * previous paint, because paint clears that flag at its end. isHit tests the same box the frame is
 * drawn in, whose top edge is y - 12. Subclasses decide what getHandleObj creates and what
 * objDroped does.
 */
package com.norrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

public abstract class X800__Gadget implements X000_Drawer {
	static BasicStroke wideStroke = new BasicStroke(1.5f);
	static BasicStroke normalStroke = new BasicStroke();

	BufferedImage image = null;
	/**
	 * Set once loading throws; after that paint neither retries the load nor draws the icon.
	 */
	boolean imageFail = false;

	String str;

	String iconpath;
	int x;
	int y;
	protected int w;
	protected int h;
	W100_Panel panel;
	/**
	 * Arc width and height, 20, of the frame's rounded corners.
	 */
	final static int ROUNDRECT_FACTOR = 5 * 4;
	RoundRectangle2D.Double rect1 = null;
	RoundRectangle2D.Double rect2 = null;
	/**
	 * Static, so one setting switches the frame on or off for every gadget at once.
	 */
	static boolean isRectRend = false;
	

	public void paint(Graphics2D g, int x_off, int y_off) {

		// A missing resource makes getResource return null and ImageIO.read then throws
		// IllegalArgumentException, which is caught here and sets imageFail.
		if (!imageFail && image == null) {
			try {

				URL res = getClass().getResource(iconpath);
				image = ImageIO.read(res);

			} catch (Exception e) {
				C004_Util_Debug.println(e.toString() + "\n");
				imageFail = true;
			}
		}

		// The frame covers x..x+w and y-12..y-12+h, the box isHit tests, filled translucent grey
		// and outlined with the wide stroke, which is reset afterwards so later drawing uses the
		// default stroke.
		if (isRectRend) {
			rect1 = new RoundRectangle2D.Double(
					x + x_off, //
					y - 12 + y_off, //
					w, h, //
					ROUNDRECT_FACTOR, ROUNDRECT_FACTOR);
			rect2 = new RoundRectangle2D.Double(
					x + x_off, //
					y - 12 + y_off, //
					w, h, //
					ROUNDRECT_FACTOR, ROUNDRECT_FACTOR);

			g.setPaint(new Color(220, 220, 220, 100));
			g.fill(rect1);

			g.setStroke(wideStroke);

			panel.setAntiAliasMode(g);
			g.setPaint(new Color(100, 100, 100));
			g.draw(rect2);
			g.setStroke(normalStroke);

		}

		panel.clearAntiAliasMode(g);

		g.setPaint(Color.BLACK);

		// Tag generators shift the icon 5 left; with y=100 a label not starting with '(' puts the
		// icon top at 100-12+22=110, and otherwise at 89.
		if (this instanceof X821___TagGenerator) {
			if (str != null && str.charAt(0) != '(') {
				if (!imageFail)
					g.drawImage(image, x + x_off - 5, y - 12 + y_off + 22, null);
				if (isMouseOver)
					g.drawString(str, x + x_off + 10, y + y_off + 2);
			} else {
				if (!imageFail)
					g.drawImage(image, x + x_off - 5, y - 12 + y_off + 1, null);
				if (str != null) {
					if (isMouseOver)
						g.drawString(str, x + x_off + 10, y + y_off + 2);
				}
			}
		} else {
			// Other gadgets shift the icon 10 right and down by 8 for wallpaper generators and
			// their subclasses, 10 for the disposer and 22 for the rest; a null or '(' label uses
			// 1.
			if (str != null && str.charAt(0) != '(') {
				if (this instanceof X823___WallPaperGenerator) {
					if (!imageFail)
						g.drawImage(image, x + x_off + 10, y - 12 + y_off + 8, null);
					if (str != null) {
						if (isMouseOver)
							g.drawString(str, x + x_off + 10, y + y_off + 2);
					}
				} else if (this instanceof X829___Disposer) {
					if (!imageFail)
						g.drawImage(image, x + x_off + 10, y - 12 + y_off + 10, null);
					if (str != null) {
						if (isMouseOver)
							g.drawString(str, x + x_off + 10, y + y_off + 2);
					}
				} else {
					if (!imageFail)
						g.drawImage(image, x + x_off + 10, y - 12 + y_off + 22, null);
					if (str != null) {
						if (isMouseOver)
							g.drawString(str, x + x_off + 10, y + y_off + 2);
					}
				}



			} else {
				if (!imageFail)
					g.drawImage(image, x + x_off + 10, y - 12 + y_off + 1, null);
				if (str != null) {
					if (isMouseOver)
						g.drawString(str, x + x_off + 10, y + y_off + 2);
				}
			}
		}

		// Cleared after every paint, so the label needs a fresh setMouseOver before each repaint.
		isMouseOver = false;

	}



	boolean isMouseOver = false;

	public void setMouseOver() {
		isMouseOver = true;
	}


	// don't care about subclass instance 
	public boolean isHit(int mx, int my) {
		// Both edges count: with x=10 and w=110, mx from 10 to 120 hits.
		if (mx >= x && x + w >= mx )
				{
			if (my >= y -12 && y  - 12+ h >= my) 
				return true;
			else
				return false; 
		}
		return false;

	}

	public void moveRelative(int mx, int my) {
		x += mx;
		y += my;
	}
	public void raiseToTop() {
	}
	public abstract X000_Drawer getHandleObj(int mx, int my);
	public abstract void objDroped(X000_Drawer drawer);
	/**
	 * Gives "x,y,label", for example "30,40,Tag".
	 */
	public String getStringRep() {
		return x + "," + y + "," + str;
	}
	/**
	 * Only x and y are read; "30,40,Tag" sets x=30 and y=40, while "30,40" throws
	 * StringIndexOutOfBoundsException because substring starts at 6, past its length.
	 */
	public void setStringRep(String str) {
		StringTokenizer st = new StringTokenizer(str, ",");
		String xStr = st.nextToken();
		String yStr = st.nextToken();
		String remainder = str.substring(xStr.length() + 1 + yStr.length() + 1); // weak : depends pattern not methods

		x = Integer.parseInt(xStr);
		y = Integer.parseInt(yStr);
	}
	@Override
	public void dropCallBack() {
		return;

	}

}
