/*
 * Tag generator shown as a plain colour box instead of an icon; dragging from it creates an
 * unformatted memo tag in that colour.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class X822___TagGenerator_noIcon extends X821___TagGenerator {

	public X822___TagGenerator_noIcon(int x, int y, int w, int h, String str, Color col, W100_Panel panel) {
		this.x = x;
		this.y = y;
		this.str = str;
		this.col = col;
		this.w = w;
		this.h = h;
		this.iconpath = null;
		this.panel = panel;

	}
	/**
	 * The fill is inset by 1 pixel so the black outline on the isHit box stays visible; no icon,
	 * label or mouse-over state is used, so setMouseOver has no visible effect here.
	 */
	public void paint(Graphics2D g, int x_off, int y_off) {
		g.setPaint(col);
		g.fill(new Rectangle2D.Double(x + x_off + 1, y - 12 + y_off + 1, w - 1, h - 1));

		g.setPaint(Color.BLACK);
		g.draw(new Rectangle2D.Double(x + x_off, y - 12 + y_off, w, h));

	}

	
	/**
	 * Ignores any template set with setCustom and always starts the tag 20 left of the drag point.
	 */
	public X000_Drawer getHandleObj(int x, int y) {
		X000_Drawer xpo = new X300___MemoTag(null,x - 20, y, col);
		panel.addDrawer(xpo);
		return xpo;

	}
	public void objDroped(X000_Drawer dropedObj_) {
	}
}
