/*
 * Colour box gadget like the plain tag generator, but dragging from it creates a marker in its
 * colour rather than a memo tag.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class X822____MarkerGenerator extends X821___TagGenerator {

	public X822____MarkerGenerator(int x, int y, int w, int h, String str, Color col, W100_Panel panel) {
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
	 * Same drawing as the plain tag box: colour fill inset by 1 inside a black outline, with no
	 * icon or label.
	 */
	public void paint(Graphics2D g, int x_off, int y_off) {
		g.setPaint(col);
		g.fill(new Rectangle2D.Double(x + x_off + 1, y - 12 + y_off + 1, w - 1, h - 1));

		g.setPaint(Color.BLACK);
		g.draw(new Rectangle2D.Double(x + x_off, y - 12 + y_off, w, h));

	}

	
	/**
	 * No template is applied; the marker is created 20 left of the drag point and added to the
	 * panel.
	 */
	public X000_Drawer getHandleObj(int x, int y) {
		X000_Drawer xpo = new X320____Marker(null,x - 20, y, col);
		panel.addDrawer(xpo);
		return xpo;

	}
	public void objDroped(X000_Drawer dropedObj_) {
	}
}
